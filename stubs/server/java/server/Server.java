// Backend stand-in: a small in-memory HTTP server answering the app's /<module>/AppApi/<Action> calls on 127.0.0.1.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
	interface Api {
		JsonObject run(Req r);
	}

	static final class Err extends RuntimeException {
		final String code;

		Err(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	final Db db;
	final Map<String, Api> apis = new HashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private Server(int port, Db db) throws IOException {
		this.db = db;
		Account.register(this);
		Content.register(this);
		Shopping.register(this);
		Merchant.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, 500, J.o("code", "500", "msg", "服务器错误：" + t));
			} finally {
				ex.close();
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts on 127.0.0.1:port (0 = any free port) with the seed data of stubs/server/data.json. */
	public static Server start(int port) throws IOException {
		return start(port, dataFile());
	}

	public static Server start(int port, Path data) throws IOException {
		try (InputStream in = Files.newInputStream(data)) {
			return new Server(port, Db.load(in));
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Operator and test access to the stored data (the records as stored, "_" keys included). */
	public JsonObject get(String table, int id) {
		synchronized (db) {
			JsonObject o = db.get(table, id);
			return o == null ? null : o.deepCopy();
		}
	}

	public List<JsonObject> list(String table) {
		synchronized (db) {
			List<JsonObject> l = db.all(table);
			l.replaceAll(JsonObject::deepCopy);
			return l;
		}
	}

	/** Sets one field, as an operator would (e.g. approve a shop: set("shops", id, "_state", 1)). */
	public void set(String table, int id, String key, Object value) {
		synchronized (db) {
			J.put(db.get(table, id), key, value);
		}
	}

	/** Adds a record, as an operator would (e.g. an ad); returns it with its new id. */
	public JsonObject add(String table, JsonObject o) {
		synchronized (db) {
			return db.add(table, o.deepCopy()).deepCopy();
		}
	}

	public static void main(String[] args) throws Exception {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Backend stand-in on " + s.url());
	}

	void on(String name, Api api) {
		apis.put(name, api);
	}

	private static Path dataFile() {
		String p = System.getProperty("stub.data");
		if (p != null)
			return Paths.get(p);
		for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
			Path f = d.resolve("stubs/server/data.json");
			if (Files.exists(f))
				return f;
		}
		return Paths.get("stubs/server/data.json");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/files/")) {
			byte[] b = files.get(path.substring(7));
			if (b == null) {
				send(ex, 404, J.o("code", "104", "msg", "文件不存在"));
				return;
			}
			ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), form);
		if (path.equals("/file/AppApi/Upload")) {
			JsonObject f = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : null;
			if (f == null)
				parse(body, form);
			send(ex, 200, upload(f != null ? J.s(f, "fileName") : form.getOrDefault("filename", ""),
					f != null ? J.s(f, "fileContent") : form.getOrDefault("filecontent", "")));
			return;
		}
		if (!body.trim().startsWith("{"))
			parse(body, form);
		String[] p = path.split("/");
		Api api = p.length == 4 && p[2].equals("AppApi") ? apis.get(p[1] + "/" + p[3]) : null;
		if (api == null) {
			send(ex, 200, J.o("code", "104", "msg", "没有这个接口：" + path));
			return;
		}
		JsonObject res;
		synchronized (db) {
			try {
				res = J.clean(api.run(new Req(this, form))).getAsJsonObject();
			} catch (Err e) {
				res = J.o("code", e.code, "msg", e.getMessage());
			}
		}
		send(ex, 200, res);
	}

	private JsonObject upload(String name, String content) {
		byte[] b = Base64.getMimeDecoder().decode(content);
		name = name.replaceAll("[^A-Za-z0-9._-]", "");
		if (name.isEmpty() || files.containsKey(name))
			name = "f" + System.nanoTime() + ".jpg";
		files.put(name, b);
		return J.ok("filepath", url() + "/files/" + name);
	}

	private static void parse(String s, Map<String, String> form) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			form.put(k.toLowerCase(), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, JsonObject o) throws IOException {
		byte[] b = new GsonBuilder().disableHtmlEscaping().create().toJson(J.clean(o)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
