package com.evsavia.appointment.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.PathUtil;

import java.io.File;

/**
 * Records a voice message while the press-to-speak button is held, showing a hint meanwhile.
 * Sliding the finger up above the button and letting go cancels; a recording under a second is
 * dropped. The file is AMR in the chat's voice folder.
 */
public class MyEaseVoiceRecorderView extends LinearLayout {

	public interface EaseVoiceRecorderCallback {
		/**
		 * voiceTimeLength is in seconds.
		 */
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
	}

	final TextView hintView;
	MediaRecorder recorder;
	File file;
	long startTime;

	public MyEaseVoiceRecorderView(Context context) {
		this(context, null);
	}

	public MyEaseVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		hintView = new TextView(context);
		hintView.setTextColor(Color.WHITE);
		hintView.setBackgroundColor(0x99000000);
		hintView.setPadding(40, 40, 40, 40);
		addView(hintView);
		setVisibility(INVISIBLE);
	}

	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				startRecording();
				return true;
			case MotionEvent.ACTION_MOVE:
				hintView.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				if (recorder == null)
					return true;
				if (event.getY() < 0) {
					discardRecording();
				} else {
					int length = stopRecording();
					if (length > 0)
						callback.onVoiceRecordComplete(file.getPath(), length);
					else
						Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
				}
				return true;
			default:
				v.setPressed(false);
				discardRecording();
				return false;
		}
	}

	void startRecording() {
		try {
			file = new File(PathUtil.getInstance().getVoicePath(),
					EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".amr");
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
			startTime = SystemClock.elapsedRealtime();
			hintView.setText("手指上滑，取消发送");
			setVisibility(VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			if (recorder != null)
				recorder.release();
			recorder = null;
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the length in whole seconds, 0 (and no file) when under a second.
	 */
	int stopRecording() {
		setVisibility(INVISIBLE);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop right after start throws: nothing was recorded
		}
		recorder.release();
		recorder = null;
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		if (seconds < 1)
			file.delete();
		return seconds;
	}

	void discardRecording() {
		if (recorder != null) {
			stopRecording();
			file.delete();
		}
	}
}
