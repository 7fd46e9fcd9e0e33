/*
 * Builds a filter form for searching people by age, height, weight and a set of categorical
 * attributes, then runs a paged query and opens a result screen with the matches. On create, the
 * value TextViews are bound and a background task appends server option lists to per-attribute
 * ArrayLists that each already hold a placeholder entry at index 0. Tapping a row either opens a
 * two-picker range dialog for numeric fields or launches a selector activity with a request code,
 * and onActivityResult writes the chosen name back into the matching TextView by that code. The
 * search reads the TextViews as its only input, turns placeholder text into null filters, and
 * forwards the matches plus every filter value to the result screen.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.JobTitle;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilString;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The unqualified helpers used below (executeAsyncTask, alert, showLoading, dismissLoading,
 * getHandler and the startActivity overloads taking a class) come from the superclass chain, and
 * initializingView and initializingData are overrides called from onCreate.
 */
public class ActivitySearchFuzzy extends BaseActivity {

	/**
	 * Created in onCreate with this activity as context; parseScope and formatScope convert
	 * between the range text shown in the age, height and weight rows and its two sides.
	 */
	UtilString mUtilString;
	
	/**
	 * Value views bound in initializingView; their displayed text is what onClickSearch reads as
	 * the filters and what onClickItem uses to preselect options.
	 */
	TextView textAge;
	TextView textHeight;
	TextView textWeight;
	TextView textJiguan;
	TextView textMinzu;
	TextView textMarriage;
	TextView textHome;
	TextView textIndustry;
	TextView textJob;
	TextView textHouse;
	TextView textCar;
	TextView textAsset;
	TextView textCity;
	
	/**
	 * Page size and page number are sent with the query and also handed to the result screen in
	 * its bundle.
	 */
	final int PAGE_SIZE = 20;
	int currentPage = 1;
	
	ArrayList<EntityModel> sexs = new ArrayList<EntityModel>();
	
	/**
	 * Option lists for each selectable attribute; the constructor puts a placeholder entry with id
	 * -1 first in each of these, and initializingData appends server entries after it, so position
	 * 0 is the unrestricted choice.
	 */
	ArrayList<EntityModel> jiguans = new ArrayList<EntityModel>();
	ArrayList<EntityModel> minzus = new ArrayList<EntityModel>();
	ArrayList<EntityModel> educations = new ArrayList<EntityModel>();
	ArrayList<EntityModel> marriages = new ArrayList<EntityModel>();
	ArrayList<EntityModel> homes = new ArrayList<EntityModel>();
	ArrayList<EntityModel> industrys = new ArrayList<EntityModel>();
	ArrayList<EntityModel> jobs = new ArrayList<EntityModel>();
	ArrayList<EntityModel> locations = new ArrayList<EntityModel>();
	ArrayList<EntityModel> houses = new ArrayList<EntityModel>();
	ArrayList<EntityModel> cars = new ArrayList<EntityModel>();
	ArrayList<EntityModel> assets = new ArrayList<EntityModel>();
	ArrayList<EntityModel> citys = new ArrayList<EntityModel>();
	ArrayList<EntityModel> statuss = new ArrayList<EntityModel>();
	
	/**
	 * One serializer shared by the load task and the search task to turn JSON arrays into model
	 * lists.
	 */
	JSONSerializer mJSONSerializer = new JSONSerializer();
	
	/**
	 * Runs before onCreate, so every placeholder is in its list before the load task appends to
	 * it; the jobs placeholder is built as a JobTitle with the job type, matching the JobTitle
	 * entries appended later.
	 */
	public ActivitySearchFuzzy() {
		
		jiguans.add(EntityModel.getInstance(-1, "不限"));
		minzus.add(EntityModel.getInstance(-1, "不限"));
		educations.add(EntityModel.getInstance(-1, "不限"));
		marriages.add(EntityModel.getInstance(-1, "不限"));
		homes.add(EntityModel.getInstance(-1, "不限"));
		industrys.add(EntityModel.getInstance(-1, "不限"));
		jobs.add(JobTitle.getInstance(-1, JobTitle.TYPE_JOB, "不限"));
		locations.add(EntityModel.getInstance(-1, "不限"));
		houses.add(EntityModel.getInstance(-1, "不限"));
		cars.add(EntityModel.getInstance(-1, "不限"));
		assets.add(EntityModel.getInstance(-1, "不限"));
		citys.add(EntityModel.getInstance(-1, "不限"));
		statuss.add(EntityModel.getInstance(-1, "不限"));
	}
	
