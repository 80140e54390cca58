// Stand-in for the WeChat SDK's sign-in request and response.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class SendAuth {

	public static class Req {
		public String scope;
		public String state;
	}

	public static class Resp {
		public int errCode = -2;
		public String code;
		public String state;

		// Reads "errCode", "code" and "state" from the extras; without them the sign-in counts as cancelled.
		public Resp(Bundle bundle) {
			if (bundle != null) {
				errCode = bundle.getInt("errCode", -2);
				code = bundle.getString("code");
				state = bundle.getString("state");
			}
		}
	}
}
