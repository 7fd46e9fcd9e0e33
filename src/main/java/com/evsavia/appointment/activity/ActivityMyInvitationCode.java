/*
 * Shows the user's invitation QR code with their avatar and name. One background request first
 * builds the QR bitmap from the user id and then loads the current person's profile. onPostExecute
 * puts the bitmap, avatar and name on screen from the fields the task set, and the share button
 * opens the sharing dialog.
 */
package com.evsavia.appointment.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.framework.util.UtilZxing;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import org.json.JSONObject;

public class ActivityMyInvitationCode extends BaseActivity {
	JSONSerializer mJSONSerializer;
	UtilUniversalImageLoader mUtilUniversalImageloader;
	/**
	 * Set on the background thread only when the profile request succeeds and its data has a
	 * userInfo object; read in onPostExecute after the task ends.
	 */
	Person mPerson;

	ImageView imageHeader, imageQTCode, imageHeaderCode;
	TextView textName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJSONSerializer = new JSONSerializer();
		mUtilUniversalImageloader = new UtilUniversalImageLoader();
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_my_invitation_code);
		imageHeader = (ImageView) findViewById(R.id.id_0);
		textName = (TextView) findViewById(R.id.id_1);
		imageQTCode = (ImageView) findViewById(R.id.id_2);
		imageHeaderCode = (ImageView) findViewById(R.id.id_3);
		// The name stays blank until the profile arrives, and remains blank if no profile is
		// found.
		textName.setText("");
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask(this) {
			// Built before the profile request, so it exists even when no profile comes back; if
			// building it throws, no profile is requested.
			Bitmap mBitmap;

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse currentPerson;
				try {
					// Encodes an invite address made from the user id plus a fixed suffix as a 980
					// by 980 pixel code.
					mBitmap = UtilZxing.createZxingCode(String.format("%1$s?id=%2$s%3$s", "http://ws.appointment.example/app_ws/pages/invite/register.jsp", getAccount().getUserId(), "E"), 980, 980);
					RequestPerson r = new RequestPerson(ActivityMyInvitationCode.this);
					currentPerson = r.getCurrentPerson(getAccount().getUserId());
					if (currentPerson.isSuccess()) {
						JSONObject data = currentPerson.getJsonData();
						if (data.has("userInfo")) {
							mPerson = mJSONSerializer.deSerialize(data.getJSONObject("userInfo"), Person.class);
						}
					}

				} catch (ExceptionAccount exAccount) {
					exAccount.printStackTrace();
					// An ExceptionAccount becomes an error response with a fixed message asking
					// the user to log in again; any other failure becomes an exception response.
					currentPerson = new HttpResponse("error", "用户校验失败,请重新登录...");
				} catch (Exception e) {
					e.printStackTrace();
					currentPerson = HttpResponse.createException(e);
				}
				return currentPerson;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);

				// On failure only the message is shown; confirming closes the dialog and the
				// screen stays open.
				if (!result.isSuccess()) {
					alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {

						@Override
						public boolean onClickAlterPositive(View view) {

							return true;
						}
					});
				} else {
					// With no profile only the QR code is shown, and the name and avatars keep
					// their initial state.
					if (mPerson == null) {
						imageQTCode.setImageBitmap(mBitmap);
						return;
					}
					// Both avatar views load the same image, and the top one is drawn with rounded
					// corners of radius 10.
					if (mPerson.getHeader() != null) {
						getUniversalImageloader().displayImage(RequestCommon.wrapImageUrlByFilename(mPerson.getHeader()), imageHeader, mUtilUniversalImageloader.getDisplayImageOptionsRound(10));
						getUniversalImageloader().displayImage(RequestCommon.wrapImageUrlByFilename(mPerson.getHeader()), imageHeaderCode);
					} else {
						// Without a header image, a default avatar is chosen by gender.
						if (mPerson.isLady()) {
							imageHeader.setImageResource(R.drawable.head_default_female);
							imageHeaderCode.setImageResource(R.drawable.head_default_female);
						} else {
							imageHeader.setImageResource(R.drawable.head_default_male);
							imageHeaderCode.setImageResource(R.drawable.head_default_male);
						}
					}

					imageQTCode.setImageBitmap(mBitmap);
					// The last name comes before the first name with no space between.
					textName.setText(String.format("%1$s%2$s", mPerson.getLastName(), mPerson.getFirstName()));
				}
			}

		}, new String[0]);
	}

	/**
	 * Opens the share dialog with no extras.
	 */
	public void onClickShare(View view) {
		startActivity(DialogShare.class);
	}

}
