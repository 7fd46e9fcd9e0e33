/*
 * Renders a chat row for a party invitation and lets the receiver accept it. The row inflates a
 * sent or received layout by message direction and fills in the title, start date, address and
 * image from message attributes. It wires two taps: the image area opens the party detail screen,
 * and the accept label asks for confirmation before confirming the order on the server in the
 * background. On success the message is marked accepted locally and a type 0 hint message is sent
 * back to the inviter. The isAccept attribute is the shared state: it sets the label's text and
 * colour and blocks a second acceptance.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.Util;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilToastBroadcast;

/**
 * 聊天行显示 邀请别人参加活动
 */
public class MyEaseChatRowInviteParty extends MyEaseChatRow {

	/**
	 * Created once per row in the constructor and reused by onSetUpView to format the start time.
	 */
	private UtilDateTime dateTime;

	private ImageView imageViewParty;
	private TextView textName;
	private TextView textInfo;
	private TextView textAccess;

	public MyEaseChatRowInviteParty(Context context, EMMessage message,
			int position, BaseAdapter adapter,Person currentPerson) {
		super(context, message, position, adapter,currentPerson);

		dateTime = new UtilDateTime();
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(
				message.direct() == EMMessage.Direct.RECEIVE ?
				R.layout.item_ease_received_invite_party : 
				R.layout.item_ease_sent_invite_party, this);
	}

