/*
 * Checks, through a BaseFragmentActivity subclass that records the code in every onPostResume,
 * when setResumeUpdateTypeCode values become visible and when they are cleared.
 */
package com.dalvoro.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

	/** Reads the code in onPostResume as ActivityPersonVerifyImage does. */
	public static class ResumeActivity extends BaseFragmentActivity {
		/**
		 * Holds one entry per onPostResume, in order.
		 */
		final List<Integer> seen = new ArrayList<Integer>();

		@Override
		protected void onPostResume() {
			super.onPostResume();
			seen.add(queryResumeUpdateTypeCode());
		}
	}

	/** A code set while away (onActivityResult) is seen in the next onPostResume only; the last write wins. */
	@Test
	public void codeIsSeenByOneResumeThenCleared() {
		ActivityController<ResumeActivity> controller = Robolectric.buildActivity(ResumeActivity.class).setup();
		ResumeActivity activity = controller.get();
		controller.pause();
		activity.setResumeUpdateTypeCode(1);
		// A second, different value, so that the assert can tell which write was seen.
		activity.setResumeUpdateTypeCode(17427);
		controller.resume();
		// Runs the tasks queued on the main looper during the resume before pausing again, so
		// anything the activity posted there has run.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		// The resume in setup records 0, the resume after the writes records 17427, and the last
		// resume records 0 again.
		assertEquals(Arrays.asList(0, 17427, 0), activity.seen);
	}

	@Test
	public void resumeUpdateTypeCodeReadsAndClearsWhileQueryOnlyReads() {
		ResumeActivity activity = Robolectric.buildActivity(ResumeActivity.class).setup().get();
		activity.setResumeUpdateTypeCode(2);
		assertEquals(2, activity.queryResumeUpdateTypeCode());
		assertEquals(2, activity.resumeUpdateTypeCode());
		assertEquals(0, activity.queryResumeUpdateTypeCode());
	}
}
