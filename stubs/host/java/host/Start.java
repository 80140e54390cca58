// Part of the Robolectric host: starts the app as its users do — the backend stand-in on the address the
// app's setting names, then the launcher activity — taps the texts given in -Dtaps=a,b,… one after another,
// prints what the screen shows and writes a picture of it to target/screen.png.
package host;

import com.zalvitra.app.R;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		URL address = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url));
		Server server = Server.start(address.getPort());
		try {
			Host host = new Host();
			host.launch();
			for (String text : System.getProperty("taps", "").split(",")) {
				if (!text.trim().isEmpty()) {
					host.tap(text.trim());
				}
			}
			System.out.println("== " + host.top().getClass().getSimpleName());
			for (String text : host.texts()) {
				System.out.println(text);
			}
			host.picture("target/screen.png");
			System.out.println("== picture: target/screen.png");
		} finally {
			server.stop();
		}
	}
}
