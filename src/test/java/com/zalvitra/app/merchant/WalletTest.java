/*
 * Drives a shop's wallet end to end. It sets the withdrawal password, adds a bank card with a
 * photo, and has the card approved by changing its status on the server. It then withdraws 50,
 * failing once with a wrong password, and reads the withdrawal record and the allowance. Balances
 * are checked on shops record 46 and on screen: 200.0 before and 150.0 after.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.util.AppUtil;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.Host;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends ShopTest {

	/**
	 * Returns the decor view of the most recently shown dialog, used for tapping and finding views
	 * inside it.
	 */
	private View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The gallery returns one picture (AlbumActivity_1's reply). */
	private void pickPhoto() throws Exception {
		host.click(R.id.choose_photo);
		host.tapIn(dialog(), "从相册选择");
		// A real 40×30 JPEG in a temp file gives the returned ImgFile a readable path.
		File f = File.createTempFile("card", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImgFile img = new ImgFile();
		img.path = f.getPath();
		ArrayList<ImgFile> l = new ArrayList<>();
		l.add(img);
		// Setting RESULT_OK with imgList on the picker and finishing it hands the list back to the
		// screen that asked; settle delivers the result.
		host.top().setResult(Activity.RESULT_OK, new Intent().putExtra("imgList", l));
		host.top().finish();
		host.settle();
	}

	@Test
	public void setPasswordAddCardWithdrawSeeRecord() throws Exception {
		myShop();
		host.click(R.id.wallet);
		assertTrue(host.texts().toString(), host.texts().contains("￥:200.0"));
		// With no password set yet, the withdraw button leads to the password form first.
		host.click(R.id.withdraw_cash);
		host.type(R.id.psw, "654321");
		host.type(R.id.next_psw, "654321");
		host.type(R.id.idnumber, "330106199001011234");
		host.click(R.id.submit);
		assertEquals(AppUtil.md5("654321"), server.get("shops", 46).get("_cashPwd").getAsString());
		host.click(R.id.number_rv);
		host.click(R.id.add_user);
		host.type(R.id.accountName, "王店长");
		host.type(R.id.account, "6222020200001234567");
		host.click(R.id.bankName);
		((View) Host.find(host.top().getWindow().getDecorView(), "中国工商银行").getParent()).findViewById(R.id.chosen).performClick();
		host.click(R.id.ok_bank);
		host.click(R.id.photo);
		pickPhoto();
		// Two submits are needed before the card appears as 等待审核.
		host.click(R.id.submit);
		host.click(R.id.submit);
		assertTrue(host.texts().toString(), host.texts().contains("等待审核"));
		// The first accounts record is the card just added.
		JsonObject card = server.list("accounts").get(0);
		assertEquals("6222020200001234567", card.get("account").getAsString());
		assertEquals("中国工商银行", card.get("bankName").getAsString());
		host.back();
		// The card list shows only the last four digits, grouped in masked blocks, and the pending
		// state.
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("**** **** **** 4567", "正在审核中")));

		// The platform approves the card; the shop withdraws 50 to it.
		server.set("accounts", card.get("id").getAsInt(), "accoutStatue", 1);
		// Backing out and reopening the card list makes it show the approved card.
		host.back();
		host.click(R.id.number_rv);
		host.tap("**** **** **** 4567");
		host.type(R.id.money, "50");
		host.click(R.id.submit);
		((TextView) dialog().findViewById(R.id.edittxt)).setText("111111");
		host.tapIn(dialog(), "确定");
		assertEquals("提现密码错误", ShadowToast.getTextOfLatestToast());
		host.click(R.id.submit);
		((TextView) dialog().findViewById(R.id.edittxt)).setText("654321");
		host.tapIn(dialog(), "确定");
		assertTrue(host.texts().toString(), host.texts().contains("等待汇款"));
		// The balance drops by the withdrawn amount: 200 − 50 = 150.
		assertEquals(150.0, server.get("shops", 46).get("_balance").getAsDouble(), 0);
		host.back();
		assertTrue(host.texts().toString(), host.texts().contains("￥:150.0"));
		host.click(R.id.setting);
		host.tapIn(dialog(), "提现记录");
		// The record row is found by its amount and opens its detail.
		host.tap("￥50.0");
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("银行卡提现", "￥50.0", "提现申请")));
		host.back();
		host.back();
		host.click(R.id.wallet_allowance);
		assertTrue(host.texts().toString(), host.texts().contains("￥：3.5"));
	}
}
