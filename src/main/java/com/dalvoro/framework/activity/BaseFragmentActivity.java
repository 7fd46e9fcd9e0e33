package com.dalvoro.framework.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilExternalStore;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.frameworkxt.android.util.UtilAsyncTask;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of every screen: background tasks, a main-thread handler, dialogs shown only while the
 * activity can show them, the photo/video capture helpers, permissions and the resume code.
 *
 * The resume code is one int slot (last write wins) that callbacks such as onActivityResult set
 * and onPostResume reads: resumeUpdateTypeCode() reads and clears it, queryResumeUpdateTypeCode()
 * only reads it. A code still set when onPostResume has run is cleared right after this resume's
 * onPostResume calls, so each code is acted on in one resume only.
 */
public class BaseFragmentActivity extends FragmentActivity {
	public static final String TAG_DIALOG = "com.dalvoro.framework.common.DIALOG";
	public static final String TAG_LOADING = "com.dalvoro.framework.common.LOADING";
	public static final String ACTION_TOAST = "com.dalvoro.framework.service.BRToast";
	public static final String EXTRA_TOAST_CONTENT = "com.dalvoro.framework.service.content";
	public static final String EXTRA_TOAST_SHOWTIME = "com.dalvoro.framework.service.showtime";
	/** Request codes of the camera and video capture started here. */
	public static final int REQUEST_IMAGE_CAPTURE = 17424;
	public static final int REQUEST_VIDEO_CAPTURE = 17425;
	/** Request codes of the permission requests of UtilPermission. */
	public static final int REQUEST_PERMISSION_STORE = 0;
	public static final int REQUEST_PERMISSION_RECORDER = 1;
	public static final int REQUEST_PERMISSION_LOCATION = 2;

	/** Path of the photo being captured or picked. */
	protected String imageNameCapture;
	/** Path of the video being captured or picked. */
	protected String videoNameCapture;
	/** Background of the camera button in the select-image sheet; used when positive. */
	protected int resBtBgSelectImagePositive;

	private int resumeUpdateTypeCode;
	private boolean activityActive;
	private Handler handler;
	private UtilPermission utilPermission;
	private UtilImage utilImage;
	private UtilDateTime utilDateTime;
	private UtilExternalStore utilExternalStore;
	private UtilTextSpan utilTextSpan;
	private final UtilUniversalImageLoader utilUniversalImageLoader = new UtilUniversalImageLoader();

	/** Shows the toasts sent with sendBroadcastToast (UtilToastBroadcast) while resumed. */
	private final BroadcastReceiver toastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int showtime = intent.getIntExtra(EXTRA_TOAST_SHOWTIME, Toast.LENGTH_SHORT);
			Toast.makeText(context, intent.getStringExtra(EXTRA_TOAST_CONTENT), showtime).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityActive = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityActive = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityActive = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(toastReceiver, new IntentFilter(ACTION_TOAST), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(toastReceiver, new IntentFilter(ACTION_TOAST));
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		final int code = resumeUpdateTypeCode;
		if (code != 0) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (resumeUpdateTypeCode == code) {
						resumeUpdateTypeCode = 0;
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(toastReceiver);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		activityActive = false;
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		activityActive = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		activityActive = false;
		super.onDestroy();
	}

	/** Builds the views; subclasses call it from onCreate. */
	protected void initializingView() {
	}

	/** Loads the data; subclasses call it from onCreate and to reload. */
	protected void initializingData() {
	}

	/**
	 * True from onCreate/onStart until the state is saved or the activity stops; fragments and
	 * dialogs can be committed only meanwhile.
	 */
	public boolean isActivityActive() {
		return activityActive && !isFinishing();
	}

	public <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
		UtilAsyncTask.executeAsyncTask(task, params);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public void setResumeUpdateTypeCode(int code) {
		resumeUpdateTypeCode = code;
	}

	/** The pending code, which is cleared; 0 when none. */
	public int resumeUpdateTypeCode() {
		int code = resumeUpdateTypeCode;
		resumeUpdateTypeCode = 0;
		return code;
	}

	/** The pending code, left in place; 0 when none. */
	public int queryResumeUpdateTypeCode() {
		return resumeUpdateTypeCode;
	}

	/**
	 * Shows the dialog under tag, replacing one already shown under that tag; does nothing while
	 * the activity is not active.
	 */
	public void showDialogIfActive(String tag, DialogFragment dialog) {
		if (!isActivityActive()) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		dialog.show(ft, tag);
	}

	/** Closes the dialog shown under tag, if any. */
	public void dismissDialog(String tag) {
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev instanceof DialogFragment) {
			((DialogFragment) prev).dismissAllowingStateLoss();
		} else if (prev != null) {
			getSupportFragmentManager().beginTransaction().remove(prev).commitAllowingStateLoss();
		}
	}

