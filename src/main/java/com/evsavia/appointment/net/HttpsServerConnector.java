/*
 * Extends the inherited framework HTTPS connector so that requests carry the version header from
 * getAPKVersion and a fixed client header, and most of them also carry the login token header from
 * getToken. The raw-string methods open their own connection from a URL. They write a form-encoded
 * body only for POST and read the body of a 200 response into memory; any other status raises
 * HttpNetworkException with the error body. The annotated, JSON and file methods get a connection
 * from inherited init or build helpers and add headers. They then send through the superclass or
 * through the package-private JSON and file senders below. Those senders set the inherited
 * connection field and disconnect and null it in finally, so two calls running at once on one
 * instance would overwrite each other's connection.
 */
package com.evsavia.appointment.net;

import android.annotation.SuppressLint;

import com.evsavia.appointment.common.Mylog;
import com.dalvoro.frameworkxt.android.util.UtilSDKVersion;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;
import com.dalvoro.frameworkxt.net.HttpServer;
import com.dalvoro.frameworkxt.util.UtilFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because the token and version come from subclasses through the two abstract methods at
 * the end.
 */
@HttpServer(serverName = "https://api.service.example", serverPort = "8443")
public abstract class HttpsServerConnector extends com.dalvoro.framework.net.HttpsServerConnector {

	//不带登录令牌的请求
	public String sendStandardRequest(String url, String method,
			String requestParam) throws HttpNetworkException {
		// Logs the URL, method and raw parameters before sending; this path never attaches the
		// login token, unlike sendRequest.
		Mylog.info(url + " ("+method+") " + requestParam);
		
		URL requestUrl = null;
		BufferedInputStream successIs = null, errorIs = null;
		OutputStream os = null;
		ByteArrayOutputStream baosSuccess = null, baosError = null;

		try {
			requestUrl = new URL(url);
			// The result is stored in the inherited connection field; a ClassCastException from
			// the cast is caught below and wrapped in HttpNetworkException like any other failure.
			connection = (HttpsURLConnection) requestUrl.openConnection();
			connection.setDoInput(true);
			// Output is enabled only for POST, matched case-insensitively, so a null or other
			// method never opens a request body.
			connection.setDoOutput("POST".equalsIgnoreCase(method));
			// A null or empty method falls back to GET; any other value is passed through
			// unchanged.
			connection.setRequestMethod(method != null && !"".equals(method) ? method
					: "GET");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");
			//加入版本号和客户端标识
			connection.setRequestProperty("version", getAPKVersion());
			connection.setRequestProperty("client", "Android");
			
			// TIMEOUT is inherited and applies both to connecting and to each read.
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);

			// Chunked mode with 0 lets the connection pick its default chunk size. As an example,
			// a 12-character ASCII POST body gives Content-Length 12, counted from the platform
			// default charset bytes; a null body or a non-POST method gives 0.
			if (requestParam != null && "POST".equalsIgnoreCase(method)) {
				connection.setChunkedStreamingMode(0);
				connection.setRequestProperty(
						"Content-Length",
						String.valueOf(requestParam.getBytes().length));
			}else {
				connection.setRequestProperty("Content-Length", "0");
			}

			// Same condition as above, so getOutputStream is never called for GET or for a null
			// body.
			if(requestParam != null && "POST".equalsIgnoreCase(method)) {
				os = connection.getOutputStream();
				os.write(requestParam.getBytes());
				os.flush();
			}
			
			byte[] bbuf = new byte[1024];
            int hasReaded = -1;
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line; only 200 counts as success, so 201 or 204 go to the error branch.
            switch(connection.getResponseCode()) {
	            case HttpURLConnection.HTTP_OK    : {
	            	successIs = new BufferedInputStream(connection.getInputStream());
	            	baosSuccess = new ByteArrayOutputStream();
	            	while ((hasReaded = successIs.read(bbuf)) != -1) {
	           		   baosSuccess.write(bbuf, 0, hasReaded);
	            	}
	            	break;
	            }
	            default : {
	            	// The error body is buffered so its text can be appended to the exception
	            	// message.
	            	errorIs = new BufferedInputStream(connection.getErrorStream());
	            	baosError = new ByteArrayOutputStream();
	            	while ((hasReaded = errorIs.read(bbuf)) != -1) {
	            		baosError.write(bbuf, 0, hasReaded);
	            	}
	            	// The catch below catches this exception too and wraps it again in a new
	            	// HttpNetworkException.
	            	throw new HttpNetworkException("Request failed, response code = "
					+ connection.getResponseCode() + " " + baosError);
	            }
            }
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		} finally {
			// Streams close in this order, and an IOException from one close skips the closes
			// after it. Closing a ByteArrayOutputStream has no effect on its contents, so the
			// buffered body is still readable after finally.
			try {
				if(successIs != null) {
					successIs.close();
        		}
				if(os != null) {
					os.close();
				}
				if(errorIs != null) {
            		errorIs.close();
            	}
            	if(baosError != null) {
            		baosError.close();
            	}
            	if(baosSuccess != null) {
            		baosSuccess.close();
            	}
			} catch (IOException e) {
				
			}
			
			// Disconnecting and clearing the shared field here releases the connection after every
			// call, whether it succeeded or failed.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		Mylog.info("Response="+baosSuccess.toString());
		// Returns the 200 body decoded with the platform default charset.
		return baosSuccess == null ? null : baosSuccess.toString();
	}

