/*
 * Booking form for one event, whose id comes from the intent extra
 * "com.dalvoro.framework.common.ID". On start, PartyAsyncTaskSingle fetches the event detail and
 * the user's profile, then fills the image, title, phone and address and prefills the contact name
 * and phone. onClickDate opens a date-time dialog that shows the chosen time and stores its millis
 * as a tag. onClickPositive checks the fields and hands them to CommitAsyncTask, which signs up
 * and opens the result screen with the returned sign-up id. When that screen comes back with
 * RESULT_OK, this activity finishes with RESULT_OK too.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestClub;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.util.UtilDateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPartyClubBooking extends BaseActivity {

	/**
	 * Stays null when the intent has no extras; it is passed unchanged to getPartyDetail and
	 * signUpClub.
	 */
	Integer partyId;
	Person	mPerson;
	Party mParty;

	/**
	 * These fields are filled by Injector.injecting from the ids in their annotations.
	 */
	@InjectId(id = R.id.id_0)
	ImageView imageView;

	@InjectId(id = R.id.id_1)
	MyFontTextView textTitle;
	@InjectId(id = R.id.id_2)
	MyFontTextView textPhone;
	@InjectId(id = R.id.id_3)
	MyFontTextView textAddress;
	@InjectId(id = R.id.id_4)
	MyFontTextView textDateBooking;

	@InjectId(id = R.id.id_5)
	MyFontEditText editPerson;
	@InjectId(id = R.id.id_6)
	MyFontEditText editNode;
	@InjectId(id = R.id.id_7)
	MyFontEditText editName;
	@InjectId(id = R.id.id_8)
	MyFontEditText editPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			partyId = extras.getInt("com.dalvoro.framework.common.ID");

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_party_club_booking);
		// Must come after setContentView so the annotated ids can be found.
		Injector.injecting(this);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new PartyAsyncTaskSingle());
	}

	public void onClickPositive(View v) {

		// Checks run in order and only the first failure is shown; the remark (node) is optional.
		// The task gets the millis stored in the tag rather than the shown text, with parameters
		// in the order time, count, remark, name, phone, which CommitAsyncTask reads by index.
		String time = textDateBooking.getText().toString().trim();
		String person = editPerson.getText().toString().trim();
		String node = editNode.getText().toString().trim();
		String name = editName.getText().toString().trim();
		String phone = editPhone.getText().toString().trim();

		if ("".equals(time)) {
			alert("请选择预约时间");
		} else if ("".equals(person)) {
			alert("请输入预约人数");
		} else if (!isValidCount(person)) {
			alert("请输入有效的预约人数");
		} else if ("".equals(name)) {
			alert("请输入联系人姓名");
		} else if ("".equals(phone)) {
			alert("请输入手机号码");
		} else {
			executeAsyncTask(new CommitAsyncTask(),
					String.valueOf(textDateBooking.getTag(R.id.id_0)), person,
					node, name, phone);
		}
	}

	/**
	 * "3" passes; "0", "abc" and values too large for int (NumberFormatException) fail.
	 */
	private static boolean isValidCount(String s) {
		try {
			return Integer.parseInt(s) >= 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void onClickDate(View v) {
		// The dialog starts at the current time, which is also its earliest selectable date.
		inputDateTime("预约时间", new Date(),
				new DialogGenerator.DialogListenerInput() {

					@Override
					public boolean onClickInputNegative(DialogCustom dialog) {
						return true;
					}

					@Override
					public boolean onClickInputPositive(DialogCustom dialog,
							Object... params) {
						// Epoch millis built by inputDateTime from the pickers.
						Long timeStamp = (Long) params[0];
						textDateBooking
								.setText(getUtilDate()
										.formatDate(
												"%1$tY-%<tm-%<td %<tH:%<tM",
												timeStamp));
						// onClickPositive reads this tag; the shown text only proves a time was
						// chosen.
						textDateBooking.setTag(R.id.id_0, timeStamp);
						return true;
					}
				});
	}

	class PartyAsyncTaskSingle extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestParty rp = new RequestParty(getActivity());
			HttpResponse hr;
			try {
				// The profile is fetched only after a successful detail request. A failed profile
				// request leaves mPerson null without failing the result, so the name and phone
				// fields stay empty.
				hr = rp.getPartyDetail(partyId, getAccount().getUserId());
				if (hr.isSuccess()) {
					mParty = getJSONSerializer().deSerialize(
							hr.getJsonData(), Party.class);

					if (hr.getJsonData().has("imgList")) {
						JSONArray imgList = hr.getJsonData().getJSONArray("imgList");

						// Only the first image name is kept.
						if (imgList != null && 0 < imgList.length()) {
							mParty.setImageName(imgList.getString(0));
						}
					}

					// ==== 获取我的资料 ====================================
					HttpResponse hrPerson = new RequestPerson(getActivity())
							.getCurrentPerson(getAccount().getUserId());

					if (hrPerson.isSuccess()) {
						JSONObject obj = hrPerson.getJsonData();

						if (obj.has("userInfo")) {
							mPerson = getJSONSerializer().deSerialize(
									obj.getJSONObject("userInfo"),
									Person.class);
						}
					}
					// ==== end 获取我的资料 =====================================
				}

			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}

			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();

			if (!result.isSuccess()) {
				alert(result);
			} else {
				// mParty is set whenever the result succeeded, because it is deserialized before
				// any later step can fail.
				getUtilImageLoader().displayImage(
						Util.wrapImageUrlByFilename(mParty.getHeadImageName()),
						imageView);
				textTitle.setText(getUtilTextSpan().genStyleSpan(getTitle(mParty), getTitle(mParty), Typeface.BOLD));
				textPhone.setText(mParty.getConnecterPhone());
				textAddress.setText(mParty.getAddress());

				if (mPerson != null) {
					editName.setText(null == mPerson.getName() ? "" : mPerson
							.getName());
					editPhone.setText(null == mPerson.getPhoneNumber() ? ""
							: mPerson.getPhoneNumber());
				}
			}
		}

		/**
		 * City in brackets before the title, e.g. city "Paris" and title "Gala" give
		 * "[Paris]Gala".
		 */
		String getTitle(Party party) {
			return String.format("[%1$s]%2$s", party.getCity(),
					party.getTitle());
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}
	}

	class CommitAsyncTask extends RequestAsyncTask {

		Integer orderId;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestClub r = new RequestClub(getActivity());
			HttpResponse hr;

			try {
				// Parsing errors in the count or timestamp are caught below and become an error
				// response.
				hr = r.signUpClub(partyId, getAccount().getUserId(),
						Long.valueOf(params[0]), Integer.valueOf(params[1]),
						params[2], params[3], params[4]);
				
				if (hr.isSuccess()) {
					// Set only on success and read only in the success branch of onPostExecute.
					orderId = hr.getJsonResult()
							.getInt("signUpId");
				}
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (result.isSuccess()) {

				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID", orderId);
				// The request code 17447 must match the case in onActivityResult.
				startActivity(ActivityPartyClubBookingResult.class,
						17447, bundle);
			} else {
				alertToast(result);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_commiting, false);
		}

	}
	
	@Override
	public void inputDateTime(String title, Date date,
			final DialogGenerator.DialogListenerInput listener) {

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Dialog width is 90% of the screen: 1080 px gives 972 px.
		int width = screenWidth * 9 / 10;

		final DialogCustom mDialog = new DialogCustom(this, R.style.styleDialog);

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lParams = window.getAttributes();
		lParams.gravity = Gravity.CENTER;
		mDialog.getWindow().setAttributes(lParams);

		mDialog.setContentView(R.layout.dialog_input_datetime);
		mDialog.findViewById(R.id.id_positive).setOnClickListener(
				new MyViewOnClickListener<DialogCustom>(mDialog) {

					DatePicker dp;
					TimePicker tp;

					@Override
					public void onClick(View v) {
						DialogCustom dialog = getInitParams(0);

						dp = (DatePicker) dialog.findViewById(R.id.id_1);
						tp = (TimePicker) dialog.findViewById(R.id.id_2);

						// Combines the picked date and time with seconds and milliseconds zeroed,
						// so the millis are minute-aligned.
						Calendar c = new UtilDateTime().getCalendar();
						c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
						c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
						c.set(Calendar.MINUTE, tp.getCurrentMinute());
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);

						boolean needDismiss = false;

						if (listener != null) {
							needDismiss = listener.onClickInputPositive(dialog,
									c.getTimeInMillis());
						}

						// The dialog closes only when the listener returns true; onClickDate's
						// listener always does.
						if (needDismiss) {
							dialog.dismiss();
						}
					}
				});

		mDialog.findViewById(R.id.id_nagetive).setOnClickListener(
				new MyViewOnClickListener<DialogCustom>(mDialog) {

					@Override
					public void onClick(View v) {
						getInitParams(0).dismiss();
					}
				});

		((TextView) mDialog.findViewById(R.id.id_0)).setText(title);

		// The initial date's instant also becomes the picker minimum, so earlier days cannot be
		// chosen.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(date);

		TimePicker tp = (TimePicker) mDialog.findViewById(R.id.id_2);
		tp.setIs24HourView(true);
		DatePicker dp = (DatePicker) mDialog.findViewById(R.id.id_1);
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dp.setMinDate(c.getTimeInMillis());
		tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(c.get(Calendar.MINUTE));

		mDialog.setDialogId(R.id.id_dialog_input_date);
		mDialog.setWidth(width);
		mDialog.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		showDialogIfActive("com.dalvoro.framework.common.DIALOG",
				DialogGeneratorFragment.newInstance(mDialog));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the booking result screen (request 17447) closes this form; other
		// results are ignored.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 17447:
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
