/*
 * Extends the framework's HTTP connector so requests carry a version header and a fixed client
 * header, and on several paths a token header; subclasses supply the version and token through
 * getAPKVersion and getToken. Form-encoded requests are built by hand on HttpURLConnection.
 * JSON-body and raw-file requests go through two package-private helpers that buffer the reply
 * bytes. The annotated and multipart variants add headers and logging around the superclass
 * versions. The hand-built paths share the inherited connection field: each stores its connection
 * there, then disconnects and clears it in a finally block, so calls on one instance must not
 * overlap.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so that a subclass supplies the version string and token. The connection field, TIMEOUT
 * and the annotated helpers used below are inherited from the superclass. That superclass has the
 * same simple name as this class, so it is written out with its full package.
 */
@HttpServer(serverName = "https://api.service.example", serverPort = "8443")
public abstract class HttpServerConnector extends com.dalvoro.frameworkxt.net.HttpServerConnector {

    /**
     * Sends a form-encoded request without any token header and returns the body of a 200 reply,
     * decoded with the platform default charset. Any other status, and any exception raised
     * inside, reaches the caller as HttpNetworkException. A null or empty method becomes GET. Only
     * POST, in any case, writes requestParams as the body, so "PUT" with "a=1" sends no body and
     * declares Content-Length 0.
     */
    public String sendStandardRequest(String urlString, String method, String requestParams)
            throws HttpNetworkException {
        Mylog.info(urlString + " (" + method + ") " + requestParams);
        URL url;// 创建URL
        OutputStream outputStream = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream outputStream1 = null;
        try {
            url = new URL(urlString);
            // The new connection is stored in the inherited field, where the finally block later
            // disconnects it and sets it to null.
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // Output is enabled for POST only, matching the check further down that decides
            // whether a body is written.
            connection.setDoOutput(("POST".equalsIgnoreCase(method)));

            // Other method strings are passed through unchanged.
            connection.setRequestMethod((null == method || "".equals(method)) ? "GET" : method);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // The version string comes from the subclass on every call.
            connection.setRequestProperty("version", getAPKVersion());
            connection.setRequestProperty("client", "Android");
            // The inherited TIMEOUT is used for both the connect and the read phase.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            // Body framing is set up only when there is a POST body; every other case declares a
            // zero Content-Length.
            if (requestParams != null && "POST".equalsIgnoreCase(method)) {
                // Chunk length 0 selects the default chunk size. The Content-Length value comes
                // from the text sent in the platform charset, so "a=1&b=2" gives "7".
                connection.setChunkedStreamingMode(0);
                connection.setRequestProperty("Content-Length",
                        String.valueOf(requestParams.getBytes().length));
            } else {
                connection.setRequestProperty("Content-Length", "0");
            }
            // Getting the output stream connects, so every request header must already be set by
            // this point.
            if (null != requestParams && "POST".equalsIgnoreCase(method)) {
                outputStream = connection.getOutputStream();
                outputStream.write(requestParams.getBytes());
                outputStream.flush();
            }

            // The buffer is reused for each read of up to 1024 bytes, so a 2500-byte reply takes
            // at least three reads.
            byte[] buffer = new byte[1024];
            int count = -1;

            // 注意要使用error获取错误信息
            switch (connection.getResponseCode()) {
                // getResponseCode sends the request if it has not gone yet and waits for the
                // status line. Only 200 counts as success, so 201 or 204 also go to the error
                // branch.
                case HttpURLConnection.HTTP_OK:
                    bis = new BufferedInputStream(connection.getInputStream());

                    outputStream1 = new ByteArrayOutputStream();
                    while ((count = bis.read(buffer)) != -1) {
                        outputStream1.write(buffer, 0, count);
                    }
                    break;
                default:
                    // Error replies are read from the error stream and their text is added to the
                    // exception message. That exception is caught below and wrapped again, so
                    // callers find it as the cause of an outer HttpNetworkException.
                    bis = new BufferedInputStream(connection.getErrorStream());

                    outputStream1 = new ByteArrayOutputStream();
                    while ((count = bis.read(buffer)) != -1) {
                        outputStream1.write(buffer, 0, count);
                    }
                    throw new HttpNetworkException(
                            "Request failed, response code = "
                                    + connection.getResponseCode() + " " + outputStream1);
            }
        } catch (Exception e) {
            // Every failure, from a malformed URL to a read timeout, is rethrown as
            // HttpNetworkException with the original exception as its cause.
            throw new HttpNetworkException(e);
        } finally {
            // Streams are closed before the disconnect. An IOException from one close skips the
            // closes after it in this block, but not the disconnect below.
            try {
                if (null != bis) {
                    bis.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != outputStream1) {
                    outputStream1.close();
                }
            } catch (IOException ignored) {
            }
            // After this the shared field is null until another method assigns a new connection.
            if (null != connection) {
                connection.disconnect();
                connection = null;
            }
        }
        Mylog.info("Response=" + outputStream1.toString());
        // The buffered bytes are decoded with the platform default charset.
        return outputStream1 == null ? null : outputStream1.toString();
    }

