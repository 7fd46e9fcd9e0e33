/*
 * Downloads a URL into the external Download folder while a notification shows progress, then can
 * open the result. Each intent is handled on the IntentService worker thread. onHandleIntent reads
 * the extras, resolves the target file and builds one notification builder. It calls download only
 * when the file is missing or a redownload is requested. download streams into a ".part" file,
 * updates the shared builder at each new percent and renames the part over the target; a
 * notification id taken from the URL ties together all updates for one request.
 */
package com.dalvoro.framework.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import com.dalvoro.frameworkxt.android.util.UtilEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at EXTRA_URL into the "Download" folder of external storage under
 * EXTRA_FILE_NAME, showing the progress in a notification with EXTRA_ICON. An existing file is
 * kept unless EXTRA_EXIST_REDOWNLOAD is true; EXTRA_AUTO_OPEN opens the file when done;
 * EXTRA_CANCELABLE lets the user swipe the progress notification away.
 */
public class ServiceDownloadFile extends IntentService {
	public static final String EXTRA_URL = "com.dalvoro.frameworkxt.android.service.URL";
	public static final String EXTRA_FILE_NAME = "com.dalvoro.frameworkxt.android.service.FILE_NAME";
	public static final String EXTRA_AUTO_OPEN = "com.dalvoro.frameworkxt.android.service.AUTO_OPEN";
	public static final String EXTRA_CANCELABLE = "com.dalvoro.frameworkxt.android.service.CANCELABLE";
	public static final String EXTRA_EXIST_REDOWNLOAD = "com.dalvoro.frameworkxt.android.service.EXIST_REDOWNLOAD";
	public static final String EXTRA_ICON = "com.dalvoro.frameworkxt.android.service.ICON";
	private static final String CHANNEL = "com.dalvoro.framework.service.DOWNLOAD";

	public ServiceDownloadFile() {
		super("ServiceDownloadFile");
	}

	/**
	 * The intent only names this service; the caller must add EXTRA_URL and EXTRA_FILE_NAME before
	 * starting it.
	 */
	public static Intent getActionIntent(Context context) {
		return new Intent(context, ServiceDownloadFile.class);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra(EXTRA_URL);
		String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
		// The same URL always gives the same id, so progress, failure and cancel all update or
		// remove one notification.
		int notificationId = url.hashCode();
		File dir = new File(UtilEnvironment.getExternalStorageDirectory(), "Download");
		// Creates Download and any missing parent folders; a folder that already exists is left as
		// it is.
		dir.mkdirs();
		File file = new File(dir, fileName);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist from API 26 on; creating a channel again with the same id
		// does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Download", NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
				.setSmallIcon(intent.getIntExtra(EXTRA_ICON, android.R.drawable.stat_sys_download))
				.setContentTitle(fileName)
				.setOngoing(!intent.getBooleanExtra(EXTRA_CANCELABLE, false));

		// An existing file skips the download and goes straight to cancel and the optional open.
		if (!file.exists() || intent.getBooleanExtra(EXTRA_EXIST_REDOWNLOAD, false)) {
			try {
				download(url, file, manager, builder, notificationId);
			} catch (Exception e) {
				// Removes any partial data left by download; the target is only replaced once all
				// data has arrived.
				new File(file.getPath() + ".part").delete();
				// Turning ongoing off lets the failure notice be dismissed, setProgress(0, 0,
				// false) removes the bar, and return skips auto-open.
				manager.notify(notificationId, builder.setOngoing(false).setProgress(0, 0, false)
						.setContentText("下载失败").build());
				return;
			}
		}
		// The success path clears the progress notification, also when no download was needed.
		manager.cancel(notificationId);
		if (intent.getBooleanExtra(EXTRA_AUTO_OPEN, false)) {
			// The extension comes from the file URI, e.g. ".../Download/report.pdf" gives "pdf"
			// and the MIME map gives "application/pdf"; an unknown extension gives a null type.
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
			Intent open = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(open);
		}
	}

	/**
	 * Writes to a temporary file first, so a broken download never leaves a partial file under
	 * the final name. The notification is updated at each whole percent.
	 */
	private void download(String url, File file, NotificationManager manager, NotificationCompat.Builder builder,
			int notificationId) throws Exception {
		// The catch in onHandleIntent builds this same name to delete it, so the two must stay in
		// step.
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 throws, which onHandleIntent turns into the failure
			// notification.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("Response code " + connection.getResponseCode());
			}
			// getContentLength is -1 when no length is sent; total <= 0 then selects the
			// indeterminate bar and skips the completeness check.
			long total = connection.getContentLength();
			long done = 0;
			// Starting at -1 makes the first chunk always post a notification, even at 0%.
			int shown = -1;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Long arithmetic keeps done * 100 from overflowing; e.g. total 2,000,000 and
					// done 1,000,000 gives 50.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Posting only on change gives at most 101 updates instead of one per 8 KB
					// buffer.
					if (percent != shown) {
						shown = percent;
						manager.notify(notificationId, builder.setProgress(100, percent, total <= 0)
								.setContentText(percent + "%").build());
					}
				}
			} finally {
				// Both streams must be closed before the part file is checked and renamed.
				in.close();
				out.close();
			}
			// A body that ends early still ends read with -1, so the byte count is the only sign
			// of a short download.
			if (total > 0 && done != total) {
				throw new Exception("Incomplete download");
			}
			// The old copy is removed first because File.renameTo onto an existing file is
			// platform dependent.
			if (file.exists()) {
				file.delete();
			}
			if (!part.renameTo(file)) {
				throw new Exception("Cannot rename " + part);
			}
		} finally {
			// Runs on success and on failure, releasing the connection.
			connection.disconnect();
		}
	}
}
