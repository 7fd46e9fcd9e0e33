/*
 * Activity adding nothing to BaseActivity: its creation only calls the superclass and sets no
 * layout.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;

public class ActivityGalleryPicker extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
