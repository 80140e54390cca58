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

/** M12 (type 2): the 小铺 owner's income opens BillDetailActivity_XP, then the sales per community. */
public class StallBillTest extends ShopTest {

	@Test
	public void stallSalesPerCommunity() throws Exception {
		home();
		login("13800000002", "123456");
		stallOrder("李四", 3, 9);
		stallOrder("孙七", 1, 7);
		host.click(R.id.btn_open_shop);
		assertEquals(BillDetailActivity_XP.class, host.click(R.id.rlyIncome).getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("账单查询", "39.6", "19.80元", "2")));
		assertEquals("39.6", ((TextView) host.view(R.id.tv_total_xianjin)).getText().toString());
		assertEquals("0.0", ((TextView) host.view(R.id.tv_total_zaixian)).getText().toString());
		host.click(R.id.gotoDetail);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("小区销售明细", "和睦新村", "29.7")));
		ListAdapter rows = ((PullToRefreshListView) host.view(R.id.list)).getRefreshableView().getAdapter();
		assertEquals(2, rows.getCount());
		AccountInfo other = (AccountInfo) rows.getItem(1);
		assertEquals("翠苑一区", other.getVillageName());
		assertEquals(9.9, other.getTotalInCome(), 0);
	}

	/** A customer's cash order at shop 302: count × 砂糖橘 2斤 (9.9), placed from community village. */
	private void stallOrder(String receiver, int count, int village) throws Exception {
		post("/order/AppApi/AddShippingAddress", "Name", receiver, "PhoneNo", "13900000002", "Address", "和睦新村5幢101", "IsDefault", "1");
		int address = server.list("addresses").get(server.list("addresses").size() - 1).get("id").getAsInt();
		post("/order/AppApi/addIndent_1", "ShippingAddressId", String.valueOf(address), "VillageId", String.valueOf(village), "SongDaTime", "尽快送达",
				"ShopList", "{\"list\":[{\"shopId\":302,\"payType\":\"1\",\"freight\":0,\"indentCommodity\":[{\"commodityId\":303,\"count\":"
						+ count + ",\"price\":9.9,\"commodityName\":\"砂糖橘 2斤\",\"specification\":\"2斤\",\"orderType\":1}]}]}");
	}
}
