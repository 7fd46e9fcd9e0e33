/*
 * The player and the playing message id are static, so every voice row shares one MediaPlayer. A
 * row knows it is the one playing by comparing its message id, and each change ends with
 * notifyDataSetChanged so all rows redraw their selected state.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

/**
 * Chat row for a voice message: its length in seconds. A tap plays it; a tap on the one playing
 * stops it. One voice plays at a time, and its icon is shown selected meanwhile.
 */
public class MyEaseChatRowVoice extends MyEaseChatRow {

	static MediaPlayer player;
	static String playingMsgId;

	ImageView voiceView;
	TextView lengthView;

	public MyEaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter, Person person) {
		super(context, message, position, adapter, person);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_voice
				: R.layout.item_ease_sent_voice, this);
	}

	@Override
	protected void onFindViewById() {
		voiceView = (ImageView) findViewById(R.id.iv_voice);
		lengthView = (TextView) findViewById(R.id.tv_length);
	}

	@Override
	protected void onSetUpView() {
		lengthView.setText(((EMVoiceMessageBody) message.getBody()).getLength() + "\"");
		voiceView.setSelected(message.getMsgId().equals(playingMsgId));
		showSendStatus();
	}

	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		// This must be read before stopPlaying clears playingMsgId. Otherwise a second tap on a
		// playing voice would restart it instead of stopping it.
		boolean wasPlaying = message.getMsgId().equals(playingMsgId);
		stopPlaying();
		if (!wasPlaying) {
			try {
				player = new MediaPlayer();
				player.setDataSource(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// When playback ends on its own, the player is released and the id
						// cleared, and the redraw unselects the icon.
						stopPlaying();
						adapter.notifyDataSetChanged();
					}
				});
				player.prepare();
				player.start();
				// The id is set only after start succeeds, so a failure never leaves a row marked
				// as playing.
				playingMsgId = message.getMsgId();
			} catch (Exception e) {
				e.printStackTrace();
				// Releases the half-built player so the next tap starts from a null player.
				stopPlaying();
				Toast.makeText(context, "无法播放该语音", Toast.LENGTH_SHORT).show();
			}
		}
		adapter.notifyDataSetChanged();
	}

	static void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
		playingMsgId = null;
	}
}
