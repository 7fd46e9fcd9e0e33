/*
 * Looks up another user by a typed number and opens that user's profile. On load, it fetches the
 * current account's info and shows the user's own number in textCode. The forward toolbar button
 * checks the input, then runs SearchPersonById. That task queries by the number, reads userInfo
 * and an optional isVip flag, and either opens the person information screen with request code
 * 17446 or alerts that no user was found.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;

public class ActivityAddFriend extends BaseActivity{
	
	MyFontEditText editNo;
	
	MyFontTextView textCode;

	/**
	 * Set only by the load task; it stays null until that task deserializes the account, and until
	 * then textCode keeps its layout text.
	 */
	Person mPerson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_add_friend);
		editNo = (MyFontEditText) findViewById(R.id.id_0);
		textCode = (MyFontTextView) findViewById(R.id.id_1);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask() {
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse response;
				RequestAccount r = new RequestAccount(getActivity());
				try {
					response = r.getCurrentAccountInfo(getAccount().getUserId());
					if(response.isSuccess()){
						// The whole data object is deserialized here, whereas the search reads
						// only its userInfo member.
						mPerson = getJSONSerializer().deSerialize(response.getJsonData(), Person.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}
			@Override
			protected void onPreExecute() {
		        showLoading(false);
			}
			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				// Load failures show a toast, while search failures use a dialog alert.
				if (!result.isSuccess()) {
					alertToast(result);
				} else {
					if(mPerson != null) {
						// Example: userNo 12345 gives "我的易约号: 12345".
						textCode.setText(String.format("我的易约号: %1$s", mPerson.getUserNo()));
					}
				}
			}
		}); 
	}

	@Override
	public void toolbarForwardOnclick(View v){
		// The input is trimmed, so text of only spaces counts as empty and triggers the prompt.
		String no = editNo.getText().toString().trim();
		if("".equals(no)){
			alert("请输入易悦号/手机号");
		}else{
			executeAsyncTask(new SearchPersonById(no));
		}
	}
	
	class SearchPersonById extends RequestAsyncTask{
		String no;
		
		/**
		 * Stays null when the response lacks userInfo, and onPostExecute then reports that the
		 * user was not found.
		 */
		Person person;
		
		public SearchPersonById(String no) {
			this.no = no;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse response;
			RequestPerson r = new RequestPerson(getActivity());
			try {
				response = r.queryPersonByUyeoId(no);
				if(response.isSuccess()) {
					if(response.getJsonData().has("userInfo")) {
						person = getJSONSerializer().deSerialize(response.getJsonData().getJSONObject("userInfo"), Person.class);
						// isVip is applied only when present; otherwise the deserialized value
						// stands.
						if(response.getJsonData().has("isVip")){
							person.setVip(response.getJsonData().getBoolean("isVip"));
						}
					}
				}
			} catch (Exception e) {
				Mylog.printStackTrace(e);
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_requesting, false);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				alert(result);
			} else if(person != null) {
				// The VIP flag is passed along so the profile screen gets it without another
				// request.
				startActivityPersonInformation(person.getUserId(), person.isVip(), 17446, null);
			} else {
				alert("未找到该用户");
			}
		}
		
	};
}
