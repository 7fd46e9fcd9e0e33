/*
 * Lets the user send a dating invitation to a chat partner. On creation it reads the partner from
 * the intent extras, then loads the signed-in user's profile in the background into mPerson. A
 * confirm tap first records the invitation on the server. Only when that succeeds does it send the
 * partner a chat text carrying the sender's profile as message attributes. The activity then
 * finishes with RESULT_OK; any failure is shown as a toast and the page stays open.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.view.MyFontEditText;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * 约会邀请 from a chat: records the invitation on the server (interaction/send) and sends it to
 * the chat partner as a text message. Extras: ID, the partner's user id, and PARAM_0, the
 * partner's chat user name.
 */
public class ActivityChatDating extends BaseActivity {
	MyFontEditText editText;
	Integer userId;
	String toChatUsername;
	/**
	 * The signed-in user's profile, set by the background load in initializingData; it stays null
	 * until that load succeeds.
	 */
	Person mPerson;
	/**
	 * Kept as a field so the background task sends the text read on the UI thread.
	 */
	String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt gives 0 when the extra is absent.
			userId = bundle.getInt("com.dalvoro.framework.common.ID");
			toChatUsername = bundle.getString("com.dalvoro.framework.common.PARAM_0");
		}
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_chat_dating);
		editText = (MyFontEditText) findViewById(R.id.id_1);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask(this) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse response;
				try {
					// Loads the current account, not the partner, because its fields label the
					// outgoing chat message.
					response = new RequestAccount(getActivity()).getCurrentAccountInfo(getAccount().getUserId());
					if (response.isSuccess()) {
						mPerson = getJSONSerializer().deSerialize(response.getJsonData(), Person.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				super.onPostExecute(response);
				if (!response.isSuccess()) {
					alertToast(response);
				}
			}
		});
	}

	public void onClickConfirmSend(View view) {
		// Ignores taps until the profile has loaded, since the message attributes need it.
		if (mPerson == null) {
			return;
		}
		message = editText.getText().toString().trim();
		// An empty or blank entry falls back to the hint text, so the invitation always carries
		// words.
		if (message.equals("")) {
			message = editText.getHint().toString().trim();
		}
		executeAsyncTask(new RequestAsyncTask(this) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse response;
				try {
					response = new RequestMeeting(getActivity()).sendMeetingInvitation(
							String.valueOf(getAccount().getUserId()), String.valueOf(userId));
					if (response.isSuccess()) {
						// For the entry "你好" the partner receives "[约会邀请]你好".
						EMMessage msg = EMMessage.createTxtSendMessage("[约会邀请]" + message, toChatUsername);
						msg.setAttribute("ext_group_userId", mPerson.getUserId());
						msg.setAttribute("ext_group_userName", mPerson.getName());
						msg.setAttribute("ext_group_headerIcon", mPerson.getHeader());
						msg.setAttribute("ext_group_isVip", mPerson.isVip() ? "1" : "0");
						msg.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().toString());
						msg.setChatType(EMMessage.ChatType.Chat);
						EMClient.getInstance().chatManager().sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				super.onPostExecute(response);
				// Closes only after both steps succeeded; an exception from the chat send becomes
				// a failed response and a toast.
				if (response.isSuccess()) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					alertToast(response);
				}
			}
		});
	}
}
