/*
 * Extends the text row so a sticker message keeps the same send-status handling, but inflates its
 * own layout with a single image view and replaces the text setup with an image lookup.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;

/**
 * Chat row for a big expression: the picture whose identity code the message carries in
 * "em_expression_id"; an unknown code shows the default image.
 */
public class MyEaseChatRowBigExpression extends MyEaseChatRowText {

	ImageView imageView;

	public MyEaseChatRowBigExpression(Context context, EMMessage message, int position, BaseAdapter adapter, Person person) {
		super(context, message, position, adapter, person);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_bigexpression
				: R.layout.item_ease_sent_bigexpression, this);
	}

	@Override
	protected void onFindViewById() {
		imageView = (ImageView) findViewById(R.id.image);
	}

	@Override
	protected void onSetUpView() {
		String identityCode = message.getStringAttribute("em_expression_id", null);
		// The default is set before the search, so it stays whenever the loop finds no match,
		// including when the attribute is absent and identityCode is null.
		imageView.setImageResource(R.drawable.ease_default_image);
		for (EaseEmojicon emojicon : EaseDefaultEmojiconDatas.getData()) {
			// This is a linear scan of the default set. The first entry with an equal code wins
			// and ends the loop.
			if (identityCode != null && identityCode.equals(emojicon.getIdentityCode())) {
				imageView.setImageResource(emojicon.getIcon());
				break;
			}
		}
		showSendStatus();
	}
}
