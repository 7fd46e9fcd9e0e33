package com.evsavia.appointment.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records one chat voice message at a time with MediaRecorder (AMR narrow band, as voice messages
 * are sent). Only its Dagger factory creates it; the chat views record through EaseUI.
 */
public class MyUtilRecorder {

	MediaRecorder mMediaRecorder;
	File mFile;
	long mStartTime;

	public MyUtilRecorder() {
	}

	/**
	 * Starts recording into the file, replacing a recording still running.
	 */
	public void startRecording(File file) throws IOException {
		discardRecording();
		mFile = file;
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setAudioChannels(1);
		mMediaRecorder.setAudioSamplingRate(8000);
		mMediaRecorder.setAudioEncodingBitRate(64);
		mMediaRecorder.setOutputFile(file.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
		mStartTime = System.currentTimeMillis();
	}

	public boolean isRecording() {
		return mMediaRecorder != null;
	}

	/**
	 * @return the length in whole seconds, or -1 when nothing was recorded
	 */
	public int stopRecording() {
		if (mMediaRecorder == null) {
			return -1;
		}
		int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
		release();
		return mFile.exists() ? seconds : -1;
	}

	/**
	 * Stops a running recording and deletes its file.
	 */
	public void discardRecording() {
		if (mMediaRecorder != null) {
			release();
			if (mFile != null && mFile.exists()) {
				mFile.delete();
			}
		}
	}

	public File getFile() {
		return mFile;
	}

	void release() {
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was captured yet; the recorder is released anyway
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
	}
}
