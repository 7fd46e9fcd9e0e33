/*
 * This is the base of the text-like rows. The big expression and red-packet request rows extend it
 * and reuse its refresh and empty tap, each supplying its own layout and setup.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;

/**
 * Chat row for a plain text message, emoji codes shown as pictures.
 */
public class MyEaseChatRowText extends MyEaseChatRow {

	TextView contentView;

	public MyEaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter, Person person) {
		super(context, message, position, adapter, person);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_message
				: R.layout.item_ease_sent_message, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	protected void onSetUpView() {
		EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
		// The SPANNABLE buffer type keeps the spans returned by EaseSmileUtils in the view's text.
		contentView.setText(EaseSmileUtils.getSmiledText(context, txtBody.getMessage()), TextView.BufferType.SPANNABLE);
		showSendStatus();
	}

	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * A tap on plain text does nothing. Subclasses such as the red-packet request row give it
	 * behaviour.
	 */
	@Override
	protected void onBubbleClick() {
	}
}