	/**
	 * Each listener is attached only if its view exists in the inflated layout, so either layout
	 * may leave out the image or the accept label.
	 */
	@Override
	protected void onFindViewById() {
		imageViewParty = (ImageView) findViewById(R.id.iv_invite_image);
		textName = (TextView) findViewById(R.id.iv_invite_title);
		textInfo = (TextView) findViewById(R.id.iv_invite_info);
		textAccess = (TextView) findViewById(R.id.iv_invite_access);

		if(imageViewParty!=null){
			((View)imageViewParty.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// getIntAttribute throws when activityId is missing; the catch below logs
						// it and no screen opens.
						Integer id = message.getIntAttribute("activityId");

						Bundle extra=new Bundle();
						extra.putInt("com.dalvoro.framework.common.ID", id);
						extra.putInt("com.dalvoro.framework.common.TYPE",ActivityPartyDetail.TYPE_PARTY);

						// activity is assigned to a BaseActivity variable further down, so this
						// test fails only when activity is null.
						if(activity instanceof BaseActivity) {
							activity.startActivity(ActivityPartyDetail.class, extra);
						}
					} catch (Exception e) {
						Mylog.printStackTrace(e);
					}
				}
			});
		}

		if(textAccess!=null){
			textAccess.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (activity instanceof BaseActivity) {
					// Once accepted, further taps are ignored; the flag is set only after a
					// successful server confirmation below.
					if(message.getBooleanAttribute("isAccept", false)) {
						return;
					}

					final BaseActivity baseActivity = activity;

					baseActivity.confirmDialog("邀请提示", "您确定要接受该活动邀请吗?","取消","确定",
							new DialogGenerator.DialogListenerConfirm(){

						@Override
						public boolean onClickConfirmNagetive(View v) {
							return true;

						}

						@Override
						public boolean onClickConfirmPositive(View v) {
							// The request is scheduled through the activity to start 300 ms after
							// the confirm button is handled.
							baseActivity.postDelayed(new Runnable() {
								@Override
								public void run() {
									baseActivity.executeAsyncTask(new RequestAsyncTask() {
										// Filled in doInBackground and read in onPostExecute, so
										// the hint message carries the same ids the server
										// confirmation used.
										Integer orderId;
										Integer partyId;
										Integer userIdFrom;
										Integer userIdTo;

										@Override
										protected HttpResponse doInBackground(
												String... params) {
											RequestParty requestParty = new RequestParty(baseActivity);
											HttpResponse response = null;
											try {

												/**
												 * step1:确认订单
												 */
												orderId = message.getIntAttribute("orderId");
												partyId = message.getIntAttribute("activityId");
												userIdFrom = message.getIntAttribute("fromUid");
												userIdTo = message.getIntAttribute("toUid");

												// Confirms order orderId with the value 1. Only on
												// success is the message flagged and saved through
												// the chat manager, so the row shows it as accepted
												// when it is redrawn.
												response = requestParty.confirmInvitePartyOrder(orderId, 1);

												if (response.isSuccess()) {
													message.setAttribute("isAccept", true);
													EMClient.getInstance().chatManager().updateMessage(message);
												}
											} catch (Exception ex){
												// Any failure, including a missing attribute,
												// becomes an exception response, which onPostExecute
												// shows as a toast instead of sending the hint.
												response = HttpResponse.createException(ex);
											}

											return response;
										}

										@Override
										protected void onPostExecute(
												HttpResponse result) {
											baseActivity.dismissLoading();

											if (!result.isSuccess()) {
												baseActivity.alertToast(result);

											} else {
												// The arguments cross the parameter names. Traced
												// through, the hint's fromUid gets this invitation's
												// fromUid and its toUid gets this invitation's
												// toUid, and the hint is addressed to this
												// invitation's sender.
												sendInvitationPartyMessageHint(userIdTo, userIdFrom, orderId, partyId,
														message.getFrom());

												if (activity instanceof ActivityChat) {
													((ActivityChat) activity).refreshSelectLast();
												}
											}
										}

										@Override
										protected void onPreExecute() {
											baseActivity.showLoading(false);
										}
									});
								}
							}, 300);

							return true;
						}});

				}}
			});
		}
	}

	/**
	 * Builds a one-to-one text message with type 0, the invitation's order and activity ids, and
	 * the current person's name, id, header, VIP flag and level, then sends it. inviterName comes
	 * from the inherited person field and beInviteredName from currentPerson. type, toUid,
	 * activityId and orderId are the attributes MyEaseChatRowInvitePartyHint reads.
	 */
	void sendInvitationPartyMessageHint(Integer userId, Integer userIdTo, Integer orderId, Integer partyId, String toChatUsername){
		// 创建一条文本消息
		EMMessage invitePartyMsg = EMMessage.createTxtSendMessage("[活动邀请提示]", toChatUsername);
		invitePartyMsg.setAttribute("ext_activity_invite_tip", "ext_activity_invite_tip");
		invitePartyMsg.setAttribute("type", 0);
		invitePartyMsg.setAttribute("fromUid", userIdTo);
		invitePartyMsg.setAttribute("toUid", userId);
		invitePartyMsg.setAttribute("inviterName", person.getName());
		invitePartyMsg.setAttribute("beInviteredName", currentPerson.getName());
		invitePartyMsg.setAttribute("orderId", orderId);
		invitePartyMsg.setAttribute("activityId", partyId);
		// getUserId() is unboxed here and getVipLevel() is dereferenced below, so both must be
		// non-null on currentPerson.
		invitePartyMsg.setAttribute("ext_group_userId", currentPerson.getUserId().intValue());
		invitePartyMsg.setAttribute("ext_group_userName", currentPerson.getName());
		invitePartyMsg.setAttribute("ext_group_headerIcon", currentPerson.getHeader());
		invitePartyMsg.setAttribute("ext_group_isVip", currentPerson.isVip()?"1":"0");
		invitePartyMsg.setAttribute("ext_group_vipLevelNum", currentPerson.getVipLevel().toString());

		invitePartyMsg.setChatType(EMMessage.ChatType.Chat);

		invitePartyMsg.setMessageStatusCallback(new EMCallBack() {

			@Override
			public void onSuccess() {
				if (activity instanceof ActivityChat) {
					((ActivityChat) activity).refreshSelectLast();
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {
				// Only codes 201 and 210 produce a toast; every other send error passes without
				// notice.
				switch (code) {
					case 201:
						UtilToastBroadcast.sendPublicToast(activity,"发送失败,请重新发送");
						break;
					case 210:
						UtilToastBroadcast.sendPublicToast(activity,"对方拒绝你发送的消息.");
						break;
					default:
						break;
				}
			}
		});

		EMClient.getInstance().chatManager().sendMessage(invitePartyMsg);
	}

	/**
	 * If any attribute read in the try fails, the rest of the block is skipped and the loading
	 * placeholder image is shown, while any text already set stays. The accept label is set
	 * whether or not that failure happens.
	 */
	@Override
	public void onSetUpView() {
		try {
			textName.setText(message.getStringAttribute("title"));
			// Shows the start time as a two-digit year, month and day joined by hyphens, followed
			// by a space and the address.
			textInfo.setText(String.format("%1$s %2$s",
					dateTime.formatDate("%1$ty-%<tm-%<td", Long.valueOf(message.getLongAttribute("startTime"))),
					message.getStringAttribute("address")));
			ImageLoader.getInstance().displayImage(Util.wrapImageUrlByFilename(message.getStringAttribute("imageName")),
					imageViewParty);
		} catch (Exception e) {
			ImageLoader.getInstance().cancelDisplayTask(imageViewParty);
			imageViewParty.setImageResource(R.drawable.bg_image_loading);
		}
		if(textAccess!=null){
			if(message.getBooleanAttribute("isAccept", false)) {
				textAccess.setTextColor(getResources().getColor(R.color.color_text_gray));
				textAccess.setText("已接受");
			} else {
				textAccess.setTextColor(getResources().getColor(R.color.color_text_red));
				textAccess.setText("接受邀请");
			}
		}

		handleTextMessage();
	}

	/**
	 * For sent messages, the spinner shows only while the status is INPROGRESS, and the status
	 * icon shows on CREATE and FAIL. For a received one-to-one message not yet acked, a read
	 * receipt is sent to the sender; group messages are not acked here.
	 */
	protected void handleTextMessage() {
		if (message.direct() == EMMessage.Direct.SEND) {
			setMessageSendCallback();
			switch (message.status()) {
			case CREATE:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.GONE);
				break;
			case FAIL:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				statusView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} else {
			if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
				try {
					EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Makes the list redraw its rows, so a changed status or isAccept flag shows up.
	 */
	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Taps are handled by the listeners set in onFindViewById, so the bubble itself does nothing.
	 */
	@Override
	protected void onBubbleClick() {
	}
}
