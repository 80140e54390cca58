/*
 * Walks a user without a shop through the whole 小铺 entry form. Each host tap, type or click
 * returns the activity left on top, so comparing its class checks which screen a step opened. The
 * final state is read back from the in-memory server: the user record's shopId leads to the new
 * shop row, whose fields are compared with what was typed and picked.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.VerifyStore;
import com.zalvitra.app.ui.store.EnterApplyForActivity_1;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Type 2: a user without a shop applies to enter as a 小铺 with categories, scope, hours, real-name and shop licence; it stays under review. */
@Config(qualifiers = "h2000dp")
public class EnterShopTest extends ShopTest {

	@Test
	public void applyToEnter() {
		withoutShop();
		host.tap("店铺");
		assertEquals(EnterApplyForActivity_1.class, host.tap("进入").getClass());
		host.type(R.id.name, "翠苑小铺");
		host.type(R.id.phone_no, "13800000001");
		host.type(R.id.phone_no2, "13800000001");
		host.type(R.id.address, "翠苑一区9幢");
		host.type(R.id.service_describe, "水果蔬菜");
		host.press("生鲜果蔬");
		host.tap("范围");
		host.tap("翠苑一区");
		host.tap("确定");
		host.tap("店铺营业时间");
		host.tap("开店时间");
		host.tap("提交");
		host.tap("关店时间");
		host.tap("提交");
		host.tap("提交");
		host.tap("实名认证");
		host.type(R.id.et_user_name, "王店长");
		host.type(R.id.et_user_id, "330106198001011234");
		// Each identity image is taken through the dialog's 拍照 choice and confirmed with 提交 before
		// the next button is clicked. The 提交 after the loop then submits the real-name page
		// itself.
		for (int b : new int[] { R.id.btn_idcard_front, R.id.btn_idcard_reverse, R.id.btn_user_photo }) {
			host.click(b);
			host.dialogTap("拍照");
			host.tap("提交");
		}
		host.tap("提交");
		host.tap("店铺认证");
		host.click(R.id.btn_update_icon);
		host.dialogTap("拍照");
		host.tap("提交");
		host.tap("提交");
		host.tap("支付商品");
		assertEquals(VerifyStore.class, host.tap("提交").getClass());
		// The new shop's id is not known beforehand, so it is taken from the shopId on user 45's
		// record.
		JsonObject shop = server.get("shops", server.get("users", 45).get("shopId").getAsInt());
		assertEquals("翠苑小铺", shop.get("name").getAsString());
		assertEquals(2, shop.get("type").getAsInt());
		assertEquals(2, shop.get("_state").getAsInt());
		// The category is stored as an id:name pair, 11 for 生鲜果蔬.
		assertEquals("11:生鲜果蔬", shop.get("_firstClass").getAsString());
		// The time pickers are submitted without being changed, so these hours are the values they
		// open on.
		assertEquals("08:00-21:00", shop.get("shopHours").getAsString());
		assertEquals(2, shop.get("isRealNameAuth").getAsInt());
	}
}
