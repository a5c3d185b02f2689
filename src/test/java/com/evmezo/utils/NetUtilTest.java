/*
 * Tests NetUtil's GET and POST helpers against a JDK HttpServer on a free localhost port. The one
 * handler echoes the method, the Content-Type header and the request body, plus a fixed non-ASCII
 * word. A single string therefore shows both how the form was encoded and that the reply was
 * decoded as UTF-8. Every path except /echo gets status 500, and together with a refused
 * connection this shows that both helpers answer null on failure.
 */
package com.evmezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	private HttpServer server;
	private String base;
	private NetUtil net;

	/** 本机的小服务器：/echo 把请求方法、类型和正文原样答回，其余路径答 500 */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// Reads the whole request body in 1024-byte chunks; read gives -1 at the end,
				// which ends the loop.
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				String text = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type")
						+ " " + body.toString("UTF-8") + " 好";
				byte[] out = text.getBytes("UTF-8");
				// The length sent must be the byte count, not the character count, since the
				// Chinese character takes three bytes in UTF-8.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/echo") ? 200 : 500, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		net = new NetUtil(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void postSendsUtf8FormAndReadsUtf8Body() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cityName", "上海"));
		params.add(new BasicNameValuePair("a b", "1&2"));
		// The expected form shows the encoding: 上海 becomes its UTF-8 bytes percent-encoded, a
		// space becomes +, and & inside a value becomes %26, so each pair stays one field.
		assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 "
				+ "cityName=%E4%B8%8A%E6%B5%B7&a+b=1%262 好", net.httpPostutil(base + "/echo", params));
	}

	@Test
	public void failuresAnswerNull() throws Exception {
		// 非 200
		assertNull(net.httputil(base + "/missing"));
		assertNull(net.httpPostutil(base + "/missing", new ArrayList<NameValuePair>()));
		// 连接被拒
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		assertNull(net.httputil("http://localhost:" + port + "/echo"));
	}
}
