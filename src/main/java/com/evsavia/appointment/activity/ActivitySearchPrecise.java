/*
 * Looks up another user by the number typed into a text field and opens their profile. On start, a
 * background task loads the signed-in person from the local database into mPerson. onClickSearch
 * needs mPerson so it can refuse a search for the user's own number. A search sends the typed
 * number to the server, takes a user id from the userInfo object in the reply and starts the
 * profile screen with that id. The toolbar dropdown can open another screen and then closes this
 * one.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

/**
 * 功能:用户精确搜索
 */
public class ActivitySearchPrecise extends BaseActivity {

	// -----------------------------------
	// 数据库操作

	MySQLPersister mSQLPersister;
	/**
	 * Null until the background load finishes, and it stays null if the load fails. Searches are
	 * refused while it is null.
	 */
	Person mPerson;

	// -----------------------------------
	// 网络操作
	JSONSerializer mJSONSerializer;

	// -----------------------------------

	EditText editUyeoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mJSONSerializer = new JSONSerializer();

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {

		setContentView(R.layout.activity_search_precise);

		editUyeoId = (EditText) findViewById(R.id.id_0);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask() {
			@Override
			protected HttpResponse doInBackground(String... params) {
				mSQLPersister = new MySQLPersister(ActivitySearchPrecise.this);
				try {
					// Both exception types are only logged, which leaves mPerson null.
					mPerson = mSQLPersister.getCurrentPerson();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (ExceptionAccount e) {
					e.printStackTrace();
				}

				return super.doInBackground(params);
			}
		});
	}

	@Override
	public void toolbarForwardOnclick(View view) {
		final String text1 = "优选";
		final String text2 = "管家";

		showDropDialogForToolBarRight(text1, text2);
	}

	public void onClickSearch(View view) {

		// Trimmed so that input made only of spaces counts as empty.
		String uyeoId = editUyeoId.getText().toString().trim();

		if (uyeoId.equals(""))
			alert("请输入用户的易约号!");
		else {
			if (mPerson == null)// 错误的用户获取信息
				alert("用户非法请求,请重试...");
			else {
				// Compares against the signed-in person's own number so a user cannot open their
				// own profile through search.
				if (mPerson.getUserNo().equals(uyeoId))
					alert("不能搜索自己,请重新输入易约号!");
				else {

					executeAsyncTask(new RequestAsyncTask() {

						// Set only when the reply has a userInfo object that deserializes to a
						// Person. If it is still null afterwards, there is no such user.
						Integer userId;

						@Override
						protected void onPreExecute() {
							showLoading(R.string.string_dialog_searching, false);
						}

						@Override
						protected HttpResponse doInBackground(String... params) {
							RequestPerson request = new RequestPerson(
									ActivitySearchPrecise.this);
							HttpResponse response;
							try {
								// params[0] is the trimmed uyeoId passed to executeAsyncTask
								// below.
								response = request
										.queryPersonByUyeoId(params[0]);
								if (response.isSuccess()) {
									if (response.getJsonData().has("userInfo")) {
										Person person = mJSONSerializer
												.deSerialize(response
														.getJsonData()
														.getJSONObject(
																"userInfo"),
														Person.class);
										if (person != null)
											userId = person.getUserId();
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
							dismissLoading();
							if (!result.isSuccess())
								alert(result);
							else {
								// A successful reply without userInfo ends up here and shows the
								// not-found alert.
								if (userId == null)
									alert("抱歉,没有该用户信息!");
								else {
									// 启动相应个人信息
									Bundle bundle = new Bundle();
									bundle.putString("com.gmdate.appointment.common.ID",
											String.valueOf(userId));
									startActivity(
											ActivityPersonInformation.class,
											new Bundle[] { bundle });
								}
							}
						}
					}, uyeoId);
				}
			}
		}

	}

	@Override
	protected void toolBarMenuItemSelected(View view) {
		// The chosen entry's position is read from the view's tag. finish() runs after the switch
		// for every position, including 1, which starts nothing.
		int position = (Integer) view.getTag(R.id.id_position);
		switch (position) {
		case 0:
			startActivity(ActivityMeetingCombo.class);
			break;
		case 1:
			// 管家 (the butler screen, activity.ActivityManager) exists nowhere in this version.
			break;
		}

		// 最后结束当前页面
		finish();
	}

}
