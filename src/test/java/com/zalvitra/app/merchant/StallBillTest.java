/*
 * Places two cash orders for goods 303 at stall 302 from two communities, then opens the stall's
 * income screens. The test checks the total, the cash/online split and the per-community rows
 * against the server's orders.
 */
package com.zalvitra.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.model.AccountInfo;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.me.BillDetailActivity_XP;

import java.util.List;

import org.junit.Test;

/** Type 2: the 小铺 owner's income opens BillDetailActivity_XP, then the sales per community. */
public class StallBillTest extends ShopTest {

	@Test
	public void stallSalesPerCommunity() throws Exception {
		home();
		login("13800000002", "123456");
		// Three items from village 9 and one from village 7. The totals below give 9.9 each: 39.6
		// = 4 × 9.9, 29.7 = 3 × 9.9.
		order("李四", 3, 9, 302, 303);
		order("孙七", 1, 7, 302, 303);
		host.click(R.id.btn_open_shop);
		assertEquals(BillDetailActivity_XP.class, host.click(R.id.rlyIncome).getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("账单查询", "39.6", "19.80元", "2")));
		assertEquals("39.6", ((TextView) host.view(R.id.tv_total_xianjin)).getText().toString());
		// Both orders are cash on delivery, so the online total is 0.0.
		assertEquals("0.0", ((TextView) host.view(R.id.tv_total_zaixian)).getText().toString());
		host.click(R.id.gotoDetail);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("小区销售明细", "和睦新村", "29.7")));
		ListAdapter rows = ((PullToRefreshListView) host.view(R.id.list)).getRefreshableView().getAdapter();
		assertEquals(2, rows.getCount());
		// The second row is the single item from village 7, 翠苑一区: 1 × 9.9.
		AccountInfo other = (AccountInfo) rows.getItem(1);
		assertEquals("翠苑一区", other.getVillageName());
		assertEquals(9.9, other.getTotalInCome(), 0);
	}
}
