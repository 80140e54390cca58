package com.zalvitra.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.Server;

/** Another resident's phone: registers and acts through the backend's API, as that user's copy of the app would. */
public class Neighbour {
	private final Server server;
	public final String token;
	public final int userId;

	public Neighbour(Server server, String phone) throws Exception {
		this.server = server;
		// Every new Neighbour registers. token and userId come from that reply.
		JsonObject u = call("/user/AppApi/Regist", "PhoneNo", phone, "Password", "e14fcd72fc01736928c70c08a0328de5");
		token = u.get("token").getAsString();
		userId = u.get("userId").getAsInt();
	}

	public JsonObject call(String path, String... kv) throws Exception {
		return post(server, token, path, kv);
	}

	/** One request to the backend as an app with this token sends it (a form of Token and the pairs kv). */
	public static JsonObject post(Server server, String token, String path, String... kv) throws Exception {
		// Token always comes first, empty when null. Values are URL-encoded and keys are not.
		StringBuilder b = new StringBuilder("Token=").append(token == null ? "" : token);
		// kv must hold key/value pairs; an odd length throws.
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		// Writing a body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A non-2xx status throws here, and the reply must be a JSON object.
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
