// Backend stand-in: merchant side — wallet and withdrawals, special topics, notices, dry-clean prices, freight, couriers, bills.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Merchant {
	private Merchant() {
	}

	/** A flash-sale commodity (SaleCommodity) from a commodity in a sale slot. */
	static JsonObject saleGoods(Db db, JsonObject g, int uid) {
		List<JsonObject> slots = db.all("saleTimes");
		slots.sort(Comparator.comparing(o -> J.s(o, "saleTime")));
		String start = "", day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		for (int i = 0; i < slots.size(); i++)
			if (J.i(slots.get(i), "id") == J.i(g, "_saleId"))
				start = J.s(slots.get(i), "saleTime");
		int bought = 0;
		for (JsonObject o : db.where("orders", o -> J.i(o, "_buyer") == uid && uid > 0 && J.i(o, "state") != 4))
			for (JsonElement e : o.getAsJsonArray("commodityList"))
				if (J.i(e.getAsJsonObject(), "id") == J.i(g, "id") && J.i(e.getAsJsonObject(), "orderType") == 2)
					bought += J.i(e.getAsJsonObject(), "count");
		JsonObject sh = db.get("shops", J.i(g, "shopId"));
		return J.o("goodsId", J.i(g, "id"), "title", J.s(g, "name"), "imgUrl", Content.first(J.s(g, "imgurl")), "price",
				J.d(g, "price"), "salePrice", J.d(g, "salePrice"), "originalPrice", J.d(g, "originalPrice"), "saleCount",
				J.i(g, "saleCount"), "buyCount", Math.max(0, J.i(g, "saleCount") - bought), "saleStartTime", day, "saleEndTime", day, "saleTime", start, "shopId",
				J.i(g, "shopId"), "shopName", J.s(sh, "name"), "freight", J.d(sh, "freight"), "payType", J.s(sh, "payType"),
				"specification", J.s(g, "specification"), "specificationId", J.i(g, "specificationId"));
	}

	static List<JsonObject> sections(Db db, int shopId, boolean shownOnly) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject s : db.where("sections", o -> J.i(o, "_shopId") == shopId && (!shownOnly || J.s(o, "statue").equals("2")))) {
			JsonObject o = s.deepCopy();
			List<JsonObject> sems = db.where("seminars", x -> J.i(x, "sectionId") == J.i(s, "id"));
			sems.sort(Comparator.comparingInt(x -> J.i(x, "sort")));
			J.put(o, "seminarList", sems);
			l.add(o);
		}
		return l;
	}

	static boolean sameDay(long t, int field) {
		Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
		a.setTimeInMillis(t);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && (field == Calendar.YEAR || a.get(field) == b.get(field));
	}

	/** A shop's figures (TotalPriceInfo, AccountInfo) from its orders that were not cancelled, the views it was served, its subsidies and marks; in keeps the orders and views of one community. */
	static JsonObject totals(Db db, int shopId, Predicate<JsonObject> in) {
		double day = 0, month = 0, total = 0, dayCash = 0, cash = 0, sub = 0, daySub = 0;
		int nd = 0, nm = 0, n = 0, fd = 0, f = 0, seen = 0, seenDay = 0;
		Map<Integer, Integer> buyers = new HashMap<>();
		Set<Integer> buyersDay = new HashSet<>();
		for (JsonObject o : db.where("orders", o -> J.i(o, "shop_id") == shopId && J.i(o, "state") != 4 && in.test(o))) {
			long t = J.l(o, "time");
			double m = J.d(o, "realityMoney");
			boolean c = J.s(o, "payType").equals("1"), first = J.i(o, "userOrderCount") == 1;
			total += m;
			cash += c ? m : 0;
			n++;
			f += first ? 1 : 0;
			buyers.merge(J.i(o, "_buyer"), 1, Integer::sum);
			if (sameDay(t, Calendar.MONTH)) {
				month += m;
				nm++;
			}
			if (sameDay(t, Calendar.DAY_OF_YEAR)) {
				day += m;
				dayCash += c ? m : 0;
				nd++;
				fd += first ? 1 : 0;
				buyersDay.add(J.i(o, "_buyer"));
			}
		}
		for (JsonObject o : db.where("visits", o -> J.i(o, "_shopId") == shopId && in.test(o))) {
			seen++;
			seenDay += sameDay(J.l(o, "time"), Calendar.DAY_OF_YEAR) ? 1 : 0;
		}
		for (JsonObject o : db.where("subsidies", o -> J.i(o, "_shopId") == shopId)) {
			sub += J.d(o, "subsidy");
			daySub += sameDay(J.l(o, "dateTime"), Calendar.DAY_OF_YEAR) ? J.d(o, "subsidy") : 0;
		}
		int again = (int) buyers.values().stream().filter(x -> x > 1).count();
		return J.o("dateXianJinCome", r2(dayCash), "totalXianJinCome", r2(cash), "dateZaiXianCome", r2(day - dayCash), "totalZaiXianCome", r2(total - cash), "dateInCome", r2(day), "monthInCome", r2(month), "totalInCome", r2(total),
				"accessCount", seenDay, "totalAccessCount", seen, "buyCount", buyersDay.size(), "totalBuyCount", buyers.size(), "dataRate", rate(buyersDay.size(), seenDay), "totalRate", rate(buyers.size(), seen), "zaiciBuy", rate(again, buyers.size()),
				"dateFirstOrders", fd, "totalFirstOrders", f, "dateFirstInCome", r2(daySub), "totalFirstInCome", r2(sub), "dataCollectCount", marked(db, "collects", shopId), "dataPraiseCount", marked(db, "praises", shopId),
				"ordersCount", nd, "mothsOrderCount", nm, "totalOrdersCount", n, "dataKeDanPrice", nd == 0 ? "0" : String.format("%.2f", day / nd), "totalkeDanPrice", n == 0 ? "0" : String.format("%.2f", total / n));
	}

	/** a of b as a whole percentage, "0%" when b is 0. */
	static String rate(int a, int b) {
		return (b == 0 ? 0 : Math.round(100.0 * a / b)) + "%";
	}

	/** A shop's marks (Source 3) given today. */
	static int marked(Db db, String table, int shopId) {
		return db.where(table, o -> J.i(o, "_src") == 3 && J.i(o, "_tid") == shopId && sameDay(J.l(o, "time"), Calendar.DAY_OF_YEAR)).size();
	}

	/** Money rounded to cents. */
	static double r2(double m) {
		return Math.round(m * 100) / 100.0;
	}

	static JsonObject mine(Req r, String table, int id) {
		JsonObject o = r.db.get(table, id);
		if (o == null)
			throw Req.err("记录不存在");
		return o;
	}

	static void register(Server s) {
		// wallet
		s.on("cashmsg/MyWallet", r -> {
			JsonObject sh = Shopping.shop(r);
			boolean pending = r.db.first("cashMsgs", o -> J.i(o, "_shopId") == J.i(sh, "id") && J.i(o, "statue") == 1) != null;
			return J.ok("isCash", pending ? 2 : 1, "isSetPwd", J.s(sh, "_cashPwd").isEmpty() ? 1 : 2, "balance", J.d(sh, "_balance"));
		});
		s.on("cashmsg/SetCashPwd", r -> {
			JsonObject sh = Shopping.shop(r);
			int opts = r.i("opts");
			if (opts == 2 && !J.s(sh, "_cashPwd").equalsIgnoreCase(r.s("oldpwd")))
				throw Req.err("原密码错误");
			if (opts == 3 && r.has("authNumber")) {
				JsonObject a = r.db.first("auths", o -> J.i(o, "shopId") == J.i(sh, "id") && J.i(o, "authType") == 4);
				if (a != null && !J.s(a, "_number").equalsIgnoreCase(r.s("authNumber")))
					throw Req.err("身份证号不正确");
			}
			if (r.has("pwd"))
				J.put(sh, "_cashPwd", r.s("pwd"));
			return J.ok("msg", "设置成功");
		});
		s.on("cashmsg/GetBankList", r -> J.ok("bankList", r.db.where("banks", o -> J.s(o, "bankName").contains(r.s("bankName")))));
		s.on("cashmsg/AddBankCar", r -> {
			JsonObject sh = Shopping.shop(r);
			JsonObject a = r.has("id") ? mine(r, "accounts", r.i("id")) : r.db.add("accounts", J.o("_shopId", J.i(sh, "id")));
			for (String k : new String[] { "account", "accountName", "bankName", "imageUrl" })
				J.put(a, k, r.s(k));
			J.put(a, "_bankId", r.i("bankId"));
			J.put(a, "_accountType", r.i("accountType"));
			J.put(a, "accoutStatue", 2);
			J.put(a, "reasons", "");
			return J.ok("msg", "提交成功，等待审核");
		});
		s.on("cashmsg/GetAccountList", r -> {
			JsonObject sh = Shopping.shop(r);
			return J.ok("AccountList", r.db.where("accounts", o -> J.i(o, "_shopId") == J.i(sh, "id")));
		});
		s.on("cashmsg/DeleteBankCar", r -> {
			JsonObject sh = Shopping.shop(r);
			for (int id : r.ids("id"))
				r.db.del("accounts", o -> J.i(o, "id") == id && J.i(o, "_shopId") == J.i(sh, "id"));
			return J.ok("msg", "删除成功");
		});
		s.on("cashmsg/AddCashMsg", r -> {
			JsonObject sh = Shopping.shop(r);
			if (J.s(sh, "_cashPwd").isEmpty() || !J.s(sh, "_cashPwd").equalsIgnoreCase(r.s("pwd")))
				throw Req.err("提现密码错误");
			double money = r.d("money");
			if (money <= 0 || money > J.d(sh, "_balance"))
				throw Req.err("余额不足");
			J.put(sh, "_balance", J.d(sh, "_balance") - money);
			r.db.add("cashMsgs", J.o("_shopId", J.i(sh, "id"), "_accountId", r.i("cashAccountId"), "account", r.s("account"),
					"accountName", r.s("accountName"), "bankName", r.s("bankName"), "money", money, "remarks", r.s("remarks"),
					"createTime", System.currentTimeMillis(), "dotime", 0, "statue", 1, "reasons", ""));
			return J.ok("msg", "提现申请已提交");
		});
		s.on("cashmsg/GetCashMsgList", r -> {
			JsonObject sh = Shopping.shop(r);
			List<JsonObject> l = r.db.where("cashMsgs", o -> J.i(o, "_shopId") == J.i(sh, "id"));
			java.util.Collections.reverse(l);
			return J.ok("CashMsgList", r.page(l));
		});
		s.on("orderextend/GetSubsidy", r -> {
			JsonObject sh = Shopping.shop(r);
			return J.ok("subsidyList", r.page(r.db.where("subsidies", o -> J.i(o, "_shopId") == J.i(sh, "id"))));
		});
		s.on("orderextend/VillageSale", r -> {
			int id = J.i(Shopping.shop(r), "id");
			Map<Integer, JsonObject> by = new LinkedHashMap<>();
			for (JsonObject o : r.db.where("orders", o -> J.i(o, "shop_id") == id && J.i(o, "state") != 4))
				by.computeIfAbsent(J.i(o, "_villageId"), v -> {
					JsonObject a = totals(r.db, id, x -> J.i(x, "_villageId") == v);
					J.put(a, "villageName", J.s(r.db.get("villages", v), "name"));
					J.put(a, "totalOrderCount", J.i(a, "totalOrdersCount"));
					return a;
				});
			return J.ok("VillageSaleList", new ArrayList<>(by.values()));
		});
		// freight and couriers
		s.on("orderextend/GetFreightList", r -> J.ok("freightList", r.db.where("freights", o -> J.i(o, "_shopId") == r.i("shopId"))));
		s.on("orderextend/AddFreight", r -> {
			JsonObject f = r.has("id") ? mine(r, "freights", r.i("id")) : r.db.add("freights", J.o("_shopId", r.i("shopId")));
			J.put(f, "freight", r.d("freight"));
			J.put(f, "isSelected", r.i("isSelected") > 0 ? 1 : 0);
			if (r.i("isSelected") > 0) {
				for (JsonObject o : r.db.where("freights", o -> J.i(o, "_shopId") == J.i(f, "_shopId") && o != f))
					J.put(o, "isSelected", 0);
				J.put(r.db.get("shops", J.i(f, "_shopId")), "freight", r.d("freight"));
			}
			return J.ok("msg", "保存成功");
		});
		s.on("orderextend/DeleteFreight", r -> {
			for (int id : r.ids("id"))
				r.db.del("freights", id);
			return J.ok("msg", "删除成功");
		});
		s.on("orderextend/GetSendUser", r -> {
			JsonObject sh = Shopping.shop(r);
			return J.ok("SendUserList", r.db.where("sendUsers", o -> J.i(o, "_shopId") == J.i(sh, "id")));
		});
		s.on("orderextend/AddSendUser", r -> {
			JsonObject sh = Shopping.shop(r);
			if (!r.s("Phone").matches("1\\d{10}"))
				throw Req.err("手机号码格式不正确");
			JsonObject u = r.has("Id") ? mine(r, "sendUsers", r.i("Id")) : r.db.add("sendUsers", J.o("_shopId", J.i(sh, "id")));
			J.put(u, "name", r.s("Name"));
			J.put(u, "phone", r.s("Phone"));
			return J.ok("msg", "保存成功");
		});
		s.on("orderextend/DeleteSendUser", r -> {
			r.user();
			for (int id : r.ids("Id"))
				r.db.del("sendUsers", id);
			return J.ok("msg", "删除成功");
		});
		s.on("orderextend/GetSendUserData", r -> {
			r.user();
			int[] n = new int[3];
			double[] m = new double[3];
			for (JsonObject o : r.db.where("orders", o -> J.i(o, "sendUserId") == r.i("sendUserId") && J.i(o, "state") != 4)) {
				long t = J.l(o, "time");
				for (int i = 0; i < 3; i++)
					if (i == 2 || sameDay(t, i == 0 ? Calendar.DAY_OF_YEAR : Calendar.MONTH)) {
						n[i]++;
						m[i] += J.d(o, "realityMoney");
					}
			}
			return J.ok("sendOrderInfo", J.o("dateSendOrderCount", n[0], "monthSendOrderCount", n[1], "totalSendOrder", n[2],
					"dateSendOrderMoney", m[0], "monthSendOrderMoney", m[1], "totalSendOrderMoney", m[2]));
		});
		// special topics
		s.on("seminar/GetSectionList", r -> J.ok("sectionList", sections(r.db, J.i(Shopping.shop(r), "id"), false)));
		s.on("seminar/SaveOrEditSection", r -> {
			JsonObject sh = Shopping.shop(r);
			for (JsonObject in : J.arr(r.s("sectionList"), "sectionList")) {
				JsonObject sec = r.db.get("sections", J.i(in, "id"));
				if (sec == null)
					sec = r.db.add("sections", J.o("_shopId", J.i(sh, "id"), "statue", "2"));
				for (String k : new String[] { "startTime", "endTime", "sectionType", "statue" })
					if (!J.s(in, k).isEmpty())
						J.put(sec, k, J.s(in, k));
			}
			return J.ok("msg", "保存成功");
		});
		s.on("seminar/HideSection", r -> {
			J.put(mine(r, "sections", r.i("id")), "statue", r.s("statue"));
			return J.ok("msg", "操作成功");
		});
		s.on("seminar/DeleteSection", r -> {
			r.user();
			int id = r.i("id");
			r.db.del("sections", id);
			r.db.del("seminars", o -> J.i(o, "sectionId") == id);
			return J.ok("msg", "删除成功");
		});
		s.on("seminar/SaveOrEditSeminar", r -> {
			JsonObject sh = Shopping.shop(r);
			JsonObject m = r.has("id") ? mine(r, "seminars", r.i("id")) : r.db.add("seminars", J.o("_shopId", J.i(sh, "id")));
			J.put(m, "sectionId", r.i("sectionId"));
			J.put(m, "seminarTitle", r.s("seminarTitle"));
			J.put(m, "describes", r.s("describes"));
			J.put(m, "sort", r.i("sort"));
			JsonObject tem = r.db.get("seminarTems", r.i("temId")), cover = r.db.get("seminarTems", r.i("chicunId"));
			JsonObject skin = r.db.first("seminarTems", o -> r.has("skinId") && J.i(o, "skinId") == r.i("skinId") && J.i(o, "_source") == 2);
			if (cover != null || tem != null)
				J.put(m, "imageUrl", J.s(cover != null ? cover : tem, "imageUrl"));
			if (cover != null)
				J.put(m, "chicunCode", J.i(cover, "_chicunCode"));
			if (skin != null) {
				J.put(m, "skinTitle", J.s(skin, "skinTitle"));
				J.put(m, "iconUrl", J.s(skin, "imageUrl"));
				J.put(m, "color", J.s(skin, "_color"));
			}
			if (r.has("goodsId"))
				J.put(m, "_goods", J.arr(r.s("goodsId"), "goodsList"));
			return J.ok("msg", "保存成功");
		});
		s.on("seminar/GetSeminarGoods", r -> {
			JsonObject m = mine(r, "seminars", r.i("seminarId"));
			int uid = r.uid();
			List<JsonObject> l = new ArrayList<>();
			if (m.has("_goods"))
				for (JsonElement e : m.getAsJsonArray("_goods")) {
					JsonObject g = r.db.get("goods", J.i(e.getAsJsonObject(), "goodsId"));
					if (g != null) {
						JsonObject o = Shopping.goods(r.db, g, uid);
						J.put(o, "isRecommend", J.i(e.getAsJsonObject(), "isRecommend"));
						l.add(o);
					}
				}
			return J.ok("CommodityList", r.page(l));
		});
		s.on("seminar/GetSeminarTem", r -> J.ok("seminarList", r.db.where("seminarTems", o ->
				(!r.has("Source") || !o.has("_source") || J.i(o, "_source") == r.i("Source"))
						&& (!r.has("chicunCode") || !o.has("_chicunCode") || J.i(o, "_chicunCode") == r.i("chicunCode")))));
		// shop notices
		s.on("shopnotice/GetShopNotice", r -> {
			JsonObject sh = Shopping.shop(r);
			List<JsonObject> l = r.db.where("notices", o -> J.i(o, "_shopId") == J.i(sh, "id"));
			java.util.Collections.reverse(l);
			return J.ok("noticeList", r.page(l));
		});
		s.on("shopnotice/SaveAndEditNotice", r -> {
			JsonObject sh = Shopping.shop(r);
			JsonObject n = r.has("articleId") ? mine(r, "notices", r.i("articleId")) : r.db.add("notices", J.o("_shopId", J.i(sh, "id")));
			J.put(n, "title", r.s("title"));
			J.put(n, "content", r.s("content"));
			J.put(n, "type", 1);
			J.put(n, "status", r.s("isNotice").equals("1") ? 4 : 1);
			J.put(n, "reason", "");
			J.put(n, "time", System.currentTimeMillis());
			return J.ok("msg", r.s("isNotice").equals("1") ? "已提交，置顶需审核" : "发布成功");
		});
		s.on("shopnotice/DeleteShopNotice", r -> {
			JsonObject sh = Shopping.shop(r);
			for (int id : r.ids("id"))
				r.db.del("notices", o -> J.i(o, "articleId") == id && J.i(o, "_shopId") == J.i(sh, "id"));
			return J.ok("msg", "删除成功");
		});
		// dry cleaning: the platform's dry-clean categories and goods, priced per shop
		s.on("ganxi/GetGanXiClassify", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : r.db.where("categories", o -> J.i(o, "_ganxi") == 1))
				l.add(J.pick(c, "id", "name", "iconUrl"));
			return J.ok("classifyList", l);
		});
		s.on("ganxi/GetGanXiGoods", r -> {
			JsonObject sh = r.db.get("shops", r.i("shopId"));
			JsonObject prices = sh != null && sh.has("_ganxiPrices") ? sh.getAsJsonObject("_ganxiPrices") : new JsonObject();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : r.db.where("sysGoods", o -> J.i(r.db.get("categories", J.i(o, "_classId")), "_ganxi") == 1
					&& (r.i("id") == 0 || J.i(o, "_classId") == r.i("id")))) {
				JsonObject o = J.pick(g, "id", "name", "imgurl", "originalPrice", "price");
				if (prices.has(J.s(g, "id")))
					J.put(o, "price", prices.get(J.s(g, "id")).getAsDouble());
				J.put(o, "shopId", J.i(sh, "id"));
				J.put(o, "shopName", J.s(sh, "name"));
				J.put(o, "classId", J.s(g, "_classId"));
				J.put(o, "specification", "件:" + J.d(o, "price") + ":" + J.d(o, "originalPrice") + ":0:" + J.i(g, "id") + ":");
				J.put(o, "goodsCount", Integer.MAX_VALUE); // a service: no stock to run out of
				l.add(o);
			}
			return J.ok("shopGanXiList", l, "AdList", Account.ads(r, 0));
		});
		s.on("ganxi/ModifyPrice", r -> {
			JsonObject sh = Shopping.shop(r);
			JsonObject prices = sh.has("_ganxiPrices") ? sh.getAsJsonObject("_ganxiPrices") : new JsonObject();
			for (String x : r.s("priceStr").split(","))
				if (x.contains(":"))
					try {
						prices.addProperty(x.split(":")[0], Double.parseDouble(x.split(":")[1]));
					} catch (NumberFormatException ignored) {
					}
			sh.add("_ganxiPrices", prices);
			return J.ok("msg", "价格已保存");
		});
	}
}
