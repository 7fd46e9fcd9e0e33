/*
 * Shows a list of image paths in a swipeable full-screen pager and lets the user delete them one
 * at a time. Each confirmed deletion moves the current path from listImage to listDeletedImage.
 * Once anything has been deleted, the forward button returns both lists with RESULT_OK, and
 * deleting the final image returns them immediately.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.JazzyViewPager;

import java.util.ArrayList;

public class ActivityFullScreenImageViewerImageSelector extends
		ActivityFullScreenImageViewer {

	/**
	 * Paths removed in this session, in deletion order; while it is empty, forward finishes
	 * without a result.
	 */
	ArrayList<String> listDeletedImage;

	public ActivityFullScreenImageViewerImageSelector() {
		super();
		listDeletedImage = new ArrayList<String>();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_fullscreen_imageviewer_image_selctor);

		textTitle = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		// A currentPosition of -1 is shown as page 1, the page the pager stays on when no item is
		// set below.
		textTitle.setText(String.format("%1$d/%2$d", Math.max(currentPosition, 0) + 1,
				listImage.size()));

		viewPager = (JazzyViewPager) findViewById(R.id.ViewPager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				textTitle
						.setText(String.format("%1$d / %2$d", position + 1,
								listImage.size()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setAdapter(imageAdapter);
		viewPager.setPageMargin(30);

		if (currentPosition > -1) {
			viewPager.setCurrentItem(currentPosition);
		}
	}

	public void onClickDelete(View v) {
		// There is no guard for a single remaining image here, so the list can be emptied.
		confirmDialog(R.string.string_uyeo,
				R.string.string_confirm_delete,
				R.string.string_nagetive_dalvoro, R.string.string_positive,
				new DialogGenerator.DialogListenerConfirm() {

					@Override
					public boolean onClickConfirmPositive(View viewInCard) {
						getHandler().post(new Runnable() {

							@Override
							public void run() {
								// delete image
								listDeletedImage.add(listImage.get(viewPager
										.getCurrentItem()));
								// The pager's current item gives both the recorded path and the
								// removed index; the path is read first because removal shifts
								// later entries down.
								listImage.remove(viewPager.getCurrentItem());
								// With nothing left to page through, the empty list and all
								// deleted paths are returned at once.
								if (listImage.size() < 1) {
									Intent intent = new Intent();
									intent.putStringArrayListExtra(
											"com.gmdate.appointment.common.ARRAYLIST_STRING",
											listImage);
									intent.putStringArrayListExtra(
											"com.gmdate.appointment.common.PARAM_1", listDeletedImage);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									textTitle.setText(String.format(
											"%1$d / %2$d",
											viewPager.getCurrentItem() + 1,
											listImage.size()));
									imageAdapter.notifyDataSetChanged();
								}
							}
						});
						return true;
					}

					@Override
					public boolean onClickConfirmNagetive(View viewInCard) {
						return true;
					}
				});
	}

	@Override
	public void toolbarForwardOnclick(View v) {
		// With no deletions there is nothing to report, so the activity closes without a result.
		if (listDeletedImage.size() < 1)
			finish();
		else {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(
					"com.gmdate.appointment.common.ARRAYLIST_STRING", listImage);
			intent.putStringArrayListExtra("com.gmdate.appointment.common.PARAM_1", listDeletedImage);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