	/**
	 * Same flow as sendStandardRequest, but adds the login token header when getToken is non-null
	 * and uses one stream and one buffer for both success and error bodies.
	 */
	@Override
	public String sendRequest(String url, String method, String requestParam)
			throws HttpNetworkException {
		Mylog.info(url + " ("+method+") " + requestParam);

		URL requestUrl = null;
		BufferedInputStream is = null;
		OutputStream os = null;
		ByteArrayOutputStream bos = null;

		try {
			requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput("POST".equalsIgnoreCase(method));
			connection.setRequestMethod(method != null && !"".equals(method) ? method
					: "GET");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");
			//加入版本号和客户端标识
			connection.setRequestProperty("version", getAPKVersion());
			connection.setRequestProperty("client", "Android");
			
			//加入登录标识
			if(getToken() != null) {
				// Only the token header name is logged; the value is masked.
				Mylog.info(getToken().getName() + "=***");
				// The value is sent through toString, so whenever getToken is non-null its
				// getValue must be non-null too.
				connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
			}
			
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);

			if (requestParam != null && "POST".equalsIgnoreCase(method)) {
				connection.setChunkedStreamingMode(0);
				connection.setRequestProperty(
						"Content-Length",
						String.valueOf(requestParam.getBytes().length));
			}else {
				connection.setRequestProperty("Content-Length", "0");
			}

			if(requestParam != null && "POST".equalsIgnoreCase(method)) {
				os = connection.getOutputStream();
				os.write(requestParam.getBytes());
				os.flush();
			}
			
			byte[] bbuf = new byte[1024];
            int hasReaded = -1;
            // On a non-200 status the error body goes into the same bos, so the exception text
            // holds the server's error body.
            switch(connection.getResponseCode()) {
	            case HttpURLConnection.HTTP_OK    : {
	            	is = new BufferedInputStream(connection.getInputStream());
	            	bos = new ByteArrayOutputStream();
	            	while ((hasReaded = is.read(bbuf)) != -1) {
	           		   bos.write(bbuf, 0, hasReaded);
	            	}
	            	break;
	            }
	            default : {
	            	is = new BufferedInputStream(connection.getErrorStream());
	            	bos = new ByteArrayOutputStream();
	            	while ((hasReaded = is.read(bbuf)) != -1) {
	            		bos.write(bbuf, 0, hasReaded);
	            	}
	            	throw new HttpNetworkException("Request failed, response code = "
					+ connection.getResponseCode() + " " + bos);
	            }
            }
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		} finally {
			try {
				if(is != null) {
					is.close();
        		}
				if(os != null) {
					os.close();
				}
            	if(bos != null) {
            		bos.close();
            	}
			} catch (IOException e) {
				
			}
			
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		Mylog.info("Response="+bos.toString());
		return bos == null ? null : bos.toString();
	}

