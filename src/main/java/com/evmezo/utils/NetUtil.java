/*
 * Every request goes through open(), which applies the shared timeouts and turns caching off, and
 * ends in readBody(), which turns only a 200 reply into a UTF-8 string. httputil and httpPostutil
 * catch IOException and disconnect in finally, so callers see null for any failure. BitmapUtil and
 * FileUtil reuse open and readBody.
 */
package com.evmezo.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 网络请求：GET 与表单 POST，返回应答正文（UTF-8）。
 * 连不上、超时或应答不是 200 时返回 null，JsonUtil 据此当作网络故障。
 * 用 HttpURLConnection，系统代理设置（http.proxyHost/http.proxyPort）对它有效。
 */
public class NetUtil {

	/**
	 * Values are in milliseconds: 10 s to connect and 20 s between reads.
	 */
	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 20000;

	/**
	 * The context is accepted but not stored; instances carry no state.
	 */
	public NetUtil(Context context) {
	}

	/**
	 * GET 请求
	 */
	public String httputil(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readBody(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 表单 POST 请求，参数按 UTF-8 编码
	 */
	public String httpPostutil(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			// The body is built before connecting: params are URL-encoded as name=value pairs
			// joined by &, so a=1 and b=x y become a=1&b=x+y.
			byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Content-Length is fixed to body.length, so the body is streamed without being
			// buffered first.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readBody(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 200 时返回正文，其余返回 null
	 */
	static String readBody(HttpURLConnection conn) throws IOException {
		// Any other status, including other 2xx codes, gives null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
