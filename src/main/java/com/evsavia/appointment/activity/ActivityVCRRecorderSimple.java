/*
 * Uploads the captured video for the signed-in user when save is clicked and, on success, returns
 * the video name to the calling activity with RESULT_OK. The upload runs in a RequestAsyncTask. On
 * KitKat and later, a progress dialog receives the task's progress values; on older versions, a
 * plain loading indicator is shown instead.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.dalvoro.frameworkxt.android.util.UtilSDKVersion;

public class ActivityVCRRecorderSimple extends ActivityVCRRecorder {
	@Override
	protected void initializingView() {
		super.initializingView();
		// After the parent has built the view, the left toolbar button is shown and the right one
		// is hidden.
		findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setVisibility(View.VISIBLE);
		findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initializingData() {
		super.initializingData();
	}

	@Override
	public void onClickSave(View v) {
		executeAsyncTask(new RequestAsyncTask() {
			// This is read once, when the task is built, so onPreExecute, onPostExecute and
			// onProgressUpdate all pick the same kind of indicator. Showing one kind and
			// dismissing the other would leave the first on screen.
			boolean hasKitKat = UtilSDKVersion.hasKitKat();

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestAccount r = new RequestAccount(ActivityVCRRecorderSimple.this);
				try {
					// The task itself is passed along with the user id and captured file name.
					return r.uploadVideo(getAccount().getUserId(), videoNameCapture, this);
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (hasKitKat)
					dismissProgressDialog();
				else
					dismissLoading();

				// On failure the error is shown and the activity is not finished.
				if (!result.isSuccess()) {
					alert(result);
					return;
				}
				Intent data = getIntent();
				data.putExtra("com.gmdate.appointment.common.VCR", videoNameCapture);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			protected void onPreExecute() {
				if (hasKitKat)
					showProgressDialog(R.string.string_dialog_upload_progress, false);
				else
					showLoading(R.string.string_dialog_uploading, false);
			}

			@Override
			protected void onProgressUpdate(Long... values) {
				if (hasKitKat)
					mDownloadProgressHandler.publicProgressMessage(values);
			}
		});
	}
}
