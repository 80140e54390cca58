// Stand-in for the Tencent QQ SDK: the system property "zalvitra.qq" ("openid,nickname,gender") names the user signed in to QQ; login reports that user's openid and a token on the main looper, or cancel without the property (no QQ client).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String SETTING = "zalvitra.qq";

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** The user the setting names (openid, nickname, gender), or null. */
	public static String[] user() {
		String value = System.getProperty(SETTING);
		String[] parts = value == null ? null : value.split(",");
		return parts != null && parts.length == 3 ? parts : null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String[] user = user();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (user == null) {
					listener.onCancel();
					return;
				}
				token.setOpenId(user[0]);
				try {
					listener.onComplete(new JSONObject().put("openid", user[0]).put("access_token",
							UUID.nameUUIDFromBytes((scope + user[0]).getBytes()).toString().replace("-", "")));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return 0;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
		token.setOpenId(null);
	}
}
