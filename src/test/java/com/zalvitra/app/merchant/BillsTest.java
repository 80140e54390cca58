/*
 * Checks the shop's income screen against two orders placed for the owner's shop. It checks the
 * totals, the buyer count and the repeat rate, then the per-community breakdown with one row for
 * each community.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.AccountInfo;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;

import java.util.List;

import org.junit.Test;

public class BillsTest extends ShopTest {

	@Test
	public void salesPerCommunityFromTheShopsOrders() throws Exception {
		owner();
		order("李四", 2);
		order("孙七", 1, 8);
		host.click(R.id.btn_open_shop);
		host.click(R.id.rlyIncome);
		// The expected totals are 89.7 income over 2 orders, an average of 44.85 per order.
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("账单查询", "89.7", "44.85", "2")));
		// both orders are the logged-in customer's: one buyer, who bought again
		assertEquals("1人", ((TextView) host.view(R.id.tv_total_buyers)).getText().toString());
		assertEquals("100%", ((TextView) host.view(R.id.user_buy_again)).getText().toString());
		host.click(R.id.gotoDetail);
		// The first community, 翠苑一区, has 59.8 of the total.
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("小区销售明细", "翠苑一区", "59.8", "59.8元")));
		ListAdapter rows = ((PullToRefreshListView) host.view(R.id.list)).getRefreshableView().getAdapter();
		assertEquals(2, rows.getCount());
		// Row 1 is the second community; its 29.9 added to 翠苑一区's 59.8 gives the 89.7 total.
		AccountInfo other = (AccountInfo) rows.getItem(1);
		assertEquals("文鼎苑", other.getVillageName());
		assertEquals(29.9, other.getTotalInCome(), 0);
	}
}
