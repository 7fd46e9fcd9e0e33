/*
 * Reads one AttributeSet with the help of its Context. The namespace getters give the URIs, and
 * each get method returns the caller's default when the attribute is absent. getDimension turns a
 * resource reference or a literal with a unit into pixels through the display metrics.
 */
package com.dalvoro.framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads raw layout attributes by namespace and name.
 */
public class UtilLayoutAttribute {
	public static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";
	/** Used when the app defines no DALVORO_NS string. */
	public static final String NS_DALVORO_DEFAULT = "http://schemas.android.com/apk/res-auto";

	/**
	 * Group 1 is the number with an optional minus sign and group 2 the unit; a missing unit means
	 * pixels, and "48 dp" does not match.
	 */
	private static final Pattern DIMENSION = Pattern.compile("(-?[0-9.]+)(px|dip|dp|sp|pt|in|mm)?");

	private final Context context;
	private final AttributeSet attrs;

	public UtilLayoutAttribute(Context context, AttributeSet attrs) {
		this.context = context;
		this.attrs = attrs;
	}

	/**
	 * The namespace URI of the framework's own attributes: the app's string DALVORO_NS.
	 */
	public String getNSDalvoRo() {
		// getIdentifier returns 0 when the app defines no DALVORO_NS string, which selects the
		// res-auto fallback.
		int id = context.getResources().getIdentifier("DALVORO_NS", "string", context.getPackageName());
		return id != 0 ? context.getString(id) : NS_DALVORO_DEFAULT;
	}

	public String getNSAndroid() {
		return NS_ANDROID;
	}

	public int getAttributeResourceValue(String namespace, String name, int defaultValue) {
		return attrs.getAttributeResourceValue(namespace, name, defaultValue);
	}

	public boolean getBooleanAttribute(String namespace, String name, boolean defaultValue) {
		return attrs.getAttributeBooleanValue(namespace, name, defaultValue);
	}

	/**
	 * The result is boxed but never null, because defaultValue fills in.
	 */
	public Integer getIntegerAttribute(String namespace, String name, int defaultValue) {
		return attrs.getAttributeIntValue(namespace, name, defaultValue);
	}

	/**
	 * A dimension in pixels: a @dimen reference or a value such as "48dp" or "48.0dip". Absent or
	 * unreadable values give defaultValue.
	 */
	public float getDimension(String namespace, String name, float defaultValue) {
		// 0 serves as the "no reference" marker, since 0 is not a valid resource id.
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId != 0) {
			return context.getResources().getDimension(resId);
		}
		String value = attrs.getAttributeValue(namespace, name);
		Matcher m = value == null ? null : DIMENSION.matcher(value.trim());
		if (m == null || !m.matches()) {
			return defaultValue;
		}
		float number = Float.parseFloat(m.group(1));
		// E.g. "48dp" gives 48 with DIP, which is 96.0 at density 2.0; "12" has no unit and gives
		// 12.0 px.
		String unit = m.group(2) == null ? "px" : m.group(2);
		int type;
		if (unit.equals("dip") || unit.equals("dp")) {
			type = TypedValue.COMPLEX_UNIT_DIP;
		} else if (unit.equals("sp")) {
			type = TypedValue.COMPLEX_UNIT_SP;
		} else if (unit.equals("pt")) {
			type = TypedValue.COMPLEX_UNIT_PT;
		} else if (unit.equals("in")) {
			type = TypedValue.COMPLEX_UNIT_IN;
		} else if (unit.equals("mm")) {
			type = TypedValue.COMPLEX_UNIT_MM;
		} else {
			type = TypedValue.COMPLEX_UNIT_PX;
		}
		return TypedValue.applyDimension(type, number, context.getResources().getDisplayMetrics());
	}
}
