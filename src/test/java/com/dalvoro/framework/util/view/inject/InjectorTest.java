/*
 * Runs Injector.injecting on an activity whose fields carry InjectId, and checks that each field
 * then holds the view with that id from the layout just set.
 */
package com.dalvoro.framework.util.view.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evsavia.appointment.R;

@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

	/** Declares its views as ActivityWebView does, on that activity's layout. */
	public static class WebActivity extends Activity {
		@InjectId(id = R.id.id_0)
		WebView mWebView;
		@InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
		TextView textTitle;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_web_view);
			// Injecting follows setContentView, since the fields are to be filled from that
			// layout's views.
			Injector.injecting(this);
		}
	}

	@Test
	public void injectIdFieldsAreFilledWithTheViewsOfThoseIds() {
		WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		assertNotNull(activity.mWebView);
		// The field must be the same instance as the layout's own WebView, not merely an equal
		// view.
		assertSame(activity.findViewById(R.id.id_0), activity.mWebView);
		// Checking the id shows that the TextView field was filled from the id named in its
		// annotation.
		assertEquals(R.id.view_model_toptoolbar_title_dalvoro, activity.textTitle.getId());
	}
}
