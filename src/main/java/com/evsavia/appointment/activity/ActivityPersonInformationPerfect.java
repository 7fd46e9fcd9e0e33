/*
 * Shows a profile-completion form, fills its choice lists from the server and submits the entries.
 * onCreate reads an optional message and check code from the launching intent, binds the views,
 * then starts a background load. That load asks for a generated number, fetches the option list
 * for each choice field and, when a check code is present, fetches the current person to prefill
 * the views. Each field's click handler opens either a dialog on this screen (sex, birthday,
 * height, weight) or a selector activity under its own request code, and onActivityResult writes
 * the chosen text back into the matching view. Submitting copies every view into the String
 * fields, checks the required ones in a fixed order, posts them through SubmitAsyncTask, and on
 * success moves to a next screen chosen from the check code.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.JobTitle;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilString;
import com.evsavia.appointment.view.ViewNumberPicker;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilDateTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPersonInformationPerfect extends BaseActivity {
	/**
	 * Holds the fragment dialog shown most recently by onClickSex or inputNumber. The sex dialog's
	 * listener dismisses through this field, so it closes whichever dialog was assigned here last.
	 */
	DialogGeneratorFragment dialog;
	EditText editNo;
	EditText editXing;
	EditText editName;
	TextView textSex;
	TextView textBrithday;
	TextView textHeight;
	TextView textWeight;
	TextView textJiGuan;
	TextView textMinZhu;
	TextView textEducation;
	TextView textMetting;
	TextView textFamily;
	TextView textIndustry;
	TextView textJob;
	TextView textLocation;
	TextView textHouse;
	TextView textCar;
	TextView textMoney;
	TextView textCity;
	TextView textStatus;
	/**
	 * Set by the background load from the "edateNo" key when that call succeeds. On submit it is
	 * replaced by the trimmed text of editNo, or by a random 32-hex UUID when that text is empty.
	 */
	String uyeoNo;
	String xing;
	String name;
	/**
	 * These String fields are snapshots of the views. Each click handler refreshes its own field
	 * to work out the preselected index. toolbarForwardOnclick refreshes all of them before
	 * validating, and SubmitAsyncTask then reads them on the background thread.
	 */
	String sex;
	String brithday;
	String height;
	String weight;
	String jiguan;
	String minzu;
	String education;
	String marriage;
	String family;
	String industry;
	String job;
	String location;
	String house;
	String car;
	String money;
	String city;
	String status;
	/**
	 * Taken from the launching intent and shown once in onCreate. After a successful submit it is
	 * passed on, together with the check code, to the rejection screens.
	 */
	String message;
	/**
	 * A null value means a first-time fill: no person is loaded and the submit goes to the
	 * appearance screen. A non-null value prefills the form from the current person and chooses
	 * the follow-up screen after submit.
	 */
	String accountCheckCode;
	/**
	 * Assigned only by the background load, and only when accountCheckCode is non-null.
	 */
	Person mPerson;
	UtilDateTime mUtilDateTime = new UtilDateTime();
	UtilString mUtilString;
	/**
	 * Each of these option lists is filled by the load task on a worker thread and read on the UI
	 * thread by the click handlers once the load has finished. Entries keep the server's order,
	 * and that order decides the index used to preselect an item.
	 */
	ArrayList<EntityModel> jiguans = new ArrayList<EntityModel>();
	ArrayList<EntityModel> minzus = new ArrayList<EntityModel>();
	ArrayList<EntityModel> educations = new ArrayList<EntityModel>();
	ArrayList<EntityModel> marriages = new ArrayList<EntityModel>();
	ArrayList<EntityModel> homes = new ArrayList<EntityModel>();
	ArrayList<EntityModel> industrys = new ArrayList<EntityModel>();
	/**
	 * Receives JobTitle entries through addAll and is handed out as a parcelable list. For both to
	 * compile, JobTitle must be an EntityModel and EntityModel must be Parcelable.
	 */
	ArrayList<EntityModel> jobs = new ArrayList<EntityModel>();
	ArrayList<EntityModel> locations = new ArrayList<EntityModel>();
	ArrayList<EntityModel> houses = new ArrayList<EntityModel>();
	ArrayList<EntityModel> cars = new ArrayList<EntityModel>();
	ArrayList<EntityModel> assets = new ArrayList<EntityModel>();
	ArrayList<EntityModel> citys = new ArrayList<EntityModel>();
	ArrayList<EntityModel> statuss = new ArrayList<EntityModel>();
	JSONSerializer mJSONSerializer = new JSONSerializer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// UtilString is built with this activity as its context, before any height or weight
		// formatting runs.
		mUtilString = new UtilString(this);
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			message = extras.getString("com.gmdate.appointment.common.MESSAGE");
			if (null != message) {
				alert(message);
			}
			// Read with a null default, so a missing extra leaves the code null and the screen
			// acts as a first-time completion.
			accountCheckCode = extras.getString("com.gmdate.appointment.common.CODE", null);
		}
		// The views must be bound before the load starts, because its onPostExecute writes
		// straight into them.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_person_information_perfect);
		// Layout ids id_0 to id_19 are bound in field order: number, surname, given name, then the
		// sixteen text fields from sex to status.
		editNo = (EditText) findViewById(R.id.id_0);
		editXing = (EditText) findViewById(R.id.id_1);
		editName = (EditText) findViewById(R.id.id_2);
		textSex = (TextView) findViewById(R.id.id_3);
		textBrithday = (TextView) findViewById(R.id.id_4);
		textHeight = (TextView) findViewById(R.id.id_5);
		textWeight = (TextView) findViewById(R.id.id_6);
		textJiGuan = (TextView) findViewById(R.id.id_7);
		textMinZhu = (TextView) findViewById(R.id.id_8);
		textEducation = (TextView) findViewById(R.id.id_9);
		textMetting = (TextView) findViewById(R.id.id_10);
		textFamily = (TextView) findViewById(R.id.id_11);
		textIndustry = (TextView) findViewById(R.id.id_12);
		textJob = (TextView) findViewById(R.id.id_13);
		textLocation = (TextView) findViewById(R.id.id_14);
		textHouse = (TextView) findViewById(R.id.id_15);
		textCar = (TextView) findViewById(R.id.id_16);
		textMoney = (TextView) findViewById(R.id.id_17);
		textCity = (TextView) findViewById(R.id.id_18);
		textStatus = (TextView) findViewById(R.id.id_19);
		// Hides the toolbar's left button. Together with the empty onBackPressed, this leaves
		// submitting as the only way off the screen.
		findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initializingData() {
		// All network calls run one after another inside a single doInBackground, and its returned
		// response alone decides between the retry alert and prefilling.
		executeAsyncTask(new RequestAsyncTask(this) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestCommon r = new RequestCommon(ActivityPersonInformationPerfect.this);
				RequestAccount ra = new RequestAccount(ActivityPersonInformationPerfect.this);
				HttpResponse hr;
				try {
					// Whatever this call returns, it never decides the result. A failure, or a
					// response without "edateNo", just leaves uyeoNo as it was, and hr is assigned
					// afterwards.
					HttpResponse uyeoResponse = ra.generateUyeoId(String.valueOf(ActivityPersonInformationPerfect.this.getAccount().getUserId()));
					if (uyeoResponse.isSuccess() && uyeoResponse.getJsonResult().has("edateNo")) {
						uyeoNo = uyeoResponse.getJsonResult().getString("edateNo");
					}
					// The base-information response decides the outcome. If it fails, no list is
					// filled, no person is fetched, and this failure is returned.
					hr = r.getBaseDefaultInformations();
					if (hr.isSuccess()) {
						JSONObject data = hr.getJsonData();
						List<EntityModel> a;
						JSONArray array;
						// Every key is optional. A missing key, or a null result from deSerialize,
						// leaves that list empty, so its selector later opens with no items.
						if (data.has("province")) {
							array = data.getJSONArray("province");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								jiguans.addAll(a);
							}
						}
						if (data.has("nation")) {
							array = data.getJSONArray("nation");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								minzus.addAll(a);
							}
						}
						if (data.has("degree")) {
							array = data.getJSONArray("degree");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								educations.addAll(a);
							}
						}
						if (data.has("marry")) {
							array = data.getJSONArray("marry");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								marriages.addAll(a);
							}
						}
						if (data.has("family")) {
							array = data.getJSONArray("family");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								homes.addAll(a);
							}
						}
						if (data.has("industry")) {
							array = data.getJSONArray("industry");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								industrys.addAll(a);
							}
						}
						if (data.has("job")) {
							array = data.getJSONArray("job");
							// Job entries are deserialized as JobTitle so that the job selector
							// receives JobTitle parcelables and can return one in
							// onActivityResult.
							List<JobTitle> a2 = mJSONSerializer.deSerialize(array, JobTitle.class);
							if (null != a2) {
								jobs.addAll(a2);
							}
						}
						// The same "area" array also fills citys further down, so the location and
						// city lists hold the same entries.
						if (data.has("area")) {
							array = data.getJSONArray("area");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								locations.addAll(a);
							}
						}
						if (data.has("house")) {
							array = data.getJSONArray("house");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								houses.addAll(a);
							}
						} else {
							// When the server sends no "house" key, two fixed entries with ids 0
							// and 1 take its place. The "car" branch below does the same.
							houses.add(EntityModel.getInstance(0, "暂未购房"));
							houses.add(EntityModel.getInstance(1, "已经购房"));
						}
						if (data.has("car")) {
							array = data.getJSONArray("car");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								cars.addAll(a);
							}
						} else {
							cars.add(EntityModel.getInstance(0, "暂未购车"));
							cars.add(EntityModel.getInstance(1, "已经购车"));
						}
						if (data.has("asset")) {
							array = data.getJSONArray("asset");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								assets.addAll(a);
							}
						}
						if (data.has("area")) {
							array = data.getJSONArray("area");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								citys.addAll(a);
							}
						}
						if (data.has("ownness")) {
							array = data.getJSONArray("ownness");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (null != a) {
								statuss.addAll(a);
							}
						}
						// With a check code, the person request replaces hr. A failure here fails
						// the whole load even though the lists are already filled.
						if (null != accountCheckCode) {
							RequestPerson rp = new RequestPerson(ActivityPersonInformationPerfect.this);
							hr = rp.getCurrentPerson(ActivityPersonInformationPerfect.this.getAccount().getUserId());
							if (hr.isSuccess()) {
								data = hr.getJsonData();
								if (data.has("userInfo")) {
									// A missing "userInfo" key or a null deserialization result
									// both turn into an error response with a fixed message. That
									// response reaches onPostExecute and triggers the retry alert.
									mPerson = (Person) mJSONSerializer.deSerialize(data.getJSONObject("userInfo"),
											ActivityPersonInformationMe.MyPerson.class);
									if (null == mPerson) {
										hr = new HttpResponse("error", "数据格式错误,请联系管理员.");
									}
								} else {
									hr = new HttpResponse("error", "数据格式错误,请联系管理员.");
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception, including a JSON value of the wrong type, becomes an
					// exception response. Lists filled before the throw keep their entries until
					// the retry clears them.
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				// On failure, the alert's positive button re-runs initializingData after 500 ms.
				// The option lists are cleared before each retry, so a run does not add to
				// whatever earlier runs left in them.
				if (!result.isSuccess()) {
					ActivityPersonInformationPerfect.this.alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
						@Override
						public boolean onClickAlterPositive(View view) {
							ActivityPersonInformationPerfect.this.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									jiguans.clear();
									minzus.clear();
									educations.clear();
									marriages.clear();
									homes.clear();
									industrys.clear();
									jobs.clear();
									locations.clear();
									houses.clear();
									cars.clear();
									assets.clear();
									citys.clear();
									statuss.clear();
									initializingData();
								}
							}, 500);
							return true;
						}
					});
				} else {
					// mPerson is non-null here. With a check code, a successful result is only
					// possible when the person request succeeded, "userInfo" was present and
					// deserialization returned an object.
					if (null != accountCheckCode) {
						editXing.setText(mPerson.getLastName());
						editName.setText(mPerson.getFirstName());
						textSex.setText(mPerson.getSex());
						// The birthday is formatted with the same "yyyy年MM月dd日" pattern that
						// onClickBirthday and SubmitAsyncTask parse, so a prefilled date goes back
						// through submit unchanged.
						textBrithday.setText(mUtilDateTime.paseString("yyyy年MM月dd日", mPerson.getBirthday()));
						// Height and weight are shown through UtilString's formatters, and
						// parseHeight and parseWeight must read those texts back at submit time.
						textHeight.setText(mUtilString.formatHeight(mPerson.getHeight()));
						textWeight.setText(mUtilString.formatWeight(mPerson.getWeight()));
						textJiGuan.setText(mPerson.getNativePlace());
						textMinZhu.setText(mPerson.getNationality());
						textEducation.setText(mPerson.getEducation());
						textMetting.setText(mPerson.getMaritalStatus());
						textFamily.setText(mPerson.getFamily());
						textIndustry.setText(mPerson.getIndustry());
						textJob.setText(mPerson.getJob());
						textHouse.setText(mPerson.getHouseStatus());
						textCar.setText(mPerson.getCarStatus());
						textMoney.setText(mPerson.getAsset());
						textCity.setText(mPerson.getLiveCity());
					}

				}
			}
		});
	}

	public void onClickSex(View view) {
		// Removes any fragment under the shared tag before showing the new dialog, so only one
		// dialog from this screen is attached at a time.
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		Fragment prev = this.getSupportFragmentManager().findFragmentByTag("com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogCustom dc = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
		Window window = dc.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		dc.getWindow().setAttributes(layoutParams);
		// The dialog is 80% of the screen width, for example 864 px on a 1080 px wide screen.
		View root = LayoutInflater.from(this).inflate(R.layout.dialog_chose_sex, new LinearLayout(this), false);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both options share this listener and copy the text of the tapped view, so id_1
				// and id_2 in the sex layout must be TextViews.
				textSex.setText(((TextView) v).getText());
				// Dismisses through the field, which holds this dialog because it is assigned just
				// below, before the dialog can be tapped.
				dialog.dismiss();
			}
		};
		root.findViewById(R.id.id_1).setOnClickListener(listener);
		root.findViewById(R.id.id_2).setOnClickListener(listener);
		dc.setContentView(root);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		dc.setWidth((int) (dm.widthPixels * 0.8));
		dialog = DialogGeneratorFragment.newInstance(dc);
		dialog.show(ft, "com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
	}

	public void onClickBirthday(View view) {
		// An empty view gives the picker a start date of 1990年01月01日. Otherwise the shown text is
		// parsed with the same pattern it was written in.
		brithday = textBrithday.getText().toString();
		if ("".equals(brithday)) {
			brithday = "1990年01月01日";
		}
		inputDate("请选择出生年日", mUtilDateTime.paseDate("yyyy年MM月dd日", brithday), new DialogGenerator.DialogListenerInput() {
			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... data) {
				// inputDate delivers the picked date as a Long of milliseconds in data[0], which
				// is formatted back into the same date pattern.
				long date = (Long) data[0];
				textBrithday.setText(mUtilDateTime.paseString("yyyy年MM月dd日", date));
				return true;
			}

			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}
		});
	}

	public void onClickHeight(View view) {
		// The picker spans 140 to 200 inclusive. inputNumber passes the picked value as an Integer
		// in data[0], and formatHeight turns it into the text that parseHeight must read back at
		// submit time.
		inputNumber("请选择身高(cm)", 140, 200, new DialogGenerator.DialogListenerInput() {
			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}

			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... data) {
				textHeight.setText(mUtilString.formatHeight((Integer) data[0]));
				return true;
			}
		});
	}

	public void onClickWeight(View view) {
		// Same flow as the height picker, with a range of 40 to 150 and the weight formatter.
		inputNumber("请选择体重(Kg)", 40, 150, new DialogGenerator.DialogListenerInput() {
			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}

			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... data) {
				textWeight.setText(mUtilString.formatWeight((Integer) data[0]));
				return true;
			}
		});
	}

	/**
	 * Sends the option names and, if the view already has text, that text's index in the names as
	 * the preselection. Text that is not among the names, for example after a failed load, gives
	 * indexOf -1, and -1 is what is sent. Request code 18 routes the result back to the
	 * native-place view.
	 */
	public void onClickJiguan(View view) {
		jiguan = textJiGuan.getText().toString();
		ArrayList<String> array = getEntityArrayListName(jiguans);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择籍贯");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!jiguan.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(jiguan));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 18, extras);
	}

	/**
	 * Same pattern as onClickJiguan, for a different list and view. Each handler uses its own
	 * request code, and onActivityResult matches the code to decide which view receives the pick.
	 */
	public void onClickMinzhu(View view) {
		minzu = textMinZhu.getText().toString();
		ArrayList<String> array = getEntityArrayListName(minzus);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择民族");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!minzu.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(minzu));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 19, extras);
	}

	public void onClickEducation(View view) {
		education = textEducation.getText().toString();
		ArrayList<String> array = getEntityArrayListName(educations);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择学历");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!education.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(education));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 20, extras);
	}

	public void onClickMarriage(View view) {
		marriage = textMetting.getText().toString();
		ArrayList<String> array = getEntityArrayListName(marriages);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择婚姻状况");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!marriage.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(marriage));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 21, extras);
	}

	public void onClickHome(View view) {
		family = textFamily.getText().toString();
		ArrayList<String> array = getEntityArrayListName(homes);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择家庭背景");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!family.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(family));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 22, extras);
	}

	public void onClickIndustry(View view) {
		industry = textIndustry.getText().toString();
		ArrayList<String> array = getEntityArrayListName(industrys);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择所属行业");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!industry.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(industry));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 23, extras);
	}

	public void onClickJob(View view) {
		// An empty job list, because the base load had no "job" key or failed, is fetched on its
		// own first, and the selector opens only once that fetch succeeds.
		if (jobs.size() < 1) {
			executeAsyncTask(new JobAsyncTask() {
				@Override
				protected void onPostExecute(HttpResponse result) {
					// The super call dismisses the loading dialog started in
					// JobAsyncTask.onPreExecute.
					super.onPostExecute(result);
					if (!result.isSuccess()) {
						ActivityPersonInformationPerfect.this.alert(result);
					} else {
						// A successful fetch whose deserialization returned null leaves the list
						// empty, and the selector still opens, with no entries.
						if (null != josb) {
							jobs.addAll(josb);
						}
						Bundle extras = new Bundle();
						extras.putString("com.gmdate.appointment.common.TITLE", "请选择工作职位");
						extras.putParcelableArrayList("com.gmdate.appointment.common.ARRAYLIST", jobs);
						ActivityPersonInformationPerfect.this.startActivity(ActivitySelectorJob.class, 24, extras);
					}
				}
			});
		} else {
			Bundle extras = new Bundle();
			extras.putString("com.gmdate.appointment.common.TITLE", "请选择工作职位");
			extras.putParcelableArrayList("com.gmdate.appointment.common.ARRAYLIST", jobs);
			this.startActivity(ActivitySelectorJob.class, 24, extras);
		}
	}

	public void onClickLocation(View view) {
		// No list is passed here, because ActivitySelectorProvince supplies its own entries. The
		// result under code 25 carries a province and an optional city.
		location = textLocation.getText().toString();
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择所在地");
		this.startActivity(ActivitySelectorProvince.class, 25, extras);
	}

	public void onClickHouse(View view) {
		house = textHouse.getText().toString();
		ArrayList<String> array = getEntityArrayListName(houses);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择购房情况");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!house.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(house));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 32, extras);
	}

	public void onClickCar(View view) {
		car = textCar.getText().toString();
		ArrayList<String> array = getEntityArrayListName(cars);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择购车情况");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!car.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(car));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 33, extras);
	}

	public void onClickAsset(View view) {
		money = textMoney.getText().toString();
		ArrayList<String> array = getEntityArrayListName(assets);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择个人资产");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!money.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(money));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 34, extras);
	}

	public void onClickCity(View view) {
		city = textCity.getText().toString();
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择常驻城市");
		this.startActivity(ActivitySelectorProvince.class, 35, extras);
	}

	public void onClickStatus(View view) {
		status = textStatus.getText().toString();
		ArrayList<String> array = getEntityArrayListName(statuss);
		Bundle extras = new Bundle();
		extras.putString("com.gmdate.appointment.common.TITLE", "请选择个人状态");
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", array);
		if (!status.equals("")) {
			ArrayList<Integer> selected = new ArrayList<Integer>();
			selected.add(array.indexOf(status));
			extras.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", selected);
		}
		this.startActivity(ActivitySelectorListView.class, 36, extras);
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		// Every view is copied into the fields before validation, so SubmitAsyncTask works on one
		// fixed snapshot even if the views change while it runs.
		uyeoNo = editNo.getText().toString().trim();
		if ("".equals(uyeoNo)) {
			uyeoNo = UtilString.random32HexUUID();
		}
		xing = editXing.getText().toString().trim();
		name = editName.getText().toString().trim();
		height = textHeight.getText().toString().trim();
		weight = textWeight.getText().toString().trim();
		sex = textSex.getText().toString().trim();
		brithday = textBrithday.getText().toString().trim();
		jiguan = textJiGuan.getText().toString().trim();
		minzu = textMinZhu.getText().toString().trim();
		education = textEducation.getText().toString().trim();
		marriage = textMetting.getText().toString().trim();
		family = textFamily.getText().toString().trim();
		industry = textIndustry.getText().toString().trim();
		job = textJob.getText().toString().trim();
		location = textLocation.getText().toString().trim();
		house = textHouse.getText().toString().trim();
		car = textCar.getText().toString().trim();
		money = textMoney.getText().toString().trim();
		city = textCity.getText().toString().trim();
		status = textStatus.getText().toString().trim();
		brithday = textBrithday.getText().toString().trim();
		// The checks run in this order and only the first empty field is reported. The submit
		// starts only when every checked field has text.
		if ("".equals(xing)) {
			alert("请输入您的姓氏.");
		} else if ("".equals(name)) {
			alert("请输入您的名字.");
		} else if ("".equals(sex)) {
			alert("请选择您的性别.");
		} else if ("".equals(brithday)) {
			alert("请选择您的出生年月日.");
		} else if ("".equals(height)) {
			alert("请输入您的身高(厘米:cm).");
		} else if ("".equals(weight)) {
			alert("请输入您的体重(千克:kg).");
		} else if ("".equals(jiguan)) {
			alert("请选择您的籍贯.");
		} else if ("".equals(minzu)) {
			alert("请选择您的民族.");
		} else if ("".equals(education)) {
			alert("请选择您的最高学历.");
		} else if ("".equals(marriage)) {
			alert("请选择您的婚姻状况.");
		} else if ("".equals(family)) {
			alert("请选择您的家庭背景.");
		} else if ("".equals(industry)) {
			alert("请选择您的所属行业.");
		} else if ("".equals(job)) {
			alert("请选择您的工作职位.");
		} else if ("".equals(house)) {
			alert("请选择您的购房情况.");
		} else if ("".equals(car)) {
			alert("请选择您的购车情况.");
		} else if ("".equals(money)) {
			alert("请选择您的个人资产估值.");
		} else if ("".equals(city)) {
			alert("请选择您的常驻的城市.");
		} else {
			// SubmitAsyncTask reads the String fields filled above, not the views.
			executeAsyncTask(new SubmitAsyncTask());
		}

	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A cancelled selector leaves the view's current text in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 18:
				// List selectors return the names together with the selected indices, and only the
				// first index is used. The guard skips the update when either list is missing or
				// empty.
				ArrayList<String> array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textJiGuan.setText(array.get(selecteds.get(0)));
				}
				break;
			case 19:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textMinZhu.setText(array.get(selecteds.get(0)));
				}
				break;
			case 20:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textEducation.setText(array.get(selecteds.get(0)));
				}
				break;
			case 21:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textMetting.setText(array.get(selecteds.get(0)));
				}
				break;
			case 22:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textFamily.setText(array.get(selecteds.get(0)));
				}
				break;
			case 23:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textIndustry.setText(array.get(selecteds.get(0)));
				}
				break;
			case 24:
				// The job selector returns the chosen JobTitle itself rather than an index, and
				// only its name is shown.
				JobTitle job = (JobTitle) data.getParcelableExtra("com.gmdate.appointment.common.PARCELABLE");
				if (null != job) {
					textJob.setText(job.getName());
				}
				break;
			case 25:
				// The province is always read. A city, when present, is appended with no
				// separator, so the view shows the province name directly followed by the city
				// name.
				Are province = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
				if (data.hasExtra("com.dalvoro.framework.common.PARAM_2")) {
					Are city = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_2");
					textLocation.setText(String.format("%1$s%2$s", province.getName(), city.getName()));
				} else {
					textLocation.setText(String.format("%1$s", province.getName()));
				}
				break;
			case 32:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textHouse.setText(array.get(selecteds.get(0)));
				}
				break;
			case 33:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textCar.setText(array.get(selecteds.get(0)));
				}
				break;
			case 34:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textMoney.setText(array.get(selecteds.get(0)));
				}
				break;
			case 35:
				// Same handling as the location result, written into the city view.
				Are province2 = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
				if (data.hasExtra("com.dalvoro.framework.common.PARAM_2")) {
					Are city = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_2");
					textCity.setText(String.format("%1$s%2$s", province2.getName(), city.getName()));
				} else {
					textCity.setText(String.format("%1$s", province2.getName()));
				}
				break;
			case 36:
				array = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				selecteds = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (null != array && null != selecteds && selecteds.size() >= 1 && array.size() >= 1) {
					textStatus.setText(array.get(selecteds.get(0)));
				}
				break;
			}
		}
	}

	/**
	 * Builds a number-picker dialog with a title, an inclusive range from start to end and
	 * OK/cancel buttons, and reports the picked value through listener.
	 */
	void inputNumber(String title, int start, int end, final DialogGenerator.DialogListenerInput listener) {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		Fragment prev = this.getSupportFragmentManager().findFragmentByTag("com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogCustom dc = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
		Window window = dc.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		dc.getWindow().setAttributes(layoutParams);
		View root = LayoutInflater.from(this).inflate(R.layout.dialog_chose_number, new LinearLayout(this), false);
		TextView textView = (TextView) root.findViewById(R.id.id_0);
		ViewNumberPicker np = (ViewNumberPicker) root.findViewById(R.id.id_1);
		np.setNumberColor(getResources().getColor(R.color.color_text_black));
		// MyOnClickListener carries its constructor arguments as init parameters, read back by
		// position: 0 is the dialog and 1 is the picker.
		root.findViewById(R.id.id_positive_dalvoro).setOnClickListener(new MyOnClickListener<Object>(dc, np) {
			@Override
			public void onClick(View v) {
				DialogCustom dc = (DialogCustom) this.getInitParams(0);
				NumberPicker np = (NumberPicker) this.getInitParams(1);
				Integer value = np.getValue();
				// The listener receives null for the dialog and the value as an Integer, so
				// listeners passed here must not use their dialog argument. The dialog is
				// dismissed only after the listener returns.
				listener.onClickInputPositive(null, value);
				dc.dismiss();
			}
		});
		// Cancel only dismisses the dialog and never calls listener.onClickInputNegative.
		root.findViewById(R.id.id_nagetive_dalvoro).setOnClickListener(new MyOnClickListener<DialogCustom>(dc) {
			@Override
			public void onClick(View v) {
				DialogCustom dc = this.getInitParams(0);
				dc.dismiss();
			}
		});
		textView.setText(title);
		// The bounds are set after the listeners are attached but before the dialog is shown, so
		// the picker opens already limited to the given range.
		np.setMinValue(start);
		np.setMaxValue(end);
		dc.setContentView(root);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		dc.setWidth((int) (dm.widthPixels * 0.8));
		dialog = DialogGeneratorFragment.newInstance(dc);
		dialog.show(ft, "com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
	}

	/**
	 * Returns the names in the same order as the entities, so an index into the names also indexes
	 * the entity list. An empty input gives an empty list.
	 */
	ArrayList<String> getEntityArrayListName(ArrayList<EntityModel> data) {
		ArrayList<String> array = new ArrayList<String>();
		for (EntityModel em : data) {
			array.add(em.getName());
		}
		return array;
	}

	/**
	 * Returns the id of the first entity whose name equals the given name, or -1 when none matches
	 * or the list is empty.
	 */
	int getEntityIdByName(ArrayList<EntityModel> data, String name) {
		for (EntityModel em : data) {
			if (em.getName().equals(name)) {
				return em.getId();
			}
		}
		return -1;
	}

	/**
	 * Fetches only the job list. josb is written on the worker thread and read in onPostExecute
	 * after the task has finished.
	 */
	class JobAsyncTask extends RequestAsyncTask {
		List<JobTitle> josb;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCommon r = new RequestCommon(ActivityPersonInformationPerfect.this);
			HttpResponse hr;
			try {
				hr = r.getJobs();
				if (hr.isSuccess()) {
					// Left null when the request fails, in which case the caller shows the error
					// instead of reading it.
					josb = mJSONSerializer.deSerialize(hr.getJsonDataList(), JobTitle.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPreExecute() {
			ActivityPersonInformationPerfect.this.showLoading(R.string.string_loading, false);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// Only dismisses the loading dialog, so a subclass must call super before handling the
			// result, as onClickJob does.
			ActivityPersonInformationPerfect.this.dismissLoading();
		}
	}

	class SubmitAsyncTask extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount r = new RequestAccount(ActivityPersonInformationPerfect.this);
			HttpResponse response;
			try {
				// The birthday text is parsed with the display pattern, for example "1990年01月01日"
				// to that day's milliseconds. Height and weight are parsed back from their
				// formatted texts.
				long date = mUtilDateTime.paseDate("yyyy年MM月dd日", brithday).getTime();
				int intHeight = mUtilString.parseHeight(height);
				int intWeight = mUtilString.parseWeight(weight);
				// Arguments are positional, so their order must follow commitUserInformation's
				// parameter list. The second argument is passed as null.
				response = r.commitUserInformation(ActivityPersonInformationPerfect.this.getAccount().getUserId(), null, xing, name, sex, date, intHeight, intWeight, jiguan, minzu,
						education, marriage, family, industry, job, location, house, car, money, city, status);
			} catch (NumberFormatException e) {
				// A height or weight text that cannot be parsed becomes an error response with a
				// fixed message rather than a generic exception response.
				response = new HttpResponse("error", "填入的数据格式错误,请重新输入.");
			} catch (Exception e) {
				e.printStackTrace();
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// Dismisses the loading dialog from onPreExecute before either branch runs.
			ActivityPersonInformationPerfect.this.dismissLoading();
			if (!result.isSuccess()) {
				ActivityPersonInformationPerfect.this.alert(result);
			} else {
				Bundle extras = new Bundle();
				// Without a check code, the next screen is always the appearance screen, with
				// empty extras.
				if (null == accountCheckCode) {
					ActivityPersonInformationPerfect.this.startActivity(ActivityPersonAppearance.class, extras);
				} else {
					// The rejection checks run in this order and the first match wins: appearance,
					// then video, then verification. The check code and message are forwarded so
					// the next screen can show them. A code matching none goes to the main screen.
					if (Account.isRejectAppearance(accountCheckCode)) {
						extras.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
						extras.putString("com.gmdate.appointment.common.MESSAGE", message);
						ActivityPersonInformationPerfect.this.startActivity(ActivityPersonAppearance.class, extras);
					} else if (Account.isRejectVideo(accountCheckCode)) {
						extras.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
						extras.putString("com.gmdate.appointment.common.MESSAGE", message);
						ActivityPersonInformationPerfect.this.startActivity(ActivityVCRRecorder.class, extras);
					} else if (Account.isRejectVerify(accountCheckCode)) {
						extras.putString("com.gmdate.appointment.common.CODE", accountCheckCode);
						extras.putString("com.gmdate.appointment.common.MESSAGE", message);
						ActivityPersonInformationPerfect.this.startActivity(ActivityPersonInformationVerify.class, extras);
					} else {
						ActivityPersonInformationPerfect.this.startActivity(ActivityMain.class, extras);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			ActivityPersonInformationPerfect.this.showLoading(R.string.string_dialog_commiting, false);
		}
	}
}
