// Backend stand-in: user accounts, places (cities, areas, communities), home page config, reports and logs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

final class Account {
	private static final Random RND = new Random();
	/** Third-party id key by Type/Source: 1 WeChat, 2 QQ, 3 Weibo. */
	private static final String[] THIRD = { "", "weixinId", "qqId", "xinlangId" };

	private Account() {
	}

	static JsonObject newUser(Db db, String phone, String pwd, String nickname) {
		return db.add("users", J.o("phoneNo", phone, "_pwd", pwd, "nickname", nickname, "headImgUrl", "", "sex", 3,
				"weixinId", "", "qqId", "", "xinlangId", "", "shopId", 0, "shopType", 0, "authId", 0,
				"_token", UUID.randomUUID().toString().replace("-", "")));
	}

	/** The UserInfo object: the profile, the token and the state of the user's shop. */
	static JsonObject info(Db db, JsonObject u) {
		JsonObject o = J.pick(u, "userId", "phoneNo", "nickname", "headImgUrl", "sex", "weixinId", "qqId", "xinlangId",
				"shopId", "shopType", "authId");
		JsonObject shop = db.get("shops", J.i(u, "shopId"));
		J.put(o, "shopState", shop == null ? 0 : J.i(shop, "_state"));
		J.put(o, "token", J.s(u, "_token"));
		return o;
	}

	static JsonObject byPhone(Db db, String phone) {
		return phone.isEmpty() ? null : db.first("users", o -> phone.equals(J.s(o, "phoneNo")));
	}