    /**
     * Follows the same steps as sendStandardRequest. It also sends a Charsert header and, when
     * getToken returns a value, one extra header whose name and value come from that token.
     */
    @Override
    public String sendRequest(String urlString, String method, String requestParams)
            throws HttpNetworkException {
        Mylog.info(urlString + " (" + method + ") " + requestParams);
        URL url;// 创建URL
        OutputStream outputStream = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream outputStream1 = null;
        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(("POST".equalsIgnoreCase(method)));

            connection.setRequestMethod((null == method || "".equals(method)) ? "GET" : method);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Charsert", "UTF-8");
            connection.setRequestProperty("version", getAPKVersion());
            connection.setRequestProperty("client", "Android");
            // getToken is called up to four times here, so the logged header name and the sent
            // header come from separate calls.
            if (null != getToken()) {
                Mylog.info("token header=" + getToken().getName());
                // The token value goes through toString. A null value therefore throws inside the
                // try and reaches the caller wrapped in HttpNetworkException.
                connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
            }
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            if (requestParams != null && "POST".equalsIgnoreCase(method)) {
                connection.setChunkedStreamingMode(0);
                connection.setRequestProperty("Content-Length",
                        String.valueOf(requestParams.getBytes().length));
            } else {
                connection.setRequestProperty("Content-Length", "0");
            }
            if (null != requestParams && "POST".equalsIgnoreCase(method)) {
                outputStream = connection.getOutputStream();
                outputStream.write(requestParams.getBytes());
                outputStream.flush();
            }

            byte[] buffer = new byte[1024];
            int count = -1;

            // 注意要使用error获取错误信息
            switch (connection.getResponseCode()) {
                // As above, only status 200 is read as a successful body.
                case HttpURLConnection.HTTP_OK:
                    bis = new BufferedInputStream(connection.getInputStream());

                    outputStream1 = new ByteArrayOutputStream();
                    while ((count = bis.read(buffer)) != -1) {
                        outputStream1.write(buffer, 0, count);
                    }
                    break;
                default:
                    bis = new BufferedInputStream(connection.getErrorStream());

                    outputStream1 = new ByteArrayOutputStream();
                    while ((count = bis.read(buffer)) != -1) {
                        outputStream1.write(buffer, 0, count);
                    }
                    throw new HttpNetworkException(
                            "Request failed, response code = "
                                    + connection.getResponseCode() + " " + outputStream1);
            }
        } catch (Exception e) {
            // Failures, including the non-200 exception thrown just above, are wrapped once more
            // here.
            throw new HttpNetworkException(e);
        } finally {
            try {
                if (null != bis) {
                    bis.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != outputStream1) {
                    outputStream1.close();
                }
            } catch (IOException ignored) {
            }
            // The shared field is cleared on every exit, whether the request succeeded or failed.
            if (null != connection) {
                connection.disconnect();
                connection = null;
            }
        }
        Mylog.info("Response=" + outputStream1.toString());
        return outputStream1 == null ? null : outputStream1.toString();
    }

    /**
     * Builds the annotated connection from the parameter list and adds token, version and client
     * headers to the connection it returns. The superclass then sends the request. All headers are
     * set before the superclass call, and the reply string is logged and returned unchanged.
     */
    @Override
    public <T extends HttpParam> String sendAnnotatedRequest(List<T> postRequestParams)
            throws HttpNetworkException {
        HttpURLConnection connection = initAnnotatedURLConnection(postRequestParams);
        Mylog.info(connection.getURL() + "(" + connection.getRequestMethod() + ")");
        Mylog.info(postRequestParams);
        if (null != getToken()) {
            Mylog.info("token header=" + getToken().getName());
            connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
        }
        connection.setRequestProperty("version", getAPKVersion());
        connection.setRequestProperty("client", "Android");
        String response = super.sendAnnotatedRequest(postRequestParams);
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Adds version and client headers but no token. It calls super.sendAnnotatedRequest, which
     * skips this class's override, so no token header is added on that path either.
     */
    public <T extends HttpParam> String sendStandardAnnotatedRequest(T... postRequestParams)
            throws HttpNetworkException {
        HttpURLConnection connection = initAnnotatedURLConnection(postRequestParams);
        connection.setRequestProperty("version", getAPKVersion());
        connection.setRequestProperty("client", "Android");
        Mylog.info(connection.getURL() + "(" + connection.getRequestMethod() + ")");
        Mylog.info(postRequestParams);
        String response = super.sendAnnotatedRequest(postRequestParams);
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Varargs counterpart of the list version. The token header is added only when getToken is
     * non-null, and sending is left to the superclass.
     */
    @Override
    public <T extends HttpParam> String sendAnnotatedRequest(T... postRequestParams)
            throws HttpNetworkException {
        HttpURLConnection connection = initAnnotatedURLConnection(postRequestParams);
        connection.setRequestProperty("version", getAPKVersion());
        connection.setRequestProperty("client", "Android");
        Mylog.info(connection.getURL() + "(" + connection.getRequestMethod() + ")");
        if (null != getToken()) {
            Mylog.info("token header=" + getToken().getName());
            this.connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
        }
        String response = super.sendAnnotatedRequest(postRequestParams);
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Logs the target, form field name, absolute path and size of the file, then passes the
     * multipart upload to the superclass. The file must be non-null: its path is read before any
     * try block, so a null file throws NullPointerException rather than HttpNetworkException.
     */
    @Override
    public String sendPostFormFileRequestForString(String urlString,
                                                   String fileParamName, String fileName, File file,
                                                   List<? extends HttpParam> requestParams)
            throws HttpNetworkException {
        Mylog.info(urlString
                + "(fileParamName=" + fileParamName
                + ",file=" + file.getAbsolutePath()
                + ",size=" + file.length()
                + ")");
        String response = super.sendPostFormFileRequestForString(urlString, fileParamName,
                fileName, file, requestParams);
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Varargs form of the single-file upload. It logs the target and path, then delegates without
     * adding any header.
     */
    @Override
    public <T extends HttpParam> String sendPostFormFileRequestForString(String urlString,
                                                                         String fileParamName, String fileName, File file,
                                                                         T... requestParams)
            throws HttpNetworkException {
        Mylog.info(urlString
                + "(fileParamName=" + fileName
                + ",file=" + file.getAbsolutePath()
                + ")");
        String response = super.sendPostFormFileRequestForString(urlString, fileParamName,
                fileName, file, requestParams);
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Multi-file upload. The file list is logged as a whole, and no token or version header is
     * added here.
     */
    @Override
    public String sendPostFormFileRequestForString(String urlString,
                                                   String fileParamName, List<? extends File> files,
                                                   List<? extends HttpParam> requestParams)
            throws HttpNetworkException {
        Mylog.info(urlString + "(name=" + fileParamName
                + ")");
        Mylog.info(files);
        String response = super.sendPostFormFileRequestForString(urlString, fileParamName,
                files, requestParams);
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Varargs form of the multi-file upload, with the same logging and delegation.
     */
    @Override
    public <T extends HttpParam> String sendPostFormFileRequestForString(String urlString,
                                                                         String fileParamName, List<? extends File> files,
                                                                         T... requestParams) throws HttpNetworkException {
        Mylog.info(urlString + "(name=" + fileParamName
                + ")");
        Mylog.info(files);
        String response = super.sendPostFormFileRequestForString(urlString, fileParamName,
                files, requestParams);
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Turns the parameters into one JSON object and sends it through
     * sendJSONHttpRequestToByteArrayOutputStream with the annotated request method, then decodes
     * the reply as UTF-8. initAnnotatedURLConnection is called with no arguments, and the
     * parameters travel only in the JSON body.
     */
    public <T extends HttpParam> String sendJSONBodyAnnotatedRequest(List<T> postRequestParams)
            throws HttpNetworkException {
        HttpURLConnection connection = initAnnotatedURLConnection();
        Mylog.info(connection.getURL() + "(" + connection.getRequestMethod() + ")");
        if (null != getToken()) {
            Mylog.info("token header=" + getToken().getName());
            connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
        }
        connection.setRequestProperty("version", getAPKVersion());
        connection.setRequestProperty("client", "Android");
        // A parameter named a with value "x" produces the body {"a":"x"}.
        ByteArrayOutputStream outputStream = sendJSONHttpRequestToByteArrayOutputStream(connection,
                getHttpRequestUrlMethod(), buildJsonRequestParams(postRequestParams).toString());
        String response;
        // A null buffer gives a null response, not an empty string.
        if (null == outputStream) response = null;
        else {
            try {
                // Replies here are decoded as UTF-8, while the form-encoded methods use the
                // platform default charset.
                response = outputStream.toString("UTF-8");
            } catch (Exception e) {
                throw new HttpNetworkException(e);
            }
        }
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * JSON counterpart without a token header. With no parameters the varargs builder returns an
     * empty string, so a POST then writes a zero-length body.
     */
    public <T extends HttpParam> String sendStandardJSONBodyAnnotatedRequest(T... postRequestParams)
            throws HttpNetworkException {
        HttpURLConnection connection = initAnnotatedURLConnection();
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("version", getAPKVersion());
        connection.setRequestProperty("client", "Android");
        Mylog.info(connection.getURL() + " (" + connection.getRequestMethod() + ")");
        ByteArrayOutputStream outputStream = sendJSONHttpRequestToByteArrayOutputStream(this.connection,
                getHttpRequestUrlMethod(), buildJsonRequestParams(postRequestParams).toString());
        String response;
        if (null == outputStream) response = null;
        else {
            try {
                response = outputStream.toString("UTF-8");
            } catch (Exception e) {
                throw new HttpNetworkException(e);
            }
        }
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * JSON varargs request that also adds the token header when getToken returns one.
     */
    public <T extends HttpParam> String sendJSONBodyAnnotatedRequest(T... postRequestParams)
            throws HttpNetworkException {
        HttpURLConnection connection = initAnnotatedURLConnection();
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("version", getAPKVersion());
        connection.setRequestProperty("client", "Android");
        Mylog.info(connection.getURL() + " (" + connection.getRequestMethod() + ")");
        if (null != getToken()) {
            Mylog.info("token header=" + getToken().getName());
            this.connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
        }
        ByteArrayOutputStream outputStream = sendJSONHttpRequestToByteArrayOutputStream(this.connection,
                getHttpRequestUrlMethod(), buildJsonRequestParams(postRequestParams).toString());
        String response;
        if (null == outputStream) response = null;
        else {
            try {
                response = outputStream.toString("UTF-8");
            } catch (Exception e) {
                throw new HttpNetworkException(e);
            }
        }
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Uploads the file as the raw request body to the annotated URL and adds each headerParams
     * entry as a request header. Upload progress is reported through asyncTask. The connection
     * that carries the file comes from buildPOSTConnection.
     */
    public <T extends HttpParam> String sendAnnotatedRequestFile(File file,
                                                                 RequestAsyncTask asyncTask, T... headerParams)
            throws HttpNetworkException {
        String urlString = getAnnotatedHttpRequestUrlString();
        HttpURLConnection connection = buildPOSTConnection(urlString);
        HttpURLConnection con = initAnnotatedURLConnection();
        con.setRequestProperty("version", getAPKVersion());
        con.setRequestProperty("client", "Android");
        // Each header value goes through toString, so none may be null. This loop runs outside any
        // try, so a null value throws NullPointerException directly. A param named X-Id with value
        // 7 sets the header X-Id: 7.
        for (HttpParam p : headerParams) {
            Mylog.info(p.getName() + "=" + p.getValue());
            connection.setRequestProperty(p.getName(), p.getValue().toString());
        }
        if (null != getToken()) {
            connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
        }
        Mylog.info("file=" + file.getAbsolutePath());
        Mylog.info(con.getURL() + " (" + con.getRequestMethod() + ")");
        // The helper sets the content type, length and the remaining headers before it opens the
        // output stream.
        ByteArrayOutputStream outputStream = sendFileHttpRequestToByteArrayOutputStream(connection,
                file, asyncTask);
        String response;
        if (null == outputStream) response = null;
        else {
            try {
                response = outputStream.toString("UTF-8");
            } catch (Exception e) {
                throw new HttpNetworkException(e);
            }
        }
        Mylog.info("Response=" + response);
        return response;
    }

    /**
     * Streams the file in 1024-byte chunks. After each chunk it calls publishMyProgress with the
     * file length and the bytes sent so far. It then calls it once more with length, length, so
     * even an empty file ends with a completed report. A null connection is rejected with
     * HttpNetworkException.
     */
    @SuppressLint("NewApi")
    ByteArrayOutputStream sendFileHttpRequestToByteArrayOutputStream(
            HttpURLConnection httpConnection, File file, RequestAsyncTask asyncTask)
            throws HttpNetworkException {
        if (null != httpConnection) {
            // The given connection becomes the shared field, which the finally block disconnects
            // and clears.
            connection = httpConnection;
            ByteArrayOutputStream outputStream = null;
            BufferedInputStream bis = null;
            byte[] buffer = new byte[1024];
            OutputStream outputStream1 = null;
            InputStream inputStream = null;
            long total = 0;
            // The length is read once, before the upload, and feeds fixed-length mode,
            // Content-Length and the progress totals. The file must keep that size until the
            // upload ends.
            long length = file.length();
            try {
                inputStream = new FileInputStream(file);
                // On KitKat and later the body is streamed with a fixed length and the connection
                // is marked not to be kept alive. On older versions the length is declared only
                // through the Content-Length header.
                if (UtilSDKVersion.hasKitKat()) {
                    connection.setUseCaches(false);
                    connection.setFixedLengthStreamingMode(length);
                    connection.setRequestProperty("Connection", "close");
                    connection.setRequestProperty("http.keepAlive", "false");
                }
                // A connect timeout of Integer.MAX_VALUE milliseconds means connecting does not
                // time out in practice. The read timeout is left as the connection already had it.
                connection.setConnectTimeout(Integer.MAX_VALUE);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Content-Length", String.valueOf(length));
                connection.setRequestProperty("version", getAPKVersion());
                connection.setRequestProperty("client", "Android");
                if (null != getToken()) {
                    connection.setRequestProperty(getToken().getName(), getToken().getValue().toString());
                }
                // Opening the output stream sends the headers, so every header must be set above
                // this line.
                outputStream1 = connection.getOutputStream();

                int count = -1;
                while (true) {
                    count = inputStream.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    // For a 2500-byte file the reported totals could be 1024, 2048 and 2500, each
                    // against a length of 2500.
                    total = total + count;
                    if (null != asyncTask) {
                        asyncTask.publishMyProgress(length, total);
                    }
                    outputStream1.write(buffer, 0, count);
                }
                outputStream1.flush();
                // This final report fires after the flush, even when the loop already reached the
                // full length.
                if (null != asyncTask) {
                    asyncTask.publishMyProgress(length, length);
                }
                // 注意要使用error获取错误信息
                switch (connection.getResponseCode()) {
                    // Only 200 is treated as success; the reply body is collected into the buffer
                    // that is returned.
                    case HttpURLConnection.HTTP_OK:
                        bis = new BufferedInputStream(connection.getInputStream());

                        outputStream = new ByteArrayOutputStream();
                        while ((count = bis.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        break;
                    default:
                        bis = new BufferedInputStream(connection.getErrorStream());

                        outputStream = new ByteArrayOutputStream();
                        while ((count = bis.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        throw new HttpNetworkException(
                                "Request failed, response code = "
                                        + connection.getResponseCode() + " " + outputStream);
                }
            } catch (Exception e) {
                // Wraps any failure, including the non-200 exception, in HttpNetworkException.
                throw new HttpNetworkException(e);
            } finally {
                // The file stream is closed first. An IOException stops the closes after it in
                // this block, but the disconnect below still runs.
                try {
                    if (null != inputStream) {
                        inputStream.close();
                    }
                    if (null != bis) {
                        bis.close();
                    }
                    if (null != outputStream1) {
                        outputStream1.close();
                    }
                    if (null != outputStream) {
                        outputStream.close();
                    }
                } catch (IOException ignored) {
                }
                if (null != connection) {
                    connection.disconnect();
                    connection = null;
                }
            }
            // Closing a ByteArrayOutputStream has no effect, so the caller can still read its
            // bytes.
            return outputStream;
        } else throw new HttpNetworkException("The HttpURLConnection Un Initialized.");
    }

    /**
     * Sends requestParams as a JSON body for POST, sends nothing for GET, and rejects any other
     * method. For a 200 reply it returns the body bytes. Content-Length is the UTF-8 byte count,
     * so {"a":"é"} declares 10 bytes for its 9 characters.
     */
    ByteArrayOutputStream sendJSONHttpRequestToByteArrayOutputStream(
            HttpURLConnection httpConnection, String requestMethod, String requestParams)
            throws HttpNetworkException {
        if (null != httpConnection) {
            // The JSON content type is set on the given connection before anything is opened.
            httpConnection.setRequestProperty("Content-Type", "application/json");
            ByteArrayOutputStream outputStream = null;
            BufferedInputStream bis = null;
            byte[] buffer = new byte[1024];
            OutputStream outputStream1 = null;
            try {
                // A POST with null params fails this test and also fails the GET test, so it ends
                // at the exception below. A null method throws NullPointerException here, which is
                // wrapped like every other failure.
                if (requestMethod.equalsIgnoreCase("POST") && requestParams != null) {
                    Mylog.info(requestParams);
                    connection = getConnection();
                    byte[] paramByte = requestParams.getBytes("UTF-8");
                    connection.setRequestProperty("Content-Length", String.valueOf(paramByte.length));
                    connection.setRequestProperty("version", getAPKVersion());
                    connection.setRequestProperty("client", "Android");
                    outputStream1 = connection.getOutputStream();
                    outputStream1.write(paramByte);
                    outputStream1.flush();
                } else if (requestMethod.equalsIgnoreCase("GET")) {

                } else {
                    // This is thrown inside the try, so callers receive it wrapped in
                    // HttpNetworkException.
                    throw new RuntimeException("Method Un Support Exception!");
                }

                int count = -1;

                // 注意要使用error获取错误信息
                switch (connection.getResponseCode()) {
                    // The status is read from the shared field, which must hold an open connection
                    // by this point.
                    case HttpURLConnection.HTTP_OK:
                        bis = new BufferedInputStream(connection.getInputStream());

                        outputStream = new ByteArrayOutputStream();
                        while ((count = bis.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        break;
                    default:
                        bis = new BufferedInputStream(connection.getErrorStream());

                        outputStream = new ByteArrayOutputStream();
                        while ((count = bis.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        throw new HttpNetworkException(
                                "Request failed, response code = "
                                        + connection.getResponseCode() + " " + outputStream);
                }
            } catch (Exception e) {
                // Every failure reaches the caller as HttpNetworkException with the original as
                // its cause.
                throw new HttpNetworkException(e);
            } finally {
                try {
                    if (null != bis) {
                        bis.close();
                    }
                    if (null != outputStream1) {
                        outputStream1.close();
                    }
                    if (null != outputStream) {
                        outputStream.close();
                    }
                } catch (IOException ignored) {
                }
                // The shared field is disconnected and cleared whether the request succeeded or
                // failed.
                if (null != connection) {
                    connection.disconnect();
                    connection = null;
                }
            }
            return outputStream;
        } else throw new HttpNetworkException("The HttpURLConnection Un Initialized.");
    }

    /**
     * Builds one JSON object from name/value pairs. A repeated name keeps the last value, and with
     * org.json a null value leaves the name out. A null list gives "", and a JSONException from
     * any pair gives null instead of a partial object.
     */
    public <T extends HttpParam> String buildJsonRequestParams(List<T> postRequestParams) {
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
        } else {
            return "";
        }
    }

    /**
     * Zero parameters give "". Any exception, not only a JSONException, gives null. Passing a null
     * array throws NullPointerException at the length check.
     */
    public <T extends HttpParam> String buildJsonRequestParams(T... postRequestParams) {
        if (postRequestParams.length >= 1) {
            JSONObject j = new JSONObject();
            for (HttpParam p : postRequestParams) {
                try {
                    j.put(p.getName(), p.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return j.toString();
        } else {
            return "";
        }
    }

    /**
     * Copies each param onto the connection as a header, using toString of its value. Call it
     * before the connection is opened. A later param with the same name replaces the earlier one,
     * as setRequestProperty overwrites.
     */
    public void setHeaderParams(HttpURLConnection connection, HttpParam... params) {
        for (HttpParam p : params) {
            connection.setRequestProperty(p.getName(), p.getValue().toString());
        }
    }

    /**
     * Supplied by subclasses and sent as the version header by the form, annotated, JSON and file
     * paths.
     */
    abstract String getAPKVersion();

    /**
     * Returns the token header pair, or null to send no token. When it is non-null its value must
     * be non-null too, since every use calls toString on it.
     */
    abstract HttpParam getToken();
}
