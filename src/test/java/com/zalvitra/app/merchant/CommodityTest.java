/*
 * Publishes a product from the shop's goods manager and follows it through edit, preview, search
 * and delete. Publishing needs a spec with a price, a category created on the spot, a main photo,
 * and a description photo with a caption; the server's goods record is checked for price and
 * category name. The product is then reopened from its category, repriced, previewed, found by a
 * name search that excludes other goods, and deleted from both the server and the list.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.home.CommodityDetailActivity_1;
import com.zalvitra.app.ui.me.AddCommodityActivity_1;
import com.zalvitra.app.ui.me.SearchGoodActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Publish a commodity in a new category, edit it, preview, search and delete it. A tall screen shows the whole goods grid. */
@Config(qualifiers = "h2000dp")
public class CommodityTest extends AppTest {

	/**
	 * Linear search by name over the stored goods; it returns null when none exists, which the
	 * delete check uses.
	 */
	private JsonObject goods(String name) {
		for (JsonObject g : server.list("goods"))
			if (g.get("name").getAsString().equals(name))
				return g;
		return null;
	}

	/**
	 * Reaches the goods manager from the Me tab through the shop entry.
	 */
	private void openManager() {
		host.tap("我的");
		host.click(R.id.btn_open_shop);
		host.tap("商品管理");
	}

	@Test
	public void publishEditPreviewSearchDelete() {
		home();
		login("13800000001", "123456");
		openManager();
		host.click(R.id.add_goods_btn);
		assertEquals(AddCommodityActivity_1.class, host.dialogTap("发布新商品").getClass());
		host.type(R.id.etCommodityName, "手工水饺 500克");
		host.type(R.id.etCommofityDesc, "荠菜猪肉馅，现包现冻");
		host.tap("添加规格");
		host.type(R.id.name, "500克");
		host.type(R.id.original_price, "30");
		host.type(R.id.goodsCount, "40");
		host.click(R.id.submit);
		// The spec has no price yet, so publishing is refused.
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		host.type(R.id.price, "25.5");
		host.tap("设置分类");
		host.dialogTap("添加");
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).setText("速冻食品");
		host.dialogTap("确定");
		host.dialogTap("速冻食品");
		host.dialogTap("提交");
		host.tap("添加图片");
		host.dialogTap("拍照");
		host.tap("添加描述图片");
		host.click(R.id.photo_btn);
		host.dialogTap("拍照");
		host.click(R.id.edit);
		((TextView) host.popup().findViewById(R.id.comment_et)).setText("整只手工包");
		host.tapPopup("配送");
		host.click(R.id.save);
		host.click(R.id.submit);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JsonObject g = goods("手工水饺 500克");
		assertEquals(25.5, g.get("price").getAsDouble(), 0);
		assertEquals("速冻食品", g.get("category_name").getAsString());

		host.back();
		host.tap("商品管理");
		host.tap("速冻食品");
		assertTrue(host.texts().toString(), host.texts().contains("手工水饺 500克"));
		((View) Host.find(host.top().getWindow().getDecorView(), "手工水饺 500克").getParent()).performClick();
		host.settle();
		assertEquals("荠菜猪肉馅，现包现冻", ((TextView) host.view(R.id.etCommofityDesc)).getText().toString());
		host.tap("添加描述图片");
		assertTrue(host.texts().toString(), host.texts().contains("整只手工包"));
		host.back();
		host.type(R.id.price, "22");
		host.click(R.id.submit);
		// Repricing updates the same record: 22 is stored as 22.0 and listed as ￥22.0.
		assertEquals(22.0, goods("手工水饺 500克").get("price").getAsDouble(), 0);
		assertTrue(host.texts().toString(), host.texts().contains("￥22.0"));

		assertEquals(CommodityDetailActivity_1.class, host.tap("预览").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("手工水饺 500克"));
		host.back();

		((TextView) host.view(R.id.good_name)).setText("水饺");
		((TextView) host.view(R.id.good_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search runs on the editor action, and settle returns the search screen it opened.
		assertEquals(SearchGoodActivity.class, host.settle().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("手工水饺 500克") && !host.texts().contains("红富士苹果 5斤装"));
		host.back();

		host.tap("删除");
		host.dialogTap("确定");
		// goods() returns null once the product is gone from the server.
		assertEquals(null, goods("手工水饺 500克"));
		assertFalse(host.texts().contains("手工水饺 500克"));
	}
}
