// Backend stand-in: one request's form fields (keys looked up case-insensitively) and its user.
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Req {
	final Server srv;
	final Db db;
	private final Map<String, String> f;

	Req(Server srv, Map<String, String> form) {
		this.srv = srv;
		this.db = srv.db;
		this.f = form;
	}

	String s(String k) {
		String v = f.get(k.toLowerCase());
		return v == null || v.equals("null") ? "" : v.trim();
	}

	boolean has(String k) {
		return !s(k).isEmpty();
	}

	int i(String k) {
		return (int) d(k);
	}

	double d(String k) {
		try {
			return Double.parseDouble(s(k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "1,2,3" (brackets and blanks tolerated) as ints. */
	List<Integer> ids(String k) {
		List<Integer> l = new ArrayList<>();
		for (String x : s(k).replaceAll("[\\[\\] ]", "").split(","))
			if (!x.isEmpty())
				try {
					l.add((int) Double.parseDouble(x.contains(":") ? x.substring(0, x.indexOf(':')) : x));
				} catch (NumberFormatException ignored) {
				}
		return l;
	}

	/** The Token's user, or null for a guest; an unknown token is refused with 101 "Token…". */
	JsonObject me() {
		String t = s("Token");
		if (t.isEmpty())
			return null;
		JsonObject u = db.first("users", o -> t.equals(J.s(o, "_token")));
		if (u == null)
			throw new Server.Err("101", "Token已失效，请重新登录");
		return u;
	}

	JsonObject user() {
		JsonObject u = me();
		if (u == null)
			throw new Server.Err("101", "Token为空，请先登录");
		return u;
	}

	int uid() {
		JsonObject u = me();
		return u == null ? 0 : J.i(u, "userId");
	}

	/** The page PageIndex (1-based) / PageSize of l; without PageSize the whole list. */
	<T> List<T> page(List<T> l) {
		int size = i("PageSize"), index = Math.max(1, i("PageIndex"));
		if (size <= 0)
			return l;
		int from = (int) Math.min((long) (index - 1) * size, l.size());
		return new ArrayList<>(l.subList(from, (int) Math.min((long) from + size, l.size())));
	}

	static Server.Err err(String msg) {
		return new Server.Err("103", msg);
	}

	static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}
}
