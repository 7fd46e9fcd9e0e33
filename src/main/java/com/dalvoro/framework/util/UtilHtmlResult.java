/*
 * Turns a string resource that contains HTML tags into styled Spanned text, using the Context
 * given at construction.
 */
package com.dalvoro.framework.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

public class UtilHtmlResult {
	Context context;

	public UtilHtmlResult(Context context) {
		this.context = context;
	}

	public Spanned getSpanned(int resourceId) {
		String htmlTaggedString = context.getString(resourceId);
		return Html.fromHtml(htmlTaggedString);
	}

}
