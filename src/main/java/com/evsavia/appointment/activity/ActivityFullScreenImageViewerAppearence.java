/*
 * Shows a list of image paths in a swipeable full-screen pager where the user can delete images
 * and mark one as the appearance photo. Each deletion moves a path from listImage into
 * listDeletedImage, and appearancePosition holds the marked page as an index into listImage, so
 * the two must be updated together. Leaving returns RESULT_OK with the remaining list, the deleted
 * list and the chosen index; if nothing was deleted and nothing marked, the screen just finishes.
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

public class ActivityFullScreenImageViewerAppearence extends
		ActivityFullScreenImageViewer {

	/**
	 * Index of the marked image in listImage, or null while none is marked; deleting an earlier
	 * image shifts it down by one.
	 */
	Integer appearancePosition;
	/**
	 * Paths removed during this session, in deletion order; together with appearancePosition it
	 * decides whether leaving must hand back a result.
	 */
	ArrayList<String> listDeletedImage;

	public ActivityFullScreenImageViewerAppearence() {
		super();
		listDeletedImage = new ArrayList<String>();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_fullscreen_imageviewer_appearance);

		textTitle = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		// A currentPosition of -1 is shown as page 1, the first page, which is where the pager
		// stays when setCurrentItem below is skipped.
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

	@Override
	public void toolbarBackOnclick(View v) {
		// With no changes the screen closes at once; otherwise the user is asked whether to keep
		// the edits.
		if (listDeletedImage.size() < 1 && appearancePosition == null)
			finish();
		else
			confirmDialog(R.string.string_uyeo,
					R.string.string_confirm_edit_save,
					R.string.string_nagetive_dalvoro,
					R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {

						@Override
						public boolean onClickConfirmPositive(View viewInCard) {
							getHandler().post(new Runnable() {

								@Override
								public void run() {
									// The positive choice returns the same three extras as the
									// forward button.
									Intent intent = new Intent();
									intent.putStringArrayListExtra(
											"com.gmdate.appointment.common.ARRAYLIST_STRING",
											listImage);
									intent.putStringArrayListExtra(
											"com.gmdate.appointment.common.PARAM_1", listDeletedImage);
									intent.putExtra(
											"com.gmdate.appointment.common.CHOSED_POSITION",
											appearancePosition);
									setResult(RESULT_OK, intent);
									finish();
								}
							});
							return true;
						}

						@Override
						public boolean onClickConfirmNagetive(View viewInCard) {
							getHandler().post(new Runnable() {

								@Override
								public void run() {
									// The negative choice closes without setting a result, so the
									// deletions and the marked photo are dropped.
									finish();
								}
							});
							return true;
						}
					});
	}

	@Override
	public void toolbarForwardOnclick(View v) {
		// Forward skips the dialog and returns any edits at once.
		if (listDeletedImage.size() < 1 && appearancePosition == null)
			finish();
		else {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(
					"com.gmdate.appointment.common.ARRAYLIST_STRING", listImage);
			intent.putStringArrayListExtra("com.gmdate.appointment.common.PARAM_1", listDeletedImage);
			intent.putExtra("com.gmdate.appointment.common.CHOSED_POSITION", appearancePosition);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onClickDelete(View v) {
		// The last remaining image cannot be deleted; an alert is shown instead.
		if (listImage.size() == 1)
			alert(R.string.string_delete_error_null);
		else
			confirmDialog(R.string.string_uyeo,
					R.string.string_confirm_delete,
					R.string.string_nagetive_dalvoro,
					R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {

						@Override
						public boolean onClickConfirmPositive(View viewInCard) {
							getHandler().post(new Runnable() {

								@Override
								public void run() {
									// delete image
									listDeletedImage.add(listImage
											.get(viewPager.getCurrentItem()));
									int deletedIndex = viewPager.getCurrentItem();
									listImage.remove(deletedIndex);
									// Keeps the mark on the same image: with the mark at 3,
									// deleting index 1 moves it to 2, deleting index 3 clears it,
									// and deleting index 4 leaves it at 3.
									if (appearancePosition != null) {
										if (appearancePosition == deletedIndex)
											appearancePosition = null;
										else if (appearancePosition > deletedIndex)
											appearancePosition = appearancePosition - 1;
									}
									if (listImage.size() < 1) {
										Intent intent = new Intent();
										intent.putStringArrayListExtra(
												"com.gmdate.appointment.common.ARRAYLIST_STRING",
												listImage);
										intent.putStringArrayListExtra(
												"com.gmdate.appointment.common.PARAM_1",
												listDeletedImage);
										intent.putExtra("com.gmdate.appointment.common.CHOSED_POSITION", appearancePosition);
										setResult(RESULT_OK, intent);
										finish();
									} else {
										textTitle
												.setText(String
														.format("%1$d / %2$d",
																viewPager
																		.getCurrentItem() + 1,
																listImage
																		.size()));
										// Tells the adapter that listImage shrank, so the removed
										// page leaves the pager.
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

	public void onClickSetAppearance(View v) {
		// The page on screen becomes the mark; it reaches the caller only when the screen is left
		// with a result.
		appearancePosition = viewPager.getCurrentItem();
		toast("已设为形象照");
	}
}
