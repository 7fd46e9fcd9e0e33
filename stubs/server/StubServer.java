package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the app's server: a whole social platform (accounts, profiles, moments, follows,
 * parties, goods, topics, chat gate, gifts, lucky money, orders) that can't be had here. It runs as
 * its own process: java server.StubServer <PKCS12 keystore, password "changeit"> <data.json>.
 * It listens on 127.0.0.1 only: HTTPS 8443 = the JSON API of every *.example host
 * (/edate_ws/<module>/<action>.do[/params]); HTTPS 8446 = admin/document pages (*.jsp, *.html get a
 * plain HTML page); HTTP 80 = the legacy API of api.meeting-service.example plus the h5/share pages;
 * HTTP 8080 = /sim/gettn, a fresh UnionPay trade number per call. If 8443 is taken (a server of an
 * earlier run) it exits quietly. It prints "StubServer ready" once listening.
 * State lives in memory, seeded from data.json (a key ending in "Days" becomes the time that many
 * days from start); every reply is computed from the request and that state, in the envelope
 * {status, code, message, data, dataList, ...extra top-level keys}. Unknown paths answer failed/404.
 *
 * What it checks:
 * - SMS codes: sms/code, sms/getCode and sms/getForgetCode make the code of a phone, which is the
 *   last 6 digits of the phone number (deterministic, also printed to stdout). register,
 *   validateCode, resetPassword and loginAndSave accept only the code last made for that phone.
 * - Passwords: the app RSA-encrypts them (PKCS#1, randomized) with a public key whose private key we
 *   don't have, so no password can be compared. A password must be present and be Base64 of exactly
 *   one 128-byte block (1024-bit key); login answers for a registered phone with such a password.
 * - Tokens: register and login hand out a fresh token (header "token"). A request carrying a token
 *   that is not "error_token" (the app's visitor value) and not known answers code "105". Writes need
 *   a known token (else "105") and act for that user only: a userId/fromUid naming someone else is
 *   refused (code 403). Visitors (no token or "error_token") read public lists; their own lists are
 *   empty.
 * - Purchases: every order (party, goods, VIP, date, gift, diamond or lucky-money top-up, lucky
 *   money) is created NONPAYMENT and every queryPayStatus answers NONPAYMENT; the fields only the
 *   server sets (ORDER_OWN: payStatus, orderCode, ...) are never taken from the request. Lucky
 *   money is never raised here, and diamonds only by the app's own exchange of received likes
 *   (account/changeDiamond: sayGoodToDiamond diamonds per like, refused when the likes fall short);
 *   otherwise balances only change through paid orders, and no order gets paid. Paying from a
 *   balance fails with code 1501 when the balance is short. VIP is never granted; unpaid lucky
 *   money can't be opened.
 * - Reviews: each account keeps its review state ("review": part -> "refused" / "reviewing", with
 *   the reviewer's "note"; a part not named has passed). Login answers the check code from it:
 *   "110" before the profile is completed, else one position per part (information, appearance,
 *   video, verification), '0' refused, '1' not; a refused part comes with the note as the message.
 *   Sending a refused part again (user/save, a photo, a video, a document) puts it back in review;
 *   nobody passes or refuses here. idCardIsPass and jobIsPass are set by the uploads only (3 = in
 *   review), never by user/save.
 * - Leaderboards count only what falls in the period asked (type week, month, season; else all).
 * Chat gate: privateLetterFriend/canChat/{uid}-{tid} gives flag=true only when uid==tid, one of them
 * is the customer-service user, both follow each other, or uid has paid the chat gift to tid before;
 * a blacklist entry either way closes it. Otherwise flag=false, amount = price of the chat gift
 * (data.json chatGiftId) and myAmount = uid's diamonds. gift/payBeforeChat succeeds free of charge
 * only where chat is already open; otherwise it takes the gift's price from the diamond balance if
 * that suffices, else fails with code 1501. Since diamonds only grow through paid orders or the
 * likes a user received, paid chat never opens for free.
 */
public class StubServer {

	interface H {
		JSONObject go(Q q) throws Exception;
	}

	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static JSONObject db;
	static final Map<String, Integer> tokens = new HashMap<>();
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static final Map<String, H> routes = new HashMap<>();
	static final long DAY = 86400000L;
	static int seq = 10000;

	// ---------------------------------------------------------------- start-up and HTTP plumbing

	public static void main(String[] args) throws Exception {
		db = (JSONObject) days(new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)), System.currentTimeMillis());
		routes();
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = args.length > 2 ? InetAddress.getByName(args[2]) : InetAddress.getLoopbackAddress();
		if (!lo.isLoopbackAddress()) {
			throw new IllegalArgumentException("loopback only: " + lo);
		}
		HttpsServer api;
		try {
			api = HttpsServer.create(new InetSocketAddress(lo, 8443), 50);
		} catch (BindException e) {
			return; // a stand-in of an earlier run still serves
		}
		api.setHttpsConfigurator(new HttpsConfigurator(ssl));
		serve(api, false);
		HttpsServer pages = HttpsServer.create(new InetSocketAddress(lo, 8446), 50);
		pages.setHttpsConfigurator(new HttpsConfigurator(ssl));
		serve(pages, true);
		try {
			serve(HttpServer.create(new InetSocketAddress(lo, 80), 50), false);
		} catch (Exception e) {
			System.out.println("StubServer: port 80 not available (" + e.getMessage() + ")");
		}
		serve(HttpServer.create(new InetSocketAddress(lo, 8080), 50), false);
		System.out.println("StubServer ready");
	}

	static void serve(HttpServer s, boolean pagesOnly) {
		s.createContext("/", x -> {
			try {
				String path = x.getRequestURI().getPath();
				if (!pagesOnly && path.startsWith("/sim/gettn")) {
					reply(x, "text/plain", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq));
				} else if (!pagesOnly && path.contains("/edate_ws/")) {
					api(x, path.substring(path.indexOf("/edate_ws/") + 10).trim());
				} else {
					reply(x, "text/html;charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>"
							+ path + "</h3><p>" + (x.getRequestURI().getRawQuery() == null ? "" : x.getRequestURI().getRawQuery())
							+ "</p><p>Stand-in page of the app's web content.</p></body></html>");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				x.close();
			}
		});
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
	}

	static void reply(HttpExchange x, String type, Object body) throws Exception {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}

	static void api(HttpExchange x, String path) throws Exception {
		Q q = new Q();
		if (path.endsWith(".do")) {
			path = path.substring(0, path.length() - 3);
		}
		String raw = x.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				set(q.p, URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = x.getRequestBody().read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		q.body = bos.toByteArray();
		String text = new String(q.body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			JSONObject b = new JSONObject(text);
			for (String k : keys(b)) {
				set(q.p, k, b.opt(k));
			}
		}
		for (String h : new String[] { "userId", "type", "fileName", "certName", "certNo", "company", "job" }) {
			if (!q.p.has(h) && x.getRequestHeaders().getFirst(h) != null) {
				set(q.p, h, URLDecoder.decode(x.getRequestHeaders().getFirst(h), "UTF-8"));
			}
		}
		if (path.startsWith("userDatum/download")) {
			byte[] f = files.get(q.s("fileName"));
			reply(x, "image/png", f != null ? f : png(String.valueOf(q.s("fileName"))));
			return;
		}
		String[] seg = path.split("/");
		q.key = seg[0] + "/" + (seg.length > 1 ? seg[1] : "");
		q.ids = seg.length > 2 ? seg[2].split("-") : new String[0];
		String token = x.getRequestHeaders().getFirst("token");
		JSONObject out;
		synchronized (StubServer.class) {
			q.uid = token == null ? null : tokens.get(token);
			H h = routes.get(q.key);
			try {
				if (token != null && q.uid == null && !"error_token".equals(token)) {
					throw new Fail("105", "登录已失效,请重新登录");
				}
				out = h == null ? env("failed", "404", "未实现的接口: " + path) : h.go(q);
			} catch (Fail f) {
				out = env("failed", f.code, f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				out = env("error", "500", "服务器错误: " + e);
			}
		}
		reply(x, "application/json;charset=utf-8", out.toString());
	}

	/** A solid image per file name for files that were never uploaded (seed pictures). */
	static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Turns every "xDays": n of the seed into "x": start + n days. */
	static Object days(Object v, long now) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v, r = new JSONObject();
			for (String k : keys(o)) {
				Object e = days(o.get(k), now);
				if (k.endsWith("Days") && e instanceof Number) {
					r.put(k.substring(0, k.length() - 4), now + (long) (((Number) e).doubleValue() * DAY));
				} else {
					r.put(k, e);
				}
			}
			return r;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v, r = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				r.put(days(a.get(i), now));
			}
			return r;
		}
		return v;
	}

	// ---------------------------------------------------------------- request, envelope, collections

	static class Q {
		String key;
		String[] ids;
		JSONObject p = new JSONObject();
		Integer uid;
		byte[] body;

		String s(String k) {
			Object v = p.opt(k);
			return v == null || v == JSONObject.NULL || "".equals(v.toString()) ? null : v.toString().trim();
		}

		int i(String k, int d) {
			try {
				return (int) Double.parseDouble(s(k));
			} catch (Exception e) {
				return d;
			}
		}

		int i(String k) {
			return i(k, 0);
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (Exception e) {
				return 0;
			}
		}

		int id(int n) {
			return Integer.parseInt(ids[n].trim());
		}

		int viewer() {
			return uid == null ? 0 : uid;
		}

		/** For my own lists: a visitor (no login) gets 0, i.e. empty lists; a user must be the one named. */
		int who(String... fields) {
			return uid == null ? 0 : me(fields);
		}

		/** The token's user; the named request fields (or the first path id, "#0") must be this user. */
		int me(String... fields) {
			if (uid == null) {
				throw new Fail("105", "请先登录");
			}
			for (String f : fields) {
				String v = f.equals("#0") ? ids[0] : s(f);
				if (v != null && (int) Double.parseDouble(v) != uid) {
					throw new Fail("403", "不能替其他用户操作");
				}
			}
			return uid;
		}
	}

	static JSONObject env(String status, String code, String msg) {
		return set(new JSONObject(), "status", status, "code", code, "message", msg);
	}

	static JSONObject ok(Object... kv) {
		return set(env("success", "200", "操作成功"), kv);
	}

	static JSONObject data(Object d, Object... kv) {
		return set(ok(kv), "data", d);
	}

	static JSONObject fail(String msg) {
		throw new Fail("400", msg);
	}

	static JSONObject page(Q q, JSONArray a, Object... kv) {
		int size = q.i("pageSize", q.i("limit", q.i("rows", 0)));
		int from = q.p.has("start") ? q.i("start") : Math.max(0, (q.i("page", 1) - 1) * size);
		JSONArray out = new JSONArray();
		for (int i = from; i < a.length() && (size <= 0 || i < from + size); i++) {
			out.put(a.opt(i));
		}
		return set(ok(kv), "dataList", out, "total", a.length());
	}

	static JSONObject set(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] == null) {
					o.remove((String) kv[i]);
				} else {
					o.put((String) kv[i], kv[i + 1]);
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	static JSONObject o(Object... kv) {
		return set(new JSONObject(), kv);
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static List<String> keys(JSONObject o) {
		List<String> l = new ArrayList<>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			l.add(it.next());
		}
		return l;
	}

	static JSONArray c(String col) {
		JSONArray a = db.optJSONArray(col);
		if (a == null) {
			set(db, col, a = new JSONArray());
		}
		return a;
	}

	static Stream<JSONObject> s(String col) {
		JSONArray a = c(col);
		return IntStream.range(0, a.length()).mapToObj(a::optJSONObject);
	}

	static Stream<JSONObject> s(String col, Object... kv) {
		return s(col).filter(r -> match(r, kv));
	}

	static boolean match(JSONObject r, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			if (!String.valueOf(r.opt((String) kv[i])).equals(String.valueOf(kv[i + 1]))) {
				return false;
			}
		}
		return true;
	}

	static JSONObject one(String col, Object... kv) {
		return s(col, kv).findFirst().orElse(null);
	}

	static JSONObject get(String col, int id) {
		return one(col, "id", id);
	}

	static JSONObject need(String col, int id) {
		JSONObject r = get(col, id);
		if (r == null) {
			throw new Fail("404", "记录不存在");
		}
		return r;
	}

	static JSONObject add(String col, Object... kv) {
		JSONObject r = set(o("id", ++seq, "createTime", System.currentTimeMillis()), kv);
		c(col).put(r);
		return r;
	}

	static int del(String col, Predicate<JSONObject> f) {
		JSONArray a = c(col);
		int n = 0;
		for (int i = a.length() - 1; i >= 0; i--) {
			if (f.test(a.optJSONObject(i))) {
				a.remove(i);
				n++;
			}
		}
		return n;
	}

	static JSONArray arr(Stream<?> st) {
		JSONArray a = new JSONArray();
		st.forEach(x -> a.put(x));
		return a;
	}

	static List<Integer> ints(Object v) {
		List<Integer> l = new ArrayList<>();
		if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				l.add(((JSONArray) v).optInt(i));
			}
		} else if (v != null) {
			for (String t : v.toString().replaceAll("[\\[\\]\"]", "").split(",")) {
				if (t.trim().matches("-?\\d+")) {
					l.add(Integer.parseInt(t.trim()));
				}
			}
		}
		return l;
	}

	static Comparator<JSONObject> newest() {
		return Comparator.comparingLong((JSONObject r) -> r.optLong("createTime")).reversed();
	}

	/** The name of the entry with that id in a list of {id, name}. */
	static Object named(JSONArray a, Object id) {
		for (int i = 0; i < a.length(); i++) {
			if (String.valueOf(a.optJSONObject(i).opt("id")).equals(String.valueOf(id))) {
				return a.optJSONObject(i).opt("name");
			}
		}
		return null;
	}

	static JSONObject base() {
		return db.optJSONObject("base");
	}

	static JSONArray baseList(String name) {
		JSONArray a = base().optJSONArray(name);
		return a == null ? new JSONArray() : a;
	}

	static void on(String keys, H h) {
		for (String k : keys.split(" ")) {
			routes.put(k, h);
		}
	}

	// ---------------------------------------------------------------- people

	static final Set<String> PRIVATE = new HashSet<>(Arrays.asList("mobile", "password", "imPassword", "diamondAmount",
			"redPacket", "clientId", "clientInfo", "openIds", "flags", "labels", "plans", "nodes", "weixinName", "chatPaid",
			"showStatus", "certName", "certNo", "review", "sayGoodUsed"));

	/** Set by the stand-in's own review only (an upload puts them in review), never by the client. */
	static final Set<String> REVIEWED = new HashSet<>(Arrays.asList("idCardIsPass", "jobIsPass"));

	static final String[] REVIEW_PARTS = { "information", "appearance", "video", "verify" };

	/** Order fields only the server sets: a client can't send itself a paid order. */
	static final Set<String> ORDER_OWN = new HashSet<>(Arrays.asList("id", "detail", "userId", "kind", "payStatus", "payTime",
			"orderCode", "createTime", "scanStatus", "responseStatus", "hidden"));

	static JSONObject user(int id) {
		return get("users", id);
	}

	static JSONObject needUser(int id) {
		JSONObject u = user(id);
		if (u == null) {
			throw new Fail("404", "用户不存在");
		}
		return u;
	}

	static boolean follows(int a, int b) {
		return one("follows", "userId", a, "targetId", b) != null;
	}

	static boolean blocked(int a, int b) {
		return one("blacks", "userId", a, "blackUserId", b) != null || one("blacks", "userId", b, "blackUserId", a) != null;
	}

	static int age(JSONObject u) {
		return u.has("birthday") ? (int) ((System.currentTimeMillis() - u.optLong("birthday")) / (365.25 * DAY)) : 0;
	}

	/** Public view of a person, with the aliases the app's person-like models read. */
	static JSONObject pv(JSONObject u, int viewer) {
		JSONObject v = new JSONObject();
		for (String k : keys(u)) {
			if (!PRIVATE.contains(k)) {
				set(v, k, u.opt(k));
			}
		}
		int id = u.optInt("id");
		int f = follows(viewer, id) ? 1 : 0;
		return set(v, "userId", id, "imageName", u.opt("headPhotoName"), "userImgName", u.opt("headPhotoName"), "imgName",
				u.opt("headPhotoName"), "firstName", u.has("firstName") ? u.opt("firstName") : u.opt("userName"), "lastName", u.has("lastName") ? u.opt("lastName") : u.optString("userName").isEmpty() ? null : u.optString("userName").substring(0, 1), "friendUserFirstName", u.opt("userName"), "age", age(u),
				"isVip", false, "vipLevelNum", 0, "level", 0, "hadSubcribe", f, "subscribeStatus", f, "phone",
				viewer == id ? u.opt("mobile") : null);
	}

	static JSONObject pv(int id, int viewer) {
		JSONObject u = user(id);
		return u == null ? o("id", id, "userId", id) : pv(u, viewer);
	}

	static JSONArray recentPhotos(int uid, int n) {
		return arr(s("moments", "userId", uid).sorted(newest()).flatMap(m -> photoNames(m).stream()).limit(n));
	}

	static List<String> photoNames(JSONObject m) {
		List<String> l = new ArrayList<>();
		JSONArray a = m.optJSONArray("photos");
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optString(i));
		}
		return l;
	}

	/** Everything the profile screens read: the person flat and under userInfo, with checks and relations. */
	static JSONObject bundle(JSONObject u, int viewer) {
		int id = u.optInt("id");
		JSONObject p = pv(u, viewer), d = copy(p);
		JSONObject stick = one("sticks", "userId", viewer, "friendId", id);
		JSONObject score = one("scores", "fromUid", viewer, "toUid", id); // the viewer's own rating (0 = not rated yet)
		return set(d, "userInfo", p, "userFire", fire(u),
				"userDatum", arr(s("datum", "userId", id).map(r -> o("id", r.opt("id"), "fileName", r.opt("fileName"), "type", r.opt("type")))),
				"userPhoto", arr(s("photos", "userId", id, "kind", "album").map(r -> o("id", r.opt("id"), "imgName", r.opt("imgName"), "type", r.opt("type")))),
				"userCertificationDatum", o("certName", u.opt("certName")), "hadBlackList", blocked(viewer, id) ? "1" : "0",
				"hadStick", stick != null, "interestTabs", tabs(u), "momentPhotoNameList", recentPhotos(id, 6),
				"giftPackageVOList", new JSONArray(), "userScore", score == null ? 0 : score.optInt("amount"), "canSend", "1",
				"isEmployee", id == db.optInt("customerService"));
	}

	static JSONObject fire(JSONObject u) {
		int id = u.optInt("id");
		JSONObject f = o("idcardStatus", u.optInt("idCardIsPass"), "jobStatus", u.optInt("jobIsPass"));
		for (String t : new String[] { "ASSET", "MARRIAGE", "EDUCATION", "VIDEO" }) {
			String k = (t.equals("MARRIAGE") ? "marital" : t.equals("EDUCATION") ? "degree" : t.toLowerCase()) + "Status";
			set(f, k, one("datum", "userId", id, "type", t) != null ? 1 : 0);
		}
		return f;
	}

	static JSONArray tabs(JSONObject u) {
		List<Integer> mine = ints(u.opt("tabs"));
		return arr(IntStream.range(0, baseList("interestTabs").length()).mapToObj(i -> baseList("interestTabs").optJSONObject(i))
				.filter(t -> mine.contains(t.optInt("id"))));
	}

	/** The likes a user received and has not yet exchanged for diamonds. */
	static long sayGoodLeft(JSONObject u) {
		return s("likes", "toUid", u.optInt("id")).count() - u.optInt("sayGoodUsed");
	}

	static JSONObject byMobile(String m) {
		return one("users", "mobile", m);
	}

	static void node(int uid, String n) {
		JSONObject u = user(uid);
		if (u != null) {
			JSONArray a = u.optJSONArray("nodes");
			set(u, "nodes", a = a == null ? new JSONArray() : a);
			if (!a.toString().contains("\"" + n + "\"")) {
				a.put(n);
			}
		}
	}

	static JSONArray search(Q q, int viewer) {
		String sex = q.s("sex"), city = q.s("liveCity");
		return arr(s("users").filter(u -> u.optInt("id") != viewer && u.optInt("id") != db.optInt("customerService")
				&& !blocked(viewer, u.optInt("id")) && (sex == null || sex.equals(u.optString("sex")))
				&& (city == null || city.equals(u.optString("liveCity")))
				&& age(u) >= q.i("ageStart", 0) && age(u) <= q.i("ageEnd", 200)
				&& u.optInt("height", 170) >= q.i("heightStart", 0) && u.optInt("height", 170) <= q.i("heightEnd", 300)
				&& Stream.of("constellation", "industry", "degree", "job", "maritalStatus", "nativePlace", "liveProvince")
						.allMatch(k -> q.s(k) == null || q.s(k).equals(u.optString(k))))
				.sorted(q.i("orderParam") == 1 ? Comparator.comparingInt(StubServer::age) : newest())
				.map(u -> set(pv(u, viewer), "momentPhotoNameList", recentPhotos(u.optInt("id"), 3))));
	}

	static String smsCode(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			fail("手机号码错误,请输入正确手机号码");
		}
		String code = mobile.substring(mobile.length() - 6);
		codes.put(mobile, code);
		System.out.println("SMS code for " + mobile + ": " + code);
		return code;
	}

	static void checkCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) {
			fail("验证码错误");
		}
	}

	static void checkPassword(String pw) {
		byte[] b = null;
		try {
			b = Base64.getMimeDecoder().decode(pw == null ? "" : pw);
		} catch (IllegalArgumentException e) {
			// not Base64
		}
		if (b == null || b.length != 128) {
			fail("密码格式错误");
		}
	}

	/** The account check code of the review state: "110" = profile not completed yet, else per part '0' refused, '1' not. */
	static String reviewCode(JSONObject u) {
		if ("已注册".equals(u.optString("checkStatus"))) {
			return "110";
		}
		JSONObject r = u.optJSONObject("review");
		StringBuilder b = new StringBuilder();
		for (String part : REVIEW_PARTS) {
			b.append(r != null && "refused".equals(r.optString(part)) ? '0' : '1');
		}
		return b.toString();
	}

	/** A refused part the user sends again goes back in review. */
	static void resubmit(JSONObject u, String part) {
		JSONObject r = u == null ? null : u.optJSONObject("review");
		if (r != null && "refused".equals(r.optString(part))) {
			set(r, part, "reviewing");
		}
	}

	static JSONObject login(JSONObject u) {
		String t = Long.toHexString(Double.doubleToLongBits(Math.random())) + Integer.toHexString(++seq);
		tokens.put(t, u.optInt("id"));
		// code: the account check code the login screens read (reviewCode); a refused part comes with the reviewer's note.
		String code = reviewCode(u);
		boolean fresh = "110".equals(code), refused = !fresh && code.contains("0");
		return ok("code", code, "message", fresh ? "请先完善您的资料" : refused ? u.optJSONObject("review").optString("note", "资料未通过审核") : "登录成功", "token", t, "userId", u.optInt("id"), "easeMobUserVO", o("userName", u.opt("imUserName"), "password", u.opt("imPassword")),
				"data", o("userInfo", pv(u, u.optInt("id")), "refuseStatus", refused ? 1 : 0));
	}

	static JSONObject newUser(String mobile, String password) {
		int n = c("users").length() + 1;
		JSONObject u = add("users", "mobile", mobile, "password", password, "userName", "用户" + mobile.substring(7),
				"userCode", String.valueOf(100000 + seq), "checkStatus", "已注册", "idCardIsPass", 0, "jobIsPass", 0,
				"diamondAmount", 0, "redPacket", 0, "showStatus", 1);
		set(u, "imUserName", "im" + u.optInt("id"), "imPassword", "im" + Integer.toHexString(u.hashCode() + n));
		add("messages", "userId", u.optInt("id"), "description", "欢迎加入,完善资料后可以认识更多朋友", "typeId", 1);
		return u;
	}

	static void bind(JSONObject u, Q q) {
		if (q.s("openId") != null) {
			del("openIds", r -> r.optString("openId").equals(q.s("openId")));
			add("openIds", "openId", q.s("openId"), "type", q.s("type"), "userId", u.optInt("id"));
		}
	}

	// ---------------------------------------------------------------- moments, comments, parties

	static JSONObject cv(JSONObject cm) {
		JSONObject from = user(cm.optInt("fromUid")), to = user(cm.optInt("toUid"));
		JSONObject m = "MOMENT".equals(cm.optString("type")) ? get("moments", cm.optInt("targetId")) : null;
		return set(copy(cm), "status", 1, "fromUserName", from == null ? null : from.opt("userName"), "fromUserImg",
				from == null ? null : from.opt("headPhotoName"), "toUserName", to == null ? null : to.opt("userName"), "isVip", false,
				"vipLevelNum", 0, "commentReply", cm.opt("commentId"),
				"momentImgName", m == null || photoNames(m).isEmpty() ? null : photoNames(m).get(0),
				"momentCreateTime", m == null ? null : m.opt("createTime"));
	}

	static JSONObject mv(JSONObject m, int viewer) {
		int mid = m.optInt("id");
		JSONObject v = pv(m.optInt("userId"), viewer);
		for (String k : keys(m)) {
			set(v, k, m.opt(k));
		}
		JSONArray photos = new JSONArray();
		for (String n : photoNames(m)) {
			photos.put(o("id", photos.length() + 1, "imgName", n, "thumbnailImgName", n, "hadSubscribe", v.opt("hadSubcribe")));
		}
		JSONArray likers = arr(s("likes", "momentId", mid).sorted(newest()).map(l -> pv(l.optInt("userId"), viewer)));
		JSONArray comments = arr(s("comments", "type", "MOMENT", "targetId", mid).map(StubServer::cv));
		JSONObject label = m.has("labelId") ? one("activityLabels", "id", m.opt("labelId")) : null;
		JSONObject topic = m.has("topicId") ? get("topics", m.optInt("topicId")) : null;
		return set(v, "sayGoodAmount", likers.length(), "hadSayGood", one("likes", "momentId", mid, "userId", viewer) != null ? 1 : 0,
				"commentAmount", comments.length(), "momentPhotoList", photos, "sayGoodUserVOList", likers, "commentList", comments,
				"imgName", photos.length() > 0 ? photoNames(m).get(0) : null, "photos", null,
				"activityLabelNew", label, "topicName", topic == null ? null : topic.opt("title"));
	}

	static JSONObject like(Q q, int me, int mid) {
		JSONObject m = need("moments", mid);
		boolean on = q.i("validStatus", 1) != 0;
		del("likes", r -> r.optInt("momentId") == mid && r.optInt("userId") == me);
		if (on) {
			add("likes", "momentId", mid, "userId", me, "toUid", m.optInt("userId"), "type", m.has("topicId") ? "TOPIC" : "GOOD");
			node(m.optInt("userId"), m.has("topicId") ? "topicMessage" : "momentMessage");
		}
		JSONObject a = user(me), b = user(m.optInt("userId"));
		List<Integer> common = ints(a.opt("tabs"));
		common.retainAll(ints(b.opt("tabs")));
		JSONArray names = new JSONArray();
		for (int i = 0; i < baseList("interestTabs").length(); i++) {
			if (common.contains(baseList("interestTabs").optJSONObject(i).optInt("id"))) {
				names.put(baseList("interestTabs").optJSONObject(i).optString("name"));
			}
		}
		// a match (data) only when the liked user has liked one of mine: a mutual like
		JSONObject match = on && one("likes", "userId", b.optInt("id"), "toUid", me) != null ? o("fromUid", me, "toUid", b.optInt("id"),
				"fromUserName", a.opt("userName"), "fromUserImg", a.opt("headPhotoName"), "toUserName", b.opt("userName"), "toUserImg",
				b.opt("headPhotoName"), "commonInterests", names) : null;
		return data(match, "sayGoodUserVO", pv(a, me), "sayGoodAmount", s("likes", "momentId", mid).count());
	}

	static JSONObject board(JSONObject u, int rank, double score, int viewer) {
		return set(pv(u, viewer), "rank", rank, "score", score, "money", score, "imgNameList", recentPhotos(u.optInt("id"), 3));
	}

	/** The start of the period a board asks for (type week, month or season); 0 (all time) for any other type. */
	static long since(Q q) {
		String t = String.valueOf(q.s("type"));
		int days = t.equals("week") ? 7 : t.equals("month") ? 30 : t.equals("season") ? 90 : 0;
		return days == 0 ? 0 : System.currentTimeMillis() - days * DAY;
	}

	/** Users ranked by a score; ties keep the seed order. */
	static JSONArray ranking(Q q, java.util.function.ToDoubleFunction<JSONObject> score) {
		String sex = q.s("sex");
		List<JSONObject> l = s("users").filter(u -> u.optInt("id") != db.optInt("customerService")
				&& (sex == null || sex.equals(u.optString("sex")))).sorted(Comparator.comparingDouble(score).reversed())
				.collect(Collectors.toList());
		return arr(IntStream.range(0, l.size()).mapToObj(i -> board(l.get(i), i + 1, score.applyAsDouble(l.get(i)), q.viewer())));
	}

	static JSONObject partyView(JSONObject a, int viewer) {
		int id = a.optInt("id");
		boolean signed = one("clubSignups", "activityId", id, "userId", viewer) != null;
		// goods have no address of their own: the one the viewer's latest order gives, else the city they are offered in
		Object addr = !a.optBoolean("goods") ? a.opt("addr") : s("orders", "userId", viewer, "activityId", id).filter(r -> r.has("address"))
				.sorted(newest()).map(r -> r.opt("address")).findFirst().orElse(a.opt("city"));
		return set(copy(a), "addr", addr, "status", a.optLong("signUpEndTime", Long.MAX_VALUE) > System.currentTimeMillis() ? "进行中" : "已截止",
				"likeNum", s("partyActs", "activityId", id, "type", "LIKE").count(),
				"likeStatus", one("partyActs", "activityId", id, "type", "LIKE", "userId", viewer) != null ? 1 : 0,
				"hadSignUp", signed, "isExchangeFull", a.optInt("signUpNum") >= a.optInt("limitPeople", Integer.MAX_VALUE), "detailUrl",
				"https://admin2.service.example:8446/edate_admin/app/activityDetail.jsp?id=" + id);
	}

	/** A party or goods view with the order's own contact (name, phone) and, for goods, its delivery address. */
	static JSONObject signUp(JSONObject v, JSONObject ord) {
		set(v, "exchangeName", ord.opt("exchangeName"), "phone", ord.opt("phone"));
		return "goods".equals(ord.optString("kind")) ? set(v, "addr", ord.opt("address")) : v;
	}

	static JSONArray topicsOf(int uid) {
		return arr(s("topicSubs", "userId", uid).map(r -> get("topics", r.optInt("topicId"))).filter(t -> t != null));
	}

	static JSONObject topicView(JSONObject t, int viewer) {
		return set(copy(t), "likeStatus", one("topicSubs", "userId", viewer, "topicId", t.optInt("id")) != null ? 1 : 0, "status",
				t.optLong("closingDate", Long.MAX_VALUE) > System.currentTimeMillis() ? "进行中" : "已截止");
	}

	// ---------------------------------------------------------------- orders and money

	/** Creates an order, always unpaid; a balance part that the balance can't cover fails with 1501. */
	static JSONObject order(Q q, String kind, String userField) {
		int me = q.me(userField);
		JSONObject u = user(me), r = copy(q.p);
		JSONObject detail = q.p.optJSONObject("detail");
		if (detail != null) {
			for (String k : keys(detail)) {
				set(r, k, detail.opt(k));
			}
		}
		String ch = r.optString("channel", "").trim();
		boolean topUp = kind.startsWith("recharge");
		double diamonds = topUp ? 0 : r.optDouble("diamond", 0), balance = topUp ? 0 : r.optDouble("balance", 0);
		if ("DIAMOND_PAY".equals(ch)) {
			diamonds = Math.max(diamonds, r.optDouble("total", 0));
		} else if ("RED_PACKET_PAY".equals(ch)) {
			balance = Math.max(balance, r.optDouble("total", r.optDouble("money", 0)));
		}
		if (diamonds > u.optDouble("diamondAmount", 0)) {
			throw new Fail("1501", "钻石余额不足,请先充值");
		}
		if (balance > u.optDouble("redPacket", 0)) {
			throw new Fail("1501", "余额不足,请先充值");
		}
		JSONObject ord = add("orders", "kind", kind, "userId", me, "payStatus", "NONPAYMENT");
		for (String k : keys(r)) {
			if (!ORDER_OWN.contains(k)) {
				set(ord, k, r.opt(k));
			}
		}
		set(ord, "channel", ch, "orderCode", "NO" + ord.optInt("id"));
		JSONObject d = o("id", ord.optInt("id"), "payStatus", "NONPAYMENT", "orderCode", ord.opt("orderCode"));
		if ("UNION_PAY".equals(ch)) {
			set(d, "tn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ord.optInt("id"));
		} else if ("WEIXIN_PAY".equals(ch)) {
			set(d, "wp", o("noncestr", Integer.toHexString(ord.hashCode()), "partnerid", "stub-partner", "prepayid", "stub-prepay-" + ord.optInt("id"),
					"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(ord.toString().hashCode())));
		} else if ("ALI_PAY".equals(ch)) {
			set(d, "aliPayInfo", "out_trade_no=" + ord.opt("orderCode") + "&total_fee=" + ord.optDouble("total", 0) + "&subject=" + kind);
		}
		return data(d);
	}

	static JSONObject payStatus(Q q) {
		JSONObject ord = need("orders", q.id(0));
		return ok("payStatus", ord.optString("payStatus"), "id", ord.optInt("id"));
	}

	static JSONObject packetView(JSONObject p, int viewer) {
		return set(copy(p), "status", 0, "packetStatus", 0, "showMessage", p.optString("remark", "恭喜发财"), "fromUserInfoVO",
				pv(p.optInt("userId"), viewer), "toUserInfoVO", p.has("toUid") ? pv(p.optInt("toUid"), viewer) : null,
				"toUserInfoVOList", new JSONArray(), "groupPacketVO", null);
	}

	static boolean chatOpen(int a, int b) {
		int cs = db.optInt("customerService");
		return !blocked(a, b) && (a == b || a == cs || b == cs || (follows(a, b) && follows(b, a))
				|| one("chatPaid", "userId", a, "targetId", b) != null);
	}

	static JSONObject chatGift() {
		return need("gifts", db.optInt("chatGiftId"));
	}

	static JSONObject share(Q q) {
		String type = String.valueOf(q.s("type"));
		JSONObject u = q.s("userId") == null ? null : user(q.i("userId"));
		String who = u == null ? "约会" : u.optString("userName");
		return data(o("title", who + "邀请你一起来" + db.optString("appName", "约会"), "shortContent", "分享类型 " + type + ": " + who,
				"messageContent", who + "向你推荐 " + db.optString("appName", "约会") + " https://h.share.example/share?type=" + type
						+ (u == null ? "" : "&userId=" + u.optInt("id")),
				"imageName", u == null ? "share.png" : u.optString("headPhotoName", "share.png")));
	}

	static JSONObject card(JSONObject cd, int viewer) {
		return cd == null ? null
				: set(copy(cd), "isCollected", one("collects", "userId", viewer, "cardId", cd.optInt("id")) != null ? 1 : 0, "cardStatus", "PASS",
						"updateTime", cd.opt("createTime"));
	}

	static JSONObject upload(Q q, String kind) {
		int me = q.me("userId");
		String name = "u" + me + "_" + (++seq) + "_" + String.valueOf(q.s("fileName")).replaceAll("[^\\w.]", "");
		files.put(name, q.body);
		return add("photos", "userId", me, "imgName", name, "kind", kind);
	}

	// ---------------------------------------------------------------- routes

	static void routes() {
		// ---- accounts
		on("sms/code sms/getCode sms/getForgetCode", q -> {
			String m = q.s("mobile");
			boolean forget = "forget".equals(q.s("type")) || q.key.endsWith("getForgetCode");
			if ("register".equals(q.s("type")) && byMobile(m) != null) {
				fail("该手机号码已注册");
			}
			if (forget && byMobile(m) == null) {
				fail("该手机号码未注册");
			}
			smsCode(m);
			return ok("message", "验证码已发送");
		});
		on("auth/register", q -> {
			String m = q.s("mobile");
			if (byMobile(m) != null) {
				fail("该手机号码已注册");
			}
			checkCode(m, q.s("smsCode"));
			checkPassword(q.s("password"));
			codes.remove(m);
			JSONObject u = newUser(m, q.s("password"));
			bind(u, q);
			return login(u);
		});
		on("auth/login", q -> {
			JSONObject u = byMobile(q.s("mobile"));
			if (u == null) {
				fail("该手机号码未注册");
			}
			checkPassword(q.s("password"));
			bind(u, q);
			return login(u);
		});
		on("auth/validateThirdParty", q -> {
			JSONObject b = one("openIds", "openId", q.s("openId"));
			if (b == null) {
				return ok("message", "该第三方账号未绑定手机号"); // no token: the app offers to bind it
			}
			return set(login(user(b.optInt("userId"))), "phone", user(b.optInt("userId")).opt("mobile"));
		});
		on("auth/loginAndSave", q -> {
			String m = q.s("mobile");
			checkCode(m, q.s("code"));
			codes.remove(m);
			JSONObject u = byMobile(m);
			if (u == null) {
				u = newUser(m, null);
			}
			bind(u, q);
			return login(u);
		});
		on("auth/validateCode", q -> {
			checkCode(q.s("mobile"), q.s("code"));
			return ok();
		});
		on("auth/resetPassword", q -> {
			JSONObject u = byMobile(q.s("mobile"));
			if (u == null) {
				fail("该手机号码未注册");
			}
			checkCode(q.s("mobile"), q.s("code"));
			checkPassword(q.s("password"));
			codes.remove(q.s("mobile"));
			set(u, "password", q.s("password"));
			return ok("message", "密码已重置");
		});
		on("auth/changePassword", q -> {
			JSONObject u = needUser(q.i("userId"));
			checkPassword(q.s("oldPassword"));
			checkPassword(q.s("newPassword"));
			set(u, "password", q.s("newPassword"));
			return ok("message", "密码已修改");
		});
		on("auth/getCode", q -> {
			int n = 100000 + c("users").length();
			while (one("users", "userCode", String.valueOf(n)) != null) {
				n++;
			}
			return ok("edateNo", String.valueOf(n));
		});
		on("auth/getImUser", q -> {
			JSONObject u = needUser(q.id(0));
			boolean self = q.viewer() == u.optInt("id");
			return data(o("userName", u.opt("imUserName"), "password", self ? u.opt("imPassword") : null, "userId", u.optInt("id")));
		});
		on("auth/updateLoginInfo", q -> {
			set(needUser(q.i("userId")), "clientInfo", q.p.opt("clientInfo"), "apkVersion", q.s("apkVersion"));
			return ok();
		});
		on("auth/getUserWhenOpen", q -> page(q, search(q, q.viewer())));
		on("push/binding", q -> {
			set(user(q.me("userId")), "clientId", q.s("clientId"));
			return ok();
		});
		on("push/unbinding", q -> {
			set(user(q.me("#0")), "clientId", null);
			return ok();
		});
		on("user/userCodeIsExist", q -> one("users", "userCode", q.s("userCode")) != null ? ok("flag", true) : fail("该ID不存在"));

		// ---- profiles
		on("user/getMyInfoById user/getById user/getPersonalInfo", q -> {
			JSONObject u = q.key.endsWith("getPersonalInfo") ? one("users", "userCode", q.ids[0]) : user(q.id(0));
			if (u == null) {
				fail("用户不存在");
			}
			int v = q.viewer(), id = u.optInt("id");
			if (q.key.endsWith("getById") && v != 0 && v != id) {
				del("visitors", r -> r.optInt("userId") == id && r.optInt("visitorId") == v);
				add("visitors", "userId", id, "visitorId", v);
				node(id, "visitor");
			}
			JSONObject me = user(v);
			return data(bundle(u, v), "diamondAmount", me == null ? 0 : me.optDouble("diamondAmount"), "hadAuthority", true,
					"isEmployeeForScan", v == db.optInt("customerService"), "nodes", me == null ? null : join(me.optJSONArray("nodes")));
		});
		on("user/getByCode", q -> {
			// AddFriend asks for a user number or a phone
			JSONObject u = one("users", "userCode", q.s("userCode")) != null ? one("users", "userCode", q.s("userCode")) : byMobile(q.s("userCode"));
			return u == null ? fail("未找到该用户") : data(bundle(u, q.viewer()));
		});
		on("user/save", q -> {
			JSONObject u = needUser(q.me("id"));
			for (String k : keys(q.p)) {
				if (!k.equals("id") && !PRIVATE.contains(k) && !REVIEWED.contains(k)) {
					set(u, k, q.p.opt(k));
				}
			}
			resubmit(u, "information");
			if (u.has("userName") && u.has("sex") && u.has("birthday")) {
				set(u, "checkStatus", "已完善");
			}
			return data(o("userInfo", pv(u, u.optInt("id"))));
		});
		on("user/queryByRand user/query user/fineQuery", q -> page(q, search(q, q.viewer())));
		on("user/getSimpleInfo", q -> {
			List<String> names = new ArrayList<>();
			JSONArray a = q.p.optJSONArray("imUserNameList");
			for (int i = 0; a != null && i < a.length(); i++) {
				names.add(a.optString(i));
			}
			return ok("dataList", arr(s("users").filter(u -> names.contains(u.optString("imUserName"))).map(u -> set(pv(u, q.viewer()),
					"isStick", one("sticks", "userId", q.viewer(), "friendId", u.optInt("id")) != null, "idCardIsPass", u.optInt("idCardIsPass")))));
		});
		on("group/getSessionInfo", q -> {
			JSONArray a = q.p.optJSONArray("imUserNameList"), out = new JSONArray();
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject u = one("users", "imUserName", a.optString(i));
				out.put(u == null ? o("groupId", a.optString(i), "type", "GROUP", "status", 1)
						: o("type", "USER", "status", 1, "userId", u.optInt("id"), "userCode", u.opt("userCode"), "vipLevelNum", 0,
								"simpleUserInfoVO", pv(u, q.viewer())));
			}
			return ok("dataList", out);
		});
		on("user/getGroupInfo", q -> {
			JSONArray a = q.p.optJSONArray("groupVOList"), out = new JSONArray();
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject g = a.optJSONObject(i);
				List<String> members = new ArrayList<>();
				JSONArray m = g.optJSONArray("userCodeList");
				for (int j = 0; m != null && j < m.length(); j++) {
					members.add(m.optString(j));
				}
				out.put(o("groupId", g.opt("groupId"), "imageNameList", arr(s("users").filter(u -> members.contains(u.optString("imUserName"))
						|| members.contains(u.optString("userCode"))).map(u -> u.optString("headPhotoName")).limit(9))));
			}
			return ok("dataList", out);
		});
		on("user/telephoneContacts", q -> {
			List<String> phones = new ArrayList<>();
			JSONArray a = q.p.optJSONArray("telephoneList");
			for (int i = 0; a != null && i < a.length(); i++) {
				Object e = a.opt(i);
				phones.add((e instanceof JSONObject ? ((JSONObject) e).optString("phone", ((JSONObject) e).optString("telephone")) : e.toString()).replaceAll("\\D", ""));
			}
			return ok("userInfoVOList", arr(s("users").filter(u -> phones.contains(u.optString("mobile"))).map(u -> pv(u, q.viewer()))),
					"noJoinUserList", arr(phones.stream().filter(p -> byMobile(p) == null)));
		});
		on("user/updateStatus user/updateOnlineStatus", q -> {
			set(user(q.me("#0")), q.key.endsWith("updateStatus") ? "checkStatus" : "onlineStatus", q.ids[1]);
			return ok();
		});
		on("user/isAuthorization", q -> ok("flag", needUser(q.id(0)).optInt("idCardIsPass") == 1));
		on("user/delete", q -> {
			int me = q.me("#0");
			del("users", u -> u.optInt("id") == me);
			tokens.values().removeIf(v -> v == me);
			return ok();
		});
		on("interestTabs/save interestTabs/saveWhenRegister", q -> {
			int me = q.me("userId");
			if (q.p.has("tabs")) {
				set(user(me), "tabs", new JSONArray(ints(q.p.opt("tabs"))));
			}
			for (int t : ints(q.p.opt("userIdList"))) {
				if (t != me && !follows(me, t) && user(t) != null) {
					add("follows", "userId", me, "targetId", t);
					node(t, "beFocus");
				}
			}
			return ok();
		});
		on("userLabel/getByUserId", q -> {
			JSONObject l = needUser(q.id(0)).optJSONObject("labels"), d = new JSONObject(), opts = base().optJSONObject("labelOptions");
			for (String t : new String[] { "characters", "sport", "music", "food", "movie", "book", "travel" }) {
				JSONArray mine = l == null ? null : l.optJSONArray(t) != null ? l.optJSONArray(t) : l.optJSONArray(t + "Arr");
				String cap = Character.toUpperCase(t.charAt(0)) + t.substring(1);
				set(d, t + "Arr", mine == null ? new JSONArray() : mine, "optional" + cap + "Arr", opts == null ? new JSONArray() : opts.optJSONArray(t));
			}
			return data(d);
		});
		on("userLabel/updateByType", q -> {
			JSONObject u = user(q.me("userId")), l = u.optJSONObject("labels");
			set(u, "labels", l = l == null ? new JSONObject() : l);
			set(l, String.valueOf(q.s("type")).toLowerCase(), q.p.opt("labelArr"));
			return ok();
		});
		on("userPlan/getByUserId", q -> {
			JSONObject pl = needUser(q.id(0)).optJSONObject("plans");
			return data(pl == null ? new JSONObject() : pl);
		});
		on("userPlan/updateByType", q -> {
			JSONObject u = user(q.me("userId")), pl = u.optJSONObject("plans");
			set(u, "plans", pl = pl == null ? new JSONObject() : pl);
			set(pl, String.valueOf(q.s("type")).toLowerCase(), q.s("content"));
			return ok();
		});
		on("photo/uploadHeadByStreamWhenRegisterAndroid photo/uploadByStream photo/uploadByStreamWhenRegister", q -> {
			JSONObject ph = upload(q, "album");
			resubmit(user(q.uid), "appearance");
			if (q.key.contains("Head")) {
				set(user(q.uid), "headPhotoName", ph.optString("imgName"));
				set(ph, "type", 1);
			}
			return ok("id", ph.optInt("id"), "imgName", ph.optString("imgName"));
		});
		on("photo/delete", q -> {
			int me = q.me("userId");
			List<Integer> ids = ints(q.p.opt("photoIds"));
			del("photos", r -> r.optInt("userId") == me && ids.contains(r.optInt("id")));
			return ok("id", ids.isEmpty() ? 0 : ids.get(0));
		});
		on("photo/setHeadAndPhoto", q -> {
			JSONObject ph = need("photos", q.id(1));
			if (ph.optInt("userId") != q.me("#0")) {
				fail("不是你的照片");
			}
			s("photos", "userId", q.uid).forEach(r -> set(r, "type", r == ph ? 1 : 0));
			set(user(q.uid), "headPhotoName", ph.optString("imgName"));
			return ok();
		});
		on("userDatum/uploadFileByStreamAndroid", q -> {
			JSONObject ph = upload(q, "datum"), u = user(q.uid);
			String type = String.valueOf(q.s("type"));
			add("datum", "userId", q.uid, "type", type, "fileName", ph.optString("imgName"));
			resubmit(u, type.equals("VIDEO") ? "video" : "verify");
			String check = type.equals("IDCARD") ? "idCardIsPass" : type.equals("JOB") ? "jobIsPass" : null;
			if (check != null && u.optInt(check) != 1) {
				set(u, check, 3); // submitted: under review (a reviewer passes it; nobody does here)
			}
			if (q.s("certName") != null) {
				set(u, "certName", q.s("certName"), "certNo", q.s("certNo"));
			}
			if (q.s("company") != null || q.s("job") != null) {
				set(u, "company", q.s("company"), "job", q.s("job"));
			}
			return data(o("userInfo", pv(u, q.uid), "userDatum", arr(s("datum", "userId", q.uid))), "id", ph.optInt("id"));
		});
		on("userDatum/delete", q -> {
			int me = q.me("userId");
			List<Integer> ids = ints(q.p.opt("ids"));
			del("datum", r -> r.optInt("userId") == me && ids.contains(r.optInt("id")));
			return data(o("userInfo", pv(user(me), me)));
		});
		on("aliCertification/certification", q -> {
			int me = q.me("userId");
			set(user(me), "certName", q.s("certName"), "certNo", q.s("certNo"));
			JSONObject r = add("certifications", "userId", me);
			return data(o("bizNo", "BIZ" + r.optInt("id"), "certifyUrl", "https://admin2.service.example:8446/edate_admin/app/certify.jsp?bizNo=BIZ" + r.optInt("id")));
		});
		// the identity check is done by Alipay, which can't be had here: never passed
		on("aliCertification/queryStatus", q -> ok("certifyStatus", "0"));
		on("examine/examineUser vipApply/insert complain/insert feedback/insert", q -> {
			int me = q.me("userId", "callUserId", "examineUserId");
			add(q.key.split("/")[0], "data", copy(q.p), "userId", me);
			return ok("message", "已提交");
		});

		// ---- account summary and money
		on("account/getUserDetail account/get account/getUserAccountInfo", q -> {
			JSONObject u = needUser(q.ids.length > 0 ? q.id(0) : q.i("userId"));
			int id = u.optInt("id");
			if (id != q.me()) {
				fail("只能查看自己的账户");
			}
			JSONObject card = one("cards", "userId", id);
			return data(pv(u, id), "accountNum", u.optDouble("redPacket", 0), "diamondAmount", u.optDouble("diamondAmount", 0),
					"redPacket", u.optDouble("redPacket", 0), "redPacketNum", s("packets", "toUid", id, "payStatus", "PAID").count(),
					"userSayGoodAmount", sayGoodLeft(u), "momentPhotoAmount",
					s("moments", "userId", id).mapToInt(m -> photoNames(m).size()).sum(), "showStatus", u.optInt("showStatus", 1),
					"collectMeNum", card == null ? 0 : s("collects", "cardId", card.optInt("id")).count(),
					"couponTicketList", arr(s("tickets", "userId", id, "type", "COUPON_TICKET")),
					"admissionTicketList", arr(s("tickets", "userId", id, "type", "ADMISSION_TICKET")),
					"dataList", arr(s("tickets", "userId", id)), "weixinName", base().optJSONObject("redPacketConfig").opt("weixinName"),
					"withdrawCost", base().optJSONObject("redPacketConfig").opt("withdrawCost"), "sayGoodToDiamond", db.optDouble("sayGoodToDiamond", 10),
					"firstConsume", s("orders", "userId", id, "payStatus", "PAID").count() == 0, "isEmployeeForScan", false);
		});
		on("account/setShowStatus", q -> {
			JSONObject u = user(q.me("#0"));
			set(u, "showStatus", 1 - u.optInt("showStatus", 1));
			return ok("showStatus", u.optInt("showStatus"));
		});
		on("account/changeDiamond", q -> {
			// the app's own exchange of received likes (not a purchase), at the rate account/getUserDetail gives it
			JSONObject u = user(q.me("userId"));
			double diamonds = q.d("diamondNum");
			int likes = (int) Math.ceil(diamonds / db.optDouble("sayGoodToDiamond", 10));
			if (diamonds <= 0 || likes > sayGoodLeft(u)) {
				fail("赞的数量不足,无法兑换");
			}
			set(u, "sayGoodUsed", u.optInt("sayGoodUsed") + likes, "diamondAmount", u.optDouble("diamondAmount", 0) + diamonds);
			return ok("message", "兑换成功", "diamondAmount", u.optDouble("diamondAmount"));
		});
		on("account/getDiamondRecords account/getUserAccountRecords", q -> page(q, arr(s("orders", "userId", q.who("userId"), "payStatus", "PAID"))));
		on("account/getRedPacketRecordNew", q -> page(q, arr(s("packets").filter(p -> "PAID".equals(p.optString("payStatus"))
				&& q.who("userId") > 0 && (p.optInt("userId") == q.uid || p.optInt("toUid") == q.uid)))));
		// type EARN ranks the lucky money received, CONSUME the lucky money sent
		on("account/getRankingList", q -> page(q, ranking(q, u -> s("packets", "EARN".equals(q.s("type")) ? "toUid" : "userId", u.optInt("id"),
				"payStatus", "PAID").mapToDouble(p -> p.optDouble("total")).sum())));
		on("order/addActivity order/addActivityContainVipAndTicket order/addActivityForInvite", q -> {
			JSONObject a = need("activities", q.p.optJSONObject("detail") != null ? q.p.optJSONObject("detail").optInt("activityId") : q.i("activityId"));
			if (!"进行中".equals(partyView(a, 0).optString("status"))) {
				fail("报名已截止");
			}
			// an invitation's order is for the invitee (userId) and paid by the inviter (detail.inviteUserId, the token's user)
			return order(q, a.optBoolean("goods") ? "goods" : "party", q.key.endsWith("ForInvite") ? "inviteUserId" : "userId");
		});
		on("order/addVip", q -> order(q, "vip", "userId"));
		on("order/add", q -> order(q, "meeting", "userId"));
		on("recharge/add", q -> order(q, "recharge-" + q.s("type"), "userId"));
		on("gift/addOrder", q -> {
			need("gifts", q.i("giftPackageId"));
			needUser(q.i("toUid"));
			return order(q, "gift", "fromUid");
		});
		on("packet/add", q -> {
			if (q.s("toUid") != null) {
				needUser(q.i("toUid"));
			}
			JSONObject r = order(q, "packet", "fromUid");
			c("packets").put(get("orders", r.optJSONObject("data").optInt("id")));
			return r;
		});
		on("order/queryPayStatus recharge/queryPayStatus gift/queryPayStatus packet/queryPayStatus", StubServer::payStatus);
		on("recharge/get order/get", q -> {
			JSONObject ord = need("orders", q.id(0));
			if (ord.optInt("userId") != q.me() && ord.optInt("inviteUid") != q.uid) {
				fail("不是你的订单");
			}
			JSONObject d = copy(ord), to = user(ord.optInt("inviteUid")), meal = get("meals", ord.optInt("mealId"));
			set(d, "orderId", ord.optInt("id"), "inviteUserFirstName", to == null ? null : to.opt("userName"), "inviteUserSex",
					to == null ? null : to.opt("sex"), "userFirstName", user(ord.optInt("userId")).opt("userName"), "mealName",
					meal == null ? null : meal.opt("name"), "mealPrice", meal == null ? null : meal.opt("price"), "mealExts", new JSONArray());
			return data(set(d, "detail", copy(d)));
		});
		on("order/getActivityOrder", q -> {
			JSONObject ord = need("orders", q.id(0));
			if (ord.optInt("userId") != q.me()) {
				fail("不是你的订单");
			}
			JSONObject a = get("activities", ord.optInt("activityId"));
			return data(signUp(set(a == null ? new JSONObject() : partyView(a, q.uid), "id", ord.optInt("id"), "orderId", ord.optInt("id"),
					"orderCode", ord.opt("orderCode"), "payStatus", ord.opt("payStatus"), "payPrice", ord.optDouble("total", 0)), ord), "id", ord.optInt("id"));
		});
		H unpaid = q -> {
			JSONObject ord = q.ids.length == 0 ? get("orders", q.i("orderId")) : q.ids[0].matches("\\d+") ? get("orders", q.id(0)) : one("orders", "orderCode", q.ids[0]);
			return ord == null ? fail("订单不存在") : "PAID".equals(ord.optString("payStatus")) ? ok("id", ord.optInt("id")) : fail("订单未支付");
		};
		on("order/scanForSignUp order/generateCustomerCode shareTicket/share", unpaid);
		on("sms/sendConsumerCode", q -> s("orders", "userId", q.me(), "kind", "meeting", "payStatus", "PAID").count() > 0 ? ok() : fail("订单未支付"));
		on("order/isFirstConsume", q -> ok("firstConsume", s("orders", "userId", q.me("#0"), "payStatus", "PAID").count() == 0));
		on("packet/getReceiveInfo packet/getGroupReceiveInfo", q -> {
			JSONObject p = get("packets", q.i("orderId"));
			return p == null ? fail("红包不存在") : data(packetView(p, q.viewer()), "orderId", p.optInt("id"));
		});
		on("packet/receive packet/receiveGroupPacket", q -> {
			JSONObject p = get("packets", q.i("orderId"));
			return p == null ? fail("红包不存在") : "PAID".equals(p.optString("payStatus")) ? fail("红包已领取") : fail("红包未支付,不能领取");
		});
		on("packet/apply", q -> {
			JSONObject u = user(q.me("userId"));
			if (q.d("postalMoney") <= 0 || q.d("postalMoney") > u.optDouble("redPacket", 0)) {
				throw new Fail("1501", "余额不足");
			}
			add("cashApplies", "userId", q.uid, "money", q.d("postalMoney"), "weixinName", q.s("weixinName"));
			return ok("message", "已申请");
		});
		on("requestRedPacket/add", q -> data(o("id", add("redRequests", "fromUid", q.me("fromUid"), "toUid", needUser(q.i("toUid")).optInt("id"),
				"remark", q.s("remark")).optInt("id"))));
		on("given/add", q -> {
			if (q.d("edateMoney") <= 0 || q.d("edateMoney") > user(q.me("fromUid")).optDouble("diamondAmount", 0)) {
				throw new Fail("1501", "余额不足");
			}
			add("given", "fromUid", q.uid, "toUid", needUser(q.i("toUid")).optInt("id"), "edateMoney", q.d("edateMoney"), "message", q.s("message"));
			return ok();
		});
		on("given/listByType", q -> page(q, arr(s("given", "toUid", q.who("userId")))));
		on("given/hide given/hideAll", q -> ok());
		on("exchange/convert", q -> {
			q.me("userId");
			JSONObject e = one("exchangeCodes", "code", q.s("exchangeCode"), "used", false);
			if (e == null) {
				fail("兑换码无效");
			}
			set(e, "used", true, "userId", q.uid);
			return ok("message", "兑换成功");
		});

		// ---- gifts and the chat gate
		on("giftPackage/getAllGiftPackage baseData/get/giftPackage", q -> {
			JSONObject me = user(q.viewer());
			return ok("dataList", c("gifts"), "diamondAmount", me == null ? 0 : me.optDouble("diamondAmount", 0));
		});
		on("giftPackage/getDiamondChargePackage", q -> {
			JSONObject me = user(q.viewer());
			return ok("dataList", c("diamondPackages"), "diamondAmount", me == null ? 0 : me.optDouble("diamondAmount", 0));
		});
		on("privateLetterFriend/canChat", q -> {
			int me = q.me("#0"), to = needUser(q.id(1)).optInt("id");
			return ok("flag", chatOpen(me, to), "amount", chatGift().optDouble("price"), "myAmount", user(me).optDouble("diamondAmount", 0),
					"message", blocked(me, to) ? "对方已在黑名单中" : "操作成功");
		});
		on("gift/payBeforeChat", q -> {
			int me = q.me("fromUid"), to = needUser(q.i("toUid")).optInt("id");
			if (blocked(me, to)) {
				fail("对方已在黑名单中");
			}
			JSONObject g = chatGift(), u = user(me);
			if (chatOpen(me, to)) {
				return data(copy(g), "message", "可以直接聊天");
			}
			if (u.optDouble("diamondAmount", 0) < g.optDouble("price")) {
				throw new Fail("1501", "钻石余额不足,请先充值");
			}
			set(u, "diamondAmount", u.optDouble("diamondAmount") - g.optDouble("price"));
			add("chatPaid", "userId", me, "targetId", to, "giftId", g.optInt("id"));
			node(to, "giftMessage");
			return data(copy(g));
		});
		on("privateLetterFriend/isLetterFriend", q -> ok("flag", chatOpen(q.me("#0"), q.id(1)), "data", o("giftPackageVOList", new JSONArray())));
		on("privateLetterFriend/pageQuery", q -> {
			int me = q.who("userId");
			return page(q, arr(s("users").filter(u -> u.optInt("id") != me && chatOpen(me, u.optInt("id")) && u.optInt("id") != db.optInt("customerService"))
					.map(u -> set(pv(u, me), "friendId", u.optInt("id"), "friendUserName", u.opt("userName"), "friendUserImg", u.opt("headPhotoName"),
							"friendUserIdCardStatus", u.optInt("idCardIsPass"), "conversationUserID", u.opt("imUserName")))));
		});
		on("privateLetterFriend/remove", q -> {
			int me = q.me("#0"), f = q.id(1);
			del("follows", r -> r.optInt("userId") == me && r.optInt("targetId") == f);
			del("chatPaid", r -> r.optInt("userId") == me && r.optInt("targetId") == f);
			return ok();
		});
		on("privateLetterFriend/setStick group/setStick", q -> {
			int me = q.me("#0");
			String f = q.ids[1], col = q.key.startsWith("group") ? "groupSticks" : "sticks";
			if (del(col, r -> r.optInt("userId") == me && r.optString("friendId").equals(f)) == 0) {
				add(col, "userId", me, "friendId", q.key.startsWith("group") ? f : (Object) Integer.valueOf(f));
			}
			return ok("isStick", one(col, "userId", me, "friendId", f) != null);
		});
		on("group/isStick", q -> ok("isStick", one("groupSticks", "userId", q.me("#0"), "friendId", q.ids[1]) != null, "data",
				o("userInfo", pv(q.uid, q.uid), "isVip", false)));
		on("privateLetter/add", q -> data(add("letters", "fromUid", q.me("fromUid"), "toUid", needUser(q.i("toUid")).optInt("id"), "content",
				q.s("content"), "type", q.s("type"), "receiveStatus", 0, "readStatus", 0)));
		on("privateLetterFriend/queryUnReceive privateLetter/queryUnReceive", q -> page(q, arr(s("letters", "toUid", q.who("toUid"), "receiveStatus", 0))));
		on("privateLetter/setReceived", q -> {
			int me = q.me("toUid");
			s("letters", "toUid", me, "fromUid", q.i("fromUid")).forEach(l -> set(l, "receiveStatus", 1));
			return ok();
		});
		on("employee/getEmpByUserId", q -> {
			q.me("#0");
			return data(pv(db.optInt("customerService"), q.uid));
		});

		// ---- follows, blacklist, scores, visitors, notifications
		on("subscribe/add", q -> {
			int me = q.me("#0"), t = needUser(q.id(1)).optInt("id");
			if (t == me) {
				fail("不能关注自己");
			}
			if (!follows(me, t)) {
				add("follows", "userId", me, "targetId", t);
				node(t, "beFocus");
			}
			return ok("hadSubcribe", 1);
		});
		on("subscribe/cancel subscribe/cancelAll", q -> {
			int me = q.me("#0");
			Integer t = q.ids.length > 1 ? q.id(1) : null;
			del("follows", r -> r.optInt("userId") == me && (t == null || r.optInt("targetId") == t));
			return ok("hadSubcribe", 0);
		});
		on("subscribe/targetDelete subscribe/targetDeleteAll", q -> {
			int me = q.me("#0");
			Integer t = q.ids.length > 1 ? q.id(1) : null;
			s("follows", "targetId", me).filter(r -> t == null || r.optInt("userId") == t).forEach(r -> set(r, "hidden", true));
			return ok();
		});
		on("subscribe/getSubscribes subscribe/getMySubscribes subscribe/subscribeEachOther", q -> {
			int uid = q.id(0), v = q.viewer();
			Stream<JSONObject> st = q.key.endsWith("getSubscribes") ? s("follows", "userId", uid).map(r -> user(r.optInt("targetId")))
					: q.key.endsWith("getMySubscribes") ? s("follows", "targetId", uid).filter(r -> !r.optBoolean("hidden")).map(r -> user(r.optInt("userId")))
							: s("follows", "userId", uid).filter(r -> follows(r.optInt("targetId"), uid)).map(r -> user(r.optInt("targetId")));
			return page(q, arr(st.filter(u -> u != null).map(u -> pv(u, v))));
		});
		on("subscribe/getRecommendUser", q -> {
			int v = q.viewer();
			return page(q, arr(s("users").filter(u -> u.optInt("id") != v && !follows(v, u.optInt("id")) && !blocked(v, u.optInt("id"))
					&& u.optInt("id") != db.optInt("customerService")).map(u -> set(pv(u, v), "momentPhotoNameList", recentPhotos(u.optInt("id"), 3)))));
		});
		on("subscribe/getTop subscribe/getRankingList", q -> page(q, ranking(q, u -> s("follows", "targetId", u.optInt("id")).count())));
		on("black/insertOrUpdate", q -> {
			int me = q.me("#0"), b = needUser(q.id(1)).optInt("id");
			if (one("blacks", "userId", me, "blackUserId", b) == null) {
				add("blacks", "userId", me, "blackUserId", b);
			}
			return ok();
		});
		on("black/list", q -> page(q, arr(s("blacks", "userId", q.who("#0")).map(r -> {
			JSONObject u = user(r.optInt("blackUserId"));
			return set(copy(r), "headPhotoName", u == null ? null : u.opt("headPhotoName"), "firstName", u == null ? null : u.opt("userName"),
					"sex", u == null ? null : u.opt("sex"), "vipLevelNum", 0);
		}))));
		on("black/delete", q -> {
			int me = q.me(), id = q.id(0);
			return del("blacks", r -> r.optInt("id") == id && r.optInt("userId") == me) > 0 ? ok() : fail("记录不存在");
		});
		on("black/deleteByUserIdAndUId black/deleteAll", q -> {
			int me = q.me("#0");
			Integer b = q.ids.length > 1 ? q.id(1) : null;
			del("blacks", r -> r.optInt("userId") == me && (b == null || r.optInt("blackUserId") == b));
			return ok();
		});
		on("score/add", q -> {
			int me = q.me("fromUid"), to = needUser(q.i("toUid")).optInt("id");
			del("scores", r -> r.optInt("fromUid") == me && r.optInt("toUid") == to);
			add("scores", "fromUid", me, "toUid", to, "amount", q.i("amount"));
			return ok();
		});
		on("score/list", q -> page(q, arr(s("scores", "toUid", q.id(0)).sorted(newest()).map(r -> set(copy(r), "simpleUserInfoVO",
				pv(r.optInt("fromUid"), q.viewer()))))));
		on("visitor/list", q -> page(q, arr(s("visitors", "userId", q.who("userId")).sorted(newest()).map(r -> {
			JSONObject p = pv(r.optInt("visitorId"), q.uid);
			set(p, "imageName", p.optString("headPhotoName", ""));
			return set(copy(p), "createTime", r.opt("createTime"), "simpleUserInfoVO", p);
		}))));
		on("message/getNodes", q -> ok("nodes", q.who("#0") == 0 ? "" : join(user(q.uid).optJSONArray("nodes"))));
		on("message/removeNode", q -> {
			JSONObject u = user(q.me("#0"));
			JSONArray a = u.optJSONArray("nodes"), b = new JSONArray();
			for (int i = 0; a != null && i < a.length(); i++) {
				if (!a.optString(i).equals(q.ids[1])) {
					b.put(a.optString(i));
				}
			}
			set(u, "nodes", b);
			return ok();
		});
		on("message/getMessages", q -> page(q, arr(s("messages", "userId", q.who("#0")).sorted(newest()))));
		on("message/delete message/invalidAll", q -> {
			int me = q.me();
			del("messages", r -> r.optInt("userId") == me && (q.key.endsWith("invalidAll") || r.optInt("id") == q.id(0)));
			return ok();
		});
		on("message/sendInviteMessage message/addInvitationVideo", q -> {
			int me = q.me("userId");
			int to = q.ids.length > 0 ? q.id(0) : q.i("senderInfoId");
			JSONObject u = user(me);
			add("messages", "userId", to, "typeId", 2, "description", u.optString("userName") + " 邀请你完善认证资料(" + q.s("type") + ")",
					"headPhotoName", u.opt("headPhotoName"), "firstName", u.opt("userName"), "sex", u.opt("sex"));
			return ok();
		});
		on("moment/getToMeUserPhoto", q -> {
			int me = q.who("#0");
			JSONObject r = ok();
			for (String t : new String[] { "GOOD", "TOPIC" }) {
				s("likes", "toUid", me, "type", t).filter(l -> l.optInt("userId") != me).sorted(newest()).findFirst()
						.ifPresent(l -> set(r, t, pv(l.optInt("userId"), me).opt("headPhotoName")));
			}
			s("comments", "toUid", me).filter(cm -> cm.optInt("fromUid") != me).sorted(newest()).findFirst()
					.ifPresent(cm -> set(r, "COMMENT", pv(cm.optInt("fromUid"), me).opt("headPhotoName")));
			s("visitors", "userId", me).sorted(newest()).findFirst().ifPresent(vi -> set(r, "VISITOR", pv(vi.optInt("visitorId"), me).opt("headPhotoName")));
			s("chatPaid", "targetId", me).sorted(newest()).findFirst().ifPresent(g -> set(r, "GIFT", pv(g.optInt("userId"), me).opt("headPhotoName")));
			return r;
		});
		on("activityOperation/getSubscribeList", q -> {
			int me = q.who("myUserId");
			return page(q, arr(s("partyActs").filter(r -> follows(me, r.optInt("userId"))).sorted(newest()).map(r -> {
				JSONObject a = get("activities", r.optInt("activityId"));
				return set(copy(r), "messageContent", "LIKE".equals(r.optString("type")) ? " 赞了活动" : " 报名了活动", "subscribeStatus", 1,
						"activityTitle", a == null ? null : a.opt("title"), "activityImageName", a == null ? null : a.opt("imgName"),
						"activityRunTime", a == null ? null : a.opt("runStartTime"), "simpleUserInfoVO", pv(r.optInt("userId"), me));
			})));
		});

		// ---- moments and comments
		on("moment/uploadPhotoForAndroid specialTopicMoment/uploadPhotoForAndroid", q -> ok("id", upload(q, "moment").optInt("id")));
		on("moment/relateToMoment specialTopicMoment/relateToMoment", q -> {
			int me = q.me("userId");
			List<Integer> ids = ints(q.p.has("photoIds") ? q.p.opt("photoIds") : q.p.opt("photoId"));
			JSONArray names = arr(s("photos", "userId", me).filter(p -> ids.contains(p.optInt("id"))).map(p -> p.optString("imgName")));
			if (q.s("content") == null && names.length() == 0) {
				fail("内容不能为空");
			}
			if (q.s("topicId") != null) {
				need("topics", q.i("topicId"));
			}
			JSONObject m = add("moments", "userId", me, "content", q.s("content"), "address", q.s("addr"), "position", q.s("position"),
					"photos", names, "labelId", q.s("labelId") == null ? null : q.i("labelId"), "topicId", q.s("topicId") == null ? null : q.i("topicId"),
					"type", q.s("type"));
			s("follows", "targetId", me).forEach(f -> node(f.optInt("userId"), "myDynamics"));
			return ok("id", m.optInt("id"));
		});
		on("moment/getAllMoments", q -> {
			String sex = q.s("sex");
			int v = q.viewer();
			return page(q, arr(s("moments").filter(m -> !blocked(v, m.optInt("userId"))
					&& (sex == null || sex.equals(pv(m.optInt("userId"), 0).optString("sex")))
					&& (q.s("labelId") == null || q.s("labelId").equals(m.optString("labelId")))
					&& (q.s("type") == null || q.s("type").equals(m.optString("type")))
					// the square (no recommendStatus, no label) is a photo wall: only moments with photos
					&& (q.s("recommendStatus") != null || q.s("labelId") != null || !photoNames(m).isEmpty())).sorted(newest()).map(m -> mv(m, v))));
		});
		on("moment/getSubscribeMomentList specialTopicMoment/getSubscribeMomentMessage", q -> {
			int v = q.who("userId");
			String sex = q.s("sex");
			boolean topics = q.key.startsWith("special");
			return page(q, arr(s("moments").filter(m -> topics ? m.has("topicId") && one("topicSubs", "userId", v, "topicId", m.opt("topicId")) != null
					: follows(v, m.optInt("userId"))).filter(m -> sex == null || sex.equals(pv(m.optInt("userId"), 0).optString("sex")))
					.sorted(newest()).map(m -> mv(m, v))), "hadSubscribeStatus", s("follows", "userId", v).count() > 0 ? 1 : 0);
		});
		on("moment/getMomentListByUserId moment/getMomentDetailList specialTopicMoment/getTopicMomentByTIdAndUid", q -> {
			int uid = q.i("userId"), v = q.viewer();
			JSONObject u = needUser(uid);
			String cmp = q.s("compareStatus");
			long t = q.p.optLong("currentMomentTime", 0);
			return page(q, arr(s("moments", "userId", uid).filter(m -> q.s("topicId") == null || q.s("topicId").equals(m.optString("topicId")))
					.filter(m -> cmp == null || t == 0 || ("greater".equals(cmp) ? m.optLong("createTime") > t
							: "lessOrEqual".equals(cmp) ? m.optLong("createTime") <= t : m.optLong("createTime") < t))
					.sorted(newest()).map(m -> mv(m, v))), "data", o("userInfo", pv(u, v)), "hadAuthority", true);
		});
		on("moment/getMomentById moment/getMyMoment", q -> data(mv(need("moments", q.id(0)), q.viewer())));
		on("moment/delete", q -> {
			JSONObject m = need("moments", q.id(0));
			if (m.optInt("userId") != q.me()) {
				fail("只能删除自己的动态");
			}
			int id = m.optInt("id");
			del("moments", r -> r.optInt("id") == id);
			del("likes", r -> r.optInt("momentId") == id);
			del("comments", r -> r.optInt("targetId") == id && "MOMENT".equals(r.optString("type")));
			return ok();
		});
		on("moment/sayGood", q -> like(q, q.me("sayGoodUserId"), q.i("momentId")));
		on("specialTopicMoment/sayGoodForTopic", q -> like(q, q.me("sayGoodUserId"), q.i("specialTopicMomentId")));
		on("moment/getMomentSayGoodList specialTopicMoment/getMomentSayGoodList", q -> page(q, arr(s("likes", "momentId", q.i("momentId"))
				.sorted(newest()).map(l -> set(pv(l.optInt("userId"), q.viewer()), "id", l.optInt("id"), "sayGoodUserId", l.optInt("userId"))))));
		on("moment/getMySayGoodMessageList", q -> {
			int me = q.who("userId");
			String type = q.s("type") == null ? "GOOD" : q.s("type");
			return page(q, arr(s("likes", "toUid", me, "type", type).filter(l -> !l.optBoolean("hidden") && l.optInt("userId") != me)
					.sorted(newest()).map(l -> {
						JSONObject from = pv(l.optInt("userId"), me), m = get("moments", l.optInt("momentId"));
						return set(copy(l), "fromUid", l.optInt("userId"), "amount", 1, "userName", from.opt("userName"), "imgName",
								from.opt("headPhotoName"), "messageContent", m == null ? null : m.opt("content"), "momentImgName",
								m == null || photoNames(m).isEmpty() ? null : photoNames(m).get(0), "topicId", m == null ? null : m.opt("topicId"),
								"isVip", false, "vipLevelNum", 0, "level", 0);
					})));
		});
		on("moment/deleteMySayGoodMessage", q -> {
			int me = q.me("userId");
			s("likes", "toUid", me).filter(l -> q.s("sayGoodId") == null ? (q.s("type") == null || q.s("type").equals(l.optString("type")))
					: l.optInt("id") == q.i("sayGoodId")).forEach(l -> set(l, "hidden", true));
			return ok();
		});
		on("moment/getRankingList", q -> {
			long from = since(q);
			return page(q, "EARN_DONEE".equals(q.s("giftType"))
					? ranking(q, u -> s("chatPaid", "targetId", u.optInt("id")).filter(g -> g.optLong("createTime") >= from).count())
					: ranking(q, u -> s("likes", "toUid", u.optInt("id")).filter(l -> l.optLong("createTime") >= from).count()));
		});
		on("moment/getRecentUserPhotoName", q -> {
			int me = q.who("#0");
			JSONObject m = s("moments").filter(x -> follows(me, x.optInt("userId")) && !photoNames(x).isEmpty()).sorted(newest()).findFirst().orElse(null);
			return m == null ? ok("momentPhotoList", new JSONArray())
					: ok("userPhotoName", pv(m.optInt("userId"), me).opt("headPhotoName"), "momentPhotoList", new JSONArray(photoNames(m)));
		});
		on("comment/list", q -> page(q, arr(s("comments", "targetId", q.i("targetId")).filter(cm -> q.s("type") == null
				|| q.s("type").equals(cm.optString("type"))).sorted(newest()).map(StubServer::cv))));
		on("comment/insert", q -> {
			int me = q.me("fromUid");
			String type = q.s("type") == null ? "MOMENT" : q.s("type");
			if (q.s("content") == null) {
				fail("评论内容不能为空");
			}
			Integer to = q.s("toUid") != null ? (Integer) q.i("toUid")
					: "MOMENT".equals(type) ? (Integer) need("moments", q.i("targetId")).optInt("userId") : null;
			if (!"MOMENT".equals(type)) {
				need("activities", q.i("targetId"));
			}
			JSONObject cm = add("comments", "fromUid", me, "toUid", to, "targetId", q.i("targetId"), "type", type, "content", q.s("content"),
					"commentId", q.s("commentId") == null ? null : q.i("commentId"));
			if (to != null && to != me) {
				node(to, "commentReply");
			}
			return data(cv(cm), "id", cm.optInt("id"));
		});
		on("comment/replyMeList", q -> {
			int me = q.who("userId");
			return page(q, arr(s("comments", "toUid", me).filter(cm -> cm.optInt("fromUid") != me).sorted(newest()).map(StubServer::cv)));
		});

		// ---- parties, goods, clubs
		on("activity/listActivity activity/listGoods", q -> {
			boolean goods = q.key.endsWith("listGoods");
			int v = q.viewer();
			return page(q, arr(s("activities").filter(a -> a.optBoolean("goods") == goods).map(a -> partyView(a, v))
					.filter(a -> q.s("status") == null || q.s("status").equals(a.optString("status")))
					.filter(a -> q.s("city") == null || q.s("city").equals(a.optString("city")))
					.filter(a -> q.s("level") == null || q.s("level").equals(a.optString("level")))
					.filter(a -> q.s("isNeedVip") == null || Boolean.parseBoolean(q.s("isNeedVip")) == a.optBoolean("isNeedVip"))
					.filter(a -> q.s("showType") == null || q.s("showType").equals(a.optString("showType")))));
		});
		on("activity/getDetailNew", q -> {
			JSONObject a = need("activities", q.id(0));
			set(a, "viewNum", a.optInt("viewNum") + 1);
			JSONObject v = partyView(a, q.viewer());
			return data(set(v, "imgList", a.optJSONArray("imgList") == null ? new JSONArray().put(a.optString("imgName")) : a.optJSONArray("imgList")),
					"hadSignUp", v.optBoolean("hadSignUp"), "dataList", arr(s("comments", "type", "ACTIVITY", "targetId", a.optInt("id")).map(StubServer::cv)));
		});
		on("activity/hadSignUp", q -> ok("hadSignUp", partyView(need("activities", q.id(1)), q.id(0)).optBoolean("hadSignUp")));
		on("activity/getCity", q -> ok("ingList", arr(s("activities").map(a -> a.optString("city")).filter(x -> !x.isEmpty()).distinct())));
		on("activity/addVoteRecord", q -> {
			int me = q.me("userId"), id = need("activities", q.i("activityId")).optInt("id");
			String type = q.s("type") == null ? "LIKE" : q.s("type");
			if ("LIKE".equals(type) && del("partyActs", r -> r.optInt("activityId") == id && r.optInt("userId") == me && "LIKE".equals(r.optString("type"))) > 0) {
				return ok("likeStatus", 0);
			}
			add("partyActs", "activityId", id, "userId", me, "type", type);
			return ok("likeStatus", 1);
		});
		on("activity/getActivityLabel", q -> page(q, arr(s("activityLabels").filter(l -> q.s("type") == null || "ALL".equals(q.s("type")) || q.s("type").equals(l.optString("type")))
				.map(l -> set(copy(l), "activityName", l.opt("name"), "momentPhotoNameList", arr(s("moments", "labelId", l.optInt("id"))
						.flatMap(m -> photoNames(m).stream()).limit(9)))))));
		on("activity/getMyActivity activity/getMyGoods", q -> {
			int me = q.who("#0");
			String kind = q.key.endsWith("getMyGoods") ? "goods" : "party";
			return page(q, arr(s("orders", "userId", me, "kind", kind).sorted(newest()).map(ord -> {
				JSONObject a = get("activities", ord.optInt("activityId"));
				// the sign-up's own contact, and the pay status in the words model/SignupParty compares
				return signUp(set(a == null ? new JSONObject() : partyView(a, me), "orderId", ord.optInt("id"), "orderCode", ord.opt("orderCode"),
						"payStatus", "PAID".equals(ord.optString("payStatus")) ? "已支付" : "未支付", "signUpNum", ord.opt("signUpNum")), ord);
			})));
		});
		on("activity/signUpClub", q -> {
			int me = q.me("userId");
			JSONObject a = need("activities", q.i("activityId"));
			if (!a.optBoolean("club")) {
				fail("该活动需要购票报名");
			}
			JSONObject r = add("clubSignups", "userId", me, "activityId", a.optInt("id"), "personNum", q.i("signUpNum", 1), "signUpTime",
					q.p.opt("signUpTime"), "guestName", q.s("signUpName"), "phone", q.s("signUpPhone"), "remark", q.s("signUpRemark"));
			add("partyActs", "activityId", a.optInt("id"), "userId", me, "type", "SIGNUP");
			return ok("signUpId", r.optInt("id"));
		});
		on("activity/getMySignUpClubs", q -> page(q, arr(s("clubSignups", "userId", q.who("userId")).map(r ->
				set(partyView(need("activities", r.optInt("activityId")), q.uid), "signUpId", r.optInt("id"), "signUpTime", r.opt("signUpTime"),
						"personNum", r.opt("personNum"), "signUpNum", r.opt("personNum"), "orderCode", String.valueOf(r.optInt("id")))))));
		on("activity/getMySignUpClubDetail", q -> {
			JSONObject r = need("clubSignups", q.id(0));
			if (r.optInt("userId") != q.me()) {
				fail("不是你的预订");
			}
			JSONObject a = need("activities", r.optInt("activityId"));
			return data(set(copy(r), "city", a.opt("city"), "title", a.opt("title"), "addr", a.opt("addr"), "bookTime", r.opt("signUpTime"),
					"signUpName", r.opt("guestName"), "signUpPhone", r.opt("phone"), "signUpNum", r.opt("personNum"), "signUpRemark", r.opt("remark")));
		});
		on("activity/getRecommendPicture", q -> ok("dataList", arr(s("activities").filter(a -> a.has("recommendImgName")).map(a -> partyView(a, q.viewer())))));
		on("invitation/revert", q -> {
			JSONObject inv = need("invitations", q.id(0));
			if (inv.optInt("toUid") != q.me()) {
				fail("不是给你的邀请");
			}
			set(inv, "status", q.id(1));
			return ok();
		});
		on("groupSend/add", q -> {
			int me = q.me("userId");
			List<Integer> targets = ints(q.p.opt("targetArr"));
			JSONObject g = add("groupSends", "userId", me, "type", q.s("type"), "remark", q.s("remark"), "targets", new JSONArray(targets),
					"activityId", q.s("activityId") == null ? null : q.i("activityId"));
			JSONArray made = new JSONArray();
			for (int t : targets) {
				made.put(q.s("activityId") != null ? add("invitations", "fromUid", me, "toUid", t, "activityId", q.i("activityId"), "status", 0)
						: add("redRequests", "fromUid", me, "toUid", t, "remark", q.s("remark")));
			}
			return data(o("id", g.optInt("id"), "invitationVOList", made, "requestRedPacketList", made));
		});
		on("groupSend/pageQuery", q -> page(q, arr(s("groupSends", "userId", q.who("userId")).sorted(newest()).map(g -> set(copy(g),
				"description", g.opt("remark"), "targetList", arr(ints(g.opt("targets")).stream().map(t -> pv(t, q.uid))))))));

		// ---- topics
		on("specialTopic/list", q -> page(q, arr(s("topics").map(t -> topicView(t, q.viewer()))
				.filter(t -> q.s("city") == null || q.s("city").equals(t.optString("city")))
				.filter(t -> q.s("status") == null || q.s("status").equals(t.optString("status"))))));
		on("specialTopic/getCity", q -> ok("dataList", arr(s("topics").map(t -> t.optString("city")).filter(x -> !x.isEmpty()).distinct())));
		on("specialTopic/getDetail", q -> {
			JSONObject t = need("topics", q.id(0));
			return data(set(topicView(t, q.viewer()), "sayGoodUserVOList", arr(s("likes", "type", "TOPIC").filter(l -> t.optString("id")
					.equals(String.valueOf(get("moments", l.optInt("momentId")) == null ? "" : get("moments", l.optInt("momentId")).opt("topicId"))))
					.map(l -> pv(l.optInt("userId"), q.viewer())).limit(10))));
		});
		on("specialTopicMoment/getSpecialTopicMomentByTopicId", q -> page(q, arr(s("moments", "topicId", q.i("topicId")).sorted(newest())
				.map(m -> mv(m, q.viewer())))));
		on("specialTopicMoment/getTopicRankingList", q -> {
			List<JSONObject> l = s("moments", "topicId", q.i("topicId")).sorted(Comparator.comparingLong((JSONObject m) ->
					s("likes", "momentId", m.optInt("id")).count()).reversed()).collect(Collectors.toList());
			return page(q, arr(IntStream.range(0, l.size()).mapToObj(i -> set(board(user(l.get(i).optInt("userId")), i + 1,
					s("likes", "momentId", l.get(i).optInt("id")).count(), q.viewer()), "imgNameList", new JSONArray(photoNames(l.get(i)))))));
		});
		on("specialTopicMoment/queryUserByTId", q -> page(q, arr(s("moments", "topicId", q.i("topicId")).map(m -> m.optInt("userId")).distinct()
				.map(StubServer::user).filter(u -> u != null && (q.s("userCode") == null || q.s("userCode").equals(u.optString("userCode"))))
				.map(u -> pv(u, q.viewer())))));
		on("topicSubscribe/getSubscribeSpecialTopic", q -> page(q, arr(s("topicSubs", "userId", q.who("userId"))
				.map(r -> get("topics", r.optInt("topicId"))).filter(t -> t != null).map(t -> topicView(t, q.uid)))));
		on("topicSubscribe/addOrCancel", q -> {
			int me = q.me("userId"), t = need("topics", q.i("topicId")).optInt("id");
			del("topicSubs", r -> r.optInt("userId") == me && r.optInt("topicId") == t);
			if (q.i("flag", 1) == 1) {
				add("topicSubs", "userId", me, "topicId", t);
			}
			return ok("flag", q.i("flag", 1));
		});
		on("topicSubscribe/cancelAll", q -> {
			int me = q.me("#0");
			del("topicSubs", r -> r.optInt("userId") == me);
			return ok();
		});

		// ---- business cards
		on("card/getMyCardInfo card/getCardInfo card/list", q -> {
			int id = q.id(0), v = q.viewer();
			if (q.key.endsWith("list")) {
				return page(q, arr(s("collects", "userId", q.who("#0")).map(r -> card(get("cards", r.optInt("cardId")), v)).filter(x -> x != null)));
			}
			JSONObject cd = q.key.endsWith("getCardInfo") && get("cards", id) != null ? get("cards", id) : one("cards", "userId", id);
			return set(ok("collectMeNum", cd == null ? 0 : s("collects", "cardId", cd.optInt("id")).count(), "userId", id, "chatType", 1),
					"data", card(cd, v));
		});
		on("card/save", q -> {
			int me = q.me("userId");
			JSONObject u = user(me), cd = one("cards", "userId", me);
			if (cd == null) {
				cd = add("cards", "userId", me);
			}
			set(cd, "name", u.opt("userName"), "job", u.opt("job"), "company", u.opt("company"), "mobile", q.s("mobile"), "email", q.s("email"),
					"addr", q.s("addr"), "updateTime", System.currentTimeMillis());
			return data(o("userInfo", pv(u, me), "card", cd));
		});
		on("cardCollect/collectOrCancel", q -> {
			int me = q.me("#0"), id = q.id(1);
			JSONObject cd = get("cards", id) != null ? get("cards", id) : one("cards", "userId", id);
			if (cd == null) {
				fail("名片不存在");
			}
			int cid = cd.optInt("id");
			if (del("collects", r -> r.optInt("userId") == me && r.optInt("cardId") == cid) == 0) {
				add("collects", "userId", me, "cardId", cid);
				node(cd.optInt("userId"), "collectMe");
				return ok("isCollected", 1);
			}
			return ok("isCollected", 0);
		});
		on("cardCollect/listMyCollect cardCollect/listCollectMe", q -> {
			int me = q.who("#0");
			JSONObject mine = one("cards", "userId", me);
			Stream<JSONObject> st = q.key.endsWith("listMyCollect") ? s("collects", "userId", me).map(r -> get("cards", r.optInt("cardId")))
					.filter(x -> x != null).map(cd -> set(pv(cd.optInt("userId"), me), "cardVO", card(cd, me)))
					: mine == null ? Stream.<JSONObject>empty() : s("collects", "cardId", mine.optInt("id")).map(r -> {
						JSONObject theirs = one("cards", "userId", r.optInt("userId"));
						return set(pv(r.optInt("userId"), me), "cardVO", card(theirs, me)); // no card: the app shows 暂无名片
					});
			return page(q, arr(st.map(p -> set(p, "Id", p.opt("id"), "updateTime", p.opt("createTime"), "jobIsPass", p.opt("jobIsPass")))));
		});

		// ---- base data, content, settings
		on("baseData/all", q -> {
			JSONObject d = new JSONObject();
			for (String k : new String[] { "province", "nation", "degree", "marry", "asset", "car", "house", "family", "ownness", "industry", "job", "area" }) {
				set(d, k, k.equals("industry") ? arr(s("industries").filter(i -> !i.has("parentId"))) : k.equals("job")
						? arr(s("jobs").filter(j -> !j.has("parentId"))) : baseList(k));
			}
			return data(d);
		});
		on("baseData/get", q -> {
			String t = q.ids[0];
			JSONArray a = t.equals("customerService") ? new JSONArray().put(o("id", 1, "name", "客服", "code", String.valueOf(db.optInt("customerService"))))
					: t.equals("activityLabel") ? c("activityLabels") : t.equals("giftPackage") ? c("gifts") : baseList(t);
			return ok("dataList", a);
		});
		on("baseData/getRedPacketConfig", q -> set(ok(), keys(base().optJSONObject("redPacketConfig")).stream()
				.flatMap(k -> Stream.of(k, base().optJSONObject("redPacketConfig").opt(k))).toArray()));
		on("province/list", q -> ok("dataList", baseList("province")));
		on("area/list", q -> {
			JSONObject areas = base().optJSONObject("cities");
			return ok("dataList", areas == null || areas.optJSONArray(q.ids[0]) == null ? new JSONArray() : areas.optJSONArray(q.ids[0]));
		});
		on("industry/list", q -> ok("dataList", arr(s("industries").filter(i -> q.s("parentId") == null ? !i.has("parentId")
				: q.s("parentId").equals(i.optString("parentId"))))));
		on("job/list", q -> ok("dataList", arr(s("jobs").filter(j -> q.ids.length == 0 ? !j.has("parentId") : q.ids[0].equals(j.optString("parentId"))))));
		on("hotel/listCity hotel/listByCityCode hotel/list", q -> {
			if (q.key.endsWith("listCity")) {
				return ok("dataList", arr(s("hotels").map(h -> o("id", h.opt("cityCode"), "code", h.opt("cityCode"), "name", h.opt("city"), "pinyin", h.opt("cityPinyin")))
						.filter(distinctBy("code"))));
			}
			String city = q.ids[q.ids.length - 1];
			return ok("dataList", arr(s("hotels").filter(h -> city.equals(h.optString("cityCode")) || city.equals(h.optString("city")))));
		});
		on("content/getHelpList", q -> ok("dataList", arr(s("helps").filter(h -> q.s("type") == null || q.s("type").equals(h.optString("type"))))));
		on("focusPicture/getLatestFocusPicture", q -> {
			JSONObject f = s("focusPictures", "position", "STARTUP").sorted(newest()).findFirst().orElse(null);
			return f == null ? fail("暂无广告") : data(f);
		});
		on("focusPicture/getPictureList", q -> ok("dataList", arr(s("focusPictures", "position", q.ids[0]))));
		on("focusPicture/showFocusPicture", q -> ok("dataList", arr(s("focusPictures", "position", "NEWS"))));
		on("invite/getShareIcon", q -> ok("shareIconUrl", "https://ws2.service.example:8443/edate_ws/userDatum/download.do?fileName=share.png"));
		on("invite/getInviteeUserList", q -> {
			JSONObject u = needUser(q.id(0));
			return page(q, arr(s("users", "recommendUserCode", u.optString("userCode")).map(x -> pv(x, q.viewer()))));
		});
		on("share/getShare", StubServer::share);
		on("vip/getVipInfoById", q -> data(need("vipTypes", q.id(0))));
		on("version/isNew", q -> {
			JSONObject v = db.optJSONObject("appVersion");
			return data(set(copy(v), "isNew", v.optString("version").compareTo(String.valueOf(q.s("version"))) > 0));
		});
		on("noticeFlag/getByUserId", q -> {
			JSONObject f = q.who("#0") == 0 ? null : user(q.uid).optJSONObject("flags");
			return data(f == null ? o("chatNeedGift", 0) : f);
		});
		on("noticeFlag/update", q -> {
			// path {TYPE}-{userId}-{status}: TYPE SAY_GOOD sets the flag sayGood, and so on
			JSONObject u = user(q.me()), f = u.optJSONObject("flags");
			if (q.id(1) != q.uid) {
				fail("不能替其他用户操作");
			}
			String[] w = q.ids[0].toLowerCase().split("_");
			StringBuilder k = new StringBuilder(w[0]);
			for (int i = 1; i < w.length; i++) {
				k.append(Character.toUpperCase(w[i].charAt(0))).append(w[i].substring(1));
			}
			set(u, "flags", f = f == null ? o("chatNeedGift", 0) : f);
			set(f, k.toString(), q.ids[2].matches("-?\\d+") ? (Object) Integer.valueOf(q.ids[2]) : q.ids[2]);
			return ok();
		});
		on("ranking/addScoreByType", q -> {
			JSONObject u = user(q.me("#0"));
			set(u, "activeScore", u.optInt("activeScore") + 1);
			return ok();
		});

		// ---- dates (meal packages), tickets, legacy interactions
		on("meal/getAll meal/getAvailableMeal", q -> ok("dataList", c("meals"), "accountNum", q.uid == null ? 0 : user(q.uid).optDouble("redPacket", 0),
				"data", c("meals").length() > 0 ? c("meals").optJSONObject(0) : null));
		on("meal/get", q -> data(need("meals", q.id(0)), "accountNum", q.uid == null ? 0 : user(q.uid).optDouble("redPacket", 0)));
		on("mealExt/getAll", q -> ok("dataList", base().optJSONArray("mealExts") == null ? new JSONArray() : base().optJSONArray("mealExts")));
		on("ticket/list ticket/listByStatus ticket/pageQuery", q -> {
			int me = q.ids.length > 0 ? q.who("#0") : q.who("userId");
			return page(q, arr(s("tickets", "userId", me).filter(t -> q.s("type") == null || q.s("type").equals(t.optString("type")))
					.filter(t -> q.s("status") == null || q.s("status").equals(t.optString("status")))));
		});
		on("appointment/getInviteRecordByType appointment/inviteRecord", q -> {
			int me = q.who("#0");
			boolean toMe = q.ids.length > 1 && !"1".equals(q.ids[1]) && !q.ids[1].toUpperCase().startsWith("MY");
			return page(q, arr(s("orders", "kind", "meeting").filter(r -> (toMe ? r.optInt("inviteUid") : r.optInt("userId")) == me && !r.optBoolean("hidden"))
					.map(r -> {
						JSONObject o = user(toMe ? r.optInt("userId") : r.optInt("inviteUid"));
						JSONArray cities = new JSONArray();
						for (String k : keys(base().optJSONObject("cities"))) {
							JSONArray a = base().optJSONObject("cities").optJSONArray(k);
							for (int i = 0; i < a.length(); i++) {
								cities.put(a.opt(i));
							}
						}
						return set(copy(r), "orderId", r.optInt("id"), "level", 0, "idCardIsPass", o.optInt("idCardIsPass"), "inviteUid", o.optInt("id"),
								"firstName", o.opt("userName"), "sex", o.opt("sex"), "headPhotoName", o.opt("headPhotoName"), "cityName", named(cities, r.opt("inviteCityId")),
								"datingTopicName", named(baseList("datingTopic"), r.opt("datingTopicId")), "status", "PAID".equals(r.optString("payStatus")) ? "已支付" : "待支付");
					})));
		});
		on("appointment/invalid appointment/invalidAll appointment/invalidTarget appointment/invalidTargetAll", q -> {
			int me = q.me();
			boolean all = q.key.contains("All"), target = q.key.contains("Target");
			s("orders", "kind", "meeting").filter(r -> (all ? (target ? r.optInt("inviteUid") : r.optInt("userId")) == me
					: r.optInt("id") == q.id(0) && (r.optInt("userId") == me || r.optInt("inviteUid") == me))).forEach(r -> set(r, "hidden", true));
			return ok();
		});
		on("appointment/invitation", q -> page(q, arr(s("orders", "kind", "meeting", "inviteUid", q.who("#0")).map(r -> {
			JSONObject u = user(r.optInt("userId"));
			return set(copy(r), "firstName", u.opt("userName"), "sex", u.opt("sex"), "inviteFirstName", user(q.uid).opt("userName"));
		}))));
		on("appointment/reply interaction/response", q -> {
			JSONObject r = get("orders", q.ids.length > 0 ? q.id(0) : q.i("id"));
			if (r == null || r.optInt("inviteUid") != q.me()) {
				fail("邀请不存在");
			}
			set(r, "responseStatus", q.s("responseStatus") == null ? "AGREE" : q.s("responseStatus"));
			return ok();
		});
		on("interaction/list interaction/myInvitationInfo interaction/invitationMeInfo", q -> {
			int me = q.who();
			boolean mine = q.key.endsWith("myInvitationInfo");
			return page(q, arr(s("interactions").filter(r -> (mine ? r.optInt("userId") : r.optInt("targetId")) == me || (!q.key.endsWith("Info")
					&& r.optInt("userId") == me)).filter(r -> q.s("responseStatus") == null || q.s("responseStatus").equals(r.optString("responseStatus")))));
		});
		on("interaction/send", q -> ok("id", add("interactions", "userId", q.me("userId"), "targetId", needUser(q.i("targetId")).optInt("id"),
				"messageType", q.s("messageType"), "responseStatus", "WAITING").optInt("id")));
		on("interaction/cleanInvitation interaction/readInvitation interaction/readAll interaction/invalidAll interaction/getUnReadNum", q -> {
			int me = q.me();
			long n = s("interactions").filter(r -> r.optInt("targetId") == me && !r.optBoolean("read")).count();
			s("interactions").filter(r -> (r.optInt("userId") == me || r.optInt("targetId") == me) && (q.s("id") == null || r.optInt("id") == q.i("id")))
					.forEach(r -> set(r, q.key.endsWith("readInvitation") || q.key.endsWith("readAll") ? "read" : q.key.endsWith("getUnReadNum") ? "seen" : "hidden", true));
			return ok("num", n);
		});
		on("sendInvite/listInviteDatumMessage", q -> page(q, arr(s("messages", "userId", q.who("userId"), "typeId", 2))));
		on("sendInvite/delete", q -> {
			int me = q.me();
			del("messages", r -> r.optInt("userId") == me && r.optInt("typeId") == 2 && (q.s("id") == null || r.optInt("id") == q.i("id")));
			return ok();
		});
		on("auction/list auction/getMySignUp auction/signUpList auction/paidPage", q -> page(q, c("auctions")));
		on("auction/get auction/refresh", q -> data(need("auctions", q.id(0))));
		on("auction/addPrice", q -> {
			JSONObject a = need("auctions", q.i("auctionId"));
			if (q.d("price") <= a.optDouble("topPrice")) {
				fail("出价必须高于当前最高价");
			}
			set(a, "topPrice", q.d("price"));
			return ok();
		});
	}

	static Predicate<JSONObject> distinctBy(String k) {
		Set<String> seen = new LinkedHashSet<>();
		return r -> seen.add(r.optString(k));
	}

	static String join(JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optString(i));
		}
		return String.join(",", l);
	}
}
