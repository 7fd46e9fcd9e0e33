/*
 * Collects diagnostic data into a broadcast Intent and, when that broadcast is received, uploads
 * it as an encrypted JSON report. The static intent builders create an Intent with ACTION, and the
 * varargs form copies the field values of the given objects into its extras as strings. onReceive
 * works on a background thread. It merges the extras with the package name and a timestamp,
 * encrypts the JSON text through UtilSecurity with the RC4 constant, and hands the result to
 * sendRequest. sendRequest POSTs it and either returns the reply or throws, depending on the HTTP
 * status.
 */
package com.dalvoro.framework.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dalvoro.framework.util.UtilSecurity;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 反馈信息的广播接收者
 */
public class BRFeedback extends BroadcastReceiver {
    public static final String ACTION = "com.dalvoro.framework.service.BRFeedback";

    /**
     * Created lazily inside the worker thread on the first received broadcast, then reused by
     * later broadcasts to the same receiver instance.
     */
    UtilSecurity mUtilSecurity;

    public static Intent intent() {
        return new Intent(ACTION);
    }

    /**
     * Reads each object's declared fields, then its superclass's fields, moving upward. Each
     * non-null value is stored under the field's name as its toString text. Superclass fields and
     * later objects are written afterwards, so a repeated field name keeps the last value written.
     * A field whose read throws is simply left out.
     */
    public static Intent intent(Object... exceptions) {
        final Intent intent = new Intent(ACTION);
        for (int i = 0; exceptions != null && i < exceptions.length; i++) {
            Class<?> currentClass = exceptions[i].getClass();
            while (true) {
                Field[] fields = currentClass.getDeclaredFields();
                for (int j = 0; fields != null && j < fields.length; j++) {
                    try {
                        // Only Throwable instances have their fields forced accessible. For any
                        // other object, a private field makes get throw, and that field is
                        // skipped.
                        if (exceptions[i] instanceof Throwable) {
                            fields[j].setAccessible(true);
                        }
                        Object fieldObj = fields[j].get(exceptions[i]);
                        if (fieldObj != null) {
                            intent.putExtra(fields[j].getName(), fieldObj.toString());
                        }
                    } catch (Exception e) {
                    }
                }
                // Climb to the superclass so that inherited fields are copied too.
                currentClass = currentClass.getSuperclass();
                if (currentClass == Objects.class || currentClass == null) {
                    break;
                }
            }
        }
        return intent;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceive(final Context context, final Intent intent) {
        // 在后台线程中加密反馈数据并提交
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (mUtilSecurity == null) {
                        mUtilSecurity = new UtilSecurity();
                    }
                    // The fixed keys are put first, so an extra with the same name replaces them.
                    JSONObject param = new JSONObject();
                    param.put("packageName", context.getPackageName());
                    param.put("commitDate", System.currentTimeMillis());
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Iterator<String> itr = extras.keySet().iterator();
                        String key;
                        while (itr.hasNext()) {
                            key = itr.next();
                            // Values are read with getString, which matches the string values the
                            // varargs intent builder stores.
                            param.put(key, extras.getString(key));
                        }
                    }
                    // The whole JSON text is encrypted and Base64-encoded in one call. Any
                    // exception here or in sendRequest is swallowed and the server reply is
                    // discarded, so a failed report is not retried.
                    String paramEn = mUtilSecurity.encryptUTF8Base64RC4(RC4, param.toString());
                    sendRequest(paramEn);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public static final String RC4 = "RC4_KEY_PLACEHOLDER";

    /**
     * Sends params as the POST body and returns the response body text on HTTP 200. Any other
     * status reads the error stream and raises HttpNetworkException with the code and the error
     * body. URL, I/O and other failures are also wrapped in HttpNetworkException.
     */
    public String sendRequest(String params) throws HttpNetworkException {
        HttpURLConnection httpURLConnection = null;
        BufferedInputStream is = null;
        OutputStream os = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL("https://feedback.example:4110/ExceptionCollection/commitFeedback.do");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDefaultUseCaches(false);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Connection", "keep-alive");
            httpURLConnection.setRequestProperty("Charsert", "UTF-8");
            // Connect and read waits are each capped at 20000 ms, that is 20 seconds.
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
            os = httpURLConnection.getOutputStream();
            // getBytes() encodes the body with the platform default charset, the same encoding
            // used for the length header above.
            os.write(params.getBytes());
            os.flush();

            // The response is copied in 1024-byte chunks until read returns -1. For example, a
            // 2500-byte body takes reads of 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int len;
            switch (httpURLConnection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    is = new BufferedInputStream(httpURLConnection.getInputStream());
                    baos = new ByteArrayOutputStream();
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    return baos.toString();
                default:
                    is = new BufferedInputStream(httpURLConnection.getErrorStream());
                    baos = new ByteArrayOutputStream();
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    throw new HttpNetworkException("Request failed, response code = "
                            + httpURLConnection.getResponseCode() + " " + baos);
            }
        } catch (MalformedURLException e) {
            throw new HttpNetworkException(e);
        } catch (IOException e) {
            throw new HttpNetworkException(e);
        } catch (Exception e) {
            throw new HttpNetworkException(e);
        } finally {
            // Close errors are ignored so that the connection is still disconnected below.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

}
