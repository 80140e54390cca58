// Backend stand-in: community content — news, forum posts, used items, houses, comments, praise, favourites, messages.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Content {
	/** Comment Source → Message source ("1" article, "2" forum post, "3" used item) and the target table. */
	private static final String[] MSG_SRC = { "", "1", "3", "2" }, TARGET = { "", "articles", "used", "posts" };

	private Content() {
	}

	/** GetCollect_1/DeleteCollect Source (1 goods, 2 shops, 3 articles, 4 houses) → Collect Source. */
	private static final int[] COLLECT_SRC = { 4, 2, 3, 1 };

	static boolean mark(Db db, String table, int src, int id, int uid) {
		return uid > 0 && db.first(table, o -> J.i(o, "_src") == src && J.i(o, "_tid") == id && J.i(o, "_uid") == uid) != null;
	}

	static int count(Db db, String table, int src, int id) {
		return db.where(table, o -> J.i(o, "_src") == src && J.i(o, "_tid") == id).size();
	}

	/** Sets or clears the user's mark (praise or favourite) on a target. */
	static void toggle(Db db, String table, int src, int id, int uid, boolean on) {
		db.del(table, o -> J.i(o, "_src") == src && J.i(o, "_tid") == id && J.i(o, "_uid") == uid);
		if (on)
			db.add(table, J.o("_src", src, "_tid", id, "_uid", uid, "time", System.currentTimeMillis()));
	}

	static int unread(Db db, int uid, String source) {
		return uid == 0 ? 0 : db.where("messages", o -> J.i(o, "_uid") == uid && source.equals(J.s(o, "source"))).size();
	}

	static JsonObject msg(Db db, int uid, String source) {
		List<JsonObject> l = db.where("messages", o -> J.i(o, "_uid") == uid && source.equals(J.s(o, "source")));
		return J.o("count", l.size(), "headImgUrl", l.isEmpty() ? "" : J.s(l.get(l.size() - 1), "headImgUrl"));
	}

	/** The newest article of the community, as the news ticker's Notification. */
	static JsonObject notification(Req r) {
		List<JsonObject> l = articles(r);
		return l.isEmpty() ? null : J.pick(l.get(0), "articleId", "title");
	}

	static List<JsonObject> articles(Req r) {
		int v = r.has("VillageId") ? r.i("VillageId") : r.i("Village_Id");
		List<JsonObject> l = r.db.where("articles", o -> J.i(o, "_villageId") == 0 || J.i(o, "_villageId") == v);
		l.sort(Comparator.comparingLong((JsonObject o) -> J.l(o, "time")).reversed());
		return l;
	}

	/** The author's current nickname and head image on a copy of a record. */
	static JsonObject author(Db db, JsonObject o, String uidKey) {
		JsonObject c = o.deepCopy(), u = db.get("users", J.i(o, uidKey));
		if (u != null) {
			J.put(c, "nickname", J.s(u, "nickname"));
			J.put(c, "headImgUrl", J.s(u, "headImgUrl"));
		}
		return c;
	}

	static List<JsonObject> comments(Db db, int src, int tid, int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : db.where("comments", o -> J.i(o, "_src") == src && J.i(o, "_tid") == tid)) {
			JsonObject o = J.i(c, "isNiMing") == 1 ? c.deepCopy() : author(db, c, "userId");
			int id = J.i(c, "commentId");
			J.put(o, "praiseCount", count(db, "praises", 2, id));
			J.put(o, "isPraise", mark(db, "praises", 2, id, uid) ? 1 : 0);
			l.add(0, o);
		}
		return l;
	}

	static List<JsonObject> replies(Db db, List<JsonObject> comments, int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : comments)
			for (JsonObject rp : db.where("replies", o -> J.i(o, "commentId") == J.i(c, "commentId"))) {
				JsonObject o = rp.deepCopy();
				int id = J.i(rp, "replayId");
				J.put(o, "praiseCount", count(db, "praises", 5, id));
				J.put(o, "isPraise", mark(db, "praises", 5, id, uid) ? 1 : 0);
				l.add(o);
			}
		return l;
	}

	static JsonObject post(Db db, JsonObject p, int uid) {
		JsonObject o = author(db, p, "_uid");
		int id = J.i(p, "textImgId");
		J.put(o, "praiseCount", count(db, "praises", 4, id));
		J.put(o, "isPraise", mark(db, "praises", 4, id, uid) ? 1 : 0);
		J.put(o, "commentCount", count(db, "comments", 3, id));
		J.put(o, "isDelet", uid > 0 && J.i(p, "_uid") == uid ? 1 : 0);
		return o;
	}

	static JsonObject used(Db db, JsonObject u, int uid) {
		JsonObject o = u.deepCopy();
		JsonObject w = db.get("users", J.i(u, "_uid"));
		J.put(o, "issuerName", J.s(w, "nickname"));
		J.put(o, "commentCount", count(db, "comments", 2, J.i(u, "id")));
		J.put(o, "isCollect", mark(db, "collects", 2, J.i(u, "id"), uid) ? 1 : 0);
		return o;
	}

	static JsonObject house(Db db, JsonObject h, int uid) {
		JsonObject o = h.deepCopy();
		J.put(o, "isCollect", mark(db, "collects", 4, J.i(h, "id"), uid) ? 1 : 0);
		return o;
	}

	/** "id:name,id:name," → the names, comma-joined. */
	static String names(String scope) {
		StringBuilder b = new StringBuilder();
		for (String x : scope.split(","))
			if (x.contains(":"))
				b.append(b.length() > 0 ? "," : "").append(x.substring(x.indexOf(':') + 1));
		return b.toString();
	}

	static boolean inScope(String scope, int villageId) {
		for (String x : scope.split(","))
			if (x.startsWith(villageId + ":"))
				return true;
		return false;
	}

	static String first(String images) {
		for (String x : images.split(","))
			if (!x.isEmpty())
				return x;
		return "";
	}

	static void register(Server s) {
		// news
		s.on("imagetext/NewList_1", r -> {
			int uid = r.uid();
			List<JsonObject> all = articles(r), news = new ArrayList<>(), hot = new ArrayList<>();
			for (JsonObject a : all)
				(J.i(a, "hot") == 1 ? hot : news).add(a);
			return J.ok("NewList", r.page(news), "TouTiaoList", r.i("PageIndex") <= 1 ? hot : new ArrayList<>(), "AdList",
					Account.ads(r, 0), "Msg", msg(r.db, uid, "1"));
		});
		s.on("imagetext/ArticleDetail", r -> {
			int uid = r.uid(), id = r.i("ArticleId");
			JsonObject a = r.db.get("articles", id);
			if (a == null)
				throw Req.err("文章不存在");
			JsonObject o = a.deepCopy();
			J.put(o, "commentCount", count(r.db, "comments", 1, id));
			J.put(o, "isCollect", mark(r.db, "collects", 1, id, uid) ? 1 : 0);
			J.put(o, "isPraise", mark(r.db, "praises", 1, id, uid) ? 1 : 0);
			List<JsonObject> cs = r.page(comments(r.db, 1, id, uid));
			return J.ok("ArticleInfo", o, "CommentList", cs, "ReplyList", replies(r.db, cs, uid));
		});
		s.on("imagetext/GetMsgList", r -> {
			int uid = J.i(r.user(), "userId");
			String src = r.i("MsgType") == 2 ? "2" : r.s("Source");
			List<JsonObject> l = r.db.where("messages", o -> J.i(o, "_uid") == uid && (src.isEmpty() || src.equals(J.s(o, "source"))));
			java.util.Collections.reverse(l);
			return J.ok("MsgList", r.page(l));
		});
		s.on("imagetext/EmptyMsg", r -> {
			int uid = J.i(r.user(), "userId");
			List<Integer> ids = r.ids("CommentId");
			r.db.del("messages", o -> J.i(o, "_uid") == uid && (ids.isEmpty() || ids.contains(J.i(o, "commentId"))));
			return J.ok("msg", "已清空");
		});
		// forum
		s.on("forum/ForumList", r -> {
			int uid = r.uid();
			List<JsonObject> l = r.db.where("posts", o -> J.i(o, "_villageId") == r.i("VillageId"));
			java.util.Collections.reverse(l);
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject p : r.page(l)) {
				JsonObject o = post(r.db, p, uid);
				List<JsonObject> cs = comments(r.db, 3, J.i(p, "textImgId"), uid);
				J.put(o, "commentList", cs);
				J.put(o, "replyList", replies(r.db, cs, uid));
				out.add(o);
			}
			return J.ok("TextImgInfoList", out, "Msg", msg(r.db, uid, "2"));
		});
		s.on("forum/TextImgDetail", r -> {
			int uid = r.uid(), id = r.i("ArticleId");
			JsonObject p = r.db.get("posts", id);
			if (p == null)
				throw Req.err("该帖子已删除");
			List<JsonObject> cs = r.page(comments(r.db, 3, id, uid));
			return J.ok("TextImgInfo", post(r.db, p, uid), "CommentList", cs, "ReplyList", replies(r.db, cs, uid));
		});
		s.on("forum/AddTextImg", r -> {
			JsonObject u = r.user();
			r.db.add("posts", J.o("_uid", J.i(u, "userId"), "_villageId", r.i("VillageId"), "communityName",
					r.s("CommunityName"), "content", r.s("Content"), "imgUrls", r.s("Images"), "address", r.s("Address"),
					"time", System.currentTimeMillis()));
			return J.ok("msg", "发布成功");
		});
		s.on("forum/Delete", r -> {
			r.user();
			for (int id : r.ids("Id"))
				if (r.i("Source") == 2)
					r.db.del("goods", id);
				else {
					r.db.del("posts", id);
					r.db.del("comments", o -> J.i(o, "_src") == 3 && J.i(o, "_tid") == id);
				}
			return J.ok("msg", "删除成功");
		});
		s.on("forum/ActivityList", r -> {
			int uid = J.i(r.user(), "userId");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject p : r.db.where("posts", o -> J.i(o, "_uid") == uid))
				l.add(0, J.o("content", J.s(p, "content"), "address", J.s(p, "address"), "imgUrl", first(J.s(p, "imgUrls")),
						"textImgId", J.i(p, "textImgId"), "time", J.l(p, "time")));
			return J.ok("ActivityList", r.page(l));
		});
		// comments, praise, favourites
		s.on("comment/Comment", r -> {
			JsonObject u = r.user();
			int uid = J.i(u, "userId"), src = r.i("Source"), id = r.i("Id");
			long now = System.currentTimeMillis();
			if (src == 4) {
				JsonObject c = r.db.get("comments", id), to = r.has("ReplyId") ? r.db.get("replies", r.i("ReplyId")) : null;
				if (c == null)
					throw Req.err("该评论已删除");
				JsonObject rp = r.db.add("replies", J.o("commentId", id, "replyUserid", uid, "replyNickname",
						J.s(u, "nickname"), "byUserid", to != null ? J.i(to, "replyUserid") : J.i(c, "userId"), "byNickName",
						to != null ? J.s(to, "replyNickname") : J.s(c, "nickname"), "byContent", r.s("Content"), "headImgUrl",
						J.s(u, "headImgUrl"), "time", now));
				int src0 = J.i(c, "_src");
				if (src0 >= 1 && src0 <= 3)
					message(r.db, J.i(rp, "byUserid"), uid, MSG_SRC[src0], J.i(c, "_tid"), id, r.s("Content"), u);
				return J.ok("Reply", rp, "msg", "回复成功");
			}
			if (src < 1 || src > 3 || r.db.get(TARGET[src], id) == null)
				throw Req.err("评论的内容不存在");
			JsonObject c = r.db.add("comments", J.o("userId", uid, "nickname", J.s(u, "nickname"), "headImgUrl",
					J.s(u, "headImgUrl"), "content", r.s("Content"), "time", now, "imagetext_id", id, "_src", src, "_tid", id));
			JsonObject t = r.db.get(TARGET[src], id);
			message(r.db, J.i(t, src == 1 ? "_none" : "_uid"), uid, MSG_SRC[src], id, J.i(c, "commentId"), r.s("Content"), u);
			JsonObject o = c.deepCopy();
			J.put(o, "praiseCount", 0);
			J.put(o, "isPraise", 0);
			return J.ok("Comment", o, "msg", "评论成功");
		});
		s.on("comment/Praise", r -> {
			toggle(r.db, "praises", r.i("Source"), r.i("Id"), J.i(r.user(), "userId"), r.i("operation") == 1);
			return J.ok("msg", r.i("operation") == 1 ? "点赞成功" : "已取消点赞");
		});
		s.on("comment/DeleteComment", r -> {
			r.user();
			int id = r.i("Id");
			if (r.i("Source") == 2)
				r.db.del("replies", id);
			else {
				r.db.del("comments", id);
				r.db.del("replies", o -> J.i(o, "commentId") == id);
			}
			return J.ok("msg", "删除成功");
		});
		s.on("collect/Collect", r -> {
			toggle(r.db, "collects", r.i("Source"), r.i("Id"), J.i(r.user(), "userId"), r.i("operation") == 1);
			return J.ok("msg", r.i("operation") == 1 ? "收藏成功" : "已取消收藏");
		});
		s.on("collect/GetCollect_1", r -> {
			int uid = J.i(r.user(), "userId"), src = r.i("Source");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject m : r.db.where("collects", o -> J.i(o, "_uid") == uid && J.i(o, "_src") == COLLECT_SRC[src & 3])) {
				int id = J.i(m, "_tid");
				JsonObject t = r.db.get(src == 1 ? "goods" : src == 2 ? "shops" : src == 3 ? "articles" : "houses", id);
				if (t != null)
					out.add(0, src == 1 ? Shopping.goods(r.db, t, uid) : src == 2 ? Shopping.shopOut(r.db, t, uid) : src == 4 ? house(r.db, t, uid) : t);
			}
			return J.ok(src == 1 ? "CommodityList" : src == 2 ? "ShopList" : src == 3 ? "NewList" : "HouseList", out);
		});
		s.on("collect/DeleteCollect", r -> {
			int uid = J.i(r.user(), "userId"), src = COLLECT_SRC[r.i("Source") & 3];
			for (int id : r.ids("Id"))
				toggle(r.db, "collects", src, id, uid, false);
			return J.ok("msg", "删除成功");
		});
		// used items
		s.on("goods/UsedList", r -> {
			int uid = r.uid(), v = r.i("VillageId");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject u : r.db.where("used", o -> J.i(o, "_villageId") == v || inScope(J.s(o, "scopeStr"), v)))
				l.add(0, used(r.db, u, uid));
			return J.ok("UsedList", r.page(l), "AdList", Account.ads(r, 0), "Msg", msg(r.db, uid, "3"));
		});
		s.on("goods/UsedDetail", r -> {
			int uid = r.uid(), id = r.i("UsedId");
			JsonObject u = r.db.get("used", id);
			if (u == null)
				throw Req.err("该二手信息已删除");
			J.put(u, "viewCount", J.i(u, "viewCount") + 1);
			List<JsonObject> cs = r.page(comments(r.db, 2, id, uid));
			return J.ok("UsedInfo", used(r.db, u, uid), "CommentList", cs, "ReplyList", replies(r.db, cs, uid));
		});
		Server.Api saveUsed = r -> {
			JsonObject me = r.user();
			JsonObject u = r.has("Id") ? r.db.get("used", r.i("Id")) : null;
			if (r.has("Id") && u == null)
				throw Req.err("该二手信息不存在");
			if (u == null)
				u = r.db.add("used", J.o("_uid", J.i(me, "userId"), "state", 0, "viewCount", 0, "time", System.currentTimeMillis()));
			if (r.has("State"))
				J.put(u, "state", r.i("State"));
			if (r.has("Title")) {
				String images = r.s("Images");
				for (String k : new String[] { "Title", "Info", "Label", "Address" })
					J.put(u, k.toLowerCase(), r.s(k));
				J.put(u, "price", r.d("Price"));
				J.put(u, "originalPrice", r.d("OriginalPrice"));
				J.put(u, "phone", r.s("PhoneNo"));
				J.put(u, "imgUrls", images);
				J.put(u, "imgurl", first(images));
				J.put(u, "_villageId", r.i("VillageId"));
				J.put(u, "communityName", r.s("VillageName"));
				J.put(u, "scopeStr", r.s("Scope"));
				J.put(u, "scope", r.has("Scope") ? names(r.s("Scope")) : r.s("VillageName"));
				J.put(u, "shareUrl", "");
			}
			return J.ok("msg", "提交成功");
		};
		s.on("goods/AddUsed", saveUsed);
		s.on("goods/modifyUsed", saveUsed);
		s.on("goods/UsedManageList", r -> {
			int uid = J.i(r.user(), "userId");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject u : r.db.where("used", o -> J.i(o, "_uid") == uid))
				l.add(0, used(r.db, u, uid));
			return J.ok("UsedList", r.page(l));
		});
		s.on("goods/DeleteUsedGoods", r -> {
			int uid = J.i(r.user(), "userId");
			for (int id : r.ids("Id"))
				r.db.del("used", o -> J.i(o, "id") == id && J.i(o, "_uid") == uid);
			return J.ok("msg", "删除成功");
		});
		// houses
		s.on("house/GetHouseList", r -> {
			int uid = r.uid();
			boolean mine = r.i("DateType") == 2;
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject h : r.db.where("houses", o -> (!r.has("Source") || J.i(o, "houseType") == r.i("Source"))
					&& (mine ? J.i(o, "_uid") == uid && uid > 0 : J.i(o, "state") == 1)
					&& (!r.has("CityId") || J.i(o, "_cityId") == r.i("CityId"))
					&& (r.i("AreaId") == 0 || J.i(o, "_areaId") == r.i("AreaId"))
					&& (r.i("RoadId") == 0 || J.i(o, "roadId") == r.i("RoadId"))
					&& range(r.s("Rent"), J.d(o, "rent")) && range(r.s("Size"), J.d(o, "size"))
					&& (!r.has("Room") || J.s(o, "room").startsWith(r.s("Room") + ","))))
				l.add(0, house(r.db, h, uid));
			return J.ok("AdList", Account.ads(r, 0), "HourseList", r.page(l));
		});
		s.on("house/GetHouseDetail", r -> {
			JsonObject h = r.db.get("houses", r.i("Id"));
			if (h == null)
				throw Req.err("该房源不存在");
			J.put(h, "viewCount", J.i(h, "viewCount") + 1);
			return J.ok("HourseDetail", house(r.db, h, r.uid()));
		});
		s.on("house/SaveAndEditHouse", r -> {
			JsonObject me = r.user();
			JsonObject h = r.has("Id") ? r.db.get("houses", r.i("Id")) : null;
			if (r.has("Id") && h == null)
				throw Req.err("该房源不存在");
			if (h == null)
				h = r.db.add("houses", J.o("_uid", J.i(me, "userId"), "viewCount", 0));
			if (r.has("State"))
				J.put(h, "state", r.i("State"));
			if (r.has("HouseCategory") || r.has("State"))
				J.put(h, "createTime", System.currentTimeMillis());
			if (!r.has("HouseType"))
				return J.ok("msg", "操作成功");
			for (String k : new String[] { "Title", "ImageUrls", "Tag", "Room", "Decoration", "Address", "Describes",
					"Deployment", "Phone", "Name", "Direction", "Years", "Payment", "Type", "RentTime", "CashType" })
				J.put(h, Character.toLowerCase(k.charAt(0)) + k.substring(1), r.s(k));
			for (String k : new String[] { "Rent", "UnitPrice", "Size", "Latitude", "Longitude" })
				J.put(h, Character.toLowerCase(k.charAt(0)) + k.substring(1), r.d(k));
			for (String k : new String[] { "Floor", "TotalFloor", "Identity", "HouseType", "RoadId" })
				J.put(h, Character.toLowerCase(k.charAt(0)) + k.substring(1), r.i(k));
			JsonObject v = r.db.get("villages", r.i("VillageId")), road = r.db.get("roads", r.i("RoadId"));
			J.put(h, "village_name", J.s(v, "name"));
			// the forms send the community chosen in CityListActivity as RoadId
			J.put(h, "roadName", road != null ? J.s(road, "roadName") : J.s(r.db.get("villages", r.i("RoadId")), "name"));
			J.put(h, "_villageId", r.i("VillageId"));
			J.put(h, "_cityId", r.has("CityId") ? r.i("CityId") : h.has("_cityId") ? J.i(h, "_cityId") : J.i(v, "cityid"));
			J.put(h, "_areaId", r.has("AreaId") ? r.i("AreaId") : h.has("_areaId") ? J.i(h, "_areaId") : J.i(v, "areaid"));
			J.put(h, "state", 2);
			J.put(h, "reason", "");
			J.put(h, "createTime", System.currentTimeMillis());
			J.put(h, "shareUrl", "");
			return J.ok("msg", "提交成功，等待审核");
		});
		s.on("house/DeleteHouse", r -> {
			int uid = J.i(r.user(), "userId");
			for (int id : r.ids("Id"))
				r.db.del("houses", o -> J.i(o, "id") == id && J.i(o, "_uid") == uid);
			return J.ok("msg", "删除成功");
		});
		s.on("house/GetHouseState", r -> {
			r.user();
			return J.ok("houseInfo", J.o("reason", J.s(r.db.get("houses", r.i("Id")), "reason")));
		});
		s.on("house/GetUserHomeCount", r -> {
			int uid = J.i(r.user(), "userId");
			return J.ok("count", r.db.where("houses", o -> J.i(o, "_uid") == uid).size());
		});
	}

	/** A filter range "a-b" or "a~b" (or "a" / "a-" for at least a) from the house list popups; empty = any. */
	static boolean range(String f, double v) {
		if (f.isEmpty() || f.equals("0"))
			return true;
		String[] p = f.split("[-~]");
		try {
			double lo = p[0].isEmpty() ? 0 : Double.parseDouble(p[0]);
			double hi = p.length > 1 && !p[1].isEmpty() ? Double.parseDouble(p[1]) : Double.MAX_VALUE;
			return v >= lo && v <= hi;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	static void message(Db db, int to, int from, String source, int tid, int commentId, String content, JsonObject u) {
		if (to == 0 || to == from)
			return;
		JsonObject t = db.get(source.equals("1") ? "articles" : source.equals("2") ? "posts" : "used", tid);
		String img = t == null ? "" : source.equals("1") ? J.s(t, "imgUrl") : first(J.s(t, "imgUrls"));
		db.add("messages", J.o("_uid", to, "id", String.valueOf(tid), "source", source, "commentId", commentId, "content",
				content, "nickname", J.s(u, "nickname"), "headImgUrl", J.s(u, "headImgUrl"), "time",
				Req.date(System.currentTimeMillis()), "imgUrl", img));
	}
}
