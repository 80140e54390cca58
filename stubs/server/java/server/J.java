// Backend stand-in: JSON helpers (build replies, read stored records).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class J {
	private J() {
	}

	/** An object from key/value pairs; null values are left out. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	static JsonObject ok(Object... kv) {
		JsonObject o = o(kv);
		if (!o.has("code"))
			o.addProperty("code", "100");
		if (!o.has("msg"))
			o.addProperty("msg", "成功");
		return o;
	}

	static void put(JsonObject o, String k, Object v) {
		JsonElement e = v(v);
		if (e == null)
			o.remove(k);
		else
			o.add(k, e);
	}

	static JsonElement v(Object x) {
		if (x == null)
			return null;
		if (x instanceof JsonElement)
			return (JsonElement) x;
		if (x instanceof Number)
			return new JsonPrimitive((Number) x);
		if (x instanceof Boolean)
			return new JsonPrimitive((Boolean) x);
		if (x instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object y : (Collection<?>) x) {
				JsonElement e = v(y);
				if (e != null)
					a.add(e);
			}
			return a;
		}
		if (x instanceof Map) {
			JsonObject o = new JsonObject();
			for (Map.Entry<?, ?> en : ((Map<?, ?>) x).entrySet())
				put(o, String.valueOf(en.getKey()), en.getValue());
			return o;
		}
		return new JsonPrimitive(String.valueOf(x));
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static int i(JsonObject o, String k) {
		return (int) d(o, k);
	}

	static long l(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		try {
			return e == null || !e.isJsonPrimitive() ? 0 : e.getAsLong();
		} catch (NumberFormatException x) {
			return (long) d(o, k);
		}
	}

	static double d(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		try {
			return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
		} catch (NumberFormatException x) {
			return 0;
		}
	}

	/** Copies the keys named (those present) from one object into a new one. */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			if (src.has(k))
				o.add(k, src.get(k).deepCopy());
		return o;
	}

	/** Objects of a JSON array, or of the array under key in a JSON object text; bad text gives an empty list. */
	static List<JsonObject> arr(String text, String key) {
		List<JsonObject> l = new ArrayList<>();
		try {
			JsonElement e = JsonParser.parseString(text);
			if (e.isJsonObject())
				e = e.getAsJsonObject().get(key);
			if (e != null && e.isJsonArray())
				for (JsonElement x : e.getAsJsonArray())
					if (x.isJsonObject())
						l.add(x.getAsJsonObject());
		} catch (RuntimeException ignored) {
		}
		return l;
	}

	/** A deep copy without nulls and without the stand-in's own "_" keys. */
	static JsonElement clean(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				if (!en.getKey().startsWith("_") && !en.getValue().isJsonNull())
					o.add(en.getKey(), clean(en.getValue()));
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray())
				a.add(clean(x));
			return a;
		}
		return e;
	}
}