	/**
	 * Order matters: mUtilString is needed by the click handlers, and the views are bound before
	 * the option lists start loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilString = new UtilString(this);
		initializingView();
		
		initializingData();
	}

	@Override
	protected void initializingView() {
		// Each value view has an odd id, and the view passed to onClickItem for the same row has
		// the preceding even id, for example id_2 for height whose text is in id_3.
		setContentView(R.layout.activity_search_fuzzy);
		
		textAge = (TextView) findViewById(R.id.id_1);
		textHeight = (TextView) findViewById(R.id.id_3);
		textWeight = (TextView) findViewById(R.id.id_5);
		textJiguan = (TextView) findViewById(R.id.id_7);
		textMinzu = (TextView) findViewById(R.id.id_9);
		textMarriage = (TextView) findViewById(R.id.id_11);
		textHome = (TextView) findViewById(R.id.id_13);
		textIndustry = (TextView) findViewById(R.id.id_15);
		textJob = (TextView) findViewById(R.id.id_17);
		textHouse = (TextView) findViewById(R.id.id_19);
		textCar = (TextView) findViewById(R.id.id_21);
		textAsset = (TextView) findViewById(R.id.id_23);
		textCity = (TextView) findViewById(R.id.id_25);
	}

	@Override
	protected void initializingData() {
		
		// Loads the option lists off the main thread; the lists are appended to inside
		// doInBackground, so a selector opened before the task finishes sees fewer entries.
		executeAsyncTask(new RequestAsyncTask(this) {
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestCommon r = new RequestCommon(ActivitySearchFuzzy.this);
				HttpResponse hr;
				try {
					// Only when this first request succeeds are the option arrays read and the job
					// list requested; a failed response is returned unchanged and handled in
					// onPostExecute.
					hr = r.getBaseDefaultInformations();
					if (hr.isSuccess()) {
						JSONObject data = hr.getJsonData();
						JSONArray array;
						List<EntityModel> a;
						
						// Each key is optional: a missing key leaves that list with only its
						// placeholder, and a null deserialization result is skipped instead of
						// added.
						if (data.has("province")) {
							array = data.getJSONArray("province");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								jiguans.addAll(a);
						}
						
						if (data.has("nation")) {
							array = data.getJSONArray("nation");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								minzus.addAll(a);
						}
						
						if (data.has("degree")) {
							array = data.getJSONArray("degree");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								educations.addAll(a);
						}
						
						if (data.has("marry")) {
							array = data.getJSONArray("marry");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								marriages.addAll(a);
						}
						
						if (data.has("family")) {
							array = data.getJSONArray("family");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								homes.addAll(a);
						}
						
						if (data.has("industry")) {
							array = data.getJSONArray("industry");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								industrys.addAll(a);
						}
						
						if (data.has("job")) {
							array = data.getJSONArray("job");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								jobs.addAll(a);
						}
						

						if (data.has("area")) {
							array = data.getJSONArray("area");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								locations.addAll(a);
						}
						
						// House and car differ from the other keys: when the server sends none,
						// two fixed entries with ids 0 and 1 are appended so the selector still
						// offers choices.
						if (data.has("house")) {
							array = data.getJSONArray("house");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								houses.addAll(a);
						} else {
							houses.add(EntityModel.getInstance(0, "暂未购房"));
							houses.add(EntityModel.getInstance(1, "已经购房"));
						}
						
						if (data.has("car")) {
							array = data.getJSONArray("car");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								cars.addAll(a);
						} else {
							cars.add(EntityModel.getInstance(0, "暂未购车"));
							cars.add(EntityModel.getInstance(1, "已经购车"));
						}
						
						if (data.has("asset")) {
							array = data.getJSONArray("asset");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								assets.addAll(a);
						}
						
						if (data.has("area")) {
							array = data.getJSONArray("area");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								citys.addAll(a);
						}
						
						if (data.has("ownness")) {
							array = data.getJSONArray("ownness");
							a = mJSONSerializer.deSerialize(array, EntityModel.class);
							if (a != null)
								statuss.addAll(a);
						}
						
						// Job titles come from a second request and are appended after any job
						// entries from the base response; its failure does not change the returned
						// result, so the screen stays open with whatever was loaded.
						HttpResponse h = r.getJobs();
						if (h.isSuccess()) {
							
							List<JobTitle> js = mJSONSerializer.deSerialize(h.getJsonDataList(), JobTitle.class);
							if (js != null)
								jobs.addAll(js);
						}
					}
					
					return hr;
					
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				// On failure the form cannot be used: confirming the alert schedules finish() 500
				// ms later through the activity's handler.
				if (!result.isSuccess()) {
					alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {

						@Override
						public boolean onClickAlterPositive(View view) {
							getHandler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									ActivitySearchFuzzy.this.finish();
								}
							}, 500);
							return true;
						}
					});
				}
			}
		});
	}
	
	/**
	 * Dispatches on the id of the tapped row. Numeric rows open a DialogSelectorScope, while list
	 * rows launch a selector with a request code that onActivityResult switches on, so each code
	 * here must match a case there (18, 19, 21, 22, 23, 32, 33, 34 for lists, 24 for job, 35 for
	 * city).
	 */
	public void onClickItem(View view) {
		switch (view.getId()) {
		// City uses its own selector, whose result returns under request code 35 as two serialized
		// objects instead of a name list and index.
		case R.id.id_24:
			Bundle p = new Bundle();
			p.putString("com.gmdate.appointment.common.TITLE", "常驻城市");
			startActivity(ActivitySelectorProvinceSearch.class, 
					35, 
					p);
			break;
		// The dialog opens on the range currently shown, or on 165–180 when the row is empty, and
		// each side that reads as the placeholder falls back to its default; for example a parsed
		// pair of placeholder and "175" opens at 165 and 175.
		case R.id.id_2: {
			String value = textHeight.getText().toString().trim();
			int start = 165;
			int end = 180;
			if ( ! "".equals(value)) {
				String[] scope = mUtilString.parseScope(value);
				if (scope[0].equals("不限"))
					start = 165;
				else
					start = Integer.parseInt(scope[0]);
				
				if (scope[1].equals("不限"))
					end = 180;
				else
					end = Integer.parseInt(scope[1]);
			}
			
			// Both pickers span 140–250; the confirm handler writes the picked pair back with
			// formatScope, producing the text that parseScope reads again on the next tap and in
			// onClickSearch.
			new DialogSelectorScope(this, "请选择身高(cm)", 
					140, 250, 
					140, 250, 
					start, end, 
					new DialogGenerator.DialogListenerConfirm() {
						
						@Override
						public boolean onClickConfirmPositive(View view) {
							// Tags id_0 and id_1 hold the start and end picker values as boxed
							// Integers, set on the button just before this callback in
							// DialogSelectorScope.
							int start = (Integer) view.getTag(R.id.id_0);
							int end = (Integer) view.getTag(R.id.id_1);
							textHeight.setText(mUtilString.formatScope(start, end));
							return true;
						}
						
						// Cancelling leaves the row text unchanged; returning true lets the dialog
						// dismiss itself.
						@Override
						public boolean onClickConfirmNagetive(View view) {
							return true;
						}
					}).show();
			} break;
		// Same pattern as height, with defaults of 50–100 and a picker span of 30–150.
		case R.id.id_4: {
			String value = textWeight.getText().toString().trim();
			int start = 50;
			int end = 100;
			if ( ! "".equals(value)) {
				String[] scope = mUtilString.parseScope(value);
				if (scope[0].equals("不限"))
					start = 50;
				else
					start = Integer.parseInt(scope[0]);
				
				if (scope[1].equals("不限"))
					end = 100;
				else
					end = Integer.parseInt(scope[1]);
			}
			
			new DialogSelectorScope(this, "请选择体重(Kg)", 
					30, 150, 
					30, 150, 
					start, end, 
					new DialogGenerator.DialogListenerConfirm() {
						
						@Override
						public boolean onClickConfirmPositive(View view) {
							int start = (Integer) view.getTag(R.id.id_0);
							int end = (Integer) view.getTag(R.id.id_1);
							textWeight.setText(mUtilString.formatScope(start, end));
							return true;
						}
						
						@Override
						public boolean onClickConfirmNagetive(View view) {
							return true;
						}
					}).show();
			} break;
		// Same pattern as height, with defaults of 23–35 and a picker span of 18–99.
		case R.id.id_0: {
			String value = textAge.getText().toString().trim();
			int start = 23;
			int end = 35;
			if ( ! "".equals(value)) {
				String[] scope = mUtilString.parseScope(value);
				if (scope[0].equals("不限"))
					start = 23;
				else
					start = Integer.parseInt(scope[0]);
				
				if (scope[1].equals("不限"))
					end = 35;
				else
					end = Integer.parseInt(scope[1]);
			}
			
			new DialogSelectorScope(this, "请选择年龄", 
					18, 99, 
					18, 99, 
					start, end, 
					new DialogGenerator.DialogListenerConfirm() {
						
						@Override
						public boolean onClickConfirmPositive(View view) {
							int start = (Integer) view.getTag(R.id.id_0);
							int end = (Integer) view.getTag(R.id.id_1);
							textAge.setText(mUtilString.formatScope(start, end));
							return true;
						}
						
						@Override
						public boolean onClickConfirmNagetive(View view) {
							return true;
						}
					}).show();
			} break;
		// Sends all option names and, when the current text matches one, its index as the
		// preselection; getPosition gives -1 for empty or unknown text, and then no index list is
		// sent. For example, if the row shows the third name in jiguans, the bundle carries [2].
		case R.id.id_6:
			Bundle bundle = new Bundle();
			String str = textJiguan.getText().toString().trim();
			int pos = getPosition(jiguans, str);
			bundle.putSerializable("com.gmdate.appointment.common.ARRAYLIST_STRING", getArrayListString(jiguans));
			if (pos != -1) {
				ArrayList<Integer> at = new ArrayList<Integer>();
				at.add(pos);
				bundle.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", at);
			}
			bundle.putString("com.gmdate.appointment.common.TITLE", "籍贯");
			startActivity(ActivitySelectorListView.class, 18, 
					bundle);
			break;
		case R.id.id_8:
			Bundle bundle2 = new Bundle();
			String str2 = textMinzu.getText().toString().trim();
			int pos2 = getPosition(minzus, str2);
			bundle2.putSerializable("com.gmdate.appointment.common.ARRAYLIST_STRING", getArrayListString(minzus));
			if (pos2 != -1) {
				ArrayList<Integer> at = new ArrayList<Integer>();
				at.add(pos2);
				bundle2.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", at);
			}
			bundle2.putString("com.gmdate.appointment.common.TITLE", "民族");
			startActivity(ActivitySelectorListView.class, 19, 
					bundle2);
			break;
		case R.id.id_10:
			Bundle bundle3 = new Bundle();
			String str3 = textMarriage.getText().toString().trim();
			int pos3 = getPosition(marriages, str3);
			bundle3.putSerializable("com.gmdate.appointment.common.ARRAYLIST_STRING", getArrayListString(marriages));
			if (pos3 != -1) {
				ArrayList<Integer> at = new ArrayList<Integer>();
				at.add(pos3);
				bundle3.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", at);
			}
			bundle3.putString("com.gmdate.appointment.common.TITLE", "婚姻状况");
			startActivity(ActivitySelectorListView.class, 21, 
					bundle3);
			break;
		case R.id.id_12:
			Bundle bundle4 = new Bundle();
			String str4 = textHome.getText().toString().trim();
			int pos4 = getPosition(homes, str4);
			bundle4.putSerializable("com.gmdate.appointment.common.ARRAYLIST_STRING", getArrayListString(homes));
			if (pos4 != -1) {
				ArrayList<Integer> at = new ArrayList<Integer>();
				at.add(pos4);
				bundle4.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", at);
			}
			bundle4.putString("com.gmdate.appointment.common.TITLE", "家庭背景");
			startActivity(ActivitySelectorListView.class, 22, 
					bundle4);
			break;
		case R.id.id_14:
			Bundle bundle5 = new Bundle();
			String str5 = textIndustry.getText().toString().trim();
			int pos5 = getPosition(industrys, str5);
			bundle5.putSerializable("com.gmdate.appointment.common.ARRAYLIST_STRING", getArrayListString(industrys));
			if (pos5 != -1) {
				ArrayList<Integer> at = new ArrayList<Integer>();
				at.add(pos5);
				bundle5.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", at);
			}
			bundle5.putString("com.gmdate.appointment.common.TITLE", "所属行业");
			startActivity(ActivitySelectorListView.class, 23, 
					bundle5);
			break;
		// Unlike the other list rows, the job selector receives the model objects themselves as a
		// parcelable list, with no preselection, and returns one JobTitle under request code 24.
		case R.id.id_16:
			Bundle p2 = new Bundle();
			p2.putString("com.gmdate.appointment.common.TITLE", "工作职位");
			p2.putParcelableArrayList("com.gmdate.appointment.common.ARRAYLIST", jobs);
			startActivity(ActivitySelectorJobSearch.class, 24, 
					p2);
			break;
		// The names sent here include the two fixed entries added when the server response has no
		// house key.
		case R.id.id_18:
			Bundle bundle6 = new Bundle();
			String str6 = textHouse.getText().toString().trim();
			int pos6 = getPosition(houses, str6);
			bundle6.putSerializable("com.gmdate.appointment.common.ARRAYLIST_STRING", getArrayListString(houses));
			if (pos6 != -1) {
				ArrayList<Integer> at = new ArrayList<Integer>();
				at.add(pos6);
				bundle6.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", at);
			}
			bundle6.putString("com.gmdate.appointment.common.TITLE", "购房情况");
			startActivity(ActivitySelectorListView.class, 32, 
					bundle6);
			break;
		case R.id.id_20:
			Bundle bundle7 = new Bundle();
			String str7 = textCar.getText().toString().trim();
			int pos7 = getPosition(cars, str7);
			bundle7.putSerializable("com.gmdate.appointment.common.ARRAYLIST_STRING", getArrayListString(cars));
			if (pos7 != -1) {
				ArrayList<Integer> at = new ArrayList<Integer>();
				at.add(pos7);
				bundle7.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", at);
			}
			bundle7.putString("com.gmdate.appointment.common.TITLE", "购车情况");
			startActivity(ActivitySelectorListView.class, 33, 
					bundle7);
			break;
		case R.id.id_22:
			Bundle bundle8 = new Bundle();
			String str8 = textAsset.getText().toString().trim();
			int pos8 = getPosition(assets, str8);
			bundle8.putSerializable("com.gmdate.appointment.common.ARRAYLIST_STRING", getArrayListString(assets));
			if (pos8 != -1) {
				ArrayList<Integer> at = new ArrayList<Integer>();
				at.add(pos8);
				bundle8.putIntegerArrayList("com.gmdate.appointment.common.ARRAYLIST_INTEGER", at);
			}
			bundle8.putString("com.gmdate.appointment.common.TITLE", "个人资产");
			startActivity(ActivitySelectorListView.class, 34, 
					bundle8);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set only by the city selector's result under request code 35; the city row shows the city's
	 * name when present, else the province's.
	 */
	Are province, city;		// 省，市
	/**
	 * Each tap builds a new task, so every filter field below starts null and only rows whose text
	 * differs from the placeholder set one. Null filters are passed as they are to
	 * queryPersonByPageParams and become -1 or null in the result bundle.
	 */
	public void onClickSearch(View view) {
		executeAsyncTask(new RequestAsyncTask() {
			
			// Boxed Integers so an unset bound can stay null, which the query call and the -1
			// mapping in onPostExecute both rely on.
			Integer ageStart, ageEnd;
			Integer heightStart, heightEnd;
			Integer weightStart, weightEnd;
			String nativePlace;
			String nationality;
			String marriage;
			String family;
			String industry;
			String job;
			String houseStatus;
			String carStatus;
			String asset;
			String liveCity;
			
			// Filled only when the query succeeds; a successful response whose list is null or
			// empty leads to the no-match alert.
			ArrayList<Person> persons;
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				
				String ps[];
				String p;
				
				// A range side equal to the placeholder leaves that bound null; for example an age
				// pair parsed as "25" and the placeholder gives ageStart 25 and ageEnd null.
				ps = mUtilString.parseScope(textAge.getText().toString().trim());
				if ( ! ps[0].equals("不限"))
					ageStart = Integer.parseInt(ps[0]);
				
				if ( ! ps[1].equals("不限"))
					ageEnd = Integer.parseInt(ps[1]);
				
				ps = mUtilString.parseScope(textHeight.getText().toString().trim());
				if ( ! ps[0].equals("不限"))
					heightStart = Integer.parseInt(ps[0]);
				
				if ( ! ps[1].equals("不限"))
					heightEnd = Integer.parseInt(ps[1]);
				
				ps = mUtilString.parseScope(textWeight.getText().toString().trim());
				
				if ( ! ps[0].equals("不限"))
					weightStart = Integer.parseInt(ps[0]);
				
				if ( ! ps[1].equals("不限"))
					weightEnd = Integer.parseInt(ps[1]);
				
				// Category filters are sent as their displayed names, not as entity ids.
				p = textJiguan.getText().toString().trim();
				if ( ! p.equals("不限"))
					nativePlace = p;
				
				p = textMinzu.getText().toString().trim();
				if ( ! p.equals("不限"))
					nationality = p;
				
				p = textMarriage.getText().toString().trim();
				if ( ! p.equals("不限"))
					marriage = p;
				
				p = textHome.getText().toString().trim();
				if ( ! p.equals("不限"))
					family = p;
				
				p = textIndustry.getText().toString().trim();
				if ( ! p.equals("不限"))
					industry = p;
				
				p = textJob.getText().toString().trim();
				if ( ! p.equals("不限"))
					job = p;
				
				p = textHouse.getText().toString().trim();
				if ( ! p.equals("不限"))
					houseStatus = p;
				
				p = textCar.getText().toString().trim();
				if ( ! p.equals("不限"))
					carStatus = p;
				
				p = textAsset.getText().toString().trim();
				if ( ! p.equals("不限"))
					asset = p;
				
				p = textCity.getText().toString().trim();
				if ( ! p.equals("不限"))
					liveCity = p;
				
				RequestPerson r = new RequestPerson(ActivitySearchFuzzy.this);
				HttpResponse response;
				try {
					// Page number and size come first, then the filters in the order of the fields
					// above; PARAM_1 to PARAM_16 in the result bundle follow the same order.
					response = r.queryPersonByPageParams(currentPage, PAGE_SIZE, ageStart, ageEnd, heightStart, heightEnd, weightStart, weightEnd, 
							nativePlace, nationality, marriage, family, industry, job, houseStatus, carStatus, asset, liveCity);
					if (response.isSuccess()) {
						// Kept on the task so onPostExecute can put the list in the bundle.
						persons = (ArrayList<Person>) mJSONSerializer.deSerialize(response.getJsonDataList(), Person.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				// The loading dialog shown in onPreExecute is dismissed first, whatever the
				// outcome.
				dismissLoading();
				
				if (result.isSuccess()) {
					
					if (persons != null && persons.size() >= 1) {
						
						// Carries the first page of matches, the page number and size, and all
						// sixteen filters; unset numeric bounds are written as -1 and unset
						// strings as null.
						Bundle t = new Bundle();
						t.putParcelableArrayList("com.gmdate.appointment.common.PARCELABLE_ARRAYLIST", persons);
						t.putInt("com.gmdate.appointment.common.PAGE", currentPage);
						t.putInt("com.gmdate.appointment.common.PAGE_SIZE", PAGE_SIZE);
						t.putInt("com.gmdate.appointment.common.PARAM_1", ageStart == null ? -1 : ageStart);
						t.putInt("com.gmdate.appointment.common.PARAM_2", ageEnd == null ? -1 : ageEnd);
						t.putInt("com.gmdate.appointment.common.PARAM_3", heightStart == null ? -1 : heightStart);
						t.putInt("com.gmdate.appointment.common.PARAM_4", heightEnd == null ? -1 : heightEnd);
						t.putInt("com.gmdate.appointment.common.PARAM_5", weightStart == null ? -1 : weightStart);
						t.putInt("com.gmdate.appointment.common.PARAM_6", weightEnd == null ? -1 : weightEnd);
						t.putString("com.gmdate.appointment.common.PARAM_7", nativePlace);
						t.putString("com.gmdate.appointment.common.PARAM_8", nationality);
						t.putString("com.gmdate.appointment.common.PARAM_9", marriage);
						t.putString("com.gmdate.appointment.common.PARAM_10", family);
						t.putString("com.gmdate.appointment.common.PARAM_11", industry);
						t.putString("com.gmdate.appointment.common.PARAM_12", job);
						t.putString("com.gmdate.appointment.common.PARAM_13", houseStatus);
						t.putString("com.gmdate.appointment.common.PARAM_14", carStatus);
						t.putString("com.gmdate.appointment.common.PARAM_15", asset);
						t.putString("com.gmdate.appointment.common.PARAM_16", liveCity);
						startActivity(ActivitySearchFuzzyResult.class, 
								t);
						
					} else {
						alert("抱歉,没有符合该条件的用户!");
					}
				} else {
					// Non-success responses, including those built from exceptions in
					// doInBackground, go to the alert overload that takes the response.
					alert(result);
				}
			}

			@Override
			protected void onPreExecute() {
				// Shows the searching message before the query runs; onPostExecute dismisses it.
				showLoading(R.string.string_dialog_searching, false);
			}
			
		});
	}

	/**
	 * Only RESULT_OK results are applied, so backing out of a selector keeps the row's previous
	 * text. For list selectors the returned name list is indexed by the first returned position,
	 * and an empty position list leaves the row unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Example: returned names [placeholder, A, B] with positions [2] set the row to B.
			case 18: {
				ArrayList<String> arr = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> pos = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (pos.size() >= 1)
					textJiguan.setText(arr.get(pos.get(0)));
				} break;
			case 19: {
				ArrayList<String> arr = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> pos = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (pos.size() >= 1)
					textMinzu.setText(arr.get(pos.get(0)));
				} break;
			case 21: {
				ArrayList<String> arr = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> pos = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (pos.size() >= 1)
					textMarriage.setText(arr.get(pos.get(0)));
				} break;
			case 22: {
				ArrayList<String> arr = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> pos = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (pos.size() >= 1)
					textHome.setText(arr.get(pos.get(0)));
				} break;
			case 23: {
				ArrayList<String> arr = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> pos = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (pos.size() >= 1)
					textIndustry.setText(arr.get(pos.get(0)));
				} break;
			// The job selector returns a single JobTitle instead of a list and index; a null extra
			// leaves the row unchanged.
			case 24: {
				JobTitle job = data.getParcelableExtra("com.gmdate.appointment.common.PARCELABLE");
				if (job != null)
					textJob.setText(job.getName());
				} break;
			case 32: {
				ArrayList<String> arr = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> pos = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (pos.size() >= 1)
					textHouse.setText(arr.get(pos.get(0)));
				} break;
			case 33: {
				ArrayList<String> arr = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> pos = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (pos.size() >= 1)
					textCar.setText(arr.get(pos.get(0)));
				} break;
			case 34: {
				ArrayList<String> arr = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
				ArrayList<Integer> pos = data.getIntegerArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_INTEGER");
				if (pos.size() >= 1)
					textAsset.setText(arr.get(pos.get(0)));
				} break;
			// The city takes precedence over the province when both are returned; with neither,
			// the row keeps its old text although both fields are still overwritten.
			case 35:
				province = (Are) data.getSerializableExtra("com.gmdate.appointment.common.PARAM_1");
				city = (Are) data.getSerializableExtra("com.gmdate.appointment.common.PARAM_2");
				if (city != null)
					textCity.setText(String.format("%1$s", city.getName()));
				else if (province != null)
					textCity.setText(String.format("%1$s", province.getName()));
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Linear search by display name that returns the first match, so duplicate names resolve to
	 * the earliest index; null or empty text returns -1 without scanning, and placeholder text
	 * matches index 0.
	 */
	int getPosition(ArrayList<EntityModel> data, String text) {
		if (text == null || text.equals("")) return -1;

		int i = 0;
		for (; i < data.size(); i++)
			if (text.equals(data.get(i).getName()))
				return i;

		return -1;
	}
	
	/**
	 * Builds the name list sent to ActivitySelectorListView in the same order as the source list,
	 * which is why a returned index maps back to the same entry; a null list yields an empty
	 * result.
	 */
	ArrayList<String> getArrayListString(ArrayList<EntityModel> data) {
		ArrayList<String> array = new ArrayList<String>();
		if(data != null) {
			for (EntityModel em : data) {
				array.add(em.getName());
			}
		}
		return array;
	}
	
	/**
	 * Range dialog with a start picker and an end picker; as an inner class it uses the activity's
	 * base context, resources and support fragment manager.
	 */
	@SuppressWarnings("unused")
	class DialogSelectorScope {
		/**
		 * Fragment tag used in show() to find and remove an earlier range dialog.
		 */
		private static final String TAG = "DialogSelectorScope";

		DialogCustom dialog;

		MyNumberPicker number1;
		MyNumberPicker number2;

		int start;
		int end;

		int startMin;
		int startMax;

		int endMin;
		int endMax;

		public DialogSelectorScope(Context context, String title, int startMin, int startMax, int endMin, int endMax,
				int start, int end, DialogGenerator.DialogListenerConfirm listener) {
			dialog = new DialogCustom(context, R.style.style_dialog_theme_base_dalvoro);

			// Centres the dialog by updating its window's layout attributes.
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(layoutParams);

			
			// Inflated with a throwaway LinearLayout as parent and attachToRoot false, so the
			// root's layout params are resolved without attaching it; setContentView attaches it
			// later.
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_selector_scope, new LinearLayout(context),
					false);
			
			TextView tv = (TextView) view.findViewById(R.id.id_0);
			tv.setText(title);
			// The layout's id_1 and id_2 must be MyNumberPicker views, or these casts throw.
			number1 = (MyNumberPicker) view.findViewById(R.id.id_1);
			number1.setMinValue(startMin);
			number1.setMaxValue(startMax);
			number1.setValue(start);
			number1.setNumberColor(getResources().getColor(R.color.color_text_black));
			

			number2 = (MyNumberPicker) view.findViewById(R.id.id_2);
			number2.setMinValue(endMin);
			number2.setMaxValue(endMax);
			number2.setValue(end);
			number2.setNumberColor(getResources().getColor(R.color.color_text_black));

			// keep the end value from falling below the start value
			number1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Only the start picker is watched: moving start from 170 to 185 while end
					// shows 180 pushes end to 185.
					if (number2.getValue() < newVal)
						number2.setValue(newVal);
				}
			});

			// Both buttons tag the clicked view with the current start and end values before
			// calling the listener, and the dialog is dismissed only when the listener returns
			// true; the listener is passed into MyViewOnClickListener and read back with
			// getInitParams(0).
			view.findViewById(R.id.id_nagetive_dalvoro).setOnClickListener(new MyViewOnClickListener<Object>(listener) {

				@Override
				public void onClick(View v) {
					DialogGenerator.DialogListenerConfirm listener = (DialogGenerator.DialogListenerConfirm) getInitParams(0);

					v.setTag(R.id.id_0, number1.getValue());
					v.setTag(R.id.id_1, number2.getValue());

					if (listener.onClickConfirmNagetive(v))
						dialog.dismiss();
				}
			});
			// Confirm button, whose tagged values feed onClickConfirmPositive.
			view.findViewById(R.id.id_positive_dalvoro).setOnClickListener(new MyViewOnClickListener<Object>(listener) {

				@Override
				public void onClick(View v) {
					DialogGenerator.DialogListenerConfirm listener = (DialogGenerator.DialogListenerConfirm) getInitParams(0);

					v.setTag(R.id.id_0, number1.getValue());
					v.setTag(R.id.id_1, number2.getValue());

					if (listener.onClickConfirmPositive(v))
						dialog.dismiss();
				}
			});

			dialog.setContentView(view);
			// Width is 80% of the screen width in pixels, for example 864 px on a 1080 px wide
			// screen.
			dialog.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

		}

		/**
		 * Removes any earlier dialog with the same tag in the same transaction and adds the
		 * transaction to the back stack before showing, so a previous range dialog is replaced by
		 * the new one.
		 */
		public void show() {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG);
			if (prev != null)
				ft.remove(prev);
			ft.addToBackStack(null);
			
			DialogGeneratorFragment.newInstance(dialog).show(ft, TAG);
		}
		
	}
	
	/**
	 * Static so layouts can inflate it; the two-argument constructor is the one the layout
	 * inflater calls.
	 */
	public static class MyNumberPicker extends NumberPicker {

		public MyNumberPicker(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Colours both the child EditText's text and the paint used to draw the other wheel
		 * values. The paint is looked up by field name on NumberPicker itself, so this depends on
		 * the platform's private field; if lookup or access fails, the warning is logged and
		 * neither colour is set for that child.
		 */
		public void setNumberColor(int color) {
			final int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				if (child instanceof EditText) {
					try {
						// the wheel paint is private in NumberPicker, so it is reached by reflection
						Field selectorWheelPaintField = NumberPicker.class
								.getDeclaredField("mSelectorWheelPaint");
						selectorWheelPaintField.setAccessible(true);

						((Paint) selectorWheelPaintField.get(this)).setColor(color);
						((EditText) child).setTextColor(color);
						// Forces a redraw so the new paint colour shows on the wheel at once.
						this.invalidate();
					} catch (NoSuchFieldException e) {
						Log.w("setNumberPickerTextColor", e);
					} catch (IllegalAccessException e) {
						Log.w("setNumberPickerTextColor", e);
					} catch (IllegalArgumentException e) {
						Log.w("setNumberPickerTextColor", e);
					}
				}
			}
		}
	}
}
