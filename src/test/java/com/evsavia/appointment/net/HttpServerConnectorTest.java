/*
 * Runs HttpServerConnector against a JDK HttpServer on 127.0.0.1. LocalConnector overrides
 * openConnection so each request keeps its path and query but goes to the local port, and it
 * records the URL built from the annotations. The handler stores the last exchange and body in
 * fields that the tests then assert on. The status field picks between a success JSON reply and a
 * non-JSON 500 body.
 */
package com.evsavia.appointment.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalvoro.frameworkxt.net.HttpAction;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's connector against a local server: URL from @HttpServer + @HttpAction, headers and
 * bodies as the Request* classes send them.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerConnectorTest {

	private HttpServer server;
	private HttpExchange seen;
	private String seenBody;
	/**
	 * The handler reads this on every request, so a test sets it before sending.
	 */
	private int status = 200;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is later read through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				seen = exchange;
				seenBody = read(exchange.getRequestBody());
				// Anything other than 200 gets a body that is not JSON, so the failure test cannot
				// pass by parsing.
				byte[] reply = (status == 200 ? "{\"status\":\"success\"}" : "boom").getBytes("UTF-8");
				exchange.sendResponseHeaders(status, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Sends to the local server what would go to the annotated URL, and keeps that URL. */
	class LocalConnector extends HttpServerConnector {
		String annotatedUrl;

		@Override
		protected HttpURLConnection openConnection(String urlString) throws IOException {
			annotatedUrl = urlString;
			// URL.getFile keeps both path and query, so GET parameters survive the host swap.
			return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort()
					+ new URL(urlString).getFile()).openConnection();
		}

		@Override
		HttpParam getToken() {
			// A fixed token lets the tests check the token header without a signed-in account.
			return new HttpParam("token", "t1");
		}

		@Override
		String getAPKVersion() {
			// The version header is checked against this value.
			return "2.1";
		}

		// Same annotation as RequestPerson.queryPersonByUyeoId.
		@HttpAction(action = "edate_ws/user/getByCode.do", method = "POST")
		String queryPersonByUyeoId(String code) throws HttpNetworkException {
			return sendJSONBodyAnnotatedRequest(new HttpParam("userCode", code));
		}

		@HttpAction(action = "edate_ws/user/fineQuery.do", method = "GET")
		String fineQuery(int page, String sex) throws HttpNetworkException {
			return sendAnnotatedRequest(new HttpParam("page", page), new HttpParam("sex", sex));
		}
	}

	@Test
	public void jsonBodyRequestGoesToAnnotatedUrlWithHeaders() throws Exception {
		// The real annotation is read from RequestPerson, so a changed action or method there
		// breaks this test.
		HttpAction action = RequestPerson.class.getMethod("queryPersonByUyeoId", String.class).getAnnotation(HttpAction.class);
		LocalConnector c = new LocalConnector();
		String reply = c.queryPersonByUyeoId("u 1");

		assertEquals("{\"status\":\"success\"}", reply);
		// The recorded URL is the base from the connector's annotation plus the action, captured
		// before the host swap.
		assertEquals("https://api.service.example:8443/" + action.action(), c.annotatedUrl);
		assertEquals(action.method(), seen.getRequestMethod());
		assertEquals("/" + action.action(), seen.getRequestURI().getPath());
		// The body is JSON, so the space in the code travels as it is.
		assertEquals("u 1", new JSONObject(seenBody).getString("userCode"));
		assertTrue(seen.getRequestHeaders().getFirst("Content-Type").startsWith("application/json"));
		assertEquals("t1", seen.getRequestHeaders().getFirst("token"));
		assertEquals("2.1", seen.getRequestHeaders().getFirst("version"));
		assertEquals("Android", seen.getRequestHeaders().getFirst("client"));
	}

	@Test
	public void getParametersGoIntoTheQueryString() throws Exception {
		new LocalConnector().fineQuery(2, "F&M");
		assertEquals("GET", seen.getRequestMethod());
		assertEquals("/edate_ws/user/fineQuery.do", seen.getRequestURI().getPath());
		// The & in the value is percent-encoded as %26, so it does not split the query into a
		// third parameter.
		assertEquals("page=2&sex=F%26M", seen.getRequestURI().getRawQuery());
		assertEquals("t1", seen.getRequestHeaders().getFirst("token"));
	}

	@Test
	public void non200ReplyThrowsHttpNetworkException() throws Exception {
		status = 500;
		try {
			new LocalConnector().queryPersonByUyeoId("u1");
			fail("a 500 reply was accepted");
		} catch (HttpNetworkException expected) {
			// The message and the cause are joined, so the test passes whichever of the two
			// carries the 500.
			assertTrue((expected.getMessage() + expected.getCause()).contains("500"));
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// read() returns -1 at end of stream; only the n bytes actually read are copied each time.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
