/*
 * Shows one party and the invitees handed over by the caller, lets the user type an optional note,
 * and sends an invitation to every invitee. onCreate reads the party id and invitee list from the
 * intent extras, binds the views, then starts a background load that fills mPerson (current
 * account) and mParty (party detail). The send button only proceeds once both are loaded.
 * PositiveAsyncTask records the group invitation on the server, then for each returned invitation
 * id calls sendInvitationPartyMessage, which sends a chat message carrying party and sender
 * attributes, plus the note as a second plain message when one was typed.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;

import java.util.List;

import org.json.JSONArray;

public class ActivityPartyDetailInvitationSended extends BaseActivity {
	
	MyAdapter mAdapter;
	
	ViewGridViewExpandHeight gridView;
	ImageView imageParty;
	MyFontTextView textTitle,textInfo,textWord;
	MyFontEditText editText;
	
	/**
	 * Invitees read from the intent extras, in the order the caller passed them; the grid adapter,
	 * the click handler and the send task all index this same list.
	 */
	List<ActivityPartyDetailInvitation.User> listData;
	Integer partyId;
	/**
	 * mParty and mPerson are written on the background thread in initializingData and stay null
	 * when their request fails; onClickConfirmSend checks both before sending.
	 */
	Party mParty;
	Person mPerson;
	/**
	 * Trimmed note captured on the UI thread before the send task starts, so doInBackground never
	 * reads the EditText.
	 */
	String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			partyId = extras.getInt("com.dalvoro.framework.common.ID");
			listData = extras.getParcelableArrayList("com.gmdate.appointment.common.PARCELABLE_ARRAYLIST");
		}
		
		// initializingView must run first because initializingData's onPostExecute writes into the
		// views it looks up.
		initializingView();
		initializingData();
	}
	
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_party_detail_invitation_sended);
		gridView = (ViewGridViewExpandHeight)findViewById(R.id.GridView);
		imageParty = (ImageView)findViewById(R.id.id_0);
		textTitle = (MyFontTextView)findViewById(R.id.id_1);
		textInfo = (MyFontTextView)findViewById(R.id.id_2);
		editText = (MyFontEditText)findViewById(R.id.id_3);
		textWord = (MyFontTextView)findViewById(R.id.id_4);
		
		gridView.setAdapter(mAdapter=new MyAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View view, int i, long l) {
				postEnable(gridView);
				ActivityPartyDetailInvitation.User user = listData.get(i);
				// Grid position i indexes listData directly, matching MyAdapter.getItem.
				startActivityPersonInformation(user.userId, user.isVip(), 17446, null);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining-character counter: 12 characters typed shows "38"; the value is not
				// clamped, so 53 characters would show "-3".
				int count = editText.getText().toString().length();
				textWord.setText(String.format("%1$d", 50-count));
			}
		});
	}

	@Override
	protected void initializingData() {
		// Both requests run one after the other inside a single background task.
		executeAsyncTask(new RequestAsyncTask() {
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse httpResponse;
				RequestAccount s = new RequestAccount(getActivity());
				RequestParty rp = new RequestParty(getActivity());
				try {
					HttpResponse hr = s.getCurrentAccountInfo(getAccount().getUserId());
					if(hr.isSuccess()){
						mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
					}
					// Only the party-detail response is returned, so a failed account lookup
					// raises no error here; it only leaves mPerson null, which later blocks
					// sending.
					httpResponse = rp.getPartyDetail(partyId, getAccount().getUserId());
					if(httpResponse.isSuccess()){
						mParty = getJSONSerializer().deSerialize(httpResponse.getJsonData(), Party.class);
					}
				} catch (Exception e) {
					Mylog.printStackTrace(e);
					// Any exception, network or deserialization, becomes an error response, so
					// onPostExecute still takes its failure branch.
					httpResponse = HttpResponse.createException(e);
				}
				return httpResponse;
			}
			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if(!result.isSuccess()){
					alertToast(result);
				}else{
					// mParty is set whenever this same response succeeded, so the success branch
					// can read it.
					getUtilImageLoader().displayImageName(mParty.getImageDetail(), imageParty, R.drawable.bg_image_loading);
					textTitle.setText(mParty.getTitle());
					// Shows city and start date joined by "/"; the date is year.month.day with
					// zero-padded month and day.
					textInfo.setText(String.format("%1$s/%2$s",mParty.getCity(),getUtilDateTime().formatDate("%1$tY.%<tm.%<td", mParty.getDateTimeStart())));
				}
			}
			@Override
			protected void onPreExecute() {
				showLoading(false);
			}
		});
	}
	
	/**
	 * Binds each invitee cell: reuses the recycled view when one is given, then sets avatar, VIP
	 * badge from vipLevel and name; item ids are simply positions.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listData.size();
		}		
		@Override
		public Object getItem(int i) {
			return listData.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			if(view==null)
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_chat_group_operation, viewgroup,false);
			ActivityPartyDetailInvitation.User item = listData.get(i);
			ImageView imageHeader = (ImageView) view.findViewById(R.id.id_0);
			ImageView imageVip = (ImageView) view.findViewById(R.id.id_1);
			TextView textName = (TextView) view.findViewById(R.id.id_2);
			
			mUtilImageLoader.displayCornerImageName(item.userHeader, imageHeader, R.dimen.dimen_image_header_meddle);
			Util.setVipImage(item.vipLevel, imageVip);
			textName.setText(item.userName);
			
			return view;
		}
	}

	/**
	 * Opens the full party page for the same party id, marked with the party type.
	 */
	public void onClickDetail(View view){
		Bundle extras = new Bundle();
		extras.putInt("com.dalvoro.framework.common.ID", partyId);
		extras.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
		startActivity(ActivityPartyDetail.class,extras);
	}
	public void onClickConfirmSend(View view){
		// The invitation card needs both the party detail and the current account.
		if(mParty==null || mPerson==null){
			return;
		}
		// The note is read and trimmed here, before the task starts, and shared through the
		// message field.
		postEnable(view);
		message = editText.getText().toString().trim();
		executeAsyncTask(new PositiveAsyncTask());
	}
	
	class PositiveAsyncTask extends RequestAsyncTask{
		List<ActivityGroupSendingHelperLuckyMoney.User> users;
		@Override
		protected void onPreExecute() {
			showLoading(false);
		}
		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse hr;
			try {
				// Recipient user ids in the same order as listData.
				Integer[] rIds = new Integer[listData.size()];
				for(int i=0;i<listData.size();i++){
					ActivityPartyDetailInvitation.User item = listData.get(i);
					rIds[i] = item.userId;
				}
				hr = new RequestMessage(getActivity()).recordGroupSendingMessage(getAccount().getUserId(), "INVITE", message, rIds,partyId);
				if(hr.isSuccess()){
					// The i-th id in invitationVOList is paired with the i-th entry of listData,
					// so this relies on the server returning invitations in rIds order. A missing
					// "invitationVOList" makes getJSONArray throw, which lands in the catch below.
					JSONArray array = hr.getJsonData().getJSONArray("invitationVOList");
					for(int i=0;array!=null && i<array.length();i++){
						Integer orderId  =array.getJSONObject(i).getInt("id");
						ActivityPartyDetailInvitation.User item = listData.get(i);
						sendInvitationPartyMessage(getAccount().getUserId(), item.userId, orderId, message,item.userNameEM);
					}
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
			// Success reflects only the server record; chat send errors reach just the message
			// callback's log, not this result.
			if(result.isSuccess()){
				toast("发送邀请成功");
				setResult(Activity.RESULT_OK);
				finish();
			}else{
				alertToast(result);
			}
		}
	}
	
	/**
	 * Callback base that keeps the note and recipient chat name for the status callbacks.
	 */
	abstract class MyEMCallBack implements EMCallBack{
		String message;
		String toChatUsername;
		public MyEMCallBack(String message, String toChatUsername) {
			this.message = message;
			this.toChatUsername = toChatUsername;
		}}
	
	/**
	 * Needs mParty and mPerson non-null, which onClickConfirmSend guarantees before starting the
	 * task. The invitation is a text message with a fixed body; the receiving side reads the
	 * party, order and sender details from its attributes.
	 */
	void sendInvitationPartyMessage(Integer userId,Integer userIdTo,Integer orderId,String messageNode,String toChatUsername){
		EMMessage message = EMMessage.createTxtSendMessage("[活动邀请]", toChatUsername);
		message.setAttribute("ext_activity_invite", "ext_activity_invite");
		message.setAttribute("fromUid", userId.intValue());
		message.setAttribute("toUid", userIdTo.intValue());
		message.setAttribute("imageName", mParty.getImageDetail());
		message.setAttribute("title", mParty.getTitle());
		message.setAttribute("startTime", mParty.getDateTimeStart().longValue());
		message.setAttribute("address", mParty.getCity());
		message.setAttribute("activityId", partyId.intValue());
		message.setAttribute("orderId", orderId.intValue());
		message.setAttribute("remark", messageNode);
		message.setAttribute("remark", messageNode);
		message.setAttribute("ext_group_userId",this.mPerson.getUserId().intValue());
		message.setAttribute("ext_group_userName",this.mPerson.getName());
		message.setAttribute("ext_group_headerIcon",this.mPerson.getHeader());  
		// VIP flag is sent as the string "1" or "0", and the VIP level as a string as well.
		message.setAttribute("ext_group_isVip",this.mPerson.isVip()?"1":"0");  
		message.setAttribute("ext_group_vipLevelNum",this.mPerson.getVipLevel().toString());
		message.setChatType(EMMessage.ChatType.Chat);
		message.setMessageStatusCallback(new MyEMCallBack(messageNode, toChatUsername) {
			@Override
			public void onSuccess() {}
			@Override
			public void onProgress(int progress, String status) {}
			@Override
			public void onError(int code, String error) {
				// Only these two error codes are logged; every other code is ignored.
				switch(code){
				case 201:
					Mylog.info("发送失败,请重新发送.");
					break;
				case 210:
					Mylog.info("对方拒绝你发送的消息.");
					break;
				}  
			}});
		// 发送活动邀请消息
        EMClient.getInstance().chatManager().sendMessage(message);
		// 以下是发送信息
        if (messageNode != null && !"".equals(messageNode)) {
        	EMMessage message2 = EMMessage.createTxtSendMessage(messageNode, toChatUsername);
        	message2.setChatType(EMMessage.ChatType.Chat);
            EMClient.getInstance().chatManager().sendMessage(message2);
        }
	}
	
}