	/**
	 * Lets the inherited initAnnotatedURLConnection build the connection from the parameter list,
	 * adds the token, version and client headers, then hands the send to the superclass. The order
	 * matters: the connection must exist before headers are set on it, and the headers are set
	 * before super.sendAnnotatedRequest runs.
	 */
	@Override
	public <T extends HttpParam> String sendAnnotatedRequest(
			List<T> postRequestParams) throws HttpNetworkException {
		HttpURLConnection con = initAnnotatedURLConnection(postRequestParams);
		Mylog.info(con.getURL()+"("+con.getRequestMethod()+")");
		Mylog.info(postRequestParams);
		//添加登录令牌
		if(getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			con.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}
		//添加版本号和客户端
		con.setRequestProperty("version", getAPKVersion());
		con.setRequestProperty("client", "Android");
		String result = super.sendAnnotatedRequest(postRequestParams);
		Mylog.info("Response="+result);
		return result;
	}

	/**
	 * Varargs form with the version and client headers but without the login token header.
	 */
	public <T extends HttpParam> String sendStandardAnnotatedRequest(
			T... postRequestParams) throws HttpNetworkException {
		HttpURLConnection con = initAnnotatedURLConnection(postRequestParams);
		con.setRequestProperty("version", getAPKVersion());
		con.setRequestProperty("client", "Android");
		Mylog.info(con.getURL()+"("+con.getRequestMethod()+")");
		Mylog.info(postRequestParams);
		String result = super.sendAnnotatedRequest(postRequestParams);
		Mylog.info("Response="+result);
		return result;
	}

	/**
	 * Varargs counterpart of the list form, adding the token header only when getToken is
	 * non-null.
	 */
	@Override
	public <T extends HttpParam> String sendAnnotatedRequest(
			T... postRequestParams) throws HttpNetworkException {
		HttpsURLConnection con = initAnnotatedURLConnection(postRequestParams);
		con.setRequestProperty("version", getAPKVersion());
		con.setRequestProperty("client", "Android");
		Mylog.info(con.getURL()+"("+con.getRequestMethod()+")");
		//添加登录令牌
		if(getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}
		String result = super.sendAnnotatedRequest(postRequestParams);
		Mylog.info("Response="+result);
		return result;
	}

