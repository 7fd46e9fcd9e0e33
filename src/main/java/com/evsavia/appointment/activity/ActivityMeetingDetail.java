/*
 * Shows a chosen user's meeting screen, where the client picks a meeting city, theme and time and
 * then passes them on to ActivityMeetingOrderConfirm. onCreate reads the user id from the intent
 * and builds the views. One background task then loads provinces, meeting themes and the user's
 * profile, and only the profile query's outcome decides whether the screen reports an error and
 * closes. The city and theme pickers run as separate activities whose results return through
 * onActivityResult under request codes 4 and 9, filling the province, city and text fields that
 * toolbarForwardOnclick later checks and sends on.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.Hotel;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

//客户选择约会
public class ActivityMeetingDetail extends BaseActivity {
	Integer meetingUserId;

	Date dateMax;
	Date dateMin;

	TextView textName;
	ImageView imageHeader;
	TextView textDate;
	TextView textCity;
	TextView textHotel;
	
	Are province;
	Are city;
	
	List<EntityModel> listProvince = new ArrayList<EntityModel>(); // 省份数据
	List<EntityModel> listTheme = new ArrayList<EntityModel>();
	ArrayList<String> listThemeString = new ArrayList<String>();
	
	Person mPerson;
	
	int discountCount;
	int invitationCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// getInt yields 0 when the key is absent; meetingUserId stays null only when the
			// intent carries no extras at all.
			meetingUserId = extras.getInt("com.dalvoro.framework.common.ID");
		}
		
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_metting_detail);
		
		textName = (TextView) findViewById(R.id.id_0);
		imageHeader = (ImageView) findViewById(R.id.ImageView);
		textDate = (TextView) findViewById(R.id.id_1);
		textCity = (TextView) findViewById(R.id.id_2);
		textHotel = (TextView) findViewById(R.id.id_3);
		
		// dateMin is the current moment.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTimeInMillis(System.currentTimeMillis());
		dateMin = c.getTime();
		
		// Calendar is lenient and resolves pending set calls together when add runs, so day 0 of
		// January becomes 31 December of the previous year; starting in year Y, dateMax lands on
		// 31 December of year Y+100 at the present time of day.
		c.set(Calendar.DAY_OF_MONTH, 0);
		c.set(Calendar.MONTH, 0);
		c.add(Calendar.YEAR,101);
		dateMax = c.getTime();
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask(this) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson rp = new RequestPerson(ActivityMeetingDetail.this);
				RequestCommon rc = new RequestCommon(ActivityMeetingDetail.this);

				HttpResponse response;
				try {
					// Province and theme failures are silent: those lists keep their previous
					// contents and the task goes on.
					HttpResponse hr = rc.getProvice();
					if (hr.isSuccess()) {
						listProvince = getJSONSerializer().deSerialize(hr.getJsonDataList(), EntityModel.class);
					}
					
					//获取约会主题
					hr = rc.getMeetingTheme();
					if(hr.isSuccess()){
						listTheme = getJSONSerializer().deSerialize(hr.getJsonDataList(), EntityModel.class);
						
						// The loop also stops at once if listTheme is null; names keep listTheme's
						// order, and the picked name maps back to an id through getThemeIdByName.
						for(int i = 0; listTheme != null && i < listTheme.size(); i++){
							listThemeString.add(listTheme.get(i).getName());
						}
					}
					
					//获取用户信息
					response = rp.queryPersonByUserId(meetingUserId);
					if(response.isSuccess()){
						JSONObject data = response.getJsonData();
						// A missing userInfo key leaves mPerson null, which onPostExecute treats
						// as nothing to show rather than as an error.
						if(data.has("userInfo")){
							mPerson = getJSONSerializer().deSerialize(data.getJSONObject("userInfo"),Person.class);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if(!result.isSuccess()){
					alert(result.getMessage(),new DialogGenerator.DialogListenerAlert() {
						@Override
						public boolean onClickAlterPositive(View view) {
							// finish is posted rather than called directly, so it runs as a later
							// message on that handler instead of inside the dialog's click
							// callback.
							getHandler().post(new Runnable() {
								
								@Override
								public void run() {
									finish();
								}
							});
							return true;
						}
					});
					return;
				}
				
				//设置用户信息
				if(mPerson != null ){
					textName.setText(mPerson.getSexCall());
					
					// The default time is the day after dateMin at 19:00; for example, 10:30 on
					// the 15th becomes 19:00 on the 16th. Seconds are not reset, but the format
					// drops them.
					Calendar c = Calendar.getInstance(Locale.CHINA);
					c.setTime(dateMin);
					c.add(Calendar.DATE, 1);
					c.set(Calendar.HOUR_OF_DAY, 19);
					c.set(Calendar.MINUTE, 0);
					// This pattern must stay in step with the parse pattern "yyyy年MM月dd日 HH:mm"
					// used in onClickDate and toolbarForwardOnclick, or the shown text will not
					// parse back.
					textDate.setText(getUtilDate().formatDate("%1$tY年%<tm月%<td日 %<tH:%<tM", c));
					
					 getUtilImageLoader().displayCornerImageName(mPerson.getHeader(), imageHeader, R.dimen.dimen_40);
				}
			}
		});
		
	}

	// -----------------------------------约会时间-----------------------------------
	public void onClickDate(View view) {
		String date = textDate.getText().toString().trim();
		// The picker opens at the shown time if there is one, else at the current moment.
		inputDateTime("请选择约会时间:", "".equals(date) ? new Date(System.currentTimeMillis()) : getUtilDate().parseDate("yyyy年MM月dd日 HH:mm", date), new DialogGenerator.DialogListenerInput() {
			@Override
			public boolean onClickInputPositive(DialogCustom dialog, Object... data) {
				// The picker hands back the chosen time as a Long of milliseconds in data[0].
				long date = (Long) data[0];
				textDate.setText(getUtilDate().formatDate("%1$tY年%<tm月%<td日 %<tH:%<tM", date));
				return true;
			}

			@Override
			public boolean onClickInputNegative(DialogCustom dialog) {
				return true;
			}
		});
	}

	// -----------------------------------请选择约会城市-----------------------------------
	public void onClickCity(View view) {
		Bundle extras = new Bundle();
		extras.putString("com.dalvoro.framework.common.TITLE", "选择约会城市");

		// Request code 4 routes the chosen province and city back to case 4 in onActivityResult.
		startActivity(ActivitySelectorProvince.class, 4, new Bundle[] { extras });
	}
	
	// -----------------------------------请选择约会主题-----------------------------------
	public void onClickHotel(View view) {
		if (listProvince == null) {
			return;
		}

		// Either a province or a city set by case 4 is enough to open the theme picker.
		if (province == null && city == null) {
			alert("请先选择约会城市");
			return;
		}

		// -----------------构建选择主题的跳转页面-----------------
		String holtel = textHotel.getText().toString();
		Bundle extras = new Bundle();
		extras.putString("com.dalvoro.framework.common.TITLE", "选择约会主题");
		// The current theme text is sent under SELECTED, and case 9 reads the choice back under
		// the same key.
		extras.putString("com.gmdate.appointment.common.SELECTED", holtel);
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", listThemeString);
		String dateString = textHotel.getText().toString();

		// Request code 9 matches case 9 in onActivityResult.
		startActivity(ActivitySelectorListView.class, 9, new Bundle[] { extras });
	}
	
	// --------------------------------下一步----------------------------------------
	@Override
	public void toolbarForwardOnclick(View view) {
		String city = textCity.getText().toString().trim(); // 选择约会城市
		String theme = textHotel.getText().toString().trim();
		String dateString = textDate.getText().toString().trim(); // 选择约会时间

		// -----------------确认信息是否合法-----------------
		if ("".equals(city)) {
			alert("请选择约会城市");
			return;
		}
		
		if ("".equals(theme)) {
			alert("请选择约会主题");
			return;
		}

		if ("".equals(dateString)) {
			alert("请选择约会时间");
			return;
		}

		// The text was written with the matching format in onPostExecute or onClickDate, so it
		// parses back to that minute.
		Date date = getUtilDate().parseDate("yyyy年MM月dd日 HH:mm", dateString);

		//传值到下一页面
		Bundle extras = new Bundle();
		extras.putInt("com.dalvoro.framework.common.ID", meetingUserId);
		extras.putLong("com.dalvoro.framework.common.PARAM_2", date.getTime());
		extras.putSerializable("com.dalvoro.framework.common.PARAM_3", province);
		extras.putSerializable("com.dalvoro.framework.common.PARAM_4", this.city);
		// The theme is sent as its id; getThemeIdByName gives null when the name is not in
		// listTheme.
		extras.putString("com.dalvoro.framework.common.PARAM_5", getThemeIdByName(theme));
		// Request code 17447 lets case 17447 close this screen once the confirm screen returns
		// RESULT_OK.
		startActivity(ActivityMeetingOrderConfirm.class, 17447, new Bundle[] { extras });
	}
	
	// ----------------------------------页面返回事件-----------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave every field unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 4: {
			province = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_1");
			city = (Are) data.getSerializableExtra("com.dalvoro.framework.common.PARAM_2");
			// When both are set, the city name replaces the province name, so textCity shows the
			// narrower choice.
			if (province != null) {
				textCity.setText(province.getName());
			}
			if (city != null) {
				textCity.setText(city.getName());
			}
			break;
		}

		case 9: {
			textHotel.setText(data.getStringExtra("com.gmdate.appointment.common.SELECTED"));
			break;
		}
		case 17447: {
			if(resultCode == Activity.RESULT_OK){
				// The OK result is passed on to this screen's caller, and the screen closes with
				// no transition animation.
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		}
		}
	}

	// -----------------------------------内部方法-----------------------------------
	/**
	 * 根据名字找id
	 */
	String getEntityId(List<EntityModel> data, String name) {
		// Returns the id of the first entry whose name equals name, or null when none does; a null
		// name throws NullPointerException on the first entry.
		for (EntityModel em : data) {
			if (name.equals(em.getName())) {
				return String.valueOf(em.getId());
			}
		}
		return null;
	}
	
	//根据主题名字返回主题ID
	String getThemeIdByName(String name){
		// Same lookup over listTheme; before the theme request succeeds, listTheme is empty and
		// this returns null.
		for(EntityModel h : listTheme){
			if(name.equals(h.getName()) ){
				return String.valueOf(h.getId());
			}
		}
		return null;
	}

	// -----------------------------------网络请求-----------------------------------
	class RequestCity extends RequestAsyncTask {
		List<Hotel> hotels;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestCommon rc = new RequestCommon(ActivityMeetingDetail.this);
			// Without a city the task returns an error response instead of calling the server.
			if (city == null) {
				return new HttpResponse("error", "选择城市不存在!");
			} else {
				try {
					final HttpResponse response = rc.getHotel(String.valueOf(city.getCode()));
					if (response.isSuccess()) {
						// hotels is set only on success; on failure it keeps its previous value.
						hotels = getJSONSerializer().deSerialize(response.getJsonDataList(), Hotel.class);
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}
		}
	}
}
