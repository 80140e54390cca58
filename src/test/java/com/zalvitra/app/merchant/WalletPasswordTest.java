/*
 * Sets a withdrawal password from the wallet settings, then replaces it through the
 * forgotten-password flow. That flow takes an ID number, the image code, and an SMS code read back
 * from the server's authCodes list. The server's _cashPwd on shops record 46 is checked against
 * AppUtil.md5 of the typed password after each change.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.wallet.WithdrawPswActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.Code;

import java.util.List;

import org.junit.Test;

public class WalletPasswordTest extends ShopTest {

	@Test
	public void resetForgottenPasswordByAuthCode() throws Exception {
		myShop();
		host.click(R.id.wallet);
		host.click(R.id.setting);
		host.dialogTap("提现密码");
		host.type(R.id.psw, "135790");
		host.type(R.id.next_psw, "135790");
		host.type(R.id.idnumber, "330106199001011234");
		host.click(R.id.submit);
		// The server holds the md5 hash of the password, not the typed text.
		assertEquals(AppUtil.md5("135790"), server.get("shops", 46).get("_cashPwd").getAsString());
		assertEquals(WithdrawPswActivity.class, host.top().getClass());

		host.tap("忘记密码");
		((TextView) host.dialog().findViewById(R.id.edittxt)).setText("330106199001011234");
		host.dialogTap("确定");
		host.type(R.id.phone_no, "13800000001");
		// The image code is taken from the Code singleton and typed before the SMS code is
		// requested.
		host.type(R.id.edit_code, Code.getInstance().getCode());
		host.click(R.id.get_auth_code);
		// The last authCodes entry is the one just sent; its phone must match, and its code is
		// typed back.
		List<com.google.gson.JsonObject> codes = server.list("authCodes");
		assertEquals("13800000001", codes.get(codes.size() - 1).get("phone").getAsString());
		host.type(R.id.auth_code, codes.get(codes.size() - 1).get("authCode").getAsString());
		host.click(R.id.submit);
		host.type(R.id.psw, "246801");
		host.type(R.id.next_psw, "246801");
		host.click(R.id.submit);
		assertEquals(AppUtil.md5("246801"), server.get("shops", 46).get("_cashPwd").getAsString());
		// After the reset the flow ends on WithdrawPswActivity again.
		assertEquals(WithdrawPswActivity.class, host.top().getClass());
	}
}
