package com.zalvitra.app.merchant;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zalvitra.app.AppTest;
import com.zalvitra.app.Neighbour;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;

/** Merchant tests start on MyShop: the seed owner logs in and opens his shop (46, 翠苑便利店) from the Me tab. */
public abstract class ShopTest extends AppTest {

	/**
	 * Logs in as the seed owner and returns the screen that the open-shop button leads to.
	 */
	protected Activity myShop() {
		owner();
		return host.click(R.id.btn_open_shop);
	}

	/** The seed owner deletes his shop, logs in again and asks to open one: the shop-type choice (StoresManager). */
	protected Activity withoutShop() {
		myShop();
		host.tap("删除店铺");
		host.dialogTap("确定");
		// The owner logs out and back in so the app reloads him without a shop. The open-shop
		// button then leads to the shop-type choice.
		host.click(R.id.btn_setting);
		host.click(R.id.login_out);
		login("13800000001", "123456");
		host.tap("我的");
		return host.click(R.id.btn_open_shop);
	}

	protected Activity owner() {
		home();
		return login("13800000001", "123456");
	}

	/** A customer's request as the customer screens send it (the cart and order screens), with the logged-in user's token. */
	protected void post(String path, String... kv) throws Exception {
		Neighbour.post(server, BaseApp.token, path, kv);
	}

	/** A customer's order (in 翠苑一区) at shop 46: count × 红富士苹果 5斤装 (29.9), cash on delivery, to a new address of his. */
	protected int order(String receiver, int count) throws Exception {
		// By default the order is from community 7 (翠苑一区) for goods 49 at shop 46.
		return order(receiver, count, 7);
	}

	/** The same, placed from community village. */
	protected int order(String receiver, int count, int village) throws Exception {
		return order(receiver, count, village, 46, 49);
	}

	/** A cash order of count × the goods' first specification at the shop, placed from community village. */
	protected int order(String receiver, int count, int village, int shop, int goods) throws Exception {
		// Price, name and first specification come from the server's goods record, so the order
		// line matches the seed.
		JsonObject g = server.get("goods", goods);
		// Every call adds a new address, and the order uses the last one in the list.
		post("/order/AppApi/AddShippingAddress", "Name", receiver, "PhoneNo", "13900000002", "Address", "3幢201", "IsDefault", "1");
		int address = server.list("addresses").get(server.list("addresses").size() - 1).get("id").getAsInt();
		// payType "1" is cash and freight is 0. ShopList is hand-built JSON in the same form the
		// checkout screen sends.
		post("/order/AppApi/addIndent_1", "ShippingAddressId", String.valueOf(address), "VillageId", String.valueOf(village), "SongDaTime", "尽快送达",
				"ShopList", "{\"list\":[{\"shopId\":" + shop + ",\"payType\":\"1\",\"freight\":0,\"indentCommodity\":[{\"commodityId\":" + goods
						+ ",\"count\":" + count + ",\"price\":" + g.get("price").getAsDouble() + ",\"commodityName\":\"" + g.get("name").getAsString()
						+ "\",\"specification\":\"" + g.getAsJsonArray("spelist").get(0).getAsJsonObject().get("specification").getAsString()
						+ "\",\"orderType\":1}]}]}");
		// The order just placed is taken as the last one in the server's list.
		return server.list("orders").get(server.list("orders").size() - 1).get("id").getAsInt();
	}
}
