/*
 * Renders image chat messages on top of the file-row base. A received message shows a placeholder
 * and registers the receive callback while its thumbnail is pending or downloading; otherwise it
 * shows the local thumbnail. A sent message shows a thumbnail derived from its local file, and
 * handleSendMessage tracks its status. showImageView serves bitmaps from EaseImageCache, or
 * decodes them on a background task on a cache miss, and sizes the view so the longer side equals
 * imageWidth. A click collects the conversation's image messages, with the tapped one first, and
 * opens the big-image viewer.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityEaseShowBigImage;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyEaseChatRowImage extends MyEaseChatRowFile{

	private EMConversation conversation;
	protected ImageView imageView;
	private EMImageMessageBody imgBody;
	/**
	 * Pixel size of dimen_150: the longer side of the shown image is scaled to this, and decoding
	 * targets it in both dimensions.
	 */
	private int imageWidth;

	public MyEaseChatRowImage(Context context,EMConversation conversation, EMMessage message, int position,BaseAdapter adapter, Person person) {
		super(context, message, position, adapter,person);
		this.conversation = conversation;
		imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_150);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_picture
				: R.layout.item_ease_sent_picture, this);
	}

	@Override
	protected void onFindViewById() {
		// percentageView is inherited from the file row and must be a MyFontTextView in both
		// picture layouts.
		percentageView = (MyFontTextView) findViewById(R.id.percentage);
		imageView = ((ImageView) findViewById(R.id.image));
	}

	@Override
	protected void onSetUpView() {
		imgBody = (EMImageMessageBody) message.getBody();
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			// In this branch the progress views are left untouched, unlike the finished-download
			// branch below, which hides them.
			if (imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING
					|| imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
				// 接收的消息图片缩略图下载中，设置默认图片，图片内容在接收监听里显示了
				imageView.setImageResource(R.drawable.ease_default_image);
				setMessageReceiveCallback();
			} else {
				// 隐藏进度条
				progressBar.setVisibility(View.GONE);
				// 隐藏进度percentageView
				percentageView.setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.ease_default_image);
				// 显示下载好的缩略图
				String thumbPath = imgBody.thumbnailLocalPath();
				// When the downloaded thumbnail file is absent, the row uses the thumbnail path
				// derived from the full image's local URL.
				if (!new File(thumbPath).exists()) {
					// 缩略图不存在, 显示大图
					thumbPath = EaseImageUtils.getThumbnailImagePath(imgBody.getLocalUrl());
				}
				showImageView(thumbPath, imageView, imgBody.getLocalUrl(), message);
			}
		} else {
			// 发送的消息
			// show the image
			String filePath = imgBody.getLocalUrl();
			// A sent image only has the derived thumbnail path here; showImageView can still fall
			// back to decoding the full local file.
			String thumbPath = EaseImageUtils.getThumbnailImagePath(imgBody.getLocalUrl());
			showImageView(thumbPath, imageView, filePath, message);
			handleSendMessage();
		}
	}

	@Override
	protected void onUpdateView() {
		super.onUpdateView();
	}

	@Override
	protected void onBubbleClick() {
		// The tapped message goes first and is skipped in the loop through equals, so it appears
		// once; every other IMAGE message follows in the order getAllMessages returns.
		List<EMMessage> messages = conversation.getAllMessages();
		ArrayList<EMMessage> imageMessage = new ArrayList<EMMessage>();
		imageMessage.add(message);
		for (EMMessage emMessage : messages){
			if(emMessage.equals(message)){
				continue;
			}
			if(emMessage.getType() == EMMessage.Type.IMAGE){
				imageMessage.add(emMessage);
			}
		}
		Intent intent = new Intent(context, ActivityEaseShowBigImage.class);
		intent.putParcelableArrayListExtra("com.dalvoro.framework.common.ARRAYLIST_PARCELABLE", imageMessage);
		context.startActivity(intent);
	}

	/**
	 * A cache hit is applied synchronously; a miss decodes off the main thread and applies the
	 * result in onPostExecute. The method returns true in both cases.
	 */
	private boolean showImageView(String thumbernailPath, ImageView iv, String localFullSizePath, final EMMessage message) {
		Bitmap bitmap = EaseImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			// Example with imageWidth 300: a 400x200 bitmap gives height 300*200/400 = 150, so
			// 300x150. A 200x400 bitmap gives width 150, so 150x300. A square bitmap takes the
			// else branch and becomes 300x300. The float arithmetic avoids truncating before the
			// final cast. New RelativeLayout params imply the parent is a RelativeLayout.
			if (bitmap.getWidth() > bitmap.getHeight()){
				int height = (int)((float)imageWidth * bitmap.getHeight() / bitmap.getWidth());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,height);
				iv.setLayoutParams(params);
			}
			else{
				int width = (int)((float)imageWidth * bitmap.getWidth() / bitmap.getHeight());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,imageWidth);
				iv.setLayoutParams(params);
			}
			iv.setImageBitmap(bitmap);
		} else {
			new AsyncTask<Object, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Object... args) {
					Bitmap bitmap = null;
					File file = new File(thumbernailPath);
					if (file.exists()) {
						bitmap = EaseImageUtils.decodeScaleImage(thumbernailPath, imageWidth, imageWidth);
					} else {
						if (new File(imgBody.thumbnailLocalPath()).exists()) {
							bitmap = EaseImageUtils.decodeScaleImage(imgBody.thumbnailLocalPath(), imageWidth, imageWidth);
						} else {
							if (message.direct() ==  EMMessage.Direct.SEND && localFullSizePath != null && new File(localFullSizePath).exists()) {
								bitmap = EaseImageUtils.decodeScaleImage(localFullSizePath, imageWidth, imageWidth);
							}
						}
					}
					return bitmap;
				}

				protected void onPostExecute(Bitmap image) {
					// A decoded bitmap is sized as in the cache-hit path and stored in the cache
					// under the thumbnail path, so the next bind of this row skips decoding.
					if (image != null) {
						if (image.getWidth() > image.getHeight()){
							int height = (int)((float)imageWidth * image.getHeight() / image.getWidth());
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth,height);
							iv.setLayoutParams(params);
						}
						else{
							int width = (int)((float)imageWidth * image.getWidth() / image.getHeight());
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,imageWidth);
							iv.setLayoutParams(params);
						}
						iv.setImageBitmap(image);
						EaseImageCache.getInstance().put(thumbernailPath, image);
					} else {
						// With no bitmap, a thumbnail download is requested only for messages
						// whose status is FAIL and only while the network is connected; the
						// download runs on a new thread, not the main thread.
						if (message.status() == EMMessage.Status.FAIL) {
							if (EaseCommonUtils.isNetWorkConnected(activity)) {

								new Thread(new Runnable() {

									public void run() {
										EMClient.getInstance().chatManager().downloadThumbnail(message);
									}
								}).start();
							}
						}

					}
				};
			}.execute();
		}
		return true;

	}
}
