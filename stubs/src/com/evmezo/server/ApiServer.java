// 应用Web API服务器的替身(stand-in for the app's web API server): HTTP部分。
package com.evmezo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web API server (http://www.trialshop.example/...), in the test JVM.
 * It listens on 127.0.0.1 on a free port and is reached as an HTTP proxy: with http.proxyHost and
 * http.proxyPort pointing at it, every http:// request of java.net.HttpURLConnection arrives here
 * with its absolute URL, and is routed on the URL's path whatever the host. Each start reads the
 * seed (server-seed.json on the class path) afresh, so each run has its own state.
 *
 * 用法: ApiServer server = ApiServer.startAsProxy(); ... server.stop();
 */
public class ApiServer {
	private static byte[] placeholderPng;

	private final HttpServer http;
	private final ApiState state;
	private final TrialApi trial;
	private final CommunityApi community;
	private boolean proxySet;

	private ApiServer(HttpServer http, ApiState state) throws JSONException {
		this.http = http;
		this.state = state;
		this.trial = new TrialApi(state);
		this.community = new CommunityApi(state);
	}

	/** 启动服务器(新的状态，空闲端口) */
	public static ApiServer start() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final ApiServer server;
		try {
			server = new ApiServer(http, new ApiState());
		} catch (JSONException e) {
			throw new IOException("bad seed: " + e.getMessage());
		}
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.serve(exchange);
			}
		});
		http.start();
		return server;
	}

	/** 启动服务器并把本JVM的HTTP代理指向它；stop()时清除 */
	public static ApiServer startAsProxy() throws IOException {
		ApiServer server = start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		server.proxySet = true;
		return server;
	}

	/** 付款页(付款服务商的替身)是否接受付款：每次启动时为false，只由测试自己调用 */
	public void setPaymentAccepted(boolean accepted) {
		synchronized (state) {
			state.paymentAccepted = accepted;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		if (proxySet) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
			proxySet = false;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = Req.read(ex);
			synchronized (state) {
				reply = route(ex.getRequestURI().getPath(), req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, "text/plain", String.valueOf(e));
		}
		if (reply.location != null) {
			ex.getResponseHeaders().set("Location", reply.location);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply route(String path, Req r) throws Exception {
		if (path.startsWith("/img/")) {
			byte[] uploaded = state.uploads.get(path);
			return Reply.bytes("image/png", uploaded != null ? uploaded : placeholder());
		}
		Object result = state.call(path, r);
		if (result == null) {
			result = trial.call(path, r);
		}
		if (result == null) {
			result = community.call(path, r);
		}
		if (result instanceof JSONObject || result instanceof JSONArray) {
			return Reply.text(200, "application/json; charset=UTF-8", result.toString());
		}
		if (result instanceof Reply) {
			return (Reply) result;
		}
		if (path.equals("/") || path.equals("")) {
			return Reply.html("首页", "<p>" + ApiState.esc(r.host) + "</p>");
		}
		return Reply.text(404, "application/json; charset=UTF-8", ApiState.fail("not found").toString());
	}

	/** 一张纯色的占位图(PNG) */
	static synchronized byte[] placeholder() throws IOException {
		if (placeholderPng == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					img.setRGB(x, y, 0xF2C4CE);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			placeholderPng = out.toByteArray();
		}
		return placeholderPng;
	}

	/** 一个请求：查询串、表单(UTF-8)和multipart上传的参数 */
	static class Req {
		String host = "";
		final Map<String, List<String>> params = new HashMap<String, List<String>>();
		byte[] file;

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			if (ex.getRequestURI().getHost() != null) {
				r.host = ex.getRequestURI().getHost();
			}
			r.addQuery(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null) {
				type = "";
			}
			if (type.startsWith("multipart/form-data")) {
				r.addMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0 && type.startsWith("application/x-www-form-urlencoded")) {
				r.addQuery(new String(body, "UTF-8"));
			} else if (body.length > 0) {
				r.file = body;
			}
			return r;
		}

		private void addQuery(String raw) throws IOException {
			if (raw == null || raw.equals("")) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}

		private void addMultipart(byte[] body, String boundary) throws IOException {
			String all = new String(body, "ISO-8859-1");
			String sep = "--" + boundary;
			int pos = all.indexOf(sep);
			while (pos >= 0) {
				int start = all.indexOf("\r\n\r\n", pos);
				int next = all.indexOf(sep, pos + sep.length());
				if (start < 0 || next < 0) {
					break;
				}
				String head = all.substring(pos, start);
				int end = next - 2; // 分隔符前的 \r\n
				byte[] content = all.substring(start + 4, Math.max(start + 4, end)).getBytes("ISO-8859-1");
				int n = head.indexOf("name=\"");
				String name = n < 0 ? "" : head.substring(n + 6, head.indexOf('"', n + 6));
				if (head.contains("filename=")) {
					file = content;
				} else {
					add(name, new String(content, "UTF-8"));
				}
				pos = next;
			}
		}

		private void add(String name, String value) {
			List<String> list = params.get(name);
			if (list == null) {
				list = new ArrayList<String>();
				params.put(name, list);
			}
			list.add(value);
		}

		/** 参数值；没有时为"" ("null"也当作没有) */
		String str(String name) {
			List<String> list = params.get(name);
			String v = list == null ? "" : list.get(0);
			return v.equals("null") ? "" : v;
		}

		List<String> all(String name) {
			List<String> list = params.get(name);
			return list == null ? new ArrayList<String>() : list;
		}

		int num(String name, int def) {
			try {
				return (int) Double.parseDouble(str(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** 回复：状态码、类型、内容，重定向时带Location */
	static class Reply {
		int status = 200;
		String type;
		byte[] body;
		String location;

		static Reply text(int status, String type, String text) throws IOException {
			Reply r = bytes(type, text.getBytes("UTF-8"));
			r.status = status;
			return r;
		}

		static Reply bytes(String type, byte[] body) {
			Reply r = new Reply();
			r.type = type;
			r.body = body;
			return r;
		}

		static Reply html(String title, String body) throws IOException {
			return text(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
					+ ApiState.esc(title) + "</title></head><body><h3>" + ApiState.esc(title) + "</h3>" + body + "</body></html>");
		}

		static Reply redirect(String location) throws IOException {
			Reply r = text(302, "text/plain", "");
			r.location = location;
			return r;
		}
	}
}
