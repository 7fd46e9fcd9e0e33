package com.evsavia.appointment.view;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneySended;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;

/**
 * Chat row for a request for a red packet. It shows the "msg" attribute (the text body when
 * missing). A tap on a received request opens the red packet page for the asker ("fromUid").
 */
public class MyEaseChatRowLuckyMoneyAsk extends MyEaseChatRowText {

	String toChatUsername;

	public MyEaseChatRowLuckyMoneyAsk(BaseActivity activity, EMMessage message, int position, BaseAdapter adapter,
			Person person, String toChatUsername) {
		super(activity, message, position, adapter, person);
		this.toChatUsername = toChatUsername;
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_lucky_money_ask
				: R.layout.item_ease_sent_lucky_money_ask, this);
	}

	@Override
	protected void onSetUpView() {
		String msg = message.getStringAttribute("msg", null);
		if (msg == null)
			msg = ((EMTextMessageBody) message.getBody()).getMessage();
		contentView.setText(EaseSmileUtils.getSmiledText(context, msg), TextView.BufferType.SPANNABLE);
		showSendStatus();
	}

	@Override
	protected void onBubbleClick() {
		if (message.direct() != EMMessage.Direct.RECEIVE)
			return;
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", message.getIntAttribute("fromUid"));
			// The chat reloads when the red packet page returns RESULT_OK under this code.
			activity.startActivity(ActivityChatLuckyMoneySended.class, 17446, bundle);
		} catch (Exception e) {
			Mylog.printStackTrace(e);
		}
	}
}