	/**
	 * Starts the activity; only the first Bundle is used.
	 */
	public void startActivity(Class<?> tagActivity, Bundle... extras) {
		Intent intent = new Intent(this, tagActivity);
		if (extras.length > 0 && extras[0] != null) {
			intent.putExtras(extras[0]);
		}
		startActivity(intent);
	}

	/**
	 * Starts the activity for a result under requestCode; only the first Bundle is used.
	 */
	public void startActivity(Class<?> tagActivity, int requestCode, Bundle... extras) {
		Intent intent = new Intent(this, tagActivity);
		if (extras.length > 0 && extras[0] != null) {
			intent.putExtras(extras[0]);
		}
		startActivityForResult(intent, requestCode);
	}

	public BaseFragmentActivity getActivity() {
		return this;
	}

	public Resources getUtilResource() {
		return getResources();
	}

	public UtilImage getUtilImage() {
		if (utilImage == null) {
			utilImage = new UtilImage();
		}
		return utilImage;
	}

	public UtilDateTime getUtilDate() {
		if (utilDateTime == null) {
			utilDateTime = new UtilDateTime();
		}
		return utilDateTime;
	}

	public UtilDateTime getUtilDateTime() {
		return getUtilDate();
	}

	public UtilExternalStore getUtilExternalStore() {
		if (utilExternalStore == null) {
			utilExternalStore = new UtilExternalStore(this);
		}
		return utilExternalStore;
	}

	public UtilTextSpan getUtilTextSpan() {
		if (utilTextSpan == null) {
			utilTextSpan = new UtilTextSpan(this);
		}
		return utilTextSpan;
	}

	/** The app's string helper; the framework has none, so this returns null. */
	public Object getUtilString() {
		return null;
	}

	public ImageLoader getUniversalImageloader() {
		return utilUniversalImageLoader.getImageLoader(this);
	}

	public UtilPermission getUtilPermission() {
		if (utilPermission == null) {
			utilPermission = new UtilPermission();
		}
		return utilPermission;
	}

	/** A null value counts as 0. */
	public double getDoubleValue(Double value) {
		return value == null ? 0d : value;
	}

	public void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void toast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void sendBroadcastToast(int content) {
		UtilToastBroadcast.sendPublicToast(this, content);
	}

	/** showtime[0], if given, is the Toast duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
	public void sendBroadcastToast(String content, long... showtime) {
		if (showtime.length > 0) {
			UtilToastBroadcast.sendPublicToast(this, content, (int) showtime[0]);
		} else {
			UtilToastBroadcast.sendPublicToast(this, content);
		}
	}

	public void hideKeyboard() {
		hideKeyboard(getCurrentFocus());
	}

	public void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public String getImageNameCapture() {
		return imageNameCapture;
	}

	public void setImageNameCapture(String imageNameCapture) {
		this.imageNameCapture = imageNameCapture;
	}

	/** The path of fileName in the image pool. */
	public String getPathImagePool(String fileName) {
		return getUtilExternalStore().getImagePoolPath(fileName);
	}

	/** A new random .jpg path in the image pool, which also becomes imageNameCapture. */
	public String genImageNameCapturePathImagePool() {
		imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
		return imageNameCapture;
	}

	/**
	 * A new random .mp4 path in the video pool ("Videos" beside the image pool), which also
	 * becomes videoNameCapture.
	 */
	public String genVideoNameCapturePathVideoPool() {
		videoNameCapture = newVideoPoolPath();
		return videoNameCapture;
	}

	private String newVideoPoolPath() {
		File dir = new File(new File(getUtilExternalStore().getImagePoolPath()).getParentFile(), "Videos");
		dir.mkdirs();
		return new File(dir, getUtilImage().buildRandomFileName("mp4")).getAbsolutePath();
	}

	/** Opens the camera to take a photo into path; the result comes back under REQUEST_IMAGE_CAPTURE. */
	public void startActivityForImageCapture(String path) {
		imageNameCapture = path;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	}

	/** Opens the camera to record a video into path; the result comes back under REQUEST_VIDEO_CAPTURE. */
	public void startActivityForVideoCapture(String path) {
		videoNameCapture = path;
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
	}

	/** The file path of a picked image, or null when it cannot be read. */
	public String getConfirmSelectedImageFilePath(Uri uri) {
		return getConfirmSelectedFilePath(uri, MediaStore.Images.Media.DATA, getPathImagePool(getUtilImage().buildRandomFileName("jpg")));
	}

	/** The file path of a picked video, or null when it cannot be read. */
	public String getConfirmSelectedVideoFilePath(Uri uri) {
		return getConfirmSelectedFilePath(uri, MediaStore.Video.Media.DATA, newVideoPoolPath());
	}

