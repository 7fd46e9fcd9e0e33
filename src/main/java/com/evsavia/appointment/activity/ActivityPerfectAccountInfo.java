/*
 * Loads option lists and the current person in the background, then fills a row-per-field form.
 * Edits are collected through dialogs and picker screens, and saved with an optional header
 * upload. fields() decides which rows exist. values[] holds the shown strings for every field,
 * while birthday, height, province, city, industry and the profession names hold the data sent
 * as-is on submit. onClickPositive validates, SubmitAsyncTask uploads, commits and refreshes the
 * stored person, and onSubmitted either moves to the tag screen or finishes with RESULT_OK.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 完善资料: the profile form shown after registration, or when an action needs a complete profile.
 * Extras: CODE (account check code), MESSAGE (the reviewer's note), BOOLEAN (back allowed),
 * PARAM_0 (skip allowed) and PARAM_1 (go on to the interest tags after saving). A review rejection
 * (CODE with MESSAGE, from ActivityBindAccount) is handed to the detailed form
 * ActivityPersonInformationPerfect, which re-edits the rejected parts. Ends with RESULT_OK.
 */
public class ActivityPerfectAccountInfo extends BaseActivity {

	/**
	 * Field indices into TITLES, values and textValues. Both arrays are sized by TITLES, so a new
	 * field needs a title at its index.
	 */
	static final int NICKNAME = 0, SEX = 1, BIRTHDAY = 2, HEIGHT = 3, CITY = 4, EDUCATION = 5, INCOME = 6,
			MARRIAGE = 7, WEIXIN = 8, RECOMMEND = 9, INDUSTRY = 10, JOB = 11, COMPANY = 12, SCHOOL = 13, SIGNATURE = 14;
	static final String[] TITLES = {"昵称", "性别", "生日", "身高", "所在城市", "学历", "收入", "婚姻状况", "微信",
			"推荐人编号", "行业职能", "职位", "公司", "学校", "个性签名"};
	/**
	 * Thirteen names with the same sign at both ends, so a late-December date that moves to index
	 * 12 still resolves.
	 */
	static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
	/** First day of the next sign in each month, January first. */
	static final int[] CONSTELLATION_EDGES = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	String accountCheckCode, message;
	boolean isBackEnable = true, isIgnoreEnable = true, isLabelEnable = true;

	ImageView imageHeader;
	ViewGroup groupRows;
	TextView[] textValues = new TextView[TITLES.length];
	/**
	 * Display strings by field index. Fields that have no row are still filled by showData and
	 * sent on submit.
	 */
	String[] values = new String[TITLES.length];
	/** A header picked on this screen (a local file), uploaded on submit. */
	String headerPath;
	/**
	 * Kept apart from values: birthday as epoch millis and height in cm are sent as numbers, while
	 * their rows show formatted text.
	 */
	Long birthday;
	Integer height;
	String province, city, industry, professionParentName, professionName;

