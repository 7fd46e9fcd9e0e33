package com.evsavia.appointment.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;

import java.io.File;

/**
 * Chat row for a file message: name and size, and for a received file whether it is on this
 * device. A tap opens the file with an app that can show it. Also the base of the image and
 * video rows, which share its send state with a percentage.
 */
public class MyEaseChatRowFile extends MyEaseChatRow {

	TextView fileNameView;
	TextView fileSizeView;
	TextView fileStateView;

	public MyEaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter, Person person) {
		super(context, message, position, adapter, person);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_file
				: R.layout.item_ease_sent_file, this);
	}

	@Override
	protected void onFindViewById() {
		fileNameView = (TextView) findViewById(R.id.tv_file_name);
		fileSizeView = (TextView) findViewById(R.id.tv_file_size);
		fileStateView = (TextView) findViewById(R.id.tv_file_state);
		percentageView = (TextView) findViewById(R.id.percentage);
	}

	@Override
	protected void onSetUpView() {
		EMNormalFileMessageBody body = (EMNormalFileMessageBody) message.getBody();
		fileNameView.setText(body.getFileName());
		fileSizeView.setText(Formatter.formatFileSize(context, body.getFileSize()));
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			fileStateView.setText(new File(body.getLocalUrl()).exists() ? "已下载" : "未下载");
			ackMessage();
		} else {
			handleSendMessage();
		}
	}

	/**
	 * Like the text rows, plus the percentage while the file is on its way.
	 */
	protected void handleSendMessage() {
		setMessageSendCallback();
		boolean sending = message.status() == EMMessage.Status.INPROGRESS;
		progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
		if (percentageView != null)
			percentageView.setVisibility(sending ? View.VISIBLE : View.GONE);
		statusView.setVisibility(sending || message.status() == EMMessage.Status.SUCCESS ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		String path = ((EMNormalFileMessageBody) message.getBody()).getLocalUrl();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
		openFile(path, type == null ? "*/*" : type);
	}

	/**
	 * Opens a local file in another app; a missing file or no such app gives a toast.
	 */
	void openFile(String path, String type) {
		File file = new File(path);
		try {
			if (!file.exists())
				throw new IllegalStateException(path + " not found");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "无法打开该文件", Toast.LENGTH_SHORT).show();
		}
	}
}
