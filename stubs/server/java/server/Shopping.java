// Backend stand-in: shops, categories, commodities, addresses, orders and goods reviews.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Shopping {
	/** IndentList_1 Source → order state: 1 待付款 6, 2 待发货 1, 3 待收货 2, 4 待评价 5, 5 cancelled 4. */
	private static final int[] SOURCE_STATE = { 0, 6, 1, 2, 5, 4 };

	private Shopping() {
	}

	/** Open shops serving community v: its own shop, shops whose scope names it, city-wide shops of its city. */
	static List<JsonObject> serving(Db db, int v) {
		JsonObject village = db.get("villages", v);
		return db.where("shops", o -> J.i(o, "_state") == 1 && (J.i(o, "_villageId") == v
				|| Content.inScope(J.s(o, "scopeStr"), v)
				|| J.i(o, "type") == 3 && village != null && Content.inScope(J.s(o, "scopeStr"), J.i(village, "cityid"))));
	}

	/** The shop named by ShopId/shopId, else the user's own shop. */
	static JsonObject shop(Req r) {
		int id = r.i("ShopId");
		if (id == 0) {
			JsonObject u = r.me();
			id = J.i(u, "shopId");
		}
		JsonObject s = r.db.get("shops", id);
		if (s == null)
			throw Req.err("店铺不存在");
		return s;
	}

	static JsonObject shopOut(Db db, JsonObject s, int uid) {
		JsonObject o = s.deepCopy();
		int id = J.i(s, "id");
		J.put(o, "shop_type", J.i(s, "type"));
		J.put(o, "isCollect", Content.mark(db, "collects", 3, id, uid) ? 1 : 0);
		J.put(o, "collectCount", Content.count(db, "collects", 3, id));
		J.put(o, "isPraise", Content.mark(db, "praises", 3, id, uid) ? 1 : 0);
		J.put(o, "praiseCount", Content.count(db, "praises", 3, id));
		return o;
	}

	static List<JsonObject> seconds(Db db, int first) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : db.where("categories", o -> J.i(o, "_parent") == first && first > 0))
			l.add(J.pick(c, "id", "name", "iconUrl"));
		return l;
	}

	static JsonObject first(Db db, JsonObject c, JsonObject shop) {
		JsonObject o = J.pick(c, "id", "name", "iconUrl");
		J.put(o, "secondList", seconds(db, J.i(c, "_parent") == 0 && !c.has("_shopId") ? J.i(c, "id") : 0));
		if (shop != null) {
			J.put(o, "shopId", J.i(shop, "id"));
			J.put(o, "shopName", J.s(shop, "name"));
			J.put(o, "freight", J.d(shop, "freight"));
			J.put(o, "shopHours", J.s(shop, "shopHours"));
		}
		return o;
	}

	/** A shop's first-level categories: the platform ones a stall (type 2) took, else the shop's own. */
	static List<JsonObject> firsts(Db db, JsonObject shop) {
		List<JsonObject> l = new ArrayList<>();
		if (J.i(shop, "type") == 2) {
			for (int id : held(shop)) {
				JsonObject c = db.get("categories", id);
				if (c != null)
					l.add(first(db, c, shop));
			}
		} else
			for (JsonObject c : db.where("shopCats", o -> J.i(o, "_shopId") == J.i(shop, "id")))
				l.add(first(db, c, shop));
		return l;
	}

	static List<Integer> held(JsonObject shop) {
		List<Integer> l = new ArrayList<>();
		for (String x : J.s(shop, "_firstClass").split(","))
			if (x.matches("\\d+(:.*)?"))
				l.add(Integer.parseInt(x.split(":")[0]));
		return l;
	}

	static List<Integer> classIds(JsonObject g) {
		List<Integer> l = new ArrayList<>();
		for (String x : J.s(g, "classId").split(","))
			if (x.matches("\\d+"))
				l.add(Integer.parseInt(x));
		return l;
	}

	static JsonObject goods(Db db, JsonObject g, int uid) {
		JsonObject o = g.deepCopy(), shop = db.get("shops", J.i(g, "shopId"));
		int id = J.i(g, "id");
		J.put(o, "isCollect", Content.mark(db, "collects", 2, id, uid) ? 1 : 0);
		J.put(o, "commentCount", Content.count(db, "comments", 9, id));
		if (shop != null) {
			J.put(o, "shopName", J.s(shop, "name"));
			J.put(o, "shopType", J.i(shop, "type"));
			J.put(o, "isSend", J.i(shop, "isSend"));
			J.put(o, "isVisit", J.i(shop, "isVisit"));
			J.put(o, "payType", J.s(shop, "payType"));
			J.put(o, "freight", J.d(shop, "freight"));
		}
		if (J.i(g, "_saleId") > 0) {
			JsonObject sg = Merchant.saleGoods(db, g, uid);
			for (String k : new String[] { "saleTime", "saleStartTime", "saleEndTime", "buyCount" })
				o.add(k, sg.get(k));
		} else
			for (String k : new String[] { "saleTime", "saleStartTime", "saleEndTime" })
				J.put(o, k, "");
		return o;
	}

	static List<JsonObject> goodsOf(Req r, JsonObject shop, int classId) {
		int uid = r.uid();
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : r.db.where("goods", o -> J.i(o, "shopId") == J.i(shop, "id") && (classId == 0 || classIds(o).contains(classId))))
			l.add(0, goods(r.db, g, uid));
		return l;
	}

	/** "spec:price:originalPrice:goodsCount:id:huohao" entries of the spec list, comma-joined. */
	static void setSpecs(JsonObject g, List<JsonObject> specs) {
		StringBuilder b = new StringBuilder();
		int total = 0;
		for (JsonObject s : specs) {
			b.append(b.length() > 0 ? "," : "").append(J.s(s, "specification")).append(':').append(J.d(s, "price")).append(':')
					.append(J.d(s, "originalPrice")).append(':').append(J.i(s, "goodsCount")).append(':').append(J.i(s, "id"))
					.append(':').append(J.s(s, "huohao"));
			total += J.i(s, "goodsCount");
		}
		J.put(g, "spelist", specs);
		J.put(g, "specification", b.toString());
		J.put(g, "goodsCount", total);
		if (!specs.isEmpty()) {
			J.put(g, "price", J.d(specs.get(0), "price"));
			J.put(g, "originalPrice", J.d(specs.get(0), "originalPrice"));
			J.put(g, "specificationId", J.i(specs.get(0), "id"));
		}
	}

	static List<JsonObject> specs(JsonObject g) {
		List<JsonObject> l = new ArrayList<>();
		if (g.has("spelist"))
			for (JsonElement e : g.getAsJsonArray("spelist"))
				l.add(e.getAsJsonObject());
		return l;
	}

	static JsonObject storeHome(Req r) {
		int v = r.has("VillageId") ? r.i("VillageId") : r.i("Village_Id");
		boolean preview = r.i("DataType") == 2; // the owner's own shop, as customers see it
		List<JsonObject> shops = preview ? List.of(shop(r)) : serving(r.db, v), firsts = new ArrayList<>(), sale = new ArrayList<>(), sections = new ArrayList<>();
		for (JsonObject s : shops) {
			if (!preview)
				r.db.add("visits", J.o("_shopId", J.i(s, "id"), "_villageId", v, "time", System.currentTimeMillis()));
			firsts.addAll(firsts(r.db, s));
			for (JsonObject g : r.db.where("goods", o -> J.i(o, "shopId") == J.i(s, "id") && J.i(o, "_saleId") > 0))
				sale.add(Merchant.saleGoods(r.db, g, r.uid()));
			sections.addAll(Merchant.sections(r.db, J.i(s, "id"), true));
		}
		JsonObject s = shops.isEmpty() ? new JsonObject() : shops.get(0);
		List<JsonObject> phones = new ArrayList<>();
		for (JsonObject x : shops)
			phones.add(J.o("phone", J.s(x, "phone"), "shopHours", J.s(x, "shopHours"), "name", J.s(x, "name"), "shopid",
					J.s(x, "id"), "source", J.i(x, "type")));
		List<JsonObject> noEnter = new ArrayList<>();
		for (JsonObject c : r.db.where("categories", o -> J.i(o, "_parent") == 0 && J.i(o, "_ganxi") == 0))
			if (firsts.stream().noneMatch(f -> J.i(f, "id") == J.i(c, "id")))
				noEnter.add(first(r.db, c, null));
		return J.ok("AdList", Account.ads(r, 0), "Notification", Content.notification(r), "ConvenienceList",
				r.db.all("conveniences"), "RecommendList", sale, "SaleTimeList", r.db.all("saleTimes"), "sectionList", sections,
				"startDate", holiday(s, "startDate"), "endDate", holiday(s, "endDate"), "remarks", holiday(s, "remarks"), "shopHours",
				J.s(s, "shopHours"), "payType", J.s(s, "payType"), "FirstClassifyList", firsts, "shopId", J.s(s, "id"),
				"shopName", J.s(s, "name"), "freight", J.d(s, "freight"), "PhoneNoList", phones, "NoEnterFirstClassifyList", noEnter);
	}

	static JsonObject order(Db db, int id) {
		JsonObject o = db.get("orders", id);
		if (o == null)
			throw Req.err("订单不存在");
		return o;
	}

	static List<JsonObject> orders(Req r, int type) {
		JsonObject u = r.user();
		int uid = J.i(u, "userId"), shopId = r.has("ShopId") && type == 2 ? r.i("ShopId") : J.i(u, "shopId");
		List<JsonObject> l = r.db.where("orders", o -> type == 2 ? J.i(o, "shop_id") == shopId && shopId > 0 : J.i(o, "_buyer") == uid);
		l.sort(Comparator.comparingLong((JsonObject o) -> J.l(o, "time")).reversed());
		return l;
	}

	static void register(Server s) {
		s.on("shopfirst/StoreHome_2", Shopping::storeHome);
		s.on("shopextend/StoreHome_2", Shopping::storeHome);
		s.on("shop/GetCommodityClassify", r -> {
			int v = r.i("VillageId");
			List<JsonObject> shops = v > 0 ? serving(r.db, v) : new ArrayList<>(), l = new ArrayList<>();
			if (r.i("Type") == 2) {
				Set<Integer> taken = new LinkedHashSet<>();
				// closed shops and rejected applications (the applicant's own, when re-applying) hold no categories
				for (JsonObject sh : r.db.where("shops", o -> J.i(o, "type") == 2 && J.i(o, "_state") != 4 && J.i(o, "_state") != 3 && v > 0
						&& (J.i(o, "_villageId") == v || Content.inScope(J.s(o, "scopeStr"), v))))
					taken.addAll(held(sh));
				for (JsonObject c : r.db.where("categories", o -> J.i(o, "_parent") == 0 && J.i(o, "_ganxi") == 0))
					if (!taken.contains(J.i(c, "id")))
						l.add(first(r.db, c, null));
			} else if (v == 0) // no community: the platform's categories (picking from the system's goods)
				for (JsonObject c : r.db.where("categories", o -> J.i(o, "_parent") == 0 && J.i(o, "_ganxi") == 0))
					l.add(first(r.db, c, null));
			else
				for (JsonObject sh : shops)
					l.addAll(firsts(r.db, sh));
			JsonObject sh = shops.isEmpty() ? new JsonObject() : shops.get(0);
			return J.ok("FirstClassifyList", l, "startDate", holiday(sh, "startDate"), "endDate", holiday(sh, "endDate"), "remarks",
					holiday(sh, "remarks"), "shopHours", J.s(sh, "shopHours"));
		});
		// shops
		s.on("shop/ShopDetail", r -> {
			JsonObject sh = shop(r);
			if (r.i("Type") != 2)
				r.db.add("visits", J.o("_shopId", J.i(sh, "id"), "time", System.currentTimeMillis()));
			List<JsonObject> cls = new ArrayList<>();
			for (JsonObject c : firsts(r.db, sh))
				cls.add(J.pick(c, "id", "name", "iconUrl"));
			return J.ok("Shop", shopOut(r.db, sh, r.uid()), "ClassifyList", cls, "CommodityList", goodsOf(r, sh, 0));
		});
		s.on("shop/XiaoPuDetail", r -> {
			JsonObject sh = shop(r);
			List<JsonObject> cls = new ArrayList<>();
			for (JsonObject c : firsts(r.db, sh))
				cls.add(J.pick(c, "id", "name", "iconUrl"));
			return J.ok("ClassifyList", cls, "CommodityList", goodsOf(r, sh, 0));
		});
		s.on("shop/AddShop", r -> {
			JsonObject u = r.user();
			JsonObject sh = r.db.get("shops", r.has("ShopId") ? r.i("ShopId") : J.i(u, "shopId"));
			if (sh == null) {
				int type = r.i("ShopType") > 0 ? r.i("ShopType") : 1;
				sh = r.db.add("shops", J.o("_owner", J.i(u, "userId"), "_state", 2, "type", type, "isAuth", 0, "isRealNameAuth",
						0, "isAuthEnter", 0, "freight", 0.0, "startDate", "", "endDate", "", "remarks", "", "fullName",
						J.s(u, "nickname"), "fullNamePhone", J.s(u, "phoneNo"), "position", ""));
				J.put(u, "shopId", J.i(sh, "id"));
				J.put(u, "shopType", type);
			} else if (J.i(sh, "_state") == 3)
				J.put(sh, "_state", 2);
			J.put(sh, "name", r.s("Name"));
			J.put(sh, "address", r.s("Address"));
			J.put(sh, "longitude", r.d("Longitude"));
			J.put(sh, "latitude", r.d("Latitude"));
			J.put(sh, "phone", r.s("PhoneNo"));
			J.put(sh, "telNumber", r.s("Tel"));
			J.put(sh, "imgUrls", r.s("Images"));
			J.put(sh, "imgUrl", r.has("ImageUrl") ? r.s("ImageUrl") : Content.first(r.s("Images")));
			J.put(sh, "shopHours", r.s("ShopHours"));
			J.put(sh, "describe", r.s("Describe"));
			J.put(sh, "isSend", r.i("IsSend"));
			J.put(sh, "isVisit", r.i("IsVisit"));
			J.put(sh, "payType", r.has("PayType") ? r.s("PayType") : "1");
			setPlace(r, sh);
			return J.ok("shopId", J.i(sh, "id"), "shopType", J.i(sh, "type"), "shopState", J.i(sh, "_state"), "msg", "提交成功");
		});
		s.on("shop/Enter", r -> {
			JsonObject u = r.user();
			JsonObject sh = r.db.get("shops", r.has("ShopId") ? r.i("ShopId") : J.i(u, "shopId"));
			if (sh == null) {
				sh = r.db.add("shops", J.o("_owner", J.i(u, "userId"), "type", 2, "isAuth", 0, "isRealNameAuth", 0,
						"isAuthEnter", 2, "freight", 0.0, "startDate", "", "endDate", "", "remarks", "", "isSend", 1, "isVisit",
						0, "payType", "1", "telNumber", "", "longitude", 0.0, "latitude", 0.0));
				J.put(u, "shopId", J.i(sh, "id"));
				J.put(u, "shopType", 2);
			}
			J.put(sh, "_state", 2);
			J.put(sh, "name", r.s("ShopName"));
			J.put(sh, "phone", r.s("ShopPhoneNo"));
			J.put(sh, "fullName", r.has("Name") ? r.s("Name") : r.s("Shiming"));
			J.put(sh, "fullNamePhone", r.s("PhoneNo"));
			J.put(sh, "position", r.s("position"));
			J.put(sh, "describe", r.s("Describe"));
			J.put(sh, "imgUrls", r.s("Images"));
			J.put(sh, "imgUrl", Content.first(r.s("Images")));
			J.put(sh, "address", r.s("Address"));
			J.put(sh, "_firstClass", r.s("FirstClassId"));
			for (String k : new String[] { "ShopHours", "IsSend", "IsVisit", "PayType" })
				if (r.has(k))
					J.put(sh, Character.toLowerCase(k.charAt(0)) + k.substring(1), k.startsWith("Is") ? (Object) r.i(k) : r.s(k));
			setPlace(r, sh);
			if (r.has("Shiming")) {
				JsonObject a = r.db.add("auths", J.o("authType", 4, "authState", 2, "shopId", J.i(sh, "id"), "_images",
						r.s("ShimingImages"), "_name", r.s("Shiming"), "_number", r.s("Number")));
				J.put(sh, "isRealNameAuth", 2);
				J.put(u, "authId", J.i(a, "authId"));
			}
			return J.ok("shopId", J.i(sh, "id"), "shopType", 2, "shopState", 2, "msg", "申请已提交");
		});
		s.on("shop/ModifyEnter", r -> {
			JsonObject sh = shop(r);
			J.put(sh, "name", r.s("ShopName"));
			J.put(sh, "address", r.s("Address"));
			J.put(sh, "phone", r.s("ShopPhoneNo"));
			J.put(sh, "fullNamePhone", r.s("PhoneNo"));
			J.put(sh, "telNumber", r.s("PhoneNo")); // ShopManageActivity_2 shows it from telNumber
			J.put(sh, "shopHours", r.s("ShopHours"));
			for (String k : new String[] { "Name:fullName", "Describe:describe", "position:position", "PayType:payType" })
				if (r.has(k.split(":")[0]))
					J.put(sh, k.split(":")[1], r.s(k.split(":")[0]));
			if (r.i("opts") == 1) {
				J.put(sh, "startDate", r.s("startDate"));
				J.put(sh, "endDate", r.s("endDate"));
				J.put(sh, "remarks", r.s("Remarks"));
			} else if (r.i("opts") == 2) {
				J.put(sh, "startDate", "");
				J.put(sh, "endDate", "");
				J.put(sh, "remarks", "");
			}
			if (r.has("Scope"))
				setPlace(r, sh);
			return J.ok("msg", "保存成功");
		});
		s.on("shop/Auth", r -> {
			JsonObject sh = shop(r);
			r.db.add("auths", J.o("authType", 2, "authState", 2, "shopId", J.i(sh, "id"), "_images", r.s("Images")));
			J.put(sh, "isAuth", 2);
			return J.ok("msg", "提交成功");
		});
		s.on("shop/GetShopStatus", r -> {
			JsonObject u = r.user(), sh = r.db.get("shops", J.i(u, "shopId"));
			int type = r.i("Source") == 2 ? 2 : r.i("Source") == 4 ? 4 : 0;
			JsonObject a = null;
			for (JsonObject x : r.db.where("auths", o -> J.i(o, "shopId") == J.i(sh, "id") && (type == 0 || J.i(o, "authType") == type)))
				a = x;
			return J.ok("shopState", J.i(sh, "_state"), "authId", a != null ? J.i(a, "authId") : J.i(u, "authId"), "reason",
					a != null && type != 0 ? J.s(a, "reason") : J.s(sh, "_reason"));
		});
		s.on("shopextend/DeleteMyShop", r -> {
			JsonObject u = r.user(), sh = shop(r);
			int src = r.i("Source");
			if (src == 2) {
				r.db.del("shops", J.i(sh, "id"));
				r.db.del("goods", o -> J.i(o, "shopId") == J.i(sh, "id"));
				J.put(u, "shopId", 0);
				J.put(u, "shopType", 0);
				return J.ok("shopStatus", 0, "msg", "店铺已删除");
			}
			J.put(sh, "_state", src == 1 ? 4 : 1);
			return J.ok("shopStatus", J.i(sh, "_state"), "msg", src == 1 ? "店铺已关闭" : "店铺已恢复");
		});
		s.on("shopextend/MyShop", r -> {
			JsonObject sh = shop(r);
			JsonObject info = J.pick(shopOut(r.db, sh, 0), "id", "name", "describe", "imgUrl", "isAuth", "isRealNameAuth",
					"isAuthEnter", "praiseCount", "collectCount");
			JsonObject t = Merchant.totals(r.db, J.i(sh, "id"), o -> true);
			J.put(info, "visitorCount", J.i(t, "totalAccessCount"));
			return J.ok("ShopInfo", info, "TotalPriceInfo", t);
		});
		s.on("shopextend/Auth_1", r -> {
			JsonObject sh = shop(r);
			int type = r.i("AuthType");
			JsonObject a = r.has("AuthId") ? r.db.get("auths", r.i("AuthId")) : null;
			if (a == null)
				a = r.db.add("auths", J.o("authType", type, "shopId", J.i(sh, "id")));
			J.put(a, "authState", 2);
			J.put(a, "_images", r.s("Images"));
			J.put(a, "_name", r.s("Name"));
			J.put(a, "_number", r.s("Number"));
			J.put(sh, type == 4 ? "isRealNameAuth" : "isAuth", 2);
			return J.ok("AuthInfo", J.pick(a, "authId", "authType", "authState", "shopId"), "msg", "提交成功");
		});
		s.on("shopextend/ApplyFirstCategory", r -> {
			JsonObject sh = shop(r);
			J.put(sh, "_firstClass", J.s(sh, "_firstClass") + r.s("FirstClassId"));
			r.db.add("auths", J.o("authType", 3, "authState", 2, "shopId", J.i(sh, "id"), "_classes", r.s("FirstClassId")));
			return J.ok("msg", "申请已提交");
		});
		s.on("shopextend/GetShopCategory", r -> {
			JsonObject sh = shop(r);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : r.db.where("shopCats", o -> J.i(o, "_shopId") == J.i(sh, "id"))) {
				JsonObject o = J.pick(c, "id", "name", "iconUrl");
				J.put(o, "count", goodsOf(r, sh, J.i(c, "id")).size());
				l.add(o);
			}
			return J.ok("CategoryList", l);
		});
		s.on("shopextend/GetOpenShopDesc", r -> J.ok("describes", r.db.text.getOrDefault("openShopDesc", "")));
		// categories
		s.on("category/GetShopFirstCategory", r -> {
			JsonObject sh = shop(r);
			return J.ok("ClassifyList", firsts(r.db, sh), "shopHours", J.s(sh, "shopHours"));
		});
		s.on("category/GetSecondCategory", r -> J.ok("SecondList", seconds(r.db, r.i("FirstClassId"))));
		s.on("category/AddCommodityClassify", r -> {
			JsonObject sh = shop(r);
			JsonObject c = r.db.add("shopCats", J.o("name", r.s("Name"), "iconUrl", "", "_shopId", J.i(sh, "id")));
			return J.ok("classId", J.i(c, "id"), "name", r.s("Name"), "msg", "添加成功");
		});
		s.on("category/ModityClassify", r -> {
			r.user();
			J.put(Merchant.mine(r, "shopCats", r.i("Id")), "name", r.s("Name"));
			return J.ok("msg", "修改成功");
		});
		s.on("category/deleteClassify", r -> {
			r.user();
			int id = r.i("Id");
			r.db.del("shopCats", id);
			for (JsonObject g : r.db.where("goods", o -> classIds(o).contains(id))) {
				List<Integer> ids = classIds(g);
				ids.remove((Integer) id);
				J.put(g, "classId", join(ids));
			}
			return J.ok("msg", "删除成功");
		});
		// commodities
		s.on("goods/CommodityList", r -> {
			int uid = r.uid(), first = r.i("FirstClassifyId"), second = r.i("SecnodClassifyId");
			List<Integer> shops = new ArrayList<>();
			if (r.i("ShopId") > 0)
				shops.add(r.i("ShopId"));
			else
				for (JsonObject sh : serving(r.db, r.i("Village_Id")))
					shops.add(J.i(sh, "id"));
			String kw = r.s("Keyword");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : r.db.where("goods", o -> shops.contains(J.i(o, "shopId")) && J.s(o, "name").contains(kw)
					&& (first <= 0 || classIds(o).contains(first)) && (second <= 0 || classIds(o).contains(second))))
				l.add(0, goods(r.db, g, uid));
			int sort = r.i("Sort");
			if (sort == 2)
				l.sort(Comparator.comparingDouble(o -> J.d(o, "price")));
			else if (sort == 3 || sort == 4)
				l.sort(Comparator.comparingInt((JsonObject o) -> J.i(o, "saleNumber")).reversed());
			return J.ok("saleTimeList", r.db.all("saleTimes"), "CommodityList", r.page(l));
		});
		s.on("goods/CommodityDetail", r -> {
			JsonObject g = r.db.get("goods", r.i("CommodityId"));
			if (g != null)
				return J.ok("Commodity", goods(r.db, g, r.uid()));
			g = r.db.get("sysGoods", r.i("CommodityId"));
			if (g == null)
				throw Req.err("商品已下架");
			return J.ok("Commodity", J.pick(g, "id", "name", "price", "originalPrice", "imgurl", "introduce", "goodsImgStr"));
		});
		s.on("goods/AddCommodity", r -> {
			JsonObject sh = shop(r);
			JsonObject g = r.i("GoodsId") > 0 ? r.db.get("goods", r.i("GoodsId")) : null;
			if (g == null)
				g = r.db.add("goods", J.o("shopId", J.i(sh, "id"), "saleNumber", 0, "time", System.currentTimeMillis()));
			String img = r.s("ImageUrl");
			J.put(g, "name", r.s("Name"));
			J.put(g, "introduce", r.s("Describe"));
			J.put(g, "imgurl", img.endsWith(",") ? img.substring(0, img.length() - 1) : img);
			J.put(g, "goodsImgStr", r.s("TextImages"));
			J.put(g, "goods_type", r.i("GoodsType") > 0 ? r.i("GoodsType") : 1);
			J.put(g, "shareUrl", "");
			List<Integer> cls = new ArrayList<>();
			if (r.s("ClassId").startsWith("{"))
				for (JsonObject f : J.arr(r.s("ClassId"), "categoryList")) {
					cls.add(J.i(f, "id"));
					for (JsonObject x : J.arr(String.valueOf(f.get("secondList")), null))
						cls.add(J.i(x, "id"));
				}
			else
				cls.addAll(r.ids("ClassId"));
			if (r.i("FirstClassifyId") > 0 && !cls.contains(r.i("FirstClassifyId")))
				cls.add(r.i("FirstClassifyId"));
			J.put(g, "classId", join(cls));
			JsonObject c = cls.isEmpty() ? null : r.db.get("shopCats", cls.get(0));
			J.put(g, "category_name", J.s(c != null ? c : r.db.get("categories", cls.isEmpty() ? 0 : cls.get(0)), "name"));
			List<JsonObject> specs = J.arr(r.s("ModelList"), "specificationList");
			for (JsonObject x : specs)
				if (J.i(x, "id") <= 0)
					J.put(x, "id", r.db.next());
			setSpecs(g, specs);
			return J.ok("msg", "保存成功");
		});
		s.on("goods/GetGoodsName", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : r.db.where("sysGoods", o -> J.s(o, "name").contains(r.s("GoodsName"))
					&& (r.i("ClassId") == 0 || J.i(o, "_classId") == r.i("ClassId"))))
				l.add(J.o("id", J.i(g, "id"), "title", J.s(g, "name")));
			return J.ok("GoodsList", r.page(l));
		});
		s.on("goodsextend/GetSystemGoods", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : r.db.where("sysGoods", o -> J.i(o, "_classId") == r.i("ClassId")
					|| J.i(r.db.get("categories", J.i(o, "_classId")), "_parent") == r.i("ClassId")))
				l.add(J.pick(g, "id", "name", "price", "originalPrice", "imgurl", "iconUrl"));
			return J.ok("GoodsList", r.page(l));
		});
		s.on("goodsextend/GetGoodsByCategory", r -> J.ok("CmmodityList", r.page(goodsOf(r, shop(r), r.i("ClassifyId")))));
		s.on("goodsextend/SearchGoods", r -> {
			List<JsonObject> l = goodsOf(r, shop(r), 0);
			l.removeIf(o -> !J.s(o, "name").contains(r.s("KeyWord")));
			return J.ok("CommodityList", l);
		});
		s.on("goodsextend/ModifyGoodsCategory", r -> {
			r.user();
			for (int id : r.ids("GoodsId")) {
				JsonObject g = r.db.get("goods", id);
				if (g == null)
					continue;
				List<Integer> ids = classIds(g);
				ids.removeIf(c -> r.db.get("shopCats", c) != null);
				ids.add(r.i("ClassifyId"));
				J.put(g, "classId", join(ids));
			}
			return J.ok("msg", "修改成功");
		});
		s.on("goodsextend/UpdateGoodsCount", r -> {
			r.user();
			for (JsonObject x : J.arr(r.s("GoodsGuiGe"), "goodsList")) {
				JsonObject g = r.db.get("goods", J.i(x, "goodsId"));
				if (g == null)
					continue;
				List<JsonObject> specs = specs(g);
				for (JsonObject n : J.arr(String.valueOf(x.get("specificationList")), null))
					for (JsonObject o : specs)
						if (J.i(o, "id") == J.i(n, "id"))
							J.put(o, "goodsCount", J.i(n, "goodsCount"));
				setSpecs(g, specs);
				if (specs.isEmpty())
					J.put(g, "goodsCount", J.i(x, "totalCount"));
			}
			return J.ok("msg", "库存已更新");
		});
		// addresses
		s.on("order/ShippingAddressList", r -> {
			int uid = J.i(r.user(), "userId");
			List<JsonObject> l = r.db.where("addresses", o -> J.i(o, "_uid") == uid);
			l.sort(Comparator.comparingInt((JsonObject o) -> J.i(o, "isDefault")).reversed());
			return J.ok("ShippingAddressList", r.page(l));
		});
		s.on("order/AddShippingAddress", r -> {
			int uid = J.i(r.user(), "userId");
			JsonObject a = r.has("AddressId") ? r.db.get("addresses", r.i("AddressId")) : null;
			if (a == null)
				a = r.db.add("addresses", J.o("_uid", uid));
			J.put(a, "name", r.s("Name"));
			J.put(a, "phone", r.s("PhoneNo"));
			J.put(a, "address", r.s("Address"));
			J.put(a, "isDefault", r.i("IsDefault"));
			if (r.i("IsDefault") == 1)
				for (JsonObject o : r.db.where("addresses", o -> J.i(o, "_uid") == uid))
					if (o != a)
						J.put(o, "isDefault", 0);
			return J.ok("msg", "保存成功");
		});
		s.on("orderextend/DeleteContacst", r -> {
			int uid = J.i(r.user(), "userId");
			for (int id : r.ids("ContacstId"))
				r.db.del("addresses", o -> J.i(o, "id") == id && J.i(o, "_uid") == uid);
			return J.ok("msg", "删除成功");
		});
		// orders
		s.on("order/addIndent_1", r -> {
			JsonObject u = r.user();
			int uid = J.i(u, "userId");
			JsonObject addr = r.db.get("addresses", r.i("ShippingAddressId"));
			if (addr == null || J.i(addr, "_uid") != uid)
				throw Req.err("请选择收货地址");
			List<JsonObject> made = new ArrayList<>();
			long now = System.currentTimeMillis();
			for (JsonObject in : J.arr(r.s("ShopList"), "list")) {
				JsonObject sh = r.db.get("shops", J.i(in, "shopId"));
				if (sh == null)
					throw Req.err("店铺不存在");
				List<JsonObject> items = new ArrayList<>();
				double total = 0;
				int count = 0, orderType = 1;
				for (JsonObject ic : J.arr(String.valueOf(in.get("indentCommodity")), null)) {
					JsonObject g = r.db.get("goods", J.i(ic, "commodityId"));
					int n = J.i(ic, "count"), ot = J.i(ic, "orderType");
					double price = ot == 2 && J.d(ic, "salePrice") > 0 ? J.d(ic, "salePrice") : J.d(ic, "price");
					if (g != null) {
						J.put(g, "saleNumber", J.i(g, "saleNumber") + n);
						List<JsonObject> specs = specs(g);
						String spec = J.s(ic, "specification").split(":")[0];
						for (JsonObject sp : specs)
							if (J.s(sp, "specification").equals(spec) || specs.size() == 1) {
								J.put(sp, "goodsCount", Math.max(0, J.i(sp, "goodsCount") - n));
								break;
							}
						if (specs.isEmpty())
							J.put(g, "goodsCount", Math.max(0, J.i(g, "goodsCount") - n));
						else
							setSpecs(g, specs);
					}
					if (ot == 2)
						orderType = 2;
					items.add(J.o("id", J.i(ic, "commodityId"), "name", J.s(ic, "commodityName"), "price", price, "count", n,
							"imgurl", Content.first(J.s(ic, "imgurl")), "specification", J.s(ic, "specification"), "originalPrice",
							J.d(ic, "originalPrice"), "goodsCount", J.i(g, "goodsCount"), "guigeId", J.i(ic, "id"), "orderType", ot,
							"communityName", J.s(r.db.get("villages", r.i("VillageId")), "name")));
					total += price * n;
					count += n;
				}
				String pay = J.s(in, "payType").isEmpty() ? "1" : J.s(in, "payType");
				int before = r.db.where("orders", o -> J.i(o, "_buyer") == uid && J.i(o, "shop_id") == J.i(sh, "id")).size();
				JsonObject o = r.db.add("orders", J.o("_buyer", uid, "_villageId", r.i("VillageId"), "state", pay.equals("1") ? 1 : 6,
						"orderType", orderType, "payType", pay, "shop_id", J.i(sh, "id"), "shopId", J.i(sh, "id"), "shopName",
						J.s(sh, "name"), "shop_type", J.i(sh, "type"), "phoneNo", J.s(sh, "phone"), "telNumber",
						J.s(sh, "telNumber"), "name", J.s(addr, "name"), "phone", J.s(addr, "phone"), "totalCount", count,
						"totalPrice", total, "freight", J.d(in, "freight"), "realityMoney", total + J.d(in, "freight"), "remarks",
						J.s(in, "remarks"), "songdaTime", r.s("SongDaTime"), "order_time", String.valueOf(now), "time", now,
						"sendUserId", 0, "userOrderCount", before + 1, "shippingAddressInfo", J.pick(addr, "id", "name", "phone",
								"address", "isDefault"), "commodityList", items, "url", items.isEmpty() ? "" : J.s(items.get(0), "imgurl")));
				J.put(o, "number", String.format("%tY%<tm%<td%<tH%<tM%<tS%d", now, J.i(o, "id")));
				made.add(J.o("payType", pay.matches("\\d+") ? Integer.parseInt(pay) : 1, "number", J.s(o, "number")));
			}
			return J.ok("OrderList", made, "msg", "下单成功");
		});
		s.on("order/IndentList_1", r -> {
			int st = SOURCE_STATE[Math.max(0, Math.min(5, r.i("Source")))];
			List<JsonObject> l = orders(r, r.i("Type"));
			l.removeIf(o -> st > 0 && J.i(o, "state") != st);
			return J.ok("IndentList", r.page(l));
		});
		s.on("order/IndentList", r -> J.ok("IndentList", r.page(orders(r, r.i("Type")))));
		s.on("orderextend/MyAllOrders", r -> J.ok("IndentList", r.page(orders(r, 1))));
		s.on("orderextend/GetOrderStateCount", r -> {
			int[] n = new int[7];
			for (JsonObject o : orders(r, r.i("Type")))
				n[Math.max(0, Math.min(6, J.i(o, "state")))]++;
			return J.ok("orderStateCount", J.o("obligationCount", n[6], "shippedCount", n[1], "receivedCount", n[2],
					"evaluatedCount", n[5], "refund", 0, "finishCount", n[3]));
		});
		s.on("order/IndentDetail", r -> {
			r.user();
			JsonObject o = order(r.db, r.i("Id"));
			String pay = J.s(o, "payType");
			return J.ok("shippingAddressInfo", o.get("shippingAddressInfo"), "shopInfo", J.o("state", J.i(o, "state"),
					"shopName", J.s(o, "shopName"), "phoneNo", J.s(o, "phoneNo"), "payType", pay.matches("\\d+") ? Integer.parseInt(pay) : 1,
					"realityMoney", J.d(o, "realityMoney"), "time", J.l(o, "time"), "number", J.s(o, "number"), "remarks",
					J.s(o, "remarks")), "commodityList", o.get("commodityList"));
		});
		s.on("order/ModifyIndentState", r -> {
			r.user();
			JsonObject o = order(r.db, r.i("Id"));
			String now = String.valueOf(System.currentTimeMillis());
			switch (r.i("Operation")) {
			case 1:
				if (!J.s(o, "payType").equals("1") && J.i(o, "state") == 2) {
					JsonObject sh = r.db.get("shops", J.i(o, "shop_id"));
					J.put(sh, "_balance", J.d(sh, "_balance") + J.d(o, "realityMoney"));
				}
				J.put(o, "state", 5);
				J.put(o, "finish_time", now);
				break;
			case 2:
				J.put(o, "state", 2);
				J.put(o, "fahuo_time", now);
				break;
			case 3:
				J.put(o, "state", 4);
				J.put(o, "cancle_time", now);
				break;
			case 4:
				J.put(o, "songda_confirm", now);
				J.put(o, "state", 2);
				break;
			case 5:
				J.put(o, "sendUserId", r.i("SendUserId"));
				J.put(o, "send_time", now);
				J.put(o, "state", 2);
				break;
			default:
				throw Req.err("未知操作");
			}
			return J.ok("msg", "操作成功");
		});
		s.on("order/DeleteOrder", r -> {
			r.user();
			r.db.del("orders", r.i("Id"));
			return J.ok("msg", "删除成功");
		});
		s.on("salegoods/GetSaleGoodsList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : r.db.where("goods", o -> J.i(o, "_saleId") > 0 && (!r.has("saleId") || J.i(o, "_saleId") == r.i("saleId"))
					&& (r.i("shopId") == 0 || J.i(o, "shopId") == r.i("shopId"))))
				l.add(Merchant.saleGoods(r.db, g, r.uid()));
			return J.ok("CommodityList", r.page(l));
		});
		s.on("shop/ShopList", r -> {
			int uid = r.uid();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject sh : serving(r.db, r.i("VillageId")))
				if (!r.has("Type") || J.i(sh, "type") == r.i("Type"))
					l.add(shopOut(r.db, sh, uid));
			return J.ok("ShopList", r.page(l));
		});
		// goods reviews
		s.on("comment/CommentGoods", r -> {
			JsonObject u = r.user();
			long now = System.currentTimeMillis();
			for (JsonObject c : J.arr(r.s("CommentGoodsList"), "commentGoodsList")) {
				JsonObject o = r.db.get("orders", J.i(c, "orderId"));
				JsonObject item = null;
				if (o != null)
					for (JsonElement e : o.getAsJsonArray("commodityList"))
						if (J.i(e.getAsJsonObject(), "id") == J.i(c, "commodityId"))
							item = e.getAsJsonObject();
				r.db.add("comments", J.o("_src", 9, "_tid", J.i(c, "commodityId"), "_shopId", J.i(o, "shop_id"), "userId",
						J.i(u, "userId"), "nickname", r.i("IsNiMing") == 1 ? "匿名用户" : J.s(u, "nickname"), "headImgUrl",
						r.i("IsNiMing") == 1 ? "" : J.s(u, "headImgUrl"), "content", J.s(c, "content"), "time", now,
						"commentLevel", J.i(c, "level"), "commentImageUrls", J.s(c, "imgurl"), "isNiMing", r.i("IsNiMing"),
						"orderTime", J.l(o, "time"), "specification", J.s(item, "specification"), "goodsCount",
						J.i(item, "count"), "price", J.d(item, "price"), "title", J.s(item, "name"), "imageUrl",
						J.s(item, "imgurl"), "_xing", r.i("XingLevel"), "_sendUserId", r.i("SendUserId")));
				if (o != null) {
					J.put(o, "state", 3);
					J.put(o, "finish_time", String.valueOf(now));
				}
			}
			return J.ok("msg", "评价成功");
		});
		s.on("comment/GoodsCommentList", r -> {
			int uid = r.uid(), level = r.i("Level");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : r.db.where("comments", o -> J.i(o, "_src") == 9
					&& (!r.has("CommodityId") || J.i(o, "_tid") == r.i("CommodityId"))
					&& (!r.has("ShopId") || J.i(o, "_shopId") == r.i("ShopId")) && (level == 0 || J.i(o, "commentLevel") == level))) {
				JsonObject o = c.deepCopy();
				J.put(o, "praiseCount", Content.count(r.db, "praises", 2, J.i(c, "commentId")));
				J.put(o, "isPraise", Content.mark(r.db, "praises", 2, J.i(c, "commentId"), uid) ? 1 : 0);
				l.add(0, o);
			}
			List<JsonObject> page = r.page(l);
			return J.ok("CommentList", page, "ReplyList", Content.replies(r.db, page, uid));
		});
		s.on("comment/GoodsCommentLevel", r -> {
			int[] n = new int[5];
			for (JsonObject c : r.db.where("comments", o -> J.i(o, "_src") == 9 && J.i(o, "_shopId") == r.i("ShopId"))) {
				n[Math.max(0, Math.min(3, J.i(c, "commentLevel")))]++;
				if (!J.s(c, "commentImageUrls").isEmpty())
					n[4]++;
			}
			return J.ok("CommLevel", J.o("goodCommentCount", n[1], "zhongCommentCount", n[2], "chaCommentCount", n[3],
					"imgCommentCount", n[4]));
		});
	}

	/** Community, scope ("id:name,…") and names of a shop from the request. */
	static void setPlace(Req r, JsonObject sh) {
		if (r.has("VillageId")) {
			J.put(sh, "_villageId", r.i("VillageId"));
			J.put(sh, "villageName", r.s("VillageName"));
		}
		String scope = r.has("Scope") ? r.s("Scope") : J.s(sh, "scopeStr");
		J.put(sh, "scopeStr", scope);
		J.put(sh, "scope", scope.isEmpty() ? r.s("VillageName") : Content.names(scope));
		J.put(sh, "shareUrl", "");
	}

	/** A holiday field of the shop while its holiday ("yyyy-MM-dd HH:mm" dates) is on, else "". */
	static String holiday(JsonObject sh, String key) {
		String now = Req.date(System.currentTimeMillis()), from = J.s(sh, "startDate"), to = J.s(sh, "endDate");
		boolean on = !J.s(sh, "remarks").isEmpty() && now.compareTo(from) >= 0 && (to.isEmpty() || now.compareTo(to) <= 0);
		return on ? J.s(sh, key) : "";
	}

	static String join(List<Integer> ids) {
		StringBuilder b = new StringBuilder();
		for (int id : new LinkedHashSet<>(ids))
			b.append(b.length() > 0 ? "," : "").append(id);
		return b.toString();
	}
}
