/*
 * Renders a gift chat message as a text line plus a gift picture. The text is built from the
 * "count", "price" and "name" attributes. The picture is loaded through Universal Image Loader
 * from the URL that Util.wrapImageUrlByFilename builds out of the "imgName" attribute. Sent
 * messages show their status through the progress bar and status icon. Received single-chat
 * messages that are not yet acknowledged trigger a read acknowledgement. Tapping the bubble does
 * nothing.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.util.Util;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyEaseChatRowGift extends MyEaseChatRow {

	public MyEaseChatRowGift(Context context, EMMessage message, int position,
							 BaseAdapter adapter, Person person) {
		super(context, message, position, adapter,person);
	}

	private TextView contentView;
	private ImageView imageViewGift;

	@Override
	protected void onInflatView() {
		inflater.inflate(
				message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_gift
						: R.layout.item_ease_sent_gift, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
		imageViewGift = (ImageView) findViewById(R.id.iv_gift);
	}

	@Override
	public void onSetUpView() {
		// 设置内容
		EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
		Spannable span = EaseSmileUtils.getSmiledText(context, getGiftInfo());
		// 设置内容
		contentView.setText(span, TextView.BufferType.SPANNABLE);

		// If "imgName" is missing, the pending load for this ImageView is cancelled so it cannot
		// later replace the loading placeholder.
		try {
			ImageLoader.getInstance().displayImage(Util.wrapImageUrlByFilename(message.getStringAttribute("imgName")), imageViewGift);
		} catch (Exception e) {
			ImageLoader.getInstance().cancelDisplayTask(imageViewGift);
			imageViewGift.setImageResource(R.drawable.shape_color_image_loading);
		}

		handleTextMessage();
	}
	/**
	 * Builds the gift caption from string attributes. For example, count "3", price "10" and name
	 * "Rose" give "Rose*3\n总易元+30", while count "1" drops the multiplier and gives "Rose\n总易元+10".
	 * A missing attribute or a non-numeric count or price falls back first to the "info" attribute
	 * and then to the text body.
	 */
	String getGiftInfo(){
		String content;
		try {
			Integer countGift = Integer.valueOf(message.getStringAttribute("count"));
			// Integer.equals(1) compares against the autoboxed Integer 1, so only an exact count
			// of one takes the short format; zero or negative counts use the "*count" format.
			if (countGift.equals(1)) {
				int price = Integer.valueOf(message.getStringAttribute("price"));
				int total = price * countGift;
				content = String.format("%1$s\n总易元+%2$d",message.getStringAttribute("name"),total);
			} else {
				int price = Integer.valueOf(message.getStringAttribute("price"));
				int total = price * countGift;
				content = String.format("%1$s*%2$d\n总易元+%3$d",message.getStringAttribute("name"),countGift,total);
			}

		} catch (Exception e) {
			e.printStackTrace();

			try {
				content = message.getStringAttribute("info");
			} catch (Exception e1) {
				content = ((EMTextMessageBody) message.getBody()).getMessage();
			}
		}
		return content;
	}

	/**
	 * Sent rows map status to the progress bar and status icon exactly as the business-card row
	 * does; received rows take the acknowledgement branch instead.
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
			// 如果不是发送方，检查是否是单聊，如果是更新ack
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

	}

}
