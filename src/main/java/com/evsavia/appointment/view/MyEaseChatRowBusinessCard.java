/*
 * Renders a business-card chat message as a row with a name line and a job line. The layout
 * depends on the message direction. The name and job come from the message's "name" and "job"
 * string attributes, falling back to the text body, and both go through the smiley converter. For
 * sent messages, the send callback is registered and the progress bar and status icon follow the
 * message status. Tapping a card whose status is SUCCESS opens the card-detail activity, passing
 * the message, a chat type of 1 and the conversation partner's id, and expects a result under
 * request code 17446.
 */
package com.evsavia.appointment.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityBusinessCardInfo;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;

public class MyEaseChatRowBusinessCard extends MyEaseChatRow {

	/**
	 * Id of the conversation partner, forwarded as "userId" to the detail screen when the bubble
	 * is clicked.
	 */
	String toChatUsername ;
	public MyEaseChatRowBusinessCard(BaseActivity context, EMMessage message,
			int position, BaseAdapter adapter, Person person,String toChatUsername) {
		super(context, message, position, adapter,person);
		this.toChatUsername = toChatUsername;
		this.activity = activity;
	}
	BaseActivity activity;

	private TextView contentView;
	private TextView tv_chatcontent_sub;

	@Override
	protected void onInflatView() {
		// Received and sent cards use separate layouts; onFindViewById relies on both of them
		// defining tv_chatcontent and tv_chatcontent_sub.
		inflater.inflate(
				message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_business_card
						: R.layout.item_ease_sent_business_card, this);
	}

	@Override
	protected void onFindViewById() {
		// The cast requires tv_chatcontent to be a MyFontTextView in both layouts, otherwise
		// binding fails with a ClassCastException.
		contentView = (MyFontTextView) findViewById(R.id.tv_chatcontent);
		tv_chatcontent_sub = (TextView)findViewById(R.id.tv_chatcontent_sub);
	}

	@Override
	protected void onSetUpView() {
		// 设置内容
		String businessCardInfoName = getBusinessCardInfoName();
		Spannable span_name = EaseSmileUtils.getSmiledText(context, businessCardInfoName);
		// 设置内容
		contentView.setText(span_name, TextView.BufferType.SPANNABLE);
		String businessCardInfoJob = getBusinessCardInfoJob();
		Spannable span_job = EaseSmileUtils.getSmiledText(context, businessCardInfoJob);
		tv_chatcontent_sub.setText(span_job, TextView.BufferType.SPANNABLE);

		handleTextMessage();
	}
	/**
	 * When the "name" attribute is missing, getStringAttribute throws and the row shows the plain
	 * text body instead, which assumes the body is a text body.
	 */
	String getBusinessCardInfoName(){
		String content;
		try {
			Log.d("message",message.toString());
			content = message.getStringAttribute("name");
		} catch (Exception e) {
			e.printStackTrace();
			content = ((EMTextMessageBody) message.getBody()).getMessage();
		}
		return content;
	}
	/**
	 * Uses the same fallback as the name, so a card without a "job" attribute shows the text body
	 * on both lines.
	 */
	String getBusinessCardInfoJob(){
		String content;
		try {
			content = message.getStringAttribute("job");
		} catch (Exception e) {
			e.printStackTrace();
			content = ((EMTextMessageBody) message.getBody()).getMessage();
		}
		return content;
	}

	/**
	 * Only sent messages get status handling: CREATE and FAIL show the status icon, INPROGRESS
	 * shows the spinner, and SUCCESS hides both.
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
		}
	}

	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		// Clicks are ignored until the status is SUCCESS, so pending or failed cards cannot be
		// opened.
		if (message.status() == EMMessage.Status.SUCCESS) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("message", message);
			bundle.putInt("chatType", 1);
			bundle.putString("userId", toChatUsername);
			// The context is cast to Activity for startActivityForResult, so this row must be
			// created with an Activity, which then receives the result under request code 17446.
			Intent intent = new Intent(context, ActivityBusinessCardInfo.class).putExtras(bundle);
			((Activity) context).startActivityForResult(intent, 17446);
		}
	}

	/**
	 * Gives true only when "ext_business_card" equals "ext_business_card_group"; a missing
	 * attribute throws HyphenateException, which is swallowed, so the result stays false.
	 */
	boolean isGroupBusinessCard() {
		boolean result = false;
		try {
			result = message.getStringAttribute("ext_business_card").equals(
					"ext_business_card_group");
		} catch (HyphenateException e) {
		}
		return result;
	}
}
