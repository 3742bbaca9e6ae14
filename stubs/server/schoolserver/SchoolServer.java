/*
 * Stand-in for the school's server that the parents' app talks to: a small working replacement
 * (JDK HttpServer + Gson) listening on 127.0.0.1. It keeps its data in memory, loaded from
 * stubs/server/seed*.json, answers the app's form POSTs at /app/<name> with
 * {"code":"1006","msg":...,"data":...}, serves files at /files/<name> and web pages at /page/<name>.
 * Resource and shop handlers live in ResourceShop.java.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {
	public static final int PORT = 8686;

	public final JsonObject db = new JsonObject();
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final File dir;
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newCachedThreadPool();
	private HttpServer http;
	private int port;
	private long lastId = 10000;

	public interface Handler {
		Object handle(Req r) throws Refused;
	}

	public static class Req {
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public final Map<String, String> fileNames = new LinkedHashMap<>();

		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public long n(String name) {
			String v = p(name).trim();
			return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
		}
	}

	public static class Refused extends Exception {
		public Refused(String msg) {
			super(msg);
		}
	}

	private SchoolServer(File dir) {
		this.dir = dir;
	}

	public static SchoolServer start(int port) throws IOException {
		SchoolServer s = new SchoolServer(new File(System.getProperty("schoolserver.dir", "stubs/server")));
		s.loadSeed();
		s.registerAll();
		ResourceShop.register(s);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.port = s.http.getAddress().getPort();
		s.http.createContext("/", s::serve);
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		SchoolServer s = start(port);
		System.out.println("学校服务器 stand-in: http://127.0.0.1:" + s.port + "/");
		System.out.println("Seeded accounts (password 123456):");
		for (JsonElement e : s.arr("accounts")) {
			JsonObject a = e.getAsJsonObject();
			System.out.println("  " + str(a, "account") + "  " + str(a, "name") + "  accountType " + str(a, "accountType"));
		}
		Thread.currentThread().join();
	}

	public void on(String path, Handler h) {
		handlers.put(path, h);
	}

	public String url(String fileName) {
		return "http://127.0.0.1:" + port + "/files/" + fileName;
	}

	public void saveFile(String name, byte[] data) {
		uploads.put(name, data);
	}

	public static JsonObject page(JsonArray all, Req r) {
		int size = r.n("pageSize") > 0 ? (int) r.n("pageSize") : 10;
		int number = r.n("pageNumber") > 0 ? (int) r.n("pageNumber") : 1;
		JsonArray slice = new JsonArray();
		for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++)
			slice.add(all.get(i));
		JsonObject o = new JsonObject();
		o.addProperty("totalPage", (all.size() + size - 1) / size);
		o.add("pageData", slice);
		return o;
	}

	public synchronized long nextId() {
		return ++lastId;
	}

	public JsonObject account(long id) {
		return find("accounts", id);
	}

	// ---- helpers for the JSON data ----

	JsonArray arr(String name) {
		if (!db.has(name) || !db.get(name).isJsonArray())
			db.add(name, new JsonArray());
		return db.getAsJsonArray(name);
	}

	JsonObject find(String table, long id) {
		return first(arr(table), "id", String.valueOf(id));
	}

	/** First object of the array whose field, as text, equals value; null when none. */
	static JsonObject first(JsonArray a, String field, String value) {
		for (JsonElement e : a)
			if (value.equals(str(e.getAsJsonObject(), field)))
				return e.getAsJsonObject();
		return null;
	}

	/** A field as text ("" when absent or null); whole numbers without ".0". */
	static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		if (e == null || e.isJsonNull())
			return "";
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
			double d = e.getAsDouble();
			if (d == Math.rint(d))
				return String.valueOf((long) d);
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long num(JsonObject o, String field) {
		String s = str(o, field);
		return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
	}

	/** A JSON object from name/value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	private void loadSeed() throws IOException {
		File[] seeds = dir.listFiles((d, n) -> n.startsWith("seed") && n.endsWith(".json"));
		if (seeds == null)
			throw new IOException("no seed files in " + dir.getAbsolutePath());
		java.util.Arrays.sort(seeds);
		for (File f : seeds) {
			JsonObject o = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				if (db.has(e.getKey()) && db.get(e.getKey()).isJsonArray() && e.getValue().isJsonArray())
					db.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
				else
					db.add(e.getKey(), e.getValue());
			}
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
			if (path.startsWith("app/") && handlers.containsKey(path))
				answerApp(x, handlers.get(path));
			else if (path.startsWith("files/"))
				serveFile(x, path.substring(6));
			else if (path.startsWith("page/"))
				servePage(x, path.substring(5));
			else
				send(x, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private void answerApp(HttpExchange x, Handler h) throws IOException {
		Req r = readReq(x);
		JsonObject reply = new JsonObject();
		synchronized (this) {
			try {
				Object data = h.handle(r);
				reply.addProperty("code", "1006");
				reply.addProperty("msg", "成功");
				reply.add("data", data == null ? null : GSON.toJsonTree(data));
			} catch (Refused e) {
				reply.addProperty("code", "1001");
				reply.addProperty("msg", e.getMessage());
				reply.add("data", null);
			}
		}
		send(x, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
	}

	private static Map<String, String> parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty())
			return into;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return into;
	}

	private static Req readReq(HttpExchange x) throws IOException {
		Req r = new Req();
		parseQuery(x.getRequestURI().getRawQuery(), r.params);
		byte[] body = x.getRequestBody().readAllBytes();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
			readMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		else
			parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
		return r;
	}

	private static void readMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				r.files.put(name, data);
				r.fileNames.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
			} else
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- files ----

	private void serveFile(HttpExchange x, String name) throws IOException {
		name = URLDecoder.decode(name, StandardCharsets.UTF_8);
		byte[] data = uploads.get(name);
		File f = new File(dir, "files/" + name);
		if (data == null && !name.contains("..") && f.isFile())
			data = Files.readAllBytes(f.toPath());
		if (data == null && name.matches("(?i).*\\.(png|jpg|jpeg)"))
			data = solidPng(name);
		if (data == null) {
			send(x, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".pdf") ? "application/pdf" : lower.endsWith(".png") ? "image/png"
				: lower.matches(".*\\.jpe?g") ? "image/jpeg" : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = x.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			long from = Long.parseLong(range.substring(6, range.indexOf('-')));
			if (from >= data.length) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(x, 416, type, new byte[0]);
				return;
			}
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(x, 206, type, java.util.Arrays.copyOfRange(data, (int) from, data.length));
			return;
		}
		send(x, 200, type, data);
	}

	private static byte[] solidPng(String name) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- pages ----

	private void servePage(HttpExchange x, String name) throws IOException {
		Map<String, String> q = parseQuery(x.getRequestURI().getRawQuery(), new HashMap<>());
		String body;
		synchronized (this) {
			body = page(name, q);
		}
		if (body == null) {
			send(x, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(x, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	// ---- data helpers used by the handlers ----

	/** A stored file name as a url on this server (urls and "" stay as they are). */
	String u(String name) {
		return name.isEmpty() || name.startsWith("http") ? name : url(name);
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	static JsonArray arrOf(JsonObject o, String field) {
		return o != null && o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
	}

	static boolean has(JsonArray a, long v) {
		for (JsonElement e : a)
			if (e.getAsLong() == v)
				return true;
		return false;
	}

	/** Copies the named fields (null when absent). */
	static JsonObject pick(JsonObject o, String... fields) {
		JsonObject c = new JsonObject();
		for (String f : fields)
			c.add(f, o.has(f) ? o.get(f).deepCopy() : null);
		return c;
	}

	/** The objects of a table that match, newest createTime first (then highest id). */
	List<JsonObject> newest(String table, java.util.function.Predicate<JsonObject> match) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : arr(table))
			if (match.test(e.getAsJsonObject()))
				l.add(e.getAsJsonObject());
		l.sort(java.util.Comparator.comparing((JsonObject o) -> str(o, "createTime")).thenComparing(o -> num(o, "id")).reversed());
		return l;
	}

	static JsonArray toArray(List<JsonObject> l, java.util.function.Function<JsonObject, JsonObject> f) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l)
			a.add(f.apply(o));
		return a;
	}

	JsonObject accountOrRefuse(String account) throws Refused {
		JsonObject a = first(arr("accounts"), "account", account);
		if (a == null)
			throw new Refused("账号不存在");
		return a;
	}

	/** A parent's classes are its children's classes; a teacher's are its own. */
	List<Long> classesOf(JsonObject a) {
		List<Long> l = new ArrayList<>();
		for (JsonElement e : arrOf(a, "classIds"))
			l.add(e.getAsLong());
		for (JsonElement e : arrOf(a, "studentIds")) {
			long c = num(find("students", e.getAsLong()), "classId");
			if (!l.contains(c))
				l.add(c);
		}
		return l;
	}

	JsonObject studentOut(JsonObject s) {
		JsonObject c = find("classes", num(s, "classId"));
		JsonObject g = find("grades", num(c, "gradeId"));
		return obj("id", num(s, "id"), "name", str(s, "name"), "classId", num(s, "classId"), "className", str(c, "name"),
				"gradeId", num(g, "id"), "gradeName", str(g, "name"), "schId", num(g, "schId"),
				"orgName", str(find("schools", num(g, "schId")), "name"), "image", u(str(s, "image")));
	}

	JsonObject messageOut(JsonObject m) {
		JsonObject creator = account(num(m, "creatorId"));
		List<String> names = new ArrayList<>();
		for (JsonElement e : arrOf(m, "classIds"))
			names.add(str(find("classes", e.getAsLong()), "name"));
		for (JsonElement e : arrOf(m, "studentIds"))
			names.add(str(find("students", e.getAsLong()), "name"));
		JsonArray replies = new JsonArray(), photos = new JsonArray();
		for (JsonElement e : arrOf(m, "replies"))
			replies.add(pick(e.getAsJsonObject(), "replyName", "replyContent"));
		for (JsonElement e : arrOf(m, "photos"))
			photos.add(obj("imgurl", u(e.getAsString())));
		return obj("id", num(m, "id"), "resCenterImage", u(str(creator, "resCenterImage")), "creatorName", str(creator, "name"),
				"createTime", str(m, "createTime"), "receiveNames", String.join(",", names), "content", str(m, "content"),
				"reply", replies, "resOrPhoto", photos);
	}

	/** Messages of a type sent to the student or to the student's class. */
	List<JsonObject> messagesFor(long msgType, long studentId, long classId) {
		return newest("messages", m -> num(m, "msgType") == msgType
				&& (has(arrOf(m, "studentIds"), studentId) || has(arrOf(m, "classIds"), classId)));
	}

	JsonObject postOut(JsonObject p) {
		JsonObject a = account(num(p, "accountId"));
		JsonArray replies = new JsonArray(), photos = new JsonArray();
		for (JsonElement e : arrOf(p, "replies"))
			replies.add(replyOut(e.getAsJsonObject(), num(p, "id")));
		for (JsonElement e : arrOf(p, "photos"))
			photos.add(obj("url", u(e.getAsString())));
		return obj("id", num(p, "id"), "accountId", num(a, "id"), "account", str(a, "account"), "name", str(a, "name"),
				"telephone", str(a, "telephone"), "face", u(str(a, "resCenterImage")), "createTime", str(p, "createTime"),
				"content", str(p, "content"), "replies", replies, "photos", photos);
	}

	JsonObject replyOut(JsonObject rep, long postId) {
		return obj("id", num(rep, "id"), "carcleInfoId", postId, "accountId", num(rep, "accountId"),
				"accountName", str(account(num(rep, "accountId")), "name"), "content", str(rep, "content"), "createTime", str(rep, "createTime"));
	}

	JsonObject postOrRefuse(long id) throws Refused {
		JsonObject p = find("circlePosts", id);
		if (p == null)
			throw new Refused("该班级圈已删除");
		return p;
	}

	// ---- handlers (resources and shop: ResourceShop) ----

	private final Map<String, String> smsCodes = new HashMap<>();

	private void registerAll() {
		on("app/login", r -> {
			JsonObject a = first(arr("accounts"), "account", r.p("account"));
			if (a == null || !str(a, "password").equalsIgnoreCase(r.p("password")))
				throw new Refused("用户名或密码错误");
			JsonObject o = pick(a, "id", "name", "account", "accountType", "email", "nickName", "telephone", "modelCodeList");
			o.addProperty("resCenterImage", u(str(a, "resCenterImage")));
			return o;
		});
		on("app/get_stuinfobyaccount", r -> {
			JsonArray l = new JsonArray();
			for (JsonElement e : arrOf(account(r.n("accountId")), "studentIds"))
				l.add(studentOut(find("students", e.getAsLong())));
			return l;
		});
		on("app/findimagebyschid", r -> {
			JsonArray l = new JsonArray();
			for (JsonElement e : arrOf(find("schools", r.n("schId")), "banners"))
				l.add(u(e.getAsString()));
			return l;
		});
		on("app/findhomeurl", r -> {
			JsonObject s = find("students", r.n("studentId"));
			long schId = s == null ? 0 : num(studentOut(s), "schId");
			return obj("homeUrl", find("schools", schId) == null ? "" : "http://127.0.0.1:" + port + "/page/home?schId=" + schId);
		});
		on("app/cfgmodel", r -> {
			JsonObject a = account(r.n("accountId"));
			if (a == null)
				throw new Refused("账号不存在");
			a.addProperty("modelCodeList", r.p("modelCode"));
			return r.p("modelCode");
		});
		on("app/get_schedule_class", r -> {
			JsonObject t = first(arr("timetables"), "classId", String.valueOf(r.n("classId")));
			if (t == null)
				return null;
			String[] days = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
			JsonArray periods = arrOf(t, "periods"), rows = new JsonArray(), columns = new JsonArray();
			JsonObject table = new JsonObject();
			for (JsonElement p : periods)
				rows.add(obj("name", p.getAsString()));
			for (String d : days) {
				columns.add(d);
				JsonArray subjects = arrOf(t.getAsJsonObject("days"), d);
				JsonObject day = new JsonObject();
				for (int i = 0; i < periods.size(); i++)
					day.addProperty(periods.get(i).getAsString(), i < subjects.size() ? subjects.get(i).getAsString() : "");
				table.add(d, day);
			}
			return obj("columnName", columns, "rowName", rows, "table", table);
		});
		on("app/getreceviemsg_byaccountid", r -> page(toArray(messagesFor(r.n("msgType"), r.n("stuId"), r.n("classId")), this::messageOut), r));
		on("app/updatemsgisread", r -> {
			String mark = r.n("accountId") + "/" + r.n("studentId");
			for (JsonObject m : messagesFor(r.n("msgType"), r.n("studentId"), num(find("students", r.n("studentId")), "classId"))) {
				JsonArray readBy = arrOf(m, "readBy");
				if (!readBy.contains(new com.google.gson.JsonPrimitive(mark)))
					readBy.add(mark);
				m.add("readBy", readBy);
			}
			return null;
		});
		on("app/replymsg", r -> {
			JsonObject rp = JsonParser.parseString(r.p("replyPojo")).getAsJsonObject();
			JsonObject m = find("messages", num(rp, "infId"));
			if (m == null)
				throw new Refused("消息不存在");
			JsonObject rep = pick(rp, "replier", "replyName", "replyContent", "replyClassId");
			rep.addProperty("createTime", now());
			JsonArray replies = arrOf(m, "replies");
			replies.add(rep);
			m.add("replies", replies);
			return pick(rep, "replyName", "replyContent");
		});
		on("app/get_classcarcleinfo_byclassid", r -> page(toArray(newest("circlePosts", p -> has(arrOf(p, "classIds"), r.n("classId"))), this::postOut), r));
		on("app/get_classcarcleinfo_byaccountid", r -> page(toArray(newest("circlePosts", p -> num(p, "accountId") == r.n("accountId")), this::postOut), r));
		on("app/create_classcarcleinfo", r -> {
			JsonObject a = account(r.n("accountId"));
			if (a == null)
				throw new Refused("账号不存在");
			JsonArray classIds = new JsonArray(), photos = JsonParser.parseString(r.p("imagePaths").isEmpty() ? "[]" : r.p("imagePaths")).getAsJsonArray();
			for (JsonElement e : JsonParser.parseString(r.p("classIds").isEmpty() ? "[]" : r.p("classIds")).getAsJsonArray())
				classIds.add((long) Double.parseDouble(e.getAsString()));
			if (classIds.isEmpty())
				classesOf(a).forEach(classIds::add);
			if (r.p("content").isBlank() && photos.isEmpty())
				throw new Refused("请输入内容或选择图片");
			JsonObject p = obj("id", nextId(), "classIds", classIds, "accountId", num(a, "id"), "createTime", now(),
					"content", r.p("content"), "photos", photos, "replies", new JsonArray());
			arr("circlePosts").add(p);
			return postOut(p);
		});
		on("app/create_reply", r -> {
			JsonObject p = postOrRefuse(r.n("carcleInfoId"));
			JsonObject rep = obj("id", nextId(), "accountId", r.n("accountId"), "content", r.p("content"), "createTime", now());
			p.getAsJsonArray("replies").add(rep);
			return replyOut(rep, num(p, "id"));
		});
		on("app/delbyid", r -> {
			JsonObject p = postOrRefuse(r.n("carcleInfoId"));
			if (num(p, "accountId") != r.n("accountId"))
				throw new Refused("只能删除自己发布的班级圈");
			arr("circlePosts").remove(p);
			return null;
		});
		on("app/delreplybyid", r -> {
			JsonArray replies = arrOf(postOrRefuse(r.n("carcleInfoId")), "replies");
			JsonObject rep = first(replies, "id", String.valueOf(r.n("replyId")));
			if (rep == null)
				throw new Refused("该回复已删除");
			if (num(rep, "accountId") != r.n("accountId"))
				throw new Refused("只能删除自己的回复");
			replies.remove(rep);
			return null;
		});
		on("app/uploadbatch", r -> {
			JsonArray urls = new JsonArray();
			for (String field : r.files.keySet()) {
				String fn = r.fileNames.get(field).replaceFirst(".*[/\\\\]", "");
				String name = "up" + nextId() + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg");
				saveFile(name, r.files.get(field));
				urls.add(url(name));
			}
			return urls;
		});
		on("app/get_classaddress", r -> {
			JsonArray groups = new JsonArray();
			for (String id : r.p("classIds").split(",")) {
				JsonObject c = id.isBlank() ? null : find("classes", (long) Double.parseDouble(id.trim()));
				if (c == null)
					continue;
				List<JsonObject> members = new ArrayList<>();
				for (JsonElement e : arr("accounts"))
					if (classesOf(e.getAsJsonObject()).contains(num(c, "id")))
						members.add(e.getAsJsonObject());
				members.sort(java.util.Comparator.comparing(a -> num(a, "accountType")));
				groups.add(obj("id", num(c, "id"), "className", str(c, "name"), "member", toArray(members, a -> obj("name", str(a, "name"),
						"account", str(a, "account"), "accountId", num(a, "id"), "telephone", str(a, "telephone"), "image", u(str(a, "resCenterImage"))))));
			}
			return groups;
		});
		on("app/get_photo", r -> {
			JsonArray l = new JsonArray();
			for (JsonObject p : newest("circlePosts", p -> num(p, "accountId") == r.n("accountId")))
				for (JsonElement e : arrOf(p, "photos"))
					l.add(obj("url", u(e.getAsString())));
			return l;
		});
		on("app/get_classinfo", r -> {
			JsonArray l = new JsonArray();
			for (long id : classesOf(account(r.n("accountId"))))
				l.add(obj("id", id, "name", str(find("classes", id), "name")));
			return l;
		});
		on("app/faqlist", r -> page(arr("faqs"), r).get("pageData"));
		on("app/get_getcompanyinfo", r -> obj("summary", str(db.getAsJsonObject("company"), "summary")));
		on("app/feedback", r -> {
			JsonObject f = GSON.toJsonTree(r.params).getAsJsonObject();
			f.addProperty("id", nextId());
			arr("feedbacks").add(f);
			return null;
		});
		on("app/get_tel", r -> obj("telephone", str(accountOrRefuse(r.p("account")), "telephone")));
		on("app/sendsmscode", r -> {
			String code = String.format("%06d", new java.util.Random().nextInt(1000000));
			smsCodes.put(r.p("telPhone"), code);
			String line = "SMS to " + r.p("telPhone") + ": " + code;
			log.add(line);
			System.out.println(line);
			return null;
		});
		on("app/validatesmscode", r -> {
			if (r.p("smsCode").isEmpty() || !r.p("smsCode").equals(smsCodes.get(r.p("telPhone"))))
				throw new Refused("验证码错误");
			return null;
		});
		on("app/updatepassword", r -> {
			accountOrRefuse(r.p("account")).addProperty("password", r.p("password").toLowerCase());
			return null;
		});
	}

	// ---- web pages ----

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	private String page(String name, Map<String, String> q) {
		String key = name.equals("home") ? "schId" : name.equals("share") ? "resId" : "studentId";
		long id = q.getOrDefault(key, "").matches("\\d+") ? Long.parseLong(q.get(key)) : 0;
		if (name.equals("home")) {
			JsonObject school = find("schools", id);
			if (school == null)
				return null;
			StringBuilder b = new StringBuilder("<h3>班级</h3><ul>");
			for (JsonElement e : arr("classes")) {
				JsonObject c = e.getAsJsonObject();
				if (num(find("grades", num(c, "gradeId")), "schId") == id)
					b.append("<li>").append(esc(str(c, "name"))).append("</li>");
			}
			b.append("</ul><h3>学校通知</h3><ul>");
			for (JsonObject m : newest("messages", m -> num(m, "msgType") == 3))
				b.append("<li>").append(esc(str(m, "createTime").substring(0, 10))).append(" ").append(esc(str(m, "content"))).append("</li>");
			return html(str(school, "name"), b.append("</ul>").toString());
		}
		if (name.equals("share")) {
			JsonObject res = find("resources", id);
			return res == null ? null : html(str(res, "resName"), "<p>" + esc(str(res, "desc")) + "</p>");
		}
		if (name.equals("transcript")) {
			JsonObject s = find("students", id);
			if (s == null)
				return null;
			List<String> subjects = new ArrayList<>();
			List<JsonObject> exams = new ArrayList<>();
			for (JsonElement e : arr("scores"))
				if (num(e.getAsJsonObject(), "studentId") == id) {
					exams.add(e.getAsJsonObject());
					for (String sub : e.getAsJsonObject().getAsJsonObject("scores").keySet())
						if (!subjects.contains(sub))
							subjects.add(sub);
				}
			StringBuilder b = new StringBuilder("<p>" + esc(str(studentOut(s), "className")) + "</p>");
			if (exams.isEmpty())
				return html(str(s, "name") + "的成绩单", b.append("<p>暂无成绩</p>").toString());
			b.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr><th>考试</th>");
			for (String sub : subjects)
				b.append("<th>").append(esc(sub)).append("</th>");
			b.append("<th>总分</th><th>平均分</th></tr>");
			for (JsonObject ex : exams) {
				JsonObject sc = ex.getAsJsonObject("scores");
				double total = 0;
				b.append("<tr><td>").append(esc(str(ex, "exam"))).append("</td>");
				for (String sub : subjects) {
					b.append("<td>").append(sc.has(sub) ? str(sc, sub) : "-").append("</td>");
					total += sc.has(sub) ? sc.get(sub).getAsDouble() : 0;
				}
				b.append("<td>").append(Math.round(total)).append("</td><td>")
						.append(String.format("%.1f", total / sc.size())).append("</td></tr>");
			}
			return html(str(s, "name") + "的成绩单", b.append("</table>").toString());
		}
		return null;
	}
}
