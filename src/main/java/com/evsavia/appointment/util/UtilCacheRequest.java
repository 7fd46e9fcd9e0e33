/*
 * Caches HTTP response text in a content provider table keyed by request url, method, token and
 * params. Each key part is run through UtilMD5.MD5 before it is stored or matched; getCookie first
 * turns the token into a "token=" string. getSelection and getSelectionArgs must be built from the
 * same arguments, because each non-null argument adds one "?" clause and one arg in the same
 * order. setResponse updates an existing matching row or inserts a new one. getResponse reads the
 * first matching row and parses it with HttpResponse.paseResponse.
 */
package com.evsavia.appointment.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.HttpResponse;
import com.dalvoro.framework.model.CacheRequest;
import com.dalvoro.frameworkxt.android.model.provider.UtilSQLContentProviderAnnotation;
import com.dalvoro.frameworkxt.util.UtilMD5;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UtilCacheRequest {
    private Context context;
    private Uri contentUri;

    @Inject
    public UtilCacheRequest(Application application) {
        this.context = application;
        // Both constructors resolve the table's URI from the annotations on CacheRequest; they
        // differ only in how the Context is supplied.
        this.contentUri = UtilSQLContentProviderAnnotation.getContentURI(CacheRequest.class);
    }

    public UtilCacheRequest(Context context) {
        this.context = context;
        this.contentUri = UtilSQLContentProviderAnnotation.getContentURI(CacheRequest.class);
    }

    /**
     * Returns null when no row matches, or when reading or parsing fails; the failure is printed
     * and swallowed. A null argument drops that column from the filter rather than matching NULL,
     * so getResponse(url, null, null, null) can return a row saved with any method, token or
     * params.
     */
    public HttpResponse getResponse(String url, String method, String token, String params) {
        HttpResponse response = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(contentUri, new String[]{"response_string"}, getSelection(url, method, token, params), getSelectionArgs(url, method, token, params), null);

        try {
            if (cursor.moveToFirst()) {
                String responseString = cursor.getString(cursor.getColumnIndex("response_string"));
                response = HttpResponse.paseResponse(responseString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return response;
    }

    /**
     * Only non-null arguments are written. On update, a null leaves the stored column as it was;
     * on insert, that column is not set.
     */
    public void setResponse(String url, String method, String token, String params, String response) {
        ContentValues contentValues = new ContentValues();
        if (url != null) {
            contentValues.put("url", UtilMD5.MD5(url));
        }

        if (method != null) {
            contentValues.put("method", UtilMD5.MD5(method));
        }

        if (token != null) {
            contentValues.put("cookie", UtilMD5.MD5(getCookie(token)));
        }

        if (params != null) {
            contentValues.put("params", UtilMD5.MD5(params));
        }

        if (response != null) {
            contentValues.put("response_string", response);
        }

        // Uses the same selection as getResponse, so rows are told apart only by their non-null
        // key parts; if several rows match, the first one returned is the one overwritten.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_id"}, getSelection(url, method, token, params), getSelectionArgs(url, method, token, params), null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                context.getContentResolver().update(contentUri, contentValues, "_id=?", new String[]{String.valueOf(_id)});
            } else {
                context.getContentResolver().insert(contentUri, contentValues);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null selection deletes every cached row in the table.
     */
    public void cleanResponse() {
        context.getContentResolver().delete(contentUri, null, null);
    }

    /**
     * Clauses are joined with "and " in the fixed order url, method, cookie, params, and each
     * keeps a trailing space. Example: url and params only give "url=? and params=? ". With all
     * four null the result is an empty string.
     */
    public String getSelection(String url, String method, String token, String params) {
        StringBuffer sb = new StringBuffer();
        if (url != null) {
            sb.append("url=? ");
        }

        if (method != null) {
            if (sb.length() > 0) {
                sb.append("and ");
            }

            sb.append("method=? ");
        }

        if (token != null) {
            if (sb.length() > 0) {
                sb.append("and ");
            }

            sb.append("cookie=? ");
        }

        if (params != null) {
            if (sb.length() > 0) {
                sb.append("and ");
            }

            sb.append("params=? ");
        }

        return sb.toString();
    }

    /**
     * Values are added in the same order as the clauses in getSelection, so index i here fills the
     * i-th "?". Example: url "u" and params "p" give [UtilMD5.MD5("u"), UtilMD5.MD5("p")].
     */
    public String[] getSelectionArgs(String url, String method, String token, String params) {
        List<String> listSelectionArgs = new ArrayList<String>();
        if (url != null) {
            listSelectionArgs.add(UtilMD5.MD5(url));
        }

        if (method != null) {
            listSelectionArgs.add(UtilMD5.MD5(method));
        }

        if (token != null) {
            listSelectionArgs.add(UtilMD5.MD5(getCookie(token)));
        }

        if (params != null) {
            listSelectionArgs.add(UtilMD5.MD5(params));
        }

        String[] selectionArgs = new String[listSelectionArgs.size()];
        for (int i = 0; i < listSelectionArgs.size(); i = i + 1) {
            selectionArgs[i] = listSelectionArgs.get(i);
        }

        return selectionArgs;
    }

    /**
     * Example: token abc gives "token=abc", and that string, not the bare token, is what gets
     * hashed into the cookie column.
     */
    public String getCookie(String token) {
        return String.format("token=" + token);
    }
}
