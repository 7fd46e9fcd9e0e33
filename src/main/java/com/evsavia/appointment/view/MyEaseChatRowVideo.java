/*
 * Extends the file row to reuse its percentage-aware send state and openFile, and shows a
 * thumbnail and a duration in place of a name and size. The thumbnail comes from EaseImageCache
 * first, then from decoding the local file, and a decoded bitmap is stored back in the cache under
 * its path.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseImageUtils;

/**
 * Chat row for a video message: its thumbnail and length as m:ss. A tap plays the video in
 * another app.
 */
public class MyEaseChatRowVideo extends MyEaseChatRowFile {

	ImageView imageView;
	TextView lengthView;

	public MyEaseChatRowVideo(Context context, EMMessage message, int position, BaseAdapter adapter, Person person) {
		super(context, message, position, adapter, person);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_video
				: R.layout.item_ease_sent_video, this);
	}

	@Override
	protected void onFindViewById() {
		imageView = (ImageView) findViewById(R.id.image);
		lengthView = (TextView) findViewById(R.id.tv_length);
		percentageView = (TextView) findViewById(R.id.percentage);
	}

	@Override
	protected void onSetUpView() {
		EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
		String thumb = body.getLocalThumb();
		Bitmap bitmap = thumb == null ? null : EaseImageCache.getInstance().get(thumb);
		// A decode happens only when the cache misses and a thumb path exists, scaled to fit a
		// dimen_150 square. A failed decode is not cached, so it is tried again on the next setup.
		if (bitmap == null && thumb != null) {
			int size = getResources().getDimensionPixelOffset(R.dimen.dimen_150);
			bitmap = EaseImageUtils.decodeScaleImage(thumb, size, size);
			if (bitmap != null)
				EaseImageCache.getInstance().put(thumb, bitmap);
		}
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.ease_default_image);
		// The duration is treated as seconds. For example, 125 gives 2:05, and %02d pads a
		// single-digit remainder.
		lengthView.setText(String.format("%d:%02d", body.getDuration() / 60, body.getDuration() % 60));
		if (message.direct() == EMMessage.Direct.RECEIVE)
			ackMessage();
		else
			handleSendMessage();
	}

	@Override
	protected void onBubbleClick() {
		openFile(((EMVideoMessageBody) message.getBody()).getLocalUrl(), "video/*");
	}
}
