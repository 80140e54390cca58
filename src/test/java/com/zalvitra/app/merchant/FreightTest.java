/*
 * Tests the freight-fee list of the owner's shop. Fees are added through an input dialog, one row
 * is picked as the shop's freight, and rows are deleted in edit mode by ticking check boxes. After
 * each step, the server's freights list and shop 46's freight field are compared with what the
 * screen shows.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FreightTest extends ShopTest {

	/**
	 * The add and delete confirmations are both dialogs, so the latest one is always the one being
	 * used.
	 */
	private View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Writes the fee straight into the dialog's msg field and confirms. With an empty fee the
	 * dialog stays open with a toast, which is why the test cancels it afterwards.
	 */
	private void add(String fee) {
		host.click(R.id.btnSubmit);
		((TextView) dialog().findViewById(R.id.msg)).setText(fee);
		host.tapIn(dialog(), "确定");
	}

	@Test
	public void addChooseDelete() {
		myShop();
		host.click(R.id.freight_manage);
		add("");
		assertEquals("请输入运费金额！", ShadowToast.getTextOfLatestToast());
		host.tapIn(dialog(), "取消");
		add("5");
		add("8");
		assertEquals(2, server.list("freights").size());
		// Tapping a row makes that fee the shop's freight, stored on shop 46 as a double.
		host.tap("运    费: 8.0元");
		assertEquals(8.0, server.get("shops", 46).get("freight").getAsDouble(), 0);

		host.click(R.id.edit);
		ListView list = ((PullToRefreshListView) host.view(R.id.list)).getRefreshableView();
		((CheckBox) list.getChildAt(0).findViewById(R.id.chosen_1)).setChecked(true);
		host.click(R.id.btnSubmit);
		host.tapIn(dialog(), "确定");
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.list("freights").size());
		assertEquals(8.0, server.list("freights").get(0).get("freight").getAsDouble(), 0);
		List<String> t = host.texts();
		assertTrue(t.toString(), t.contains("运    费: 8.0元") && !t.contains("运    费: 5.0元"));
		// With the 5.0 row gone, the 8.0 row is now first and still carries the chosen marker.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.chosen).getVisibility());

		// Adding 3 gives two rows again. Ticking both and deleting empties the server list and
		// removes the 8.0 row too, so the chosen fee can be deleted.
		add("3");
		host.click(R.id.edit);
		((CheckBox) list.getChildAt(0).findViewById(R.id.chosen_1)).setChecked(true);
		((CheckBox) list.getChildAt(1).findViewById(R.id.chosen_1)).setChecked(true);
		host.click(R.id.btnSubmit);
		host.tapIn(dialog(), "确定");
		assertTrue(server.list("freights").isEmpty());
		t = host.texts();
		assertFalse(t.toString(), t.contains("运    费: 8.0元"));
	}
}