	static void register(Server s) {
		// places
		s.on("system/CityList", r -> J.ok("CityList", r.db.all("cities")));
		s.on("sysextend/GetArea", r -> J.ok("AreaList", r.db.where("areas", o -> J.i(o, "_cityId") == r.i("CityId"))));
		s.on("sysextend/GetRoad", r -> J.ok("RoadList", r.db.where("roads", o -> J.i(o, "_areaId") == r.i("AreaId"))));
		s.on("system/VillageList_1", r -> J.ok("VillageList", r.page(r.db.where("villages", o ->
				(!r.has("CityId") || J.i(o, "cityid") == r.i("CityId"))
						&& (r.i("AreaId") == 0 || J.i(o, "areaid") == r.i("AreaId"))
						&& J.s(o, "name").contains(r.s("VillageName"))))));
		s.on("system/VillageList", r -> {
			double lat = r.d("Latitude"), lng = r.d("Longitude");
			// within about 10 km
			List<JsonObject> l = r.db.where("villages", o -> o.has("_lat")
					&& Math.hypot(J.d(o, "_lat") - lat, J.d(o, "_lng") - lng) < 0.1);
			l.sort(Comparator.comparingDouble(o -> Math.hypot(J.d(o, "_lat") - lat, J.d(o, "_lng") - lng)));
			return J.ok("VillageList", l.subList(0, Math.min(10, l.size())));
		});
		// logs the app only sends
		s.on("system/GetAppCount", r -> log(r, "appCounts", "PhoneType", "CityId", "Type"));
		s.on("system/feedback", r -> log(r, "feedback", "DeviceModel", "Type", "Content"));
		s.on("system/Cooperation", r -> log(r, "cooperation", "Type", "TypeName", "ShopName", "Address", "PhoneNo",
				"Name", "Describe", "Position"));
		s.on("tongji/SavePhoneCount", r -> log(r, "phoneCalls", "ShopId", "CityId", "VillageId", "PhoneNo", "Source"));
		s.on("report/Report", r -> log(r, "reports", "Source", "Id", "TypeId", "Content"));
		s.on("property/GetPropertyMsg", r -> log(r, "propertyReports", "Id", "Name", "Address", "NumberList", "CityId",
				"VillageId"));
		s.on("report/ReportTypeList", r -> J.ok("ReportTypeList", r.db.all("reportTypes")));
		s.on("roleauth/GetCount", r -> J.ok("countList", r.db.all("permissions")));
		s.on("property/WuYeInfo_1", r -> {
			JsonObject p = r.db.first("properties", o -> J.i(o, "_villageId") == r.i("VillageId"));
			return J.ok("PropertyInfo", p, "NumberList", p == null ? new JsonArray() : p.get("_numbers"), "AdList", ads(r, 0));
		});
		// home page and services
		s.on("first/Home", r -> {
			int uid = r.uid();
			return J.ok("AdList", ads(r, 0), "Notification", Content.notification(r), "ConvenienceList",
					r.db.all("conveniences"), "MsgCount", Content.unread(r.db, uid, "1") + "," + Content.unread(r.db, uid, "3")
							+ "," + Content.unread(r.db, uid, "2") + ",0");
		});
		s.on("sysextend/GetServiceHome", r -> J.ok("AdList", ads(r, 0), "ServiceList",
				r.db.where("services", o -> J.i(o, "_convId") == r.i("id"))));
		s.on("sysextend/GetServiceViewCount", r -> {
			JsonObject o = r.db.get("services", r.i("id"));
			if (o != null)
				J.put(o, "_viewCount", J.i(o, "_viewCount") + 1);
			return J.ok();
		});
		s.on("sysextend/GetServiceDetail", r -> {
			JsonObject o = r.db.get("services", r.i("id"));
			if (o == null)
				o = r.db.get("conveniences", r.i("id"));
			if (o == null)
				throw Req.err("没有该服务");
			return J.ok("serviceInfo", J.o("id", r.s("id"), "phone", J.s(o, "_phone"), "content", J.s(o, "describes")));
		});
		// account
		s.on("user/GetAuthCode", r -> {
			String code = String.format("%06d", RND.nextInt(1000000));
			r.db.add("authCodes", J.o("phone", r.s("PhoneNo"), "type", r.s("type"), "authCode", code, "time",
					System.currentTimeMillis()));
			return J.ok("authCode", code, "msg", "验证码已发送");
		});
		s.on("user/Regist", r -> {
			if (byPhone(r.db, r.s("PhoneNo")) != null)
				throw Req.err("该手机号已注册");
			String phone = r.s("PhoneNo");
			JsonObject u = newUser(r.db, phone, r.s("Password"), "用户" + phone.substring(Math.max(0, phone.length() - 4)));
			return J.ok("phoneNo", phone, "token", J.s(u, "_token"), "userId", J.i(u, "userId"), "nickname",
					J.s(u, "nickname"), "msg", "注册成功");
		});
		s.on("user/Login_1", r -> {
			JsonObject u = byPhone(r.db, r.s("PhoneNo"));
			if (u == null || !J.s(u, "_pwd").equalsIgnoreCase(r.s("Password")))
				throw Req.err("手机号或密码错误");
			if (J.s(u, "_token").isEmpty())
				J.put(u, "_token", UUID.randomUUID().toString().replace("-", ""));
			return J.ok("userInfo", info(r.db, u), "msg", "登录成功");
		});
		s.on("user/ThreeLogin", r -> {
			String k = THIRD[Math.max(0, Math.min(3, r.i("Type")))], id = r.s("Id");
			if (k.isEmpty() || id.isEmpty())
				throw Req.err("登录类型或账号为空");
			JsonObject u = r.db.first("users", o -> id.equals(J.s(o, k)));
			if (u == null) {
				u = newUser(r.db, "", "", r.s("Nickname"));
				J.put(u, k, id);
				J.put(u, "headImgUrl", r.s("HeadImgUrl"));
				J.put(u, "sex", r.i("Sex") > 0 ? r.i("Sex") : 3);
			}
			return J.ok("userInfo", info(r.db, u), "msg", "登录成功");
		});
		s.on("user/BoundPhone", r -> {
			JsonObject u = r.user();
			JsonObject other = byPhone(r.db, r.s("PhoneNo"));
			if (other != null && other != u)
				throw Req.err("该手机号已被其他账号绑定");
			J.put(u, "phoneNo", r.s("PhoneNo"));
			if (r.has("Password"))
				J.put(u, "_pwd", r.s("Password"));
			return J.ok("msg", "绑定成功");
		});
		s.on("user/FindPassword", r -> {
			JsonObject u = byPhone(r.db, r.s("PhoneNo"));
			if (u == null)
				throw Req.err("该手机号未注册");
			J.put(u, "_pwd", r.s("Password"));
			return J.ok("msg", "密码已重置");
		});
		s.on("user/ModifyInfo", r -> {
			JsonObject u = r.me();
			if (u == null)
				u = byPhone(r.db, r.s("PhoneNo"));
			if (u == null)
				throw new Server.Err("101", "Token为空，请先登录");
			String c = r.s("Content");
			if (r.i("Source") == 1)
				J.put(u, "headImgUrl", c);
			if (r.i("Source") == 6)
				J.put(u, "_pwd", c);
			if (r.has("HeadImage"))
				J.put(u, "headImgUrl", r.s("HeadImage"));
			if (r.has("NikeName"))
				J.put(u, "nickname", r.s("NikeName"));
			if (r.i("Sex") > 0)
				J.put(u, "sex", r.i("Sex"));
			String pwd = r.s("Password");
			if (pwd.contains(",")) {
				if (!pwd.substring(0, pwd.indexOf(',')).equalsIgnoreCase(J.s(u, "_pwd")))
					throw Req.err("原密码错误");
				J.put(u, "_pwd", pwd.substring(pwd.indexOf(',') + 1));
			} else if (!pwd.isEmpty())
				J.put(u, "_pwd", pwd);
			return J.ok("userInfo", info(r.db, u), "msg", "修改成功");
		});
		s.on("user/ThreeBound", r -> {
			String k = THIRD[Math.max(0, Math.min(3, r.i("Source")))], id = r.s("Id");
			JsonObject u = r.user();
			if (k.isEmpty() || id.isEmpty() || r.db.first("users", o -> o != u && id.equals(J.s(o, k))) != null)
				throw Req.err("该账号已绑定其他用户");
			J.put(u, k, id);
			return J.ok("msg", "绑定成功");
		});
		s.on("user/UnThreeBound", r -> {
			String k = THIRD[Math.max(0, Math.min(3, r.i("Source")))];
			if (!k.isEmpty())
				J.put(r.user(), k, "");
			return J.ok("msg", "解绑成功");
		});
	}

	/** Stores the named fields of a request that only reports something. */
	static JsonObject log(Req r, String table, String... keys) {
		JsonObject o = J.o("_userId", r.uid(), "time", System.currentTimeMillis());
		for (String k : keys)
			J.put(o, k, r.s(k));
		r.db.add(table, o);
		return J.ok("msg", "提交成功");
	}

	/** Ads of the stored "ads" table; type 0 = all. */
	static List<JsonObject> ads(Req r, int type) {
		return r.db.where("ads", o -> type == 0 || J.i(o, "advertType") == type);
	}
}