	/**
	 * A file URI gives its path; a content URI the file the media store names for it, or else
	 * (no readable file behind it) a copy of its content at copyPath.
	 */
	private String getConfirmSelectedFilePath(Uri uri, String dataColumn, String copyPath) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath()).isFile() ? uri.getPath() : null;
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[]{dataColumn}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					return path;
				}
			}
		} catch (Exception e) {
			// no data column: copy the content below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(copyPath);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return copyPath;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/** Deletes the files in the image pool. */
	public void clearCacheImagePoolFile() {
		File[] files = new File(getUtilExternalStore().getImagePoolPath()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			}
		}
	}

	/** The paths as URIs: paths without a scheme get the file scheme. */
	public ArrayList<String> wrapUriArray(ArrayList<String> paths) {
		ArrayList<String> uris = new ArrayList<String>();
		for (String path : paths) {
			uris.add(UtilUriMatcher.ResourcesScheme.ofUri(path) == UtilUriMatcher.ResourcesScheme.UNKNOWN
					? UtilUriMatcher.ResourcesScheme.FILE.wrap(path) : path);
		}
		return uris;
	}

	/** Lets the user take a photo. */
	public void confirmSelectImage() {
		startActivityForImageCapture(genImageNameCapturePathImagePool());
	}

	/** Lets the user record a video. */
	public void confirmSelectVideo() {
		startActivityForVideoCapture(genVideoNameCapturePathVideoPool());
	}

	/** A message with an OK button; the first listener, if any, is told of the click. */
	public void alert(int message, final DialogGenerator.DialogListenerAlert... listener) {
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener.length > 0) {
							listener[0].onClickAlterPositive(null);
						}
					}
				}).create();
		showDialogIfActive(TAG_DIALOG, DialogGeneratorFragment.newInstance(dialog));
	}

	/**
	 * A list of items dropped from the toolbar's right button; a tap hands toolBarMenuItemSelected
	 * a view whose tag R.id.id_position holds the item's index.
	 */
	public void showDropDialogForToolBarRight(String... items) {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				View item = new View(BaseFragmentActivity.this);
				item.setTag(getResources().getIdentifier("id_position", "id", getPackageName()), which);
				toolBarMenuItemSelected(item);
			}
		}).create();
		showDialogIfActive(TAG_DIALOG, DialogGeneratorFragment.newInstance(dialog));
	}

	/** Told of the item tapped in showDropDialogForToolBarRight. */
	protected void toolBarMenuItemSelected(View view) {
	}

	/** A date picker starting at date; the listener gets the day at 00:00 in milliseconds. */
	public void inputDate(String title, Date date, final DialogGenerator.DialogListenerInput listener) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(year, month, day);
				listener.onClickInputPositive(null, picked.getTimeInMillis());
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		showDialogIfActive(TAG_DIALOG, DialogGeneratorFragment.newInstance(dialog));
	}

	/**
	 * A date picker followed by a 24-hour time picker, both starting at date; the listener gets the
	 * chosen minute in milliseconds.
	 */
	public void inputDateTime(final String title, Date date, final DialogGenerator.DialogListenerInput listener) {
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				TimePickerDialog time = new TimePickerDialog(BaseFragmentActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						Calendar picked = Calendar.getInstance();
						picked.clear();
						picked.set(year, month, day, hour, minute);
						listener.onClickInputPositive(null, picked.getTimeInMillis());
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
				time.setTitle(title);
				showDialogIfActive(TAG_DIALOG, DialogGeneratorFragment.newInstance(time));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		showDialogIfActive(TAG_DIALOG, DialogGeneratorFragment.newInstance(dialog));
	}

	/** A progress dialog with the message, shown under TAG_LOADING. */
	protected void showLoadingDialog(int message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(message));
		DialogGeneratorFragment fragment = DialogGeneratorFragment.newInstance(dialog);
		fragment.setCancelable(cancelable);
		showDialogIfActive(TAG_LOADING, fragment);
	}

	/**
	 * Runtime permissions: each request returns true when granted, else asks for it (the answer
	 * comes to onRequestPermissionsResult under its REQUEST_PERMISSION_* code) and returns false.
	 */
	public class UtilPermission {

		public boolean requestStore() {
			return request(REQUEST_PERMISSION_STORE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		public boolean requestRecorder() {
			return request(REQUEST_PERMISSION_RECORDER, Manifest.permission.RECORD_AUDIO);
		}

		public boolean requestLocation() {
			return request(REQUEST_PERMISSION_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		private boolean request(int requestCode, String... permissions) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(BaseFragmentActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(BaseFragmentActivity.this, permissions, requestCode);
					return false;
				}
			}
			return true;
		}
	}
}
