/*
 * Edits three profile fields from MyDataActivity_1 and checks each one on user 45's server record.
 * The nickname goes through ModifyTextActivity_1, where the phone_no field holds the nickname and
 * get_auth_code saves it. The sex goes through ModifySexActivity_1, and the password through
 * ModifyPwdActivity.
 */
package com.zalvitra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.MainActivity;
import com.zalvitra.app.util.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** MyDataActivity_1 → nickname, sex (confirmed again without a tap, it stays), password; each reaches the stand-in and shows again after a restart. */
public class ProfileTest extends AppTest {

	@Test
	public void editsNicknameSexPasswordKeptAfterRestart() {
		home();
		login("13800000001", "123456");
		assertEquals(MyDataActivity_1.class, host.click(R.id.head_img).getClass());

		assertEquals(ModifyTextActivity_1.class, host.click(R.id.nickname_ll).getClass());
		// Nine characters exceed the eight-character limit named in the toast, so the save is
		// refused and the screen stays.
		host.type(R.id.phone_no, "一二三四五六七八九");
		host.click(R.id.get_auth_code);
		assertEquals("昵称长度不得大于8个字", ShadowToast.getTextOfLatestToast());
		host.type(R.id.phone_no, "小翠");
		assertEquals(MyDataActivity_1.class, host.click(R.id.get_auth_code).getClass());
		assertEquals("小翠", server.get("users", 45).get("nickname").getAsString());

		assertEquals(ModifySexActivity_1.class, host.click(R.id.sex_ll).getClass());
		host.tap("女");
		assertEquals(MyDataActivity_1.class, host.click(R.id.submit).getClass());
		assertEquals(2, server.get("users", 45).get("sex").getAsInt());
		// The sex screen is kept so its result intent can be read after it closes.
		Activity sex = host.click(R.id.sex_ll);
		assertEquals(MyDataActivity_1.class, host.click(R.id.submit).getClass());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Confirming without a tap still returns "2" under Bundle/Sex, the value already saved,
		// and the server keeps sex 2.
		assertEquals("2", shadowOf(sex).getResultIntent().getBundleExtra("Bundle").getString("Sex"));
		assertEquals(2, server.get("users", 45).get("sex").getAsInt());

		assertEquals(ModifyPwdActivity.class, host.click(R.id.modify_password_ll).getClass());
		// current_pwd must hold the present password 123456, and pwd and repwd must match.
		host.type(R.id.current_pwd, "123456");
		host.type(R.id.pwd, "pwd456");
		host.type(R.id.repwd, "pwd456");
		assertEquals(MyDataActivity_1.class, host.click(R.id.ok).getClass());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new password is stored as its md5.
		assertEquals(AppUtil.md5("pwd456"), server.get("users", 45).get("_pwd").getAsString());
		assertTrue(host.texts().toString(), host.texts().contains("小翠") && host.texts().contains("女"));

		// Restart: a new process keeps only what the app saved.
		assertEquals(MainActivity.class, restart().getClass());
		// After the restart the Me tab shows the saved nickname, and MyDataActivity_1 shows both
		// nickname and sex.
		host.tap("我的");
		assertTrue(host.texts().toString(), host.texts().contains("小翠"));
		host.click(R.id.head_img);
		assertTrue(host.texts().toString(), host.texts().contains("小翠") && host.texts().contains("女"));
	}
}
