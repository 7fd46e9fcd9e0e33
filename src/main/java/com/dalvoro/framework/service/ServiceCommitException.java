package com.dalvoro.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Sends the stored crash reports (rows of the UncatchedException table behind the framework's
 * content provider) to BRFeedback, one broadcast per row with the row's columns as extras, and
 * deletes each row once it has been handed over.
 */
public class ServiceCommitException extends IntentService {
	public static final Uri CONTENT_URI = Uri.parse("content://com.dalvoro.framework.model.ContentProvider/UncatchedException");

	public ServiceCommitException() {
		super("ServiceCommitException");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Cursor cursor = getContentResolver().query(CONTENT_URI, null, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				Intent feedback = BRFeedback.intent().setClass(this, BRFeedback.class);
				String id = null;
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String name = cursor.getColumnName(i);
					if ("_id".equals(name)) {
						id = cursor.getString(i);
					} else if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
						feedback.putExtra(name, cursor.getString(i));
					}
				}
				sendBroadcast(feedback);
				if (id != null) {
					getContentResolver().delete(CONTENT_URI, "_id=?", new String[]{id});
				}
			}
		} finally {
			cursor.close();
		}
	}
}
