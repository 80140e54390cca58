// Stand-in for a ShareSDK platform: share() reports an error to the listener, as no client is installed.
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_SHARE = 1;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " client not installed"));
		}
	}

	public static class ShareParams {
		public String title, text, url, imageUrl, imagePath;
	}
}
