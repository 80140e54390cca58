package com.zalvitra.app.merchant;

import static org.junit.Assert.assertTrue;

import com.zalvitra.app.R;

import java.util.List;

import org.junit.Test;

public class FlashSaleManageTest extends ShopTest {

	/** The stall 文鼎小铺 (shop 82, type 2) lists its goods in flash sales; the code has no screen to add one. */
	@Test
	public void listsTheStallsFlashSaleGoods() {
		home();
		// This number owns the stall 文鼎小铺.
		login("13800000003", "123456");
		host.click(R.id.btn_open_shop);
		host.tap("抢购管理");
		// Price, limit and session share one text, with two spaces between parts.
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("抢购管理", "赣南脐橙 3斤装", "抢购价￥9.9  限量3件  14:00场")));
	}
}
