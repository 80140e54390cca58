// Stand-in for the Tencent QQ SDK's user-info request: on the main looper, the nickname, gender and (empty) avatar URL of the token's user as the setting Tencent.SETTING names it, else cancel.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String[] user = Tencent.user();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (user == null || !user[0].equals(token.getOpenId())) {
					listener.onCancel();
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("nickname", user[1]).put("gender", user[2]).put("figureurl_qq_2", ""));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
