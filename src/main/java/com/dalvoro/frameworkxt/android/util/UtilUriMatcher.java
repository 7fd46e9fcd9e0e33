package com.dalvoro.frameworkxt.android.util;

import java.util.Locale;

/**
 * Resource URIs in the "scheme://path" form the image loader reads.
 */
public class UtilUriMatcher {

	public enum ResourcesScheme {
		HTTP("http"), HTTPS("https"), FILE("file"), DRAWABLE("drawable"), UNKNOWN("");

		private final String prefix;

		ResourcesScheme(String scheme) {
			this.prefix = scheme + "://";
		}

		/** The scheme of uri; UNKNOWN for null, plain paths and other schemes. */
		public static ResourcesScheme ofUri(String uri) {
			if (uri != null) {
				for (ResourcesScheme s : values()) {
					if (s != UNKNOWN && uri.toLowerCase(Locale.US).startsWith(s.prefix)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		/** path with this scheme in front, e.g. FILE.wrap("/sdcard/a.jpg") gives "file:///sdcard/a.jpg". */
		public String wrap(String path) {
			return this == UNKNOWN ? path : prefix + path;
		}

		/** A resource id with this scheme in front, e.g. "drawable://2130837504". */
		public String wrap(int resourceId) {
			return wrap(String.valueOf(resourceId));
		}

		/** uri without this scheme, e.g. FILE.crop("file:///sdcard/a.jpg") gives "/sdcard/a.jpg". */
		public String crop(String uri) {
			if (this == UNKNOWN || ofUri(uri) != this) {
				return uri;
			}
			return uri.substring(prefix.length());
		}
	}
}