	/**
	 * Logs the URL, boundary string, file path and file size, then delegates unchanged to the
	 * superclass multipart upload; file must be non-null because its path is read for the log
	 * first.
	 */
	@Override
	public String sendPostFormFileRequestForString(String serverUrl,
			String fileParamName, String boundaryString, File file,
			List<? extends HttpParam> postRequestParams)
			throws HttpNetworkException {
		Mylog.info(serverUrl + "(fileParamName=" + boundaryString + ",file="
				+ file.getAbsolutePath() + ",size="
				+ file.length() + ")");
		String result = super.sendPostFormFileRequestForString(serverUrl,
				fileParamName, boundaryString, file, postRequestParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Same logging wrapper as above for varargs parameters, without the file size.
	 */
	@Override
	public <T extends HttpParam> String sendPostFormFileRequestForString(
			String serverUrl, String fileParamName, String boundaryString,
			File file, T... postRequestParams) throws HttpNetworkException {
		Mylog.info(serverUrl + "(fileParamName=" + boundaryString + ",file="
				+ file.getAbsolutePath()+")");
		String result = super.sendPostFormFileRequestForString(serverUrl,
				fileParamName, boundaryString, file, postRequestParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Multi-file variant: logs the URL, the field name and the file list, then delegates
	 * unchanged.
	 */
	@Override
	public String sendPostFormFileRequestForString(String serverUrl,
			String fileParamName, List<? extends File> file,
			List<? extends HttpParam> postRequestParams)
			throws HttpNetworkException {
		Mylog.info(serverUrl + "(name=" + fileParamName+")");
		Mylog.info(file);
		String result = super.sendPostFormFileRequestForString(serverUrl, fileParamName,
				file, postRequestParams);
		Mylog.info("Response=" + result);
		return result;
	}

	@Override
	public <T extends HttpParam> String sendPostFormFileRequestForString(
			String serverUrl, String fileParamName,
			List<? extends File> file, T... postRequestParams)
			throws HttpNetworkException {
		Mylog.info(serverUrl + "(name=" + fileParamName+")");
		Mylog.info(file);
		String result = super.sendPostFormFileRequestForString(serverUrl, fileParamName,
				file, postRequestParams);
		Mylog.info("Response=" + result);
		return result;
	}

	//发送JSON请求体
	public <T extends HttpParam> String sendJSONBodyAnnotatedRequest(
			List<T> postRequestParams) throws HttpNetworkException {
		//Initial URL connection
		HttpsURLConnection connection = initAnnotatedURLConnection();
		// The local variable named connection shadows the inherited field in this method, so the
		// token and headers go onto this local connection. That same object is then passed to the
		// JSON sender together with the method from getHttpRequestUrlMethod.
		Mylog.info(connection.getURL()+"("+connection.getRequestMethod()+")");
		//添加登录令牌
		if(getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}
		connection.setRequestProperty("version", getAPKVersion());
		connection.setRequestProperty("client", "Android");
		// buildJsonRequestParams already returns a String, so toString gives back the same string;
		// if a put failed and it returned null, this call throws NullPointerException outside any
		// try block.
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(connection, getHttpRequestUrlMethod(), buildJsonRequestParams(postRequestParams).toString()); 
		String result = null;
		if(bos == null){
			result = null;
		}else{
			try {
				// Decoded as UTF-8, unlike the raw-string methods above, which use the platform
				// default charset.
				result = bos.toString("UTF-8");
			} catch (Exception e) {
				throw new HttpNetworkException(e);
			}
		}
		
		Mylog.info("Response="+result);
		return result;
	}

	/**
	 * JSON variant without the login token header; the headers are set on con, and the inherited
	 * connection field is what gets passed to the sender.
	 */
	public <T extends HttpParam> String sendStandardJSONBodyAnnotatedRequest(
			T... postRequestParams) throws HttpNetworkException {
		HttpsURLConnection con = initAnnotatedURLConnection();
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("version", getAPKVersion());
		con.setRequestProperty("client", "Android");
		Mylog.info(con.getURL()+" ("+con.getRequestMethod()+")");
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(
				connection, getHttpRequestUrlMethod(),
				buildJsonRequestParams(postRequestParams).toString());
		String result = null;
		if(bos == null){
			result = null;
		}else{
			try {
				result = bos.toString("UTF-8");
			} catch (Exception e) {
				throw new HttpNetworkException(e);
			}
		}

		Mylog.info("Response=" + result);
		return result;
	}

	public <T extends HttpParam> String sendJSONBodyAnnotatedRequest(
			T... postRequestParams) throws HttpNetworkException {
		// Varargs JSON form with the token header; the JSON sender sets Content-Type again, so
		// setting it here is repeated work.
		HttpsURLConnection con = initAnnotatedURLConnection();
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("version", getAPKVersion());
		con.setRequestProperty("client", "Android");
		Mylog.info(con.getURL()+" ("+con.getRequestMethod()+")");
		//添加登录令牌
		if(getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
		}
		ByteArrayOutputStream bos = sendJSONHttpRequestToByteArrayOutputStream(
				connection, getHttpRequestUrlMethod(),
				buildJsonRequestParams(postRequestParams).toString());
		String result = null;
		if(bos == null){
			result = null;
		}else{
			try {
				result = bos.toString("UTF-8");
			} catch (Exception e) {
				throw new HttpNetworkException(e);
			}
		}

		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Uploads one file as the raw request body to the annotated request URL, with extra header
	 * parameters, and reports progress through asyncTask.
	 */
	public <T extends HttpParam> String sendAnnotatedRequestFile(File file,
			RequestAsyncTask asyncTask, T... headerParams)
			throws HttpNetworkException {
		String requestUrl = getAnnotatedHttpRequestUrlString();

		// buildPOSTConnection gives the connection that the file is written to; con from
		// initAnnotatedURLConnection gets the version and client headers and supplies the URL and
		// method for the log line.
		HttpsURLConnection connection = buildPOSTConnection(requestUrl);

		HttpURLConnection con = initAnnotatedURLConnection();
		con.setRequestProperty("version", getAPKVersion());
		con.setRequestProperty("client", "Android");
		// 添加请求头参数
		for (T p : headerParams) {
			Mylog.info(p.getName() + "=" + p.getValue());
			if (p.getValue() != null) {
				connection.setRequestProperty(p.getName(), p.getValue().toString());
			}
		}
		if (getToken() != null) {
			connection.setRequestProperty(getToken().getName(), getToken()
					.getValue().toString());
		}
		Mylog.info("file=" + file.getAbsolutePath());
		Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");
		ByteArrayOutputStream bos = sendFileHttpRequestToByteArrayOutputStream(
				connection, file, asyncTask);
		String result = null;
		if (bos == null) {
			result = null;
		} else {
			try {
				result = bos.toString("UTF-8");
			} catch (Exception e) {
				throw new HttpNetworkException(e);
			}
		}

		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * 发送文件
	 * @param httpConnection
	 * @param file
	 * @param asyncTask
	 * @return ByteArrayOutputStream 返回类型
	 * @throws HttpNetworkException
	 */
	@SuppressLint("NewApi")
	ByteArrayOutputStream sendFileHttpRequestToByteArrayOutputStream(
			HttpsURLConnection httpConnection, File file, RequestAsyncTask asyncTask)
			throws HttpNetworkException {
		// A null connection is rejected; otherwise it is stored in the shared field so that
		// finally can disconnect it.
		if (httpConnection != null) {
			connection = httpConnection;
		} else {
			throw new HttpNetworkException(
					"The HttpURLConnection Un Initialized.");
		}

		InputStream fis = null;
		BufferedInputStream bis = null;
		OutputStream os = null;
		ByteArrayOutputStream bos = null;

		try {
			byte[] bbuf = new byte[1024];
			long hasSend = 0, total = file.length();
			fis = new FileInputStream(file);

			int hasReaded = -1;
			// The long overload of setFixedLengthStreamingMode exists only from API 19, which is
			// why this check and the NewApi suppression are needed; with it, the body streams with
			// a known length and the connection is marked non-persistent.
			if(UtilSDKVersion.hasKitKat()){
				connection.setUseCaches(false);
				connection.setFixedLengthStreamingMode(total);
				connection.setRequestProperty("Connection", "close");
				connection.setRequestProperty("http.keepAlive", "false");
			}
			// The connect timeout is made effectively unlimited for uploads; the read timeout is
			// left as it was.
			connection.setConnectTimeout(Integer.MAX_VALUE);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Content-Length", String.valueOf(total));
			connection.setRequestProperty("version", getAPKVersion());
			connection.setRequestProperty("client", "Android");
			
			if(getToken() != null) {
				connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
			}
			
			// Progress is published before each chunk is written. For example, a 2500-byte file is
			// read as 1024, 1024 and 452 bytes, which publishes 1024, 2048 and 2500 of 2500.
			os = connection.getOutputStream();
			while ((hasReaded = fis.read(bbuf)) != -1) {
				hasSend += hasReaded;
				if(asyncTask != null) {
					asyncTask.publishMyProgress(total, hasSend);
				}
				os.write(bbuf, 0, hasReaded);
			}
			os.flush();
			// This final publish of total reports completion even for an empty file, where the
			// loop never runs.
			if(asyncTask != null) {
				asyncTask.publishMyProgress(total, total);
			}
			
			
			switch(connection.getResponseCode()) {
	            case HttpURLConnection.HTTP_OK    : {
	            	bis = new BufferedInputStream(connection.getInputStream());
	            	bos = new ByteArrayOutputStream();
	            	while ((hasReaded = bis.read(bbuf)) != -1) {
	           		   bos.write(bbuf, 0, hasReaded);
	            	}
	            	break;
	            }
	            default : {
	            	bis = new BufferedInputStream(connection.getErrorStream());
	            	bos = new ByteArrayOutputStream();
	            	while ((hasReaded = bis.read(bbuf)) != -1) {
	            		bos.write(bbuf, 0, hasReaded);
	            	}
	            	throw new HttpNetworkException("Request failed, response code = "
					+ connection.getResponseCode() + " " + bos);
	            }
	        }
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (bis != null)
					bis.close();
				if (os != null)
					os.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		// Returns the buffered 200 body; the caller decodes it as UTF-8.
		return bos;
	}

	/**
	 * 发送JSON格式的请求
	 * @param httpConnection
	 * @param requestMethod
	 * @param requestParams
	 * @return ByteArrayOutputStream 返回类型
	 * @throws HttpNetworkException
	 */
	ByteArrayOutputStream sendJSONHttpRequestToByteArrayOutputStream(
			HttpURLConnection httpConnection, String requestMethod,
			String requestParams) throws HttpNetworkException {
		// A null connection is rejected before any stream is opened; otherwise the JSON content
		// type is set on it.
		if (httpConnection != null) {
			httpConnection.setRequestProperty("Content-Type", "application/json");
		} else {
			throw new HttpNetworkException(
					"The HttpURLConnection Un Initialized.");
		}

		OutputStream os = null;
		ByteArrayOutputStream bos = null;
		BufferedInputStream bis = null;

		try {
			byte[] bbuf = new byte[1024];
			int hasReaded = -1;

			// For POST with a body, the shared field is replaced with getConnection() before
			// writing. The body is UTF-8 encoded, so Content-Length counts bytes: ten ASCII
			// characters plus one two-byte character give 12.
			if (requestMethod.equalsIgnoreCase("POST") && requestParams != null) {
				Mylog.info(requestParams);
				connection = getConnection();
				byte[] paramByte = requestParams.getBytes("UTF-8");
				connection.setRequestProperty("Content-Length",
						String.valueOf(paramByte.length));
				//加入版本号和客户端标识
				connection.setRequestProperty("version", getAPKVersion());
				connection.setRequestProperty("client", "Android");
				
				os = connection.getOutputStream();
				os.write(paramByte);
				os.flush();
			} else if (!requestMethod.equalsIgnoreCase("GET")) {
				throw new RuntimeException("Method Un Support Exception!");
			}

			switch(connection.getResponseCode()) {
	            case HttpURLConnection.HTTP_OK    : {
	            	bis = new BufferedInputStream(connection.getInputStream());
	            	bos = new ByteArrayOutputStream();
	            	while ((hasReaded = bis.read(bbuf)) != -1) {
	           		   bos.write(bbuf, 0, hasReaded);
	            	}
	            	break;
	            }
	            default : {
	            	bis = new BufferedInputStream(connection.getErrorStream());
	            	bos = new ByteArrayOutputStream();
	            	while ((hasReaded = bis.read(bbuf)) != -1) {
	            		bos.write(bbuf, 0, hasReaded);
	            	}
	            	throw new HttpNetworkException("Request failed, response code = "
					+ connection.getResponseCode() + " " + bos);
	            }
	        }
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (os != null)
					os.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		return bos;
	}

	/**
	 * Maps each parameter name to its value in one JSON object. A later duplicate name overwrites
	 * the earlier one, a JSONException makes the result null, and a null list gives the empty
	 * string.
	 */
	public <T extends HttpParam> String buildJsonRequestParams(
			List<T> postRequestParams) {
		if (postRequestParams != null) {
			JSONObject j = new JSONObject();
			for (T p : postRequestParams) {
				try {
					j.put(p.getName(), p.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			return j.toString();
		}
		return "";
	}

	public <T extends HttpParam> String buildJsonRequestParams(
			T... postRequestParams) {
		// Zero arguments give the empty string; this catch takes any Exception, not only
		// JSONException as in the list form.
		if (postRequestParams.length >= 1) {
			JSONObject j = new JSONObject();

			for (T p : postRequestParams) {
				try {
					j.put(p.getName(), p.getValue());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			return j.toString();
		}
		return "";
	}

	/**
	 * Sets each parameter as a header; a null value makes toString throw NullPointerException,
	 * since there is no null check here as there is in sendAnnotatedRequestFile.
	 */
	public void setHeaderParams(HttpURLConnection connection,
			HttpParam... params) {
		for (HttpParam p : params) {
			connection.setRequestProperty(p.getName(), p.getValue().toString());
		}
	}
	
	/**
	 * Supplies the login token header; returning null leaves it off, because each place that reads
	 * it checks for null first.
	 */
	abstract HttpParam getToken();
	/**
	 * Supplies the value of the version header that the send methods set on their connections.
	 */
	abstract String getAPKVersion();
}
