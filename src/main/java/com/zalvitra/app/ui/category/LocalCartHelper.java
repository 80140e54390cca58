/*
 * Keeps the local shopping cart as one serialized List<Indent> in BaseApp.scFile, with one Indent
 * per shop holding its IndentCommodity entries. Adding reads the whole list and finds the shop's
 * group by shopId. It then looks for an entry with the same commodity, first specification field
 * and order type, and raises its count unless a purchase or stock limit blocks it; otherwise a new
 * group or entry goes to the front. Deleting lowers the count or drops the entry, and drops a shop
 * group left empty. Each change rewrites the whole file, and callers reach the helper through one
 * lazily created instance.
 */
package com.zalvitra.app.ui.category;

import android.widget.Toast;

import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.Indent;
import com.zalvitra.app.model.IndentCommodity;
import com.zalvitra.app.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalCartHelper {

	private static LocalCartHelper instance;

	/**
	 * Double-checked creation: the second null test inside the lock stops two threads from each
	 * building an instance.
	 */
	public static LocalCartHelper getInstance() {
		if (null == instance) {
			synchronized (LocalCartHelper.class) {
				if (null == instance) {
					instance = new LocalCartHelper();
				}
			}
		}
		return instance;
	}
	public int matcher(Commodity commodity, int orderType) {
		
		return 0;
	}

	/**
	 * 添加商品到本地购物车
	 * 
	 * @param commodity
	 *            添加的商品
	 * @param orderType
	 *            商品的购买方式
	 * @return 商品添加是否成功
	 */
	public boolean addCommodity2Cart(Commodity commodity, int orderType) {
		List<Indent> indents;
		File cart = BaseApp.scFile;

		// A missing file, or one whose contents read back as null, starts a new list holding a
		// single shop group.
		if (cart.exists()) {
			indents = (List<Indent>) FileUtil.getObject(cart.getAbsolutePath());
			if (indents == null) {
				indents = new ArrayList<Indent>();
				addIndent2Cart(indents, commodity, orderType);
			} else {
				boolean result = findIndent(indents, commodity, orderType);
				if (!result) {// 没有找到，下单
					addIndent2Cart(indents, commodity, orderType);
				}
			}
		} else {
			indents = new ArrayList<Indent>();
			addIndent2Cart(indents, commodity, orderType);
		}
		// The result is that of the write, so it is true even when a limit only showed a toast and
		// changed no count.
		return FileUtil.putObject(cart.getAbsolutePath(), indents);
	}

	// 添加一个商品到订单
	private void addIndent2Cart(List<Indent> indents, Commodity commodity,
			int orderType) {
		List<IndentCommodity> indentCommodities = new ArrayList<IndentCommodity>();
		addCommodity2Indent(indentCommodities, commodity, orderType);

		Indent indent = new Indent();

		indent.indentCommodity = indentCommodities;
		indent.shopId = commodity.shopId;
		indent.shopName = commodity.shopName;
		indent.payType = commodity.payType;
		indent.shopType = commodity.shopType;
		indent.remarks = "";
		// New shop groups go to index 0, so the newest shop is listed first.
		indents.add(0, indent);	
	}

	/**
	 * Returns the colon-separated fields of the first comma-separated part of specification, e.g.
	 * "500g:1:2:8:4,red" gives ["500g","1","2","8","4"], or an empty array when specification is
	 * null.
	 */
	private String[] getSp(Commodity commodity) {
		String[] sp;
		if (commodity.specification == null) {
			sp = new String[0];
		} else {
			String[] s = commodity.specification.split(",");
			if (s!=null && s[0]!=null) {
				sp = s[0].split(":");
				if (sp == null)
					sp = new String[0];
			} else {
				sp = new String[0];
			}
		}
		return sp;
	}

	// 寻找店铺
	private boolean findIndent(List<Indent> indents, Commodity commodity,
			int orderType) {
		Iterator<Indent> iterator = indents.iterator();
		while (iterator.hasNext()) {
			Indent indent = iterator.next();
			// Returns true once the shop is found, whether the item was merged, capped or added,
			// so no second group is made for that shop.
			if (indent.shopId == commodity.shopId) {
				List<IndentCommodity> indentCommodities = indent.indentCommodity;
				if (indentCommodities == null) {
					indentCommodities = new ArrayList<IndentCommodity>();
					addCommodity2Indent(indentCommodities, commodity, orderType);
				} else {
					boolean result = findCommodity(indentCommodities,
							commodity, orderType);
					if (!result) {
						addCommodity2Indent(indentCommodities, commodity,
								orderType);
					}
				}
				return true;
			}
		}

		return false;
	}

	// 寻找商品
	private boolean findCommodity(List<IndentCommodity> indentCommodities,
			Commodity commodity, int orderType) {
		Iterator<IndentCommodity> iterator = indentCommodities.iterator();
		while (iterator.hasNext()) {
			IndentCommodity indentCommodity = iterator.next();
			if (indentCommodity.commodityId == commodity.id) {
				// For order type 2, a count already at buyCount, or else at saleCount, only shows
				// a toast; returning true keeps a new entry from being added.
				if (orderType == 2) {
					// 限购
					if (indentCommodity.count >= commodity.buyCount) {
						Toast.makeText(BaseApp.application, "限购"
								+ commodity.buyCount + "件", 1000).show();
						return true;
					} else {
						// 秒杀
						if (indentCommodity.count >= commodity.saleCount) {
							Toast.makeText(BaseApp.application, "库存不足", 1000)
									.show();
							return true;
						}
					}
				}
				/**
				 * 比较商品的规格和购物方式 都为null或者相等，则相同的商品
				 */
				String spec = getSp(commodity).length > 0 ? getSp(commodity)[0] : null;
				if ((indentCommodity.specification != null
						&& spec != null && indentCommodity.specification
							.equals(spec))
						|| (indentCommodity.specification == null && spec == null)) {
					if (indentCommodity.orderType == orderType) {
						boolean result = compare(indentCommodity, commodity,
								orderType);
						// compare returns true when one more unit would break a limit, so count
						// rises only when it returns false.
						if (!result) {
							indentCommodity.count++;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean compare(IndentCommodity indentCommodity,
			Commodity commodity, int orderType) {
		// For type 2, going past buyCount pins count at buyCount and then at saleCount if count+1
		// still exceeds it; e.g. buyCount 3, saleCount 2 and count 3 give 3, then 2.
		if (orderType == 2) {
			if (indentCommodity.count + 1 > indentCommodity.buyCount) {
				indentCommodity.count = indentCommodity.buyCount;
				Toast.makeText(BaseApp.application, "限购" + commodity.buyCount
						+ "件", 1000).show();
				if (indentCommodity.count + 1 > indentCommodity.saleCount) {
					indentCommodity.count = indentCommodity.saleCount;
					Toast.makeText(BaseApp.application, "库存不足", 1000).show();
				}
				return true;
			} else {
				if (indentCommodity.count + 1 > indentCommodity.saleCount) {
					indentCommodity.count = indentCommodity.saleCount;
					Toast.makeText(BaseApp.application, "库存不足", 1000).show();
					return true;
				}
			}
		}
		// For type 1 the stock is the fourth specification field, e.g. "8" with count 8 blocks a
		// ninth unit.
		if (orderType == 1) {
			int v = Integer.parseInt(getSp(commodity)[3]);
			if (indentCommodity.count + 1 > v) {
				Toast.makeText(BaseApp.application, "库存不足", 1000).show();
				return true;
			}
		}
		return false;
	}

	/**
	 * 新增一个商品到购物车中
	 * 
	 * @param indentCommodities
	 * @param commodity
	 * @param orderType
	 */
	private void addCommodity2Indent(
			List<IndentCommodity> indentCommodities, Commodity commodity,
			int orderType) {
		IndentCommodity ic = null;
		String url = commodity.imgurl;
		// Only the first comma-separated image URL is kept.
		if (commodity.imgurl.contains(",")) {
			url = commodity.imgurl.split(",")[0];
		}

		String[] sp = getSp(commodity);

		// gcat and goodscount come from the fifth and fourth specification fields, and only when
		// there are more than four fields; otherwise both stay 0.
		int gcat = 0;
		if (sp.length > 4) {
			gcat = Integer.parseInt(sp[4]);
		}

		int goodscount = 0;
		if (sp.length > 4) {
			goodscount = Integer.parseInt(sp[3]);
		}

		switch (orderType) {
		case 1:
			ic = new IndentCommodity(commodity.id, commodity.name,
					commodity.price, commodity.originalPrice, 1,
					commodity.specification, url, gcat, goodscount, orderType);
			break;
		// Type 2 copies the sale fields, takes goodscount from saleCount and stores gcat as id.
		case 2:
			ic = new IndentCommodity();
			ic.imgurl = url;
			ic.commodityId = commodity.id;
			ic.commodityName = commodity.name;
			ic.price = commodity.price;
			ic.originalPrice = commodity.originalPrice;
			ic.count = 1;
			ic.specification = commodity.specification;
			ic.goodscount = commodity.saleCount;
			ic.orderType = orderType;
			ic.salePrice = commodity.salePrice;
			ic.saleCount = commodity.saleCount;
			ic.saleStartTime = commodity.saleStartTime;
			ic.saleEndTime = commodity.saleEndTime;
			ic.buyCount = commodity.buyCount;
			ic.id = gcat;
			break;
		}
		ic.goods_type = commodity.goods_type;
		ic.freight = commodity.freight;
		/**
		 * 1 普通购物方式 2 限购购物方式
		 */
		System.out.println(ic.toString()+"fenlei");
		// New entries go to the front of the shop's list.
		indentCommodities.add(0, ic);
	}

	/**
	 * 从本地购物车中删除一件商品
	 * 
	 * @param commodity
	 *            需要删除的商品
	 * @param orderType
	 * @return
	 */
	public boolean deleteCommodityFromCart(Commodity commodity, int orderType) {
		// A missing file means there is nothing to delete, so this returns true; otherwise the
		// list is rewritten after the change and the write's result is returned.
		File cart = BaseApp.scFile;
		if (cart.exists()) {
			List<Indent> indents = (List<Indent>) FileUtil.getObject(cart
					.getAbsolutePath());
			// 最终要删除的订单
			Indent deletedIndent = null;
			Iterator<Indent> iterator = indents.iterator();
			while (iterator.hasNext()) {
				Indent indent = iterator.next();
				// 找到目标店铺
				if (indent.shopId == commodity.shopId) {
					List<IndentCommodity> indentCommodities = indent.indentCommodity;
					if (indentCommodities != null) {
						// 定位需要删除的商品
						IndentCommodity deleteCommodity = null;
						Iterator<IndentCommodity> iterator2 = indentCommodities
								.iterator();
						while (iterator2.hasNext()) {
							IndentCommodity indentCommodity = iterator2.next();
							String specification = getSp(commodity).length > 0 ? getSp(commodity)[0] : null;
							// Entries match here by id and order type, then by the first
							// specification field as in findCommodity.
							if (indentCommodity.id == commodity.id
									&& indentCommodity.orderType == orderType) {
								if ((indentCommodity.specification == null && specification == null)
										|| (indentCommodity.specification != null
												&& specification != null && indentCommodity.specification
													.equals(specification))) {
									// A count of 1 or less removes the entry; a higher count is
									// lowered by one.
									if (indentCommodity.count <= 1) {// 如果转减后数量为0，那么直接删除
										deleteCommodity = indentCommodity;
										break;
									} else {// 如果大于1，数量减1
										indentCommodity.count--;
									}
								}
							}
						}
						if (deleteCommodity != null) {// 如果删除的商品不为空
							indentCommodities.remove(deleteCommodity);
						}
						// A shop group left with no entries is removed from the list after the
						// loop.
						if (indentCommodities.size() == 0) {
							deletedIndent = indent;
							break;
						}
					} else {
						// A matching shop with no entry list returns true without rewriting the
						// file.
						return true;
					}
				}
			}
			if (deletedIndent != null) {
				indents.remove(deletedIndent);
			}
			return FileUtil.putObject(cart.getAbsolutePath(), indents);
		} else {
			return true;
		}
	}
}