	Person mPerson;
	/** The data of the last user/getMyInfoById reply. */
	JSONObject personData;
	ArrayList<EntityModel> educations = new ArrayList<EntityModel>();
	ArrayList<EntityModel> assets = new ArrayList<EntityModel>();
	ArrayList<EntityModel> marriages = new ArrayList<EntityModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			accountCheckCode = extras.getString("com.gmdate.appointment.common.CODE");
			message = extras.getString("com.dalvoro.framework.common.MESSAGE");
			isBackEnable = extras.getBoolean("com.dalvoro.framework.common.BOOLEAN", true);
			isIgnoreEnable = extras.getBoolean("com.dalvoro.framework.common.PARAM_0", true);
			isLabelEnable = extras.getBoolean("com.dalvoro.framework.common.PARAM_1", true);
		}
		// A check code plus a message, where the code is not the unfinished-info code, is handed
		// on. MESSAGE is re-keyed under the app prefix for the detailed form, and the return skips
		// building this form.
		if (message != null && accountCheckCode != null && !Account.isUnPerfectInformation(accountCheckCode)) {
			Bundle b = new Bundle();
			b.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
			b.putString("com.gmdate.appointment.common.MESSAGE", message);
			startActivity(ActivityPersonInformationPerfect.class, b);
			finish();
			return;
		}
		initializingView();
		initializingData();
		// The message shows over the form while its data is still loading.
		if (message != null) {
			alert(message);
		}
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		appComponent.inject(this);
	}

	/** The fields this form edits, in display order. */
	int[] fields() {
		return new int[]{NICKNAME, SEX, BIRTHDAY, HEIGHT, CITY, EDUCATION, INCOME, MARRIAGE, WEIXIN, RECOMMEND};
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_perfect_account_info);
		((TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro)).setText("完善资料");
		findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setVisibility(isBackEnable ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setVisibility(isIgnoreEnable ? View.VISIBLE : View.INVISIBLE);
		imageHeader = (ImageView) findViewById(R.id.id_0);
		groupRows = (ViewGroup) findViewById(R.id.id_1);
		// field is final per iteration, so each row's listener keeps its own index.
		for (final int field : fields()) {
			textValues[field] = addRow(TITLES[field], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickField(field);
				}
			});
		}
	}

	/** Adds a title/value row to the form and returns its value view. */
	TextView addRow(String title, View.OnClickListener listener) {
		// Inflated with the group as parent but not attached, so the row gets the group's layout
		// params before addView.
		View row = LayoutInflater.from(this).inflate(R.layout.item_account_info_row, groupRows, false);
		((TextView) row.findViewById(R.id.id_0)).setText(title);
		row.setOnClickListener(listener);
		groupRows.addView(row);
		return (TextView) row.findViewById(R.id.id_1);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask(this) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				try {
					return loadData();
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (!result.isSuccess()) {
					alert(result);
				} else {
					showData();
				}
			}
		});
	}

	/** Runs in the background: the option lists, then the current person. */
	HttpResponse loadData() throws Exception {
		// Option lists are best effort. A failed reply leaves the lists empty, and their choosers
		// then offer nothing.
		HttpResponse hr = new RequestCommon(this).getBaseDefaultInformations();
		if (hr.isSuccess()) {
			addEntities(hr.getJsonData(), "degree", educations);
			addEntities(hr.getJsonData(), "asset", assets);
			addEntities(hr.getJsonData(), "marry", marriages);
		}
		hr = new RequestPerson(this).getCurrentPerson(getAccount().getUserId());
		// Only the person reply is returned, so the form alerts on that failure alone.
		if (hr.isSuccess() && hr.getJsonData().has("userInfo")) {
			personData = hr.getJsonData();
			mPerson = getJSONSerializer().deSerialize(personData.getJSONObject("userInfo"), Person.class);
		}
		return hr;
	}

	void addEntities(JSONObject data, String key, List<EntityModel> target) throws Exception {
		if (data.has(key)) {
			List<EntityModel> list = getJSONSerializer().deSerialize(data.getJSONArray(key), EntityModel.class);
			if (list != null) {
				target.addAll(list);
			}
		}
	}

	/** Fills the form from the loaded person. */
	void showData() {
		if (mPerson == null) {
			return;
		}
		if (mPerson.getHeader() != null) {
			getUtilImageLoader().displayImageName(mPerson.getHeader(), imageHeader);
		}
		birthday = mPerson.getBirthday();
		height = mPerson.getHeight();
		city = mPerson.getLiveCity();
		industry = mPerson.getIndustry();
		professionParentName = mPerson.getProfessionParentName();
		professionName = mPerson.getProfessionName();
		setValue(NICKNAME, mPerson.getName());
		setValue(SEX, mPerson.getSex());
		// Formatted in the device time zone as yyyy-MM-dd, e.g. "1990-01-01".
		setValue(BIRTHDAY, birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(birthday)));
		setValue(HEIGHT, height == null ? null : height + "cm");
		setValue(CITY, city);
		setValue(EDUCATION, mPerson.getEducation());
		setValue(INCOME, mPerson.getAsset());
		setValue(MARRIAGE, mPerson.getMaritalStatus());
		// The row shows the profession name, falling back to its parent category when the name is
		// null.
		setValue(INDUSTRY, professionName != null ? professionName : professionParentName);
		setValue(JOB, mPerson.getJob());
		setValue(COMPANY, mPerson.getCompany());
		setValue(SCHOOL, mPerson.getSchool());
		setValue(SIGNATURE, mPerson.getPersonSign());
	}

	void setValue(int field, String value) {
		values[field] = value;
		// Fields without a row have no view, so their value is kept for submit only.
		if (textValues[field] != null) {
			textValues[field].setText(value);
		}
	}

	public void onClickHeader(View view) {
		confirmSelectImage();
	}

	void onClickField(final int field) {
		switch (field) {
			case SEX:
				selectedSex(new InputListener(field));
				break;
			case BIRTHDAY:
				// Opens at 1 January 1990 when no birthday is known.
				inputDate(TITLES[field], birthday == null ? new GregorianCalendar(1990, 0, 1).getTime() : new Date(birthday), new InputListener(field));
				break;
			case HEIGHT:
				// Height is limited to 140–220 cm and starts at 170 when unknown.
				inputNumber(TITLES[field] + "(cm)", 140, 220, height == null ? 170 : height, new InputListener(field));
				break;
			case CITY:
				Bundle extras = new Bundle();
				extras.putString("com.dalvoro.framework.common.TITLE", "请选择所在地");
				// Request code 8 routes the picked province and city back to onActivityResult.
				startActivity(ActivitySelectorProvince.class, 8, extras);
				break;
			case EDUCATION:
				choseEntity(field, educations);
				break;
			case INCOME:
				choseEntity(field, assets);
				break;
			case MARRIAGE:
				choseEntity(field, marriages);
				break;
			default:
				// The remaining fields use free text, prefilled with the current value.
				inputText(TITLES[field], values[field], new InputListener(field));
				break;
		}
	}

	void choseEntity(final int field, List<EntityModel> entities) {
		List<String> names = new ArrayList<String>();
		for (EntityModel em : entities) {
			names.add(em.getName());
		}
		// The chosen name is stored as-is. The EntityModel list supplies names only.
		choseDialog(TITLES[field], names, new ChoseDialogDismiss() {
			@Override
			public void onChoseItem(List<String> items, String item) {
				setValue(field, item);
			}
		});
	}

	/** Takes the value a field's input dialog returns. */
	class InputListener implements DialogGenerator.DialogListenerInput {
		int field;

		InputListener(int field) {
			this.field = field;
		}

		@Override
		public boolean onClickInputPositive(DialogCustom dialog, Object... data) {
			switch (field) {
				case BIRTHDAY:
					birthday = (Long) data[0];
					setValue(field, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(birthday)));
					break;
				case HEIGHT:
					height = (Integer) data[0];
					setValue(field, height + "cm");
					break;
				default:
					// Text input is trimmed, so an entry of only spaces becomes empty and fails
					// the required-field checks.
					setValue(field, ((String) data[0]).trim());
					break;
			}
			return true;
		}

		@Override
		public boolean onClickInputNegative(DialogCustom dialog) {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or dialog screen changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE:
				headerPicked(imageNameCapture);
				break;
			case 17417:
				// The returned URI is resolved to a file path. A path that cannot be resolved is
				// rejected in headerPicked.
				headerPicked(getConfirmSelectedImageFilePath(data.getData()));
				break;
			case 8:
				Are p = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
				Are c = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_2");
				province = p.getName();
				// A province with no city shows the province alone and sends a null city. With
				// province "A" and city "B" the row reads "AB".
				city = c == null ? null : c.getName();
				setValue(CITY, city == null ? province : province + city);
				break;
			case 1:
				// The interest tags were saved or skipped: the profile is complete.
				setResult(Activity.RESULT_OK);
				finish();
				break;
		}
	}

	void headerPicked(String path) {
		if (path == null) {
			sendBroadcastToast(R.string.string_dialog_error_file_image_invalid);
			return;
		}
		// compressImageFile runs on the file before its path is kept. The preview is loaded from
		// the local file until submit uploads it.
		compressImageFile(path);
		headerPath = path;
		getUniversalImageloader().displayImage(UtilUriMatcher.ResourcesScheme.FILE.wrap(path), imageHeader);
	}

	@Override
	public void toolbarBackOnclick(View view) {
		if (isBackEnable) {
			super.toolbarBackOnclick(view);
		}
	}

	@Override
	public void onBackPressed() {
		if (isBackEnable) {
			super.onBackPressed();
		}
	}

	/** 跳过: leaves like a completed form. */
	@Override
	public void toolbarForwardOnclick(View view) {
		if (isIgnoreEnable) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	public void onClickPositive(View view) {
		// A header is required: either one picked here or one the person already has.
		if (headerPath == null && (mPerson == null || mPerson.getHeader() == null)) {
			alert("请上传您的头像.");
		} else if (isEmpty(NICKNAME)) {
			alert("请输入您的昵称.");
		} else if (isEmpty(SEX)) {
			alert("请选择您的性别.");
		} else if (birthday == null) {
			alert("请选择您的出生年月日.");
		} else if (isEmpty(CITY)) {
			alert("请选择您的所在城市.");
		} else {
			// The checks stop at the first missing item. Only the header, nickname, sex, birthday
			// and city are required.
			executeAsyncTask(new SubmitAsyncTask());
		}
	}

	boolean isEmpty(int field) {
		return values[field] == null || values[field].length() == 0;
	}

	/** Called after a successful save. */
	void onSubmitted() {
		// The tag screen gets the same back and skip flags. Its RESULT_OK returns as request code
		// 1, which finishes this screen.
		if (isLabelEnable) {
			Bundle extras = new Bundle();
			extras.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
			extras.putBoolean("com.dalvoro.framework.common.BOOLEAN", isBackEnable);
			extras.putBoolean("com.dalvoro.framework.common.PARAM_0", isIgnoreEnable);
			startActivity(ActivityPerfectAccountLabel.class, 1, extras);
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	static String constellation(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int month = c.get(Calendar.MONTH);
		// The index is the month when the day falls before that month's edge, otherwise the next
		// month. 10 Feb gives month 1, and 10 < 19, so 水瓶座. 25 Mar gives month 2, and 25 ≥ 21, so
		// index 3, 白羊座. 25 Dec gives index 12, 摩羯座. The default time zone applies.
		return CONSTELLATIONS[c.get(Calendar.DAY_OF_MONTH) < CONSTELLATION_EDGES[month] ? month : month + 1];
	}

	/** Uploads a picked header, saves the fields, then reloads the person into the local store. */
	class SubmitAsyncTask extends RequestAsyncTask {
		SubmitAsyncTask() {
			super(ActivityPerfectAccountInfo.this);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount ra = new RequestAccount(getActivity());
			HttpResponse hr;
			try {
				Integer userId = getAccount().getUserId();
				if (headerPath != null) {
					hr = ra.uploadHeader(userId, headerPath);
					// A failed upload stops before any field is saved.
					if (!hr.isSuccess()) {
						return hr;
					}
				}
				// hr stays this commit's reply, and the person refresh below does not replace it.
				hr = ra.commitUserInformation(userId, values[NICKNAME], values[SEX], birthday, height, province, city,
						values[INCOME], values[EDUCATION], professionName, industry,
						birthday == null ? null : constellation(birthday), values[SCHOOL], values[COMPANY],
						values[SIGNATURE], values[MARRIAGE], values[RECOMMEND], values[WEIXIN], values[JOB],
						professionParentName);
				if (hr.isSuccess()) {
					// Cleared so that submitting again after this success does not upload the same
					// header again.
					headerPath = null;
					HttpResponse h = new RequestPerson(getActivity()).getCurrentPerson(userId);
					if (h.isSuccess() && h.getJsonData().has("userInfo")) {
						Person person = getJSONSerializer().deSerialize(h.getJsonData().getJSONObject("userInfo"), Person.class);
						if (person != null) {
							mPerson = person;
							// The refreshed person replaces mPerson and the stored copy, and the
							// account status follows its check status. A failed refresh changes
							// none of these.
							getSQLPersister().persistCurrentPerson(person);
							((Application) getApplication()).setAccountStatus(person.getCheckStatus());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including one from getAccount, becomes an exception reply that
				// onPostExecute alerts.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (!result.isSuccess()) {
				alert(result);
			} else {
				onSubmitted();
			}
		}
	}
}
