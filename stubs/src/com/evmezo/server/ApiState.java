// 应用Web API服务器的替身(stand-in for the app's web API server): 内存中的状态，账号、设备、私信和通知。
package com.evmezo.server;

import com.evmezo.server.ApiServer.Reply;
import com.evmezo.server.ApiServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the stand-in for the app's web API server, read from server-seed.json, with the calls
 * of accounts, devices, private messages, notices, uploads and the plain web pages.
 */
class ApiState {
	static final String HOST = "http://www.trialshop.example";

	final JSONObject seed;
	final List<JSONObject> members, cities, categories, shops, goods, themes, ads, topics, feed, apps,
			coupons, rates, orders, addresses, threads, notices;
	/** token -> memberID */
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** 订阅: "m"+memberID 或 "d"+deviceCode -> 话题id */
	final Map<String, Set<Long>> subscriptions = new HashMap<String, Set<Long>>();
	final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 5000;
	/** 付款页的确认是否付款；ApiServer.setPaymentAccepted */
	boolean paymentAccepted;

	ApiState() throws IOException {
		InputStream in = ApiState.class.getResourceAsStream("/server-seed.json");
		if (in == null) {
			throw new IOException("server-seed.json is not on the class path");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		try {
			seed = new JSONObject(out.toString("UTF-8"));
			members = list("members");
			cities = list("cities");
			categories = list("categories");
			shops = list("shops");
			goods = list("goods");
			themes = list("themes");
			ads = list("ads");
			topics = list("topics");
			feed = list("feed");
			apps = list("apps");
			coupons = list("coupons");
			rates = list("exchangeRates");
			orders = list("orders");
			addresses = list("addresses");
			threads = list("threads");
			notices = list("notices");
		} catch (JSONException e) {
			throw new IOException("bad seed: " + e.getMessage());
		}
	}

	private List<JSONObject> list(String key) throws JSONException {
		JSONArray array = seed.getJSONArray(key);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	// ---------------------------------------------------------------- 工具

	/** 新编号，大于种子里的所有编号 */
	int nextId() {
		return ++nextId;
	}

	static JSONObject obj(Object... keyValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	static JSONObject ok() throws JSONException {
		return obj("result", true, "message", "success");
	}

	static JSONObject fail(String message) {
		try {
			return obj("result", false, "message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject unlogin() {
		return fail("unlogin");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String img(String kind, Object id) {
		return HOST + "/img/" + kind + "/" + id + ".png";
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String money(double value) {
		return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	static JSONObject find(List<JSONObject> list, String key, long id) {
		for (JSONObject o : list) {
			if (o.optLong(key, Long.MIN_VALUE) == id) {
				return o;
			}
		}
		return null;
	}

	static boolean contains(JSONArray array, long value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optLong(i) == value) {
				return true;
			}
		}
		return false;
	}

	/** 第pageIndex页(从1起) */
	static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
		if (pageSize <= 0) {
			pageSize = 20;
		}
		int from = Math.max(0, (pageIndex - 1) * pageSize);
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	static JSONArray array(List<?> items) {
		JSONArray array = new JSONArray();
		for (Object item : items) {
			array.put(item);
		}
		return array;
	}

	/** 两个"纬度,经度"之间的米数；缺一个时为-1 */
	static double meters(String from, String to) {
		try {
			String[] a = from.split(",");
			String[] b = to.split(",");
			double lat1 = Math.toRadians(Double.parseDouble(a[0].trim()));
			double lat2 = Math.toRadians(Double.parseDouble(b[0].trim()));
			double dLat = lat2 - lat1;
			double dLon = Math.toRadians(Double.parseDouble(b[1].trim()) - Double.parseDouble(a[1].trim()));
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
			return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String distanceText(String from, String to) {
		double m = meters(from, to);
		if (m < 0) {
			return "";
		}
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	// ---------------------------------------------------------------- 会员

	/** 请求里memberID与token相符的会员，否则null */
	JSONObject member(Req r) {
		Integer id = tokens.get(r.str("token"));
		if (id == null || id != r.num("memberID", -1)) {
			return null;
		}
		return find(members, "memberID", id);
	}

	JSONObject memberById(long id) {
		return find(members, "memberID", id);
	}

	String name(long memberId) {
		JSONObject m = memberById(memberId);
		return m == null ? "" : m.optString("nickname");
	}

	/** 评论、帖子等里的作者字段 */
	void putAuthor(JSONObject target, long memberId) throws JSONException {
		JSONObject m = memberById(memberId);
		target.put("userId", String.valueOf(memberId));
		target.put("name", m == null ? "" : m.optString("nickname"));
		target.put("headimg", img("head", memberId));
		target.put("skin", m == null ? "" : m.optString("skin"));
		target.put("age", m == null ? "" : m.optString("age"));
	}

	private JSONObject user(JSONObject m, String token) throws JSONException {
		boolean tryer = false;
		for (JSONObject o : orders) {
			tryer |= o.getInt("memberID") == m.getInt("memberID");
		}
		return obj("result", true, "message", "success", "memberID", m.getInt("memberID"), "token", token,
				"nickname", m.optString("nickname"), "headImgUrl", img("head", m.getInt("memberID")),
				"source", "邮箱", "tryer", tryer);
	}

	private String login(JSONObject m) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, m.optInt("memberID"));
		return token;
	}

	// ---------------------------------------------------------------- 通知

	void notice(long memberId, String content) throws JSONException {
		notices.add(0, obj("memberID", memberId, "content", content, "time", now(), "unread", true));
	}

	int unreadNotices(long memberId) {
		int n = 0;
		for (JSONObject o : notices) {
			if (o.optLong("memberID") == memberId && o.optBoolean("unread")) {
				n++;
			}
		}
		return n;
	}

	int unreadMessages(long memberId) throws JSONException {
		int n = 0;
		for (JSONObject t : threads) {
			JSONArray msgs = t.getJSONArray("msgs");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject msg = msgs.getJSONObject(i);
				if (isIn(t, memberId) && msg.getLong("from") != memberId && msg.optBoolean("unread")) {
					n++;
				}
			}
		}
		return n;
	}

	private static boolean isIn(JSONObject thread, long memberId) {
		return thread.optLong("a") == memberId || thread.optLong("b") == memberId;
	}

	private static long friend(JSONObject thread, long memberId) {
		return thread.optLong("a") == memberId ? thread.optLong("b") : thread.optLong("a");
	}

	// ---------------------------------------------------------------- 请求

	Object call(String path, Req r) throws Exception {
		if (path.equals("/apptry/1.1/login")) {
			String account = r.str("account").trim();
			for (JSONObject m : members) {
				boolean same = account.equals(m.optString("email")) || account.equals(m.optString("phone"))
						|| account.equals(m.optString("nickname"));
				if (!account.equals("") && same && m.optString("password").equals(r.str("password"))) {
					return user(m, login(m));
				}
			}
			return fail("账号或密码错误");
		}
		if (path.equals("/appweb/register")) {
			String email = r.str("email").trim();
			String name = r.str("name").trim();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return fail("邮箱格式不正确");
			}
			if (r.str("pwd").length() < 6) {
				return fail("密码至少6位");
			}
			if (name.equals("")) {
				return fail("请输入昵称");
			}
			for (JSONObject m : members) {
				if (m.optString("email").equalsIgnoreCase(email)) {
					return fail("该邮箱已注册");
				}
				if (m.optString("nickname").equals(name)) {
					return fail("该昵称已被使用");
				}
			}
			JSONObject m = obj("memberID", nextId(), "nickname", name, "email", email, "phone", "",
					"password", r.str("pwd"), "skin", "", "age", "", "points", 0, "scores", 0, "fullname", "");
			members.add(m);
			return user(m, login(m));
		}
		if (path.equals("/apptry/1.1/check_login")) {
			JSONObject m = member(r);
			return m == null ? unlogin() : user(m, r.str("token"));
		}
		if (path.equals("/apptry/1.1/device_log") || path.equals("/apptry/1.1/insert_device")
				|| path.equals("/apptry/1.1/save_getui_client")) {
			return device(path, r);
		}
		if (path.equals("/appweb/1.1/message_list")) {
			return messageList(r);
		}
		if (path.equals("/appweb/1.1/notice_list")) {
			return noticeList(r);
		}
		if (path.equals("/appweb/1.1/thread")) {
			return thread(r);
		}
		if (path.equals("/appweb/1.1/send_message")) {
			return sendMessage(r);
		}
		if (path.equals("/aj/upload_editor_image.do")) {
			if (r.file == null || r.file.length == 0) {
				return obj("error", 1, "message", "没有收到文件");
			}
			String p = "/img/upload/" + nextId() + ".png";
			uploads.put(p, r.file);
			return obj("error", 0, "url", HOST + p);
		}
		return page(path);
	}

	private Object device(String path, Req r) throws Exception {
		String code = r.str("deviceCode");
		JSONObject d = devices.get(code);
		if (d == null) {
			d = obj("deviceCode", code);
			devices.put(code, d);
		}
		if (path.endsWith("insert_device")) {
			d.put("channel", r.str("channel"));
			d.put("city", r.str("cityID"));
			return ok();
		}
		if (path.endsWith("save_getui_client")) {
			d.put("clientId", r.str("tokenCode"));
			return ok();
		}
		d.put("version", r.str("version"));
		d.put("city", r.str("cityName"));
		JSONObject reply = ok();
		reply.put("updateUrl", newer(seed.optString("latestVersion"), r.str("version")) ? seed.optString("updateUrl") : "");
		for (JSONObject ad : ads) {
			if (ad.optString("slot").equals("cover")) {
				reply.put("coverAdID", ad.getInt("id"));
				reply.put("coverAdUrl", img("ad", ad.getInt("id")));
			}
		}
		return reply;
	}

	/** latest比version新 */
	private static boolean newer(String latest, String version) {
		String[] a = latest.split("\\.");
		String[] b = version.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Object messageList(Req r) throws Exception {
		final JSONObject m = member(r);
		if (m == null) {
			return unlogin();
		}
		long me = m.getLong("memberID");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject t : threads) {
			if (isIn(t, me) && t.getJSONArray("msgs").length() > 0) {
				mine.add(t);
			}
		}
		Collections.sort(mine, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return last(b).optString("time").compareTo(last(a).optString("time"));
			}
		});
		JSONArray records = new JSONArray();
		for (JSONObject t : page(mine, r.num("page", 1), 20)) {
			long other = friend(t, me);
			boolean unread = false;
			JSONArray msgs = t.getJSONArray("msgs");
			for (int i = 0; i < msgs.length(); i++) {
				unread |= msgs.getJSONObject(i).getLong("from") == other && msgs.getJSONObject(i).optBoolean("unread");
			}
			records.put(obj("threadId", t.getInt("threadId"), "content", last(t).optString("content"),
					"time", last(t).optString("time"), "name", name(other), "headimg", img("head", other),
					"image", img("head", other), "unread", unread));
		}
		JSONObject reply = ok();
		reply.put("rows", mine.size());
		reply.put("records", records);
		return reply;
	}

	private static JSONObject last(JSONObject thread) {
		JSONArray msgs = thread.optJSONArray("msgs");
		return msgs == null || msgs.length() == 0 ? new JSONObject() : msgs.optJSONObject(msgs.length() - 1);
	}

	private Object noticeList(Req r) throws Exception {
		JSONObject m = member(r);
		if (m == null) {
			return unlogin();
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject n : notices) {
			if (n.optLong("memberID") == m.getLong("memberID")) {
				mine.add(n);
			}
		}
		JSONArray records = new JSONArray();
		for (JSONObject n : page(mine, r.num("page", 1), 20)) {
			records.put(obj("content", n.optString("content"), "time", n.optString("time"), "name", name(1),
					"headimg", img("head", 1), "unread", n.optBoolean("unread")));
			// 列出即已读
			n.put("unread", false);
		}
		JSONObject reply = ok();
		reply.put("rows", mine.size());
		reply.put("records", records);
		return reply;
	}

	private Object thread(Req r) throws Exception {
		JSONObject m = member(r);
		if (m == null) {
			return unlogin();
		}
		long me = m.getLong("memberID");
		JSONObject t = find(threads, "threadId", r.num("threadId", -1));
		if (t == null || !isIn(t, me)) {
			return fail("error");
		}
		List<JSONObject> msgs = new ArrayList<JSONObject>();
		JSONArray all = t.getJSONArray("msgs");
		for (int i = 0; i < all.length(); i++) {
			msgs.add(all.getJSONObject(i));
		}
		JSONArray records = new JSONArray();
		for (JSONObject msg : page(msgs, r.num("page", 1), 20)) {
			long from = msg.getLong("from");
			records.put(obj("content", msg.optString("content"), "time", msg.optString("time"),
					"type", from == me ? 0 : 1, "name", name(from), "headimg", img("head", from),
					"unread", msg.optBoolean("unread")));
			if (from != me) {
				msg.put("unread", false);
			}
		}
		JSONObject reply = ok();
		reply.put("rows", msgs.size());
		reply.put("friendId", String.valueOf(friend(t, me)));
		reply.put("records", records);
		return reply;
	}

	private Object sendMessage(Req r) throws Exception {
		JSONObject m = member(r);
		if (m == null) {
			return unlogin();
		}
		long me = m.getLong("memberID");
		long to = r.num("friendId", -1);
		if (memberById(to) == null || to == me) {
			return fail("收信人不存在");
		}
		if (r.str("content").trim().equals("")) {
			return fail("内容不能为空");
		}
		JSONObject t = null;
		for (JSONObject each : threads) {
			if (isIn(each, me) && friend(each, me) == to) {
				t = each;
			}
		}
		if (t == null) {
			t = obj("threadId", nextId(), "a", me, "b", to, "msgs", new JSONArray());
			threads.add(t);
		}
		t.getJSONArray("msgs").put(obj("from", me, "content", r.str("content"), "time", now(), "unread", true));
		return ok();
	}

	// ---------------------------------------------------------------- 网页

	private Object page(String path) throws IOException {
		if (path.equals("/appweb/1.1/q_and_a")) {
			return Reply.html("常见问题", "<p>问：怎样申请免费试用？</p><p>答：登录后在体验页选择产品，填写信息后提交。"
					+ "到店领取的产品凭兑换码在门店领取，付邮试用的产品付款后寄出。</p>");
		}
		if (path.equals("/apptry/1.1/about")) {
			return Reply.html("关于我们", "<p>美妆试用：免费试用、付邮试用和美妆交流。</p>");
		}
		if (path.equals("/apptry/terms_of_service")) {
			return Reply.html("使用协议", "<p>注册即表示您同意遵守本应用的使用规则，并对所发布的内容负责。</p>");
		}
		if (path.equals("/apptry/1.1/sinawb") || path.equals("/apptry/1.1/qq")) {
			// 第三方账号登录的替身：没有已登录的第三方账号
			String back = "skinpp:" + java.net.URLEncoder.encode(fail("没有已登录的第三方账号").toString(), "UTF-8");
			return Reply.html("授权登录", "<p>没有已登录的第三方账号。</p><p><a href=\"" + esc(back) + "\">返回</a></p>");
		}
		return null;
	}
}
