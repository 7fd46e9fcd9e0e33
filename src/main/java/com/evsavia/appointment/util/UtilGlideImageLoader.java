package com.evsavia.appointment.util;

import android.app.Application;

/**
 * Provided by AppModule (provideUtilGlideImageLoader) but consumed by nothing: images load
 * through UtilImageLoader (Universal Image Loader). Glide is not part of this build, so the
 * class only keeps the constructor the module and its factory call.
 */
public class UtilGlideImageLoader {

	Application application;

	public UtilGlideImageLoader(Application application) {
		this.application = application;
	}
}
