/*
 * Drives SideBar with synthetic touches on a bar 30 by 600 pixels holding six initials. It checks
 * the letter and visibility of the dialog TextView and which letters reach the listener. It also
 * checks that the listener's first-row lookup, applied through setSelection, scrolls a ListView.
 */
package com.evsavia.appointment.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	private static MotionEvent touch(int action, float y) {
		// The arguments are downTime, eventTime, action, x, y and metaState; x is fixed at 10,
		// inside the 30-pixel width given to the bar.
		return MotionEvent.obtain(0, 0, action, 10, y, 0);
	}

	/** Sliding over the bar reports each new letter once and moves the list to the first row of that initial. */
	@Test
	public void touchedLetterMovesTheListToItsFirstRow() {
		Context context = RuntimeEnvironment.getApplication();
		final List<String> rows = Arrays.asList("An", "Bai", "Chen", "Cui", "Li", "Liu", "Wang", "Zhao");
		final ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		final List<String> reported = new ArrayList<String>();

		SideBar bar = new SideBar(context);
		// FragmentMyCollection hands over the sorted initials of its rows.
		bar.setIndexText(new ArrayList<String>(Arrays.asList("A", "B", "C", "L", "W", "Z")));
		// Sets the bar's bounds directly so touch y values fall on letters; the assertions expect
		// y 250 and 290 to give C, 350 to give L, and 900 to give Z.
		bar.layout(0, 0, 30, 600);
		TextView dialog = new TextView(context);
		bar.setTextView(dialog);
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				reported.add(s);
				// Picks the first row whose upper-cased initial matches, so L gives 4 ("Li"), not
				// 5 ("Liu").
				for (int i = 0; i < rows.size(); i++) {
					if (rows.get(i).toUpperCase().charAt(0) == s.charAt(0)) {
						list.setSelection(i);
						return;
					}
				}
			}
		});

		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 290));
		// Down at 250 and the move to 290 both hit C, yet the final check expects C once, so a
		// repeated letter is not reported again.
		assertEquals("C", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 350));
		// setSelection only moves the list when it is laid out, so the list is measured and laid
		// out before getFirstVisiblePosition is read.
		list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 200, 60);
		assertEquals(4, list.getFirstVisiblePosition());
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 900));
		// Lifting the finger hides the dialog again, as the INVISIBLE check below shows.
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 900));
		assertEquals(Arrays.asList("C", "L", "Z"), reported);
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}
}
