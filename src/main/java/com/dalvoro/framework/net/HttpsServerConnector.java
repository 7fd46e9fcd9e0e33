package com.dalvoro.framework.net;

import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;
import com.dalvoro.frameworkxt.net.HttpServerConnector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * The HTTPS side of frameworkxt's HttpServerConnector: the same requests (server from
 * the @HttpServer of the subclass, path and method from the @HttpAction of the calling request
 * method), over HttpsURLConnection only. The connection getters return HttpsURLConnection.
 */
public abstract class HttpsServerConnector extends HttpServerConnector {

	/**
	 * The download URL of a stored image; null for a null or empty name.
	 */
	public static String wrapImageUrlByFilename(String filename) {
		if (filename == null || "".equals(filename)) {
			return null;
		}
		return String.format("%1$s:%2$s/edate_ws/userDatum/download.do?fileName=%3$s", "https://ws2.service.example", "8443", filename);
	}

	/**
	 * Only https URLs are accepted.
	 */
	@Override
	protected HttpURLConnection openConnection(String urlString) throws IOException {
		URLConnection c = new URL(urlString).openConnection();
		if (!(c instanceof HttpsURLConnection)) {
			throw new IOException("Not an HTTPS URL: " + urlString);
		}
		return (HttpsURLConnection) c;
	}

	@Override
	public HttpsURLConnection getConnection() {
		return (HttpsURLConnection) connection;
	}

	@Override
	public HttpsURLConnection initAnnotatedURLConnection() throws HttpNetworkException {
		return (HttpsURLConnection) super.initAnnotatedURLConnection();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends HttpParam> HttpsURLConnection initAnnotatedURLConnection(T... params) throws HttpNetworkException {
		return (HttpsURLConnection) super.initAnnotatedURLConnection(params);
	}

	@Override
	public <T extends HttpParam> HttpsURLConnection initAnnotatedURLConnection(List<T> params) throws HttpNetworkException {
		return (HttpsURLConnection) super.initAnnotatedURLConnection(params);
	}

	@Override
	public HttpsURLConnection buildPOSTConnection(String urlString) throws HttpNetworkException {
		return (HttpsURLConnection) super.buildPOSTConnection(urlString);
	}

	@Override
	public HttpsURLConnection getURLPOSTConnection(String urlString) throws HttpNetworkException {
		return (HttpsURLConnection) super.getURLPOSTConnection(urlString);
	}
}
