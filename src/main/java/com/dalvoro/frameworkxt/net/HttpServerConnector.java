package com.dalvoro.frameworkxt.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * HTTP client over HttpURLConnection. Annotated requests take their URL from the class's
 * {@link HttpServer} (serverName:serverPort) and the calling method's {@link HttpAction} (path and
 * method). Only HTTP 200 counts as a reply; any other status or an I/O failure throws
 * HttpNetworkException. Each send ends by disconnecting and clearing {@link #connection}, so one
 * instance carries one request at a time.
 */
public class HttpServerConnector {

	/** Connect and read timeout, 20 s each. */
	public static final int TIMEOUT = 20 * 1000;

	protected HttpURLConnection connection;

	public HttpServerConnector() {
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	/**
	 * Opens the connection for a URL. The HTTPS subclass overrides this to set up its socket
	 * factory.
	 */
	protected HttpURLConnection openConnection(String urlString) throws IOException {
		return (HttpURLConnection) new URL(urlString).openConnection();
	}

	/**
	 * The @HttpAction of the nearest request method on the call stack (a method of this
	 * connector's class hierarchy), or null.
	 */
	protected HttpAction findHttpAction() {
		ClassLoader loader = getClass().getClassLoader();
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			try {
				Class<?> c = Class.forName(element.getClassName(), false, loader);
				if (!HttpServerConnector.class.isAssignableFrom(c)) {
					continue;
				}
				for (Method m : c.getDeclaredMethods()) {
					HttpAction action = m.getAnnotation(HttpAction.class);
					if (action != null && m.getName().equals(element.getMethodName())) {
						return action;
					}
				}
			} catch (ClassNotFoundException e) {
			} catch (LinkageError e) {
			}
		}
		return null;
	}

	/**
	 * "POST" or "GET" from the calling method's @HttpAction; without one, the method of the
	 * current connection (GET when there is none).
	 */
	public String getHttpRequestUrlMethod() {
		HttpAction action = findHttpAction();
		if (action != null) {
			return action.method().toUpperCase(Locale.US);
		}
		return connection != null ? connection.getRequestMethod() : "GET";
	}

	/**
	 * serverName:serverPort/action, e.g. https://api.service.example:8443/edate_ws/share/getShare.do
	 */
	public String getAnnotatedHttpRequestUrlString() throws HttpNetworkException {
		HttpServer server = getClass().getAnnotation(HttpServer.class);
		if (server == null) {
			throw new HttpNetworkException("No @HttpServer on " + getClass().getName());
		}
		HttpAction action = findHttpAction();
		if (action == null) {
			throw new HttpNetworkException("No @HttpAction on the calling request method");
		}
		String base = server.serverName();
		if (server.serverPort() != null && !"".equals(server.serverPort())) {
			base = base + ":" + server.serverPort();
		}
		String path = action.action();
		return path.startsWith("/") ? base + path : base + "/" + path;
	}

	public HttpURLConnection initAnnotatedURLConnection() throws HttpNetworkException {
		return initAnnotatedURLConnection(Collections.<HttpParam>emptyList());
	}

	@SuppressWarnings("unchecked")
	public <T extends HttpParam> HttpURLConnection initAnnotatedURLConnection(T... params)
			throws HttpNetworkException {
		return initAnnotatedURLConnection(Arrays.asList(params));
	}

	/**
	 * Opens {@link #connection} to the annotated URL with the annotated method. GET parameters go
	 * into the query string; POST parameters are left to the sender. The content type defaults to
	 * form encoding (the JSON senders replace it).
	 */
	public <T extends HttpParam> HttpURLConnection initAnnotatedURLConnection(List<T> params)
			throws HttpNetworkException {
		String method = getHttpRequestUrlMethod();
		String url = getAnnotatedHttpRequestUrlString();
		if ("GET".equals(method) && params != null && !params.isEmpty()) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + buildQueryString(params);
		}
		try {
			connection = openConnection(url);
			connection.setRequestMethod(method);
			connection.setDoInput(true);
			connection.setDoOutput("POST".equals(method));
			connection.setUseCaches(false);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			connection.setRequestProperty("Charset", "UTF-8");
		} catch (IOException e) {
			throw new HttpNetworkException(e);
		}
		return connection;
	}

	/**
	 * A POST connection to the given URL; {@link #connection} is left as it is.
	 */
	public HttpURLConnection buildPOSTConnection(String urlString) throws HttpNetworkException {
		try {
			HttpURLConnection c = openConnection(urlString);
			c.setRequestMethod("POST");
			c.setDoInput(true);
			c.setDoOutput(true);
			c.setUseCaches(false);
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			return c;
		} catch (IOException e) {
			throw new HttpNetworkException(e);
		}
	}

	/**
	 * Like buildPOSTConnection, but the connection also becomes {@link #connection}.
	 */
	public HttpURLConnection getURLPOSTConnection(String urlString) throws HttpNetworkException {
		connection = buildPOSTConnection(urlString);
		return connection;
	}

	/**
	 * Form-encoded request to a full URL. For POST, requestParams ("a=1&b=2") is the body; for
	 * other methods the parameters must already be in the URL.
	 */
	public String sendRequest(String urlString, String method, String requestParams)
			throws HttpNetworkException {
		String m = (method == null || "".equals(method)) ? "GET" : method.toUpperCase(Locale.US);
		try {
			connection = openConnection(urlString);
			connection.setRequestMethod(m);
			connection.setDoInput(true);
			connection.setDoOutput("POST".equals(m));
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			connection.setRequestProperty("Charset", "UTF-8");
			if ("POST".equals(m) && requestParams != null) {
				writeBody(connection, requestParams.getBytes("UTF-8"));
			}
			return readResponse(connection);
		} catch (IOException e) {
			throw new HttpNetworkException(e);
		} finally {
			releaseConnection();
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends HttpParam> String sendAnnotatedRequest(T... postRequestParams)
			throws HttpNetworkException {
		return sendAnnotatedRequest(Arrays.asList(postRequestParams));
	}

	/**
	 * Sends an annotated request. A connection already prepared by initAnnotatedURLConnection (a
	 * subclass adding headers first) is used as it is; otherwise one is opened. POST sends the
	 * parameters as a form-encoded body, GET has them in the query string.
	 */
	public <T extends HttpParam> String sendAnnotatedRequest(List<T> postRequestParams)
			throws HttpNetworkException {
		if (connection == null) {
			initAnnotatedURLConnection(postRequestParams);
		}
		try {
			if ("POST".equals(connection.getRequestMethod())) {
				writeBody(connection, buildQueryString(postRequestParams).getBytes("UTF-8"));
			}
			return readResponse(connection);
		} catch (IOException e) {
			throw new HttpNetworkException(e);
		} finally {
			releaseConnection();
		}
	}

	/**
	 * multipart/form-data POST of one file (part name fileParamName, filename file.getName()) plus
	 * the parameters as text parts. A null or empty boundaryString gets a random boundary.
	 */
	public String sendPostFormFileRequestForString(String serverUrl, String fileParamName,
			String boundaryString, File file, List<? extends HttpParam> postRequestParams)
			throws HttpNetworkException {
		return sendMultipartRequest(serverUrl, fileParamName, boundaryString,
				Collections.singletonList(file), postRequestParams);
	}

	@SuppressWarnings("unchecked")
	public <T extends HttpParam> String sendPostFormFileRequestForString(String serverUrl,
			String fileParamName, String boundaryString, File file, T... postRequestParams)
			throws HttpNetworkException {
		return sendMultipartRequest(serverUrl, fileParamName, boundaryString,
				Collections.singletonList(file), Arrays.asList(postRequestParams));
	}

	/**
	 * multipart/form-data POST of several files, all under the part name fileParamName.
	 */
	public String sendPostFormFileRequestForString(String serverUrl, String fileParamName,
			List<? extends File> files, List<? extends HttpParam> postRequestParams)
			throws HttpNetworkException {
		return sendMultipartRequest(serverUrl, fileParamName, null, files, postRequestParams);
	}

	@SuppressWarnings("unchecked")
	public <T extends HttpParam> String sendPostFormFileRequestForString(String serverUrl,
			String fileParamName, List<? extends File> files, T... postRequestParams)
			throws HttpNetworkException {
		return sendMultipartRequest(serverUrl, fileParamName, null, files, Arrays.asList(postRequestParams));
	}

	protected String sendMultipartRequest(String serverUrl, String fileParamName, String boundary,
			List<? extends File> files, List<? extends HttpParam> params) throws HttpNetworkException {
		if (boundary == null || "".equals(boundary)) {
			boundary = "----" + Long.toHexString(System.nanoTime()) + Long.toHexString(System.currentTimeMillis());
		}
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (params != null) {
				for (HttpParam p : params) {
					if (p.getValue() == null) {
						continue;
					}
					body.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n"
							+ p.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			for (File file : files) {
				body.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + fileParamName + "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

			connection = buildPOSTConnection(serverUrl);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("Charset", "UTF-8");
			writeBody(connection, body.toByteArray());
			return readResponse(connection);
		} catch (IOException e) {
			throw new HttpNetworkException(e);
		} finally {
			releaseConnection();
		}
	}

	/**
	 * name=value pairs joined with '&', both URL-encoded as UTF-8; pairs with a null value are
	 * left out.
	 */
	protected String buildQueryString(List<? extends HttpParam> params) throws HttpNetworkException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (HttpParam p : params) {
				if (p.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue().toString(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpNetworkException(e);
		}
		return sb.toString();
	}

	protected void writeBody(HttpURLConnection c, byte[] body) throws IOException {
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode(body.length);
		OutputStream out = c.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * The body of a 200 reply decoded as UTF-8; any other status throws with the error body in the
	 * message.
	 */
	protected String readResponse(HttpURLConnection c) throws IOException, HttpNetworkException {
		int code = c.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			return new String(readAll(c.getInputStream()), "UTF-8");
		}
		InputStream error = c.getErrorStream();
		String message = error == null ? "" : new String(readAll(error), "UTF-8");
		throw new HttpNetworkException("Request failed, response code = " + code + " " + message);
	}

	/**
	 * Disconnects and clears {@link #connection}.
	 */
	protected void releaseConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
