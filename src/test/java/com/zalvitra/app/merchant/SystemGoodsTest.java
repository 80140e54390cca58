/*
 * Adds a product to the owner's shop from the goods library: category, product, selection, then
 * the commodity form. The form is pre-filled with the library description; the test adds a
 * specification and a category. After publishing, the test finds the new goods record by name and
 * checks its shop, class and specification string.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Add a commodity from the system's goods: category, goods, selection, then the commodity form. */
@Config(qualifiers = "h2000dp")
public class SystemGoodsTest extends AppTest {

	@Test
	public void addFromSystemGoods() {
		home();
		login("13800000001", "123456");
		host.tap("我的");
		// The owner opens their shop screen from 我的 before reaching goods management.
		host.click(R.id.btn_open_shop);
		host.tap("商品管理");
		host.click(R.id.add_goods_btn);
		host.dialogTap("从商品库选择");
		host.press("水果");
		host.press("红富士苹果");
		host.tap("提交");
		// Pressing the selected product opens the commodity form already filled with the library's
		// description.
		host.press("红富士苹果");
		assertEquals("山东烟台红富士", ((TextView) host.view(R.id.etCommofityDesc)).getText().toString());
		host.tap("添加规格");
		host.type(R.id.name, "3斤装");
		host.type(R.id.original_price, "20");
		host.type(R.id.price, "16.8");
		host.type(R.id.goodsCount, "30");
		host.tap("设置分类");
		host.dialogTap("水果");
		host.dialogTap("提交");
		host.click(R.id.submit);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JsonObject g = null;
		// Scans every goods record and keeps the last one whose name matches.
		for (JsonObject o : server.list("goods"))
			if (o.get("name").getAsString().equals("红富士苹果"))
				g = o;
		assertEquals(46, g.get("shopId").getAsInt());
		assertEquals("47", g.get("classId").getAsString());
		// The specification id is assigned by the server, so it is read back from the record and
		// spliced into the expected string.
		assertEquals("3斤装:16.8:20.0:30:" + g.get("specificationId").getAsInt() + ":", g.get("specification").getAsString());
	}
}
