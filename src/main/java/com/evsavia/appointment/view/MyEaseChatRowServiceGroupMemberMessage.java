/*
 * Shows a group membership change as a one-line hint. If the ext_group_message attribute is
 * present, it is shown as is. Otherwise type 0 builds an invitation sentence and type 1 a removal
 * sentence from inviterName and userName, and anything else falls back to the text body. Sent rows
 * track send status, and received one-to-one rows send a read receipt.
 */
package com.evsavia.appointment.view;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 聊天行显示 系统群成员变更消息
 */
public class MyEaseChatRowServiceGroupMemberMessage extends MyEaseChatRow {
	
	TextView contentView;
	BaseActivity activity;
	
	public MyEaseChatRowServiceGroupMemberMessage(BaseActivity context, EMMessage message, int position, BaseAdapter adapter,Person currentPerson) {
        super(context, message, position, adapter,currentPerson);
        this.activity=context;
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(R.layout.item_ease_group_member_hint, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	public void onSetUpView() {
		contentView.setText(getLuckyMoneyHintInfo());
		handleTextMessage();
	}
	
	/**
	 * ext_group_message is read with a null default, so msg becomes null when it is absent. If
	 * userName or inviterName is then missing, the read throws, msg stays null and the body text
	 * is used. type defaults to -1, which matches no case and also leaves msg null.
	 */
	CharSequence getLuckyMoneyHintInfo() {
		String msg = "";
		
		try {
			msg = message.getStringAttribute("ext_group_message", null);
			if (msg != null)
				return msg;
			
			int type = message.getIntAttribute("type", -1);
			String userName = message.getStringAttribute("userName");
			String inviterName = message.getStringAttribute("inviterName");
			
			switch (type) {
				case 0: {
					// Type 0 reads as inviterName inviting userName, the reverse argument order of
					// type 1.
					msg = String.format(" \"%1$s\" 邀请 \"%2$s\" 加入了群聊", inviterName, userName);
					break;
				}
				
				case 1: {
					// Here userName comes first, so the text reads as userName being removed
					// by inviterName.
					msg = String.format(" \"%1$s\" 被 \"%2$s\" 移出了群聊", userName, inviterName);
					break;
				}
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (msg == null) {
			msg = ((EMTextMessageBody) message.getBody()).getMessage();
		}
		
		return  msg;
	}
	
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
	 * Left empty, so unlike the other rows this one does not refresh the adapter.
	 */
	@Override
	protected void onUpdateView() {

	}

	@Override
	protected void onBubbleClick() { }

}
