package com.evsavia.appointment.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.util.Util;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;

import java.util.Date;

/**
 * Base of the chat rows. A row inflates its layout (onInflatView), then the base looks up the views
 * every row layout shares: timestamp, iv_userhead, iv_uservip, tv_userid, bubble, progress_bar and
 * msg_status (each may be missing), and the row finds its own (onFindViewById). setUpView binds a
 * message: time, avatar, nickname and VIP mark, then the row's content (onSetUpView), then the
 * clicks. A status change of the message redraws the row through onUpdateView on the main thread.
 */
public abstract class MyEaseChatRow extends LinearLayout {

	/**
	 * Clicks on a row, handled by the chat screen.
	 */
	public interface MessageListItemClickListener {
		void onUserAvatarClick(EMMessage message);

		void onResendClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		/**
		 * Returning true means the screen handled it, so the row's own onBubbleClick is skipped.
		 */
		boolean onBubbleClick(EMMessage message);
	}

	/**
	 * A gap of more than this between two messages shows the time above the later one.
	 */
	static final long TIMESTAMP_GAP = 5 * 60 * 1000L;

	protected LayoutInflater inflater;
	protected Context context;
	/**
	 * The context as the app's activity; null when the row lives elsewhere.
	 */
	protected BaseActivity activity;
	protected BaseAdapter adapter;
	protected EMMessage message;
	protected int position;
	/**
	 * The person the row shows (the sender), and the logged-in user.
	 */
	protected Person person;
	protected Person currentPerson;

	protected TextView timeStampView;
	protected ImageView userAvatarView;
	protected ImageView userVipView;
	protected TextView usernickView;
	protected View bubbleLayout;
	protected ProgressBar progressBar;
	protected ImageView statusView;
	protected TextView percentageView;

	protected MessageListItemClickListener itemClickListener;
	boolean showNickName;
	boolean showVip;
	/**
	 * True for the service conversation, whose avatar opens no profile.
	 */
	boolean isServer;
	EMCallBack statusCallback;

	public MyEaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, Person person) {
		super(context);
		this.context = context;
		this.activity = context instanceof BaseActivity ? (BaseActivity) context : null;
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		this.person = person;
		inflater = LayoutInflater.from(context);
		onInflatView();
		timeStampView = (TextView) findViewById(R.id.timestamp);
		userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
		userVipView = (ImageView) findViewById(R.id.iv_uservip);
		usernickView = (TextView) findViewById(R.id.tv_userid);
		bubbleLayout = findViewById(R.id.bubble);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		statusView = (ImageView) findViewById(R.id.msg_status);
		onFindViewById();
	}

	public void setShowNickName(boolean showNickName) {
		this.showNickName = showNickName;
	}

	public void setShowVip(boolean showVip) {
		this.showVip = showVip;
	}

	public void setUpView(EMMessage message, Person person, Person currentPerson, int position,
			MessageListItemClickListener itemClickListener) {
		setUpView(message, person, currentPerson, position, itemClickListener, false);
	}

	public void setUpView(EMMessage message, Person person, Person currentPerson, int position,
			MessageListItemClickListener itemClickListener, boolean isServer) {
		this.message = message;
		this.person = person;
		this.currentPerson = currentPerson;
		this.position = position;
		this.itemClickListener = itemClickListener;
		this.isServer = isServer;

		setUpBaseView();
		onSetUpView();
		setClickListener();
	}

	private void setUpBaseView() {
		if (timeStampView != null) {
			// The first row always shows its time; later ones only after a gap.
			EMMessage previous = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
			if (previous == null || message.getMsgTime() - previous.getMsgTime() > TIMESTAMP_GAP) {
				timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timeStampView.setVisibility(View.VISIBLE);
			} else {
				timeStampView.setVisibility(View.GONE);
			}
		}
		if (userAvatarView != null) {
			if (person != null && activity != null)
				activity.getUtilImageLoader().displayCornerImageName(person.getHeader(), userAvatarView,
						R.dimen.dimen_image_header_small, Util.getUserDefaultHeaderRes(person.getSex()));
			else
				userAvatarView.setImageResource(R.drawable.ease_default_avatar);
		}
		if (usernickView != null) {
			usernickView.setVisibility(showNickName && person != null ? View.VISIBLE : View.GONE);
			if (person != null)
				usernickView.setText(person.getName());
		}
		// A received message has no send state.
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			if (statusView != null)
				statusView.setVisibility(View.GONE);
		}
		if (userVipView != null) {
			if (showVip && person != null)
				Util.setVipImage(person.getVipLevel(), userVipView);
			else
				userVipView.setVisibility(View.GONE);
		}
	}

	private void setClickListener() {
		if (bubbleLayout != null) {
			bubbleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener == null || !itemClickListener.onBubbleClick(message))
						onBubbleClick();
				}
			});
			bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (itemClickListener != null)
						itemClickListener.onBubbleLongClick(message);
					return true;
				}
			});
		}
		if (statusView != null) {
			statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null)
						itemClickListener.onResendClick(message);
				}
			});
		}
		if (userAvatarView != null) {
			userAvatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null && !(isServer && message.direct() == EMMessage.Direct.RECEIVE))
						itemClickListener.onUserAvatarClick(message);
				}
			});
		}
	}

	private EMCallBack statusCallback() {
		if (statusCallback == null) {
			statusCallback = new EMCallBack() {
				@Override
				public void onSuccess() {
					updateView();
				}

				@Override
				public void onError(int code, String error) {
					updateView();
				}

				@Override
				public void onProgress(final int progress, String status) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (percentageView != null)
								percentageView.setText(progress + "%");
						}
					});
				}
			};
		}
		return statusCallback;
	}

	/**
	 * Lets the row follow the sending of its message.
	 */
	protected void setMessageSendCallback() {
		message.setMessageStatusCallback(statusCallback());
	}

	/**
	 * Lets the row follow the download of its message's file.
	 */
	protected void setMessageReceiveCallback() {
		message.setMessageStatusCallback(statusCallback());
	}

	/**
	 * A sent message shows its state: the spinner while sending, the resend mark when not (yet)
	 * sent. A received one-to-one message is acked as read; a failed ack is tried at the next bind.
	 */
	protected void showSendStatus() {
		if (message.direct() == EMMessage.Direct.SEND) {
			setMessageSendCallback();
			boolean sending = message.status() == EMMessage.Status.INPROGRESS;
			progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
			statusView.setVisibility(sending || message.status() == EMMessage.Status.SUCCESS ? View.GONE : View.VISIBLE);
		} else {
			ackMessage();
		}
	}

	void ackMessage() {
		if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
			try {
				EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
		}
	}

	void updateView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onUpdateView();
			}
		});
	}

	/**
	 * Inflates the row's layout into this view.
	 */
	protected abstract void onInflatView();

	protected abstract void onFindViewById();

	/**
	 * Shows the message's content.
	 */
	protected abstract void onSetUpView();

	/**
	 * Called on the main thread after the message's status changed.
	 */
	protected abstract void onUpdateView();

	protected abstract void onBubbleClick();
}
