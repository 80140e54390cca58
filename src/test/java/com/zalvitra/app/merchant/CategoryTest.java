/*
 * Manages the shop's goods categories. It adds a category through a name dialog, renames it, moves
 * a product into it from another category, then deletes it. Each step is checked against the
 * server's shopCats and goods records, and deleting the category leaves the moved product with an
 * empty classId.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.R;
import com.zalvitra.app.ui.me.CategoryDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** Add, rename and delete a shop category; move goods to another category. */
@Config(qualifiers = "h2000dp")
public class CategoryTest extends AppTest {

	/**
	 * Linear search by name over shopCats; it returns null when no category matches, which the
	 * final delete check relies on.
	 */
	private JsonObject category(String name) {
		for (JsonObject c : server.list("shopCats"))
			if (c.get("name").getAsString().equals(name))
				return c;
		return null;
	}

	/** The list row (its parent below the list) that shows this text. */
	private View row(String text) {
		// Climbs from the text's view until its parent is the AdapterView, so the result is the
		// whole row, whose buttons can then be found by id.
		View v = Host.find(host.top().getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof android.widget.AdapterView))
			v = (View) v.getParent();
		return v;
	}

	private void nameInDialog(String name) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).setText(name);
		host.dialogTap("确定");
	}

	@Test
	public void addRenameMoveGoodsDelete() {
		home();
		login("13800000001", "123456");
		host.tap("我的");
		host.click(R.id.btn_open_shop);
		host.tap("商品管理");
		host.tap("分类管理");
		host.tap("添加分类");
		nameInDialog("速冻食品");
		assertTrue(host.texts().toString(), host.texts().contains("速冻食品"));
		// The id is kept so the rename and the move can be checked against the same record.
		int id = category("速冻食品").get("id").getAsInt();

		host.tap("编辑分类");
		row("速冻食品").findViewById(R.id.edit_btn).performClick();
		nameInDialog("冷冻食品");
		assertEquals("冷冻食品", server.get("shopCats", id).get("name").getAsString());
		assertTrue(host.texts().contains("冷冻食品"));

		assertEquals(CategoryDetailActivity.class, host.tap("零食饮料").getClass());
		assertTrue(host.texts().toString(), host.texts().contains("乐事薯片 原味") && host.texts().contains("农夫山泉 550ml"));
		host.tap("编辑");
		((CheckBox) row("乐事薯片 原味").findViewById(R.id.chosen_1)).setChecked(true);
		host.tap("添加分类");
		host.dialogTap("冷冻食品");
		host.dialogTap("提交");
		// The product's classId now holds the new category's id as a string.
		assertEquals(String.valueOf(id), server.get("goods", 51).get("classId").getAsString());
		assertFalse(host.texts().contains("乐事薯片 原味"));
		assertTrue(host.texts().contains("农夫山泉 550ml"));

		host.back();
		host.tap("编辑分类");
		row("冷冻食品").findViewById(R.id.delete_btn).performClick();
		host.settle();
		host.dialogTap("确定");
		assertNull(category("冷冻食品"));
		// Deleting the category clears classId on its products rather than removing them.
		assertEquals("", server.get("goods", 51).get("classId").getAsString());
		assertFalse(host.texts().contains("冷冻食品"));
	}
}
