/*
 * Extends the framework's Volley image loader with overloads that take a bare file name instead of
 * a URL. Each overload converts the name with Util.wrapImageUrlByFilename and passes it to the
 * inherited displayImage or displayCornerImage, along with the optional corner and default
 * resources.
 */
package com.evsavia.appointment.util;

import android.app.Application;
import android.widget.ImageView;

import com.dalvoro.framework.util.UtilExternalStore;

import java.io.File;

public class UtilVolleyImageLoader extends com.dalvoro.framework.util.UtilVolleyImageLoader{
	public UtilVolleyImageLoader(Application application, File fileCache, UtilExternalStore externalStore) {
		super(application, fileCache, externalStore);
	}
	
	public void displayImageName(String fileName, ImageView img) {
		displayImage(Util.wrapImageUrlByFilename(fileName), img);
	}
	
	public void displayImageName(String fileName, ImageView img, Integer defRes) {
		displayImage(Util.wrapImageUrlByFilename(fileName), img, defRes);
	}
	
	/**
	 * Passes null as the default resource, so no placeholder resource is supplied.
	 */
	public void displayCornerImageName(String fileName, ImageView img, Integer roundRes) {
		displayCornerImage(Util.wrapImageUrlByFilename(fileName), img, roundRes, null);
	}
	
	public void displayCornerImageName(String fileName, ImageView img, Integer roundRes, Integer defRes) {
		displayCornerImage(Util.wrapImageUrlByFilename(fileName), img, roundRes, defRes);
	}
}
