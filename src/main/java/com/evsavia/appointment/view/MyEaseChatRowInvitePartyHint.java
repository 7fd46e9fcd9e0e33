/*
 * Renders the hint that follows a party invitation, with two cases keyed by the type attribute.
 * Type 0 means the invitation was accepted and payment is awaited; type 1 means the fee was paid.
 * The text depends on type and direction and falls back to the message body for anything else.
 * Only received hints react to taps. For type 0, a tap asks the server whether the user already
 * signed up and, if not, opens the confirm screen; for type 1, a tap opens the order detail.
 */
package com.evsavia.appointment.view;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirmInvite;
import com.evsavia.appointment.activity.ActivityPartyOrderDetail;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 聊天行显示 邀请活动付款 提示
 */
public class MyEaseChatRowInvitePartyHint extends MyEaseChatRow {
	
	TextView contentView;
	String toChatUsername;
	/**
	 * Held as BaseActivity so the tap handler can run async tasks, show loading and start screens.
	 */
	BaseActivity activity;
	
	public MyEaseChatRowInvitePartyHint(BaseActivity context, EMMessage message, int position, BaseAdapter adapter,Person currentPerson,String toChatUsername) {
        super(context, message, position, adapter,currentPerson);
        this.toChatUsername=toChatUsername;
        this.activity=context;
	}

	@Override
	protected void onInflatView() {
		inflater.inflate( R.layout.item_ease_hint, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	public void onSetUpView() {
		contentView.setText(getInvitePartyHintInfo());
		handleTextMessage();
	}
	
	/**
	 * If type is missing, reading it throws, the catch logs it and hintInfo stays null, so the raw
	 * text body is shown. Types other than 0 and 1 reach the same fallback. That fallback cast
	 * requires a text message body.
	 */
	CharSequence getInvitePartyHintInfo() {
		CharSequence hintInfo = null;
		
		try {
			int type = message.getIntAttribute("type");

			switch (type) {
				case 0: {
					if (message.direct() == EMMessage.Direct.RECEIVE){
						SpannableString spannableString = new SpannableString("对方接受了您的活动邀请帮TA付款");
						boolean isAccept = message.getBooleanAttribute("isAccept", false);
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(isAccept?R.color.color_text_gray:R.color.color_text_red));

						// Colours the last five characters, gray once isAccept is set and red
						// before then.
						spannableString.setSpan(colorSpan, spannableString.length()-5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						hintInfo = spannableString;
					} else {
						hintInfo = "您接受了对方的活动邀请在等待对方付款";
					}
					break;
				}

				case 1: {
					if (message.direct() == EMMessage.Direct.RECEIVE){
						SpannableString spannableString = new SpannableString("对方已帮您支付活动费用立即查看");
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));

						// Colours the last four characters red.
						spannableString.setSpan(colorSpan, spannableString.length()-4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						hintInfo = spannableString;
					} else {
						hintInfo = "您已经帮对方支付活动费用成功";
					}
					break;
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		
		if (hintInfo == null) {
			hintInfo = ((EMTextMessageBody) message.getBody()).getMessage();
		}
		
		return  hintInfo;
	}
	
	/**
	 * Same status handling as the invitation row, except that received rows also hide the spinner
	 * when the layout has one.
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
			if(progressBar!=null)
				progressBar.setVisibility(View.GONE);
			
			if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
				try {
					EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		try {
			// A missing type throws and is caught at the end, so the tap does nothing. Sent hints
			// and other types are also ignored.
			int type = message.getIntAttribute("type");

			switch (type) {
				case 0: {
					if (message.direct() == EMMessage.Direct.RECEIVE){
						/**
						 * step1：查询对方是否报名了活动
						 */
						activity.executeAsyncTask(new RequestAsyncTask() {
							// Stays false unless the server answers with success and hadSignUp
							// true. Every failure path leads to the toast, not the alert.
							boolean hadSignUp = false;

							@Override
							protected HttpResponse doInBackground(String... params) {

								HttpResponse response = null;

								RequestParty r = new RequestParty(activity);
								try {
									// Queries the sign-up status of the user in toUid for the
									// activity in activityId.
									response = r.getSignPartyStatus(message.getIntAttribute("toUid"), message.getIntAttribute("activityId"));

									if (response.isSuccess())
										hadSignUp = response.getJsonResult().getBoolean("hadSignUp");
								} catch (Exception e) {
									e.printStackTrace();
									response = HttpResponse.createException(e);
								}

								return response;
							}

							@Override
							protected void onPostExecute(HttpResponse result) {
								activity.dismissLoading();
								if (!result.isSuccess()) {
									activity.alertToast(result);
								} else {
									if (hadSignUp) {
										activity.alert("对方已报名该活动.");
									} else {
										try {
											// Passes the activity id, toUid, the sender's name and
											// this message's id to the confirm screen. An
											// attribute read failure is logged and no screen
											// opens.
											Integer id = message.getIntAttribute("activityId");
											Bundle extra = new Bundle();
											extra.putInt("com.dalvoro.framework.common.ID", id);
											extra.putInt("com.dalvoro.framework.common.PARAM_0", message.getIntAttribute("toUid"));
											extra.putString("com.dalvoro.framework.common.PARAM_1", message.getFrom());
											extra.putString("com.dalvoro.framework.common.PARAM_2", message.getMsgId());
											activity.startActivity(ActivityPartyOrderConfirmInvite.class, extra);
										} catch (Exception e) {
											Mylog.printStackTrace(e);
										}
									}
								}
							}

							@Override
							protected void onPreExecute() {
								activity.showLoading(false);
							}
						});
					}
					break;
				}

				case 1: {
					if (message.direct() == EMMessage.Direct.RECEIVE){
						/**
						 * step1：跳转到订单ITEM
						 */
						try {
							// Opens the order detail for orderId with type TYPE_ORDER_PARTY,
							// BOOLEAN set to true and PARAM_0 set to false.
							Integer orderId = message.getIntAttribute("orderId");

							Bundle extras=new Bundle();
							extras.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderDetail.TYPE_ORDER_PARTY);
							extras.putInt("com.dalvoro.framework.common.ID", orderId);
							extras.putBoolean("com.dalvoro.framework.common.BOOLEAN", true);
							extras.putBoolean("com.dalvoro.framework.common.PARAM_0", false);
							activity.startActivity(ActivityPartyOrderDetail.class,extras);

						} catch (Exception e) {
							Mylog.printStackTrace(e);
						}
					}

					break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
