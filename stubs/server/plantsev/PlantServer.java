/*
 * Stand-in for the app's plantSev PHP server, which cannot be had. It answers /plantSev/<name>.php
 * the way the app's api classes call it, listens on 127.0.0.1 only and keeps all data in memory.
 * The SMS login code is printed on System.out instead of being sent. Post types, one sample user
 * and his first posts are read from seed.json next to this class.
 */
package plantsev;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PlantServer {
	private static final Gson GSON = new Gson();
	private static final SecureRandom RND = new SecureRandom();
	private static final Pattern UPLOAD = Pattern.compile("/plantSev/upload/(\\d+)\\.jpg");
	private static final Pattern APK = Pattern.compile("/plantSev/files/plant-(\\d+)\\.apk");

	static class User { String userId, token = "", account, name = "", sex = "", sign = "", phone, imageUrl = ""; }
	static class Post { String productId, userId, type, title, spec = ""; long time, seq; JsonArray blocks; }
	static class Comment { String productId, from, to, text; long time, seq; boolean unread; }
	@SuppressWarnings("serial")
	static class Fail extends RuntimeException { Fail(String des) { super(des); } }

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "plantSev");
		t.setDaemon(true);
		return t;
	});
	private final JsonArray types;
	private final List<User> users = new ArrayList<>();
	private final List<Post> posts = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<String[]> collects = new ArrayList<>(); // {userId, productId}, oldest first
	private final List<byte[]> images = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private int newest = -1;
	private boolean required;
	private long seq;

	private PlantServer(int port) throws IOException {
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				PlantServer.class.getResourceAsStream("seed.json"), UTF_8)).getAsJsonObject();
		types = seed.getAsJsonArray("types");
		JsonObject su = seed.getAsJsonObject("user");
		User u = newUser(su.get("account").getAsString());
		u.name = su.get("name").getAsString();
		u.sign = su.get("sign").getAsString();
		long now = now();
		for (JsonElement e : seed.getAsJsonArray("posts")) {
			JsonObject o = e.getAsJsonObject();
			Post p = newPost(u, o.get("type").getAsString(), o.get("title").getAsString(),
					o.getAsJsonArray("productContent"));
			p.spec = o.get("specification").getAsString();
			p.time = now - o.get("secondsAgo").getAsLong();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
	}

	public static PlantServer start(int port) {
		try {
			PlantServer s = new PlantServer(port);
			// Started from a daemon thread, so the server's dispatcher thread is a daemon too.
			Thread t = new Thread(s.http::start);
			t.setDaemon(true);
			t.start();
			t.join();
			return s;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized void setNewestVersion(int version, boolean required) {
		newest = version;
		this.required = required;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		PlantServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) {
			s.setNewestVersion(Integer.parseInt(args[1]), args.length > 2 && args[2].equals("required"));
		}
		System.out.println(s.url());
		Thread.sleep(Long.MAX_VALUE);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : url().substring(7)) + "/plantSev/";
		Matcher m = UPLOAD.matcher(path), a = APK.matcher(path);
		if (m.matches()) {
			byte[] b = image(Integer.parseInt(m.group(1)));
			send(ex, b == null ? 404 : 200, "image/jpeg", b);
			return;
		}
		if (a.matches()) {
			boolean known;
			synchronized (this) {
				known = String.valueOf(newest).equals(a.group(1));
			}
			byte[] b = known ? ("plant " + a.group(1) + " update package\n").getBytes(UTF_8) : null;
			send(ex, known ? 200 : 404, "application/vnd.android.package-archive", b);
			return;
		}
		String name = path.startsWith("/plantSev/") && path.endsWith(".php")
				? path.substring(10, path.length() - 4) : "";
		Object r;
		try {
			Map<String, String> q = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), q);
			if (ex.getRequestMethod().equals("POST")) {
				parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), q);
			}
			if (name.equals("upImage") || name.equals("upImageProduct")) {
				send(ex, 200, "text/plain; charset=utf-8", upload(q.get("data"), base).getBytes(UTF_8));
				return;
			}
			synchronized (this) {
				r = call(name, q, base);
			}
		} catch (Fail f) {
			r = res(0, f.getMessage());
		}
		if (r == null) {
			send(ex, 404, "text/plain", null);
		} else {
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static void parse(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) {
			return;
		}
		try {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
			}
		} catch (IllegalArgumentException e) {
			throw new Fail("参数格式错误");
		}
	}

	// ------------------------------------------------------------------ calls

	private Object call(String name, Map<String, String> q, String base) {
		switch (name) {
		case "code": {
			String phone = need(q, "phone");
			if (!phone.matches("1[3-9]\\d{9}")) {
				throw new Fail("手机号码格式不正确");
			}
			String code = String.format("%06d", RND.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[plantSev] SMS to " + phone + ": " + code);
			return res(1, "验证码已发送");
		}
		case "phoneLogin": {
			String phone = need(q, "phone");
			if (!need(q, "code").equals(codes.get(phone))) {
				throw new Fail("验证码错误");
			}
			User u = users.stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
			if (u == null) {
				u = newUser(phone);
			}
			u.token = token();
			return userJson(u, "登录成功", true);
		}
		case "getUserInfo":
			return userJson(user(need(q, "userId")), "获取成功", false);
		case "userInfoChange": {
			User u = auth(q);
			String sex = q.get("sex");
			if (sex != null && !sex.equals("1") && !sex.equals("2")) {
				throw new Fail("性别参数错误");
			}
			u.sex = sex != null ? sex : u.sex;
			u.name = q.getOrDefault("name", u.name);
			u.sign = q.getOrDefault("sign", u.sign);
			u.imageUrl = q.getOrDefault("imageUrl", u.imageUrl);
			return userJson(u, "修改成功", true);
		}
		case "typeTieGet":
			return res(1, "获取成功", "list", types);
		case "sendProduct": {
			User u = auth(q);
			String type = need(q, "type"), title = title(q);
			if (!isSubType(type)) {
				throw new Fail("帖子类型不存在");
			}
			Post p = newPost(u, type, title, blocks(q));
			p.spec = q.getOrDefault("content", "");
			return res(1, "发布成功");
		}
		case "productEdit": {
			User u = auth(q);
			Post p = post(q);
			if (!p.userId.equals(u.userId)) {
				throw new Fail("无权编辑");
			}
			String title = title(q);
			JsonArray blocks = blocks(q);
			p.title = title;
			p.blocks = blocks;
			if (!q.getOrDefault("content", "").isEmpty()) {
				p.spec = q.get("content");
			}
			return res(1, "修改成功");
		}
		case "productLatestList":
			return postPage(q, posts, newestFirst());
		case "productList": {
			String type = need(q, "type");
			if (!isSubType(type)) {
				throw new Fail("帖子类型不存在");
			}
			int sort = num(q, "sort");
			Comparator<Post> c = sort == 0 ? newestFirst()
					: sort == 1 ? Comparator.<Post>comparingInt(p -> -collectCount(p)).thenComparing(newestFirst())
					: sort == 2 ? Comparator.<Post>comparingInt(p -> -collectCount(p) - commentCount(p)).thenComparing(newestFirst())
					: null;
			if (c == null) {
				throw new Fail("排序参数错误");
			}
			return postPage(q, posts.stream().filter(p -> p.type.equals(type)).toList(), c);
		}
		case "productWithUser": {
			User u = user(need(q, "userId"));
			return postPage(q, posts.stream().filter(p -> p.userId.equals(u.userId)).toList(), newestFirst());
		}
		case "collectionProductUser": {
			User u = auth(q);
			List<Post> l = new ArrayList<>();
			for (int i = collects.size() - 1; i >= 0; i--) {
				if (collects.get(i)[0].equals(u.userId)) {
					l.add(post(collects.get(i)[1]));
				}
			}
			return postPage(q, l, null);
		}
		case "collectionProductJudge": {
			User u = auth(q);
			return res(1, "获取成功", "collection", collected(u, post(q)) >= 0 ? 1 : 0);
		}
		case "collectionProduct": {
			User u = auth(q);
			Post p = post(q);
			int type = num(q, "type"), i = collected(u, p);
			if (type == 0) {
				if (i < 0) {
					collects.add(new String[] {u.userId, p.productId});
				}
				return res(1, "收藏成功");
			}
			if (type == 1) {
				if (i >= 0) {
					collects.remove(i);
				}
				return res(1, "已取消收藏");
			}
			throw new Fail("参数错误");
		}
		case "commentProductList": {
			Post p = post(q);
			List<Comment> l = comments.stream().filter(c -> c.productId.equals(p.productId))
					.sorted(Comparator.<Comment>comparingLong(c -> -c.time).thenComparingLong(c -> -c.seq)).toList();
			List<Object> out = new ArrayList<>();
			for (Comment c : page(q, l)) {
				User from = user(c.from), to = c.to.equals("0") ? null : user(c.to);
				out.add(map("fromUserId", from.userId, "fromName", shown(from), "fromImageUrl", from.imageUrl,
						"toUserId", c.to, "toName", to == null ? "" : shown(to), "comment", c.text, "time", "" + c.time));
			}
			return res(1, "获取成功", "count", l.size(), "list", out);
		}
		case "commentProduct": {
			User u = auth(q);
			Post p = post(q);
			String to = need(q, "toUserId"), text = q.getOrDefault("comment", "").trim();
			if (text.isEmpty()) {
				throw new Fail("评论内容不能为空");
			}
			if (!to.equals("0")) {
				user(to);
			}
			Comment c = new Comment();
			c.productId = p.productId;
			c.from = u.userId;
			c.to = to;
			c.text = text;
			c.time = now();
			c.seq = ++seq;
			c.unread = !u.userId.equals(p.userId);
			comments.add(c);
			return res(1, "评论成功");
		}
		case "commentReadOk": {
			User u = auth(q);
			Post p = post(q);
			if (!p.userId.equals(u.userId)) {
				throw new Fail("无权操作");
			}
			comments.stream().filter(c -> c.productId.equals(p.productId)).forEach(c -> c.unread = false);
			return res(1, "已读");
		}
		case "versionCheck": {
			int v = num(q, "version");
			if (newest < 0 || v >= newest) {
				return res(1, "已是最新版本");
			}
			return res(required ? 2 : 3, "发现新版本", "url", base + "files/plant-" + newest + ".apk");
		}
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ data

	private User newUser(String phone) {
		User u = new User();
		u.userId = String.valueOf(users.size() + 1);
		u.account = u.phone = phone;
		users.add(u);
		return u;
	}

	private Post newPost(User u, String type, String title, JsonArray blocks) {
		Post p = new Post();
		p.productId = String.valueOf(posts.size() + 1);
		p.userId = u.userId;
		p.type = type;
		p.title = title;
		p.blocks = blocks;
		p.time = now();
		p.seq = ++seq;
		posts.add(p);
		return p;
	}

	private User user(String id) {
		return users.stream().filter(u -> u.userId.equals(id)).findFirst().orElseThrow(() -> new Fail("用户不存在"));
	}

	private User auth(Map<String, String> q) {
		User u = user(need(q, "userId"));
		if (u.token.isEmpty() || !u.token.equals(need(q, "token"))) {
			throw new Fail("登录已失效，请重新登录");
		}
		return u;
	}

	private Post post(Map<String, String> q) {
		return post(need(q, "productId"));
	}

	private Post post(String id) {
		return posts.stream().filter(p -> p.productId.equals(id)).findFirst().orElseThrow(() -> new Fail("帖子不存在"));
	}

	private boolean isSubType(String id) {
		for (JsonElement t : types) {
			for (JsonElement s : t.getAsJsonObject().getAsJsonArray("sub")) {
				if (s.getAsJsonObject().get("typeId").getAsString().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Index of the (user, post) pair in collects, or -1. */
	private int collected(User u, Post p) {
		for (int i = 0; i < collects.size(); i++) {
			if (collects.get(i)[0].equals(u.userId) && collects.get(i)[1].equals(p.productId)) {
				return i;
			}
		}
		return -1;
	}

	private static Comparator<Post> newestFirst() {
		return Comparator.<Post>comparingLong(p -> -p.time).thenComparingLong(p -> -p.seq);
	}

	private int collectCount(Post p) {
		return (int) collects.stream().filter(c -> c[1].equals(p.productId)).count();
	}

	private int commentCount(Post p) {
		return (int) comments.stream().filter(c -> c.productId.equals(p.productId)).count();
	}

	private synchronized byte[] image(int n) {
		return n >= 1 && n <= images.size() ? images.get(n - 1) : null;
	}

	private String upload(String data, String base) {
		byte[] b;
		try {
			b = data == null ? new byte[0] : Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return "";
		}
		if (b.length == 0) {
			return "";
		}
		synchronized (this) {
			images.add(b);
			return base + "upload/" + images.size() + ".jpg";
		}
	}

	// ------------------------------------------------------------------ answers

	private Object userJson(User u, String des, boolean withToken) {
		long posted = posts.stream().filter(p -> p.userId.equals(u.userId)).count();
		long written = comments.stream().filter(c -> c.from.equals(u.userId)).count();
		int score = (int) (5 * posted + written), level = 1 + score / 50;
		Map<String, Object> r = res(1, des, "userId", u.userId, "account", u.account, "name", u.name, "sex", u.sex,
				"sign", u.sign, "phone", u.phone, "imageUrl", u.imageUrl, "score", score,
				"title", level >= 4 ? "达人" : level >= 2 ? "园丁" : "新手", "level", level, "exp", score);
		if (withToken) {
			r.put("token", u.token);
		}
		return r;
	}

	private Object postPage(Map<String, String> q, List<Post> l, Comparator<Post> order) {
		if (order != null) {
			l = l.stream().sorted(order).toList();
		}
		List<Object> out = new ArrayList<>();
		for (Post p : page(q, l)) {
			User u = user(p.userId);
			out.add(map("productId", p.productId, "userId", p.userId, "productName", p.title, "userName", shown(u),
					"userImageUrl", u.imageUrl, "sendTime", "" + p.time, "specification", p.spec,
					"productContent", p.blocks, "commentCount", commentCount(p), "collectionCount", collectCount(p)));
		}
		return res(1, "获取成功", "count", l.size(), "list", out);
	}

	private static <T> List<T> page(Map<String, String> q, List<T> l) {
		int begin = num(q, "begin"), count = num(q, "count");
		if (begin < 0 || count < 0) {
			throw new Fail("参数错误");
		}
		return begin >= l.size() ? List.of() : l.subList(begin, (int) Math.min(l.size(), (long) begin + count));
	}

	/** The contentArray blocks {type, content, place}, ordered by place, as {type, content}. */
	private static JsonArray blocks(Map<String, String> q) {
		try {
			List<JsonObject> in = new ArrayList<>();
			for (JsonElement e : JsonParser.parseString(need(q, "contentArray")).getAsJsonArray()) {
				in.add(e.getAsJsonObject());
			}
			in.sort(Comparator.comparingInt(o -> o.get("place").getAsInt()));
			JsonArray out = new JsonArray();
			for (JsonObject o : in) {
				String type = o.get("type").getAsString();
				if (!type.equals("0") && !type.equals("1")) {
					throw new IllegalArgumentException(type);
				}
				JsonObject b = new JsonObject();
				b.addProperty("type", type);
				b.addProperty("content", o.get("content").getAsString());
				out.add(b);
			}
			return out;
		} catch (Fail f) {
			throw f;
		} catch (RuntimeException e) {
			throw new Fail("内容格式错误");
		}
	}

	private static String title(Map<String, String> q) {
		String t = q.getOrDefault("title", "").trim();
		if (t.isEmpty()) {
			throw new Fail("请填写标题");
		}
		return t;
	}

	private static String shown(User u) {
		return u.name.isEmpty() ? u.account : u.name;
	}

	private static String need(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null || v.isEmpty()) {
			throw new Fail("缺少参数 " + key);
		}
		return v;
	}

	private static int num(Map<String, String> q, String key) {
		try {
			return Integer.parseInt(need(q, key));
		} catch (NumberFormatException e) {
			throw new Fail("参数错误 " + key);
		}
	}

	private static Map<String, Object> res(int succ, String des, Object... kv) {
		Map<String, Object> r = map("succ", succ, "des", des);
		r.putAll(map(kv));
		return r;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	private static String token() {
		byte[] b = new byte[16];
		RND.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
