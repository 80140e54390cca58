// Backend stand-in: the in-memory tables, seeded from data.json.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Db {
	/** Id key of each table whose key is not "id"; a trailing "$" marks an id the client reads as a string. */
	private static final Map<String, String> KEYS = new HashMap<>();
	static {
		for (String kv : ("users:userId,articles:articleId,posts:textImgId,comments:commentId,replies:replayId,notices:articleId,"
				+ "roads:roadId,messages:_mid,auths:authId,areas:id$,sections:id$,services:id$,properties:property_id$").split(","))
			KEYS.put(kv.split(":")[0], kv.split(":")[1]);
	}
	private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
	final Map<String, String> text = new HashMap<>();
	private int seq = 100;

	static Db load(InputStream in) {
		Db db = new Db();
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : data.entrySet())
			if (e.getValue().isJsonArray())
				for (JsonElement x : e.getValue().getAsJsonArray())
					db.add(e.getKey(), x.getAsJsonObject());
			else
				db.text.put(e.getKey(), e.getValue().getAsString());
		return db;
	}

	static String key(String table) {
		return KEYS.getOrDefault(table, "id").replace("$", "");
	}

	Map<Integer, JsonObject> t(String table) {
		return tables.computeIfAbsent(table, k -> new LinkedHashMap<>());
	}

	List<JsonObject> all(String table) {
		return new ArrayList<>(t(table).values());
	}

	List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : t(table).values())
			if (p.test(o))
				l.add(o);
		return l;
	}

	JsonObject first(String table, Predicate<JsonObject> p) {
		for (JsonObject o : t(table).values())
			if (p.test(o))
				return o;
		return null;
	}

	JsonObject get(String table, int id) {
		return t(table).get(id);
	}

	int id(String table, JsonObject o) {
		return J.i(o, key(table));
	}

	/** Stores o, giving it a new id (unique over all tables) when it has none. */
	JsonObject add(String table, JsonObject o) {
		String k = key(table);
		int id = J.i(o, k);
		if (id == 0) {
			id = ++seq;
			J.put(o, k, KEYS.getOrDefault(table, "").endsWith("$") ? (Object) String.valueOf(id) : (Object) id);
		}
		seq = Math.max(seq, id);
		t(table).put(id, o);
		return o;
	}

	int next() {
		return ++seq;
	}

	void del(String table, int id) {
		t(table).remove(id);
	}

	void del(String table, Predicate<JsonObject> p) {
		t(table).values().removeIf(p);
	}
}
