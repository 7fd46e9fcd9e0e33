/*
 * Offers an app update in a dialog-styled screen and either downloads the package itself or hands
 * the download to a service. onCreate reads the download URL, release text and version from the
 * launching intent. onClickPositive starts DownloadRunnable on a background thread, which streams
 * the file and posts progress, failure or close messages to mHandler, so every view update happens
 * on the main thread. Once the package is on disk, openDownloadAPK opens it with the system viewer
 * and schedules this screen to close. onClickIntent instead passes the URL to ServiceDownloadFile
 * and finishes at once.
 */
package com.evsavia.appointment.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.service.ServiceDownloadFile;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.frameworkxt.android.util.UtilEnvironment;
import com.dalvoro.frameworkxt.util.UtilFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityDialogNewVersion extends BaseActivity{
	/**
	 * Intent extra keys: the URL and version drive the download and the saved file name, and the
	 * info text replaces the dialog body when it is present.
	 */
	public static final String PARAM_URL = "com.evsavia.appointment.activity.URL";
	public static final String PARAM_INFO = "com.evsavia.appointment.activity.INFO";
	public static final String PARAM_VERSION = "com.evsavia.appointment.activity.VERSION";
	
	LinearLayout groupProgress,groupDialog;
	ProgressBar progressBar;
	MyFontTextView textTitle,textPercent,textContent;
	
	private String url,description,version;
	
	/**
	 * The extras are read before the view is built, so description is known when the body text is
	 * set below; a missing version extra still reaches the file name, where String.format writes
	 * it as the text null.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra(PARAM_URL);
		description = getIntent().getStringExtra(PARAM_INFO);
		version = getIntent().getStringExtra(PARAM_VERSION);
		
		//initialization
		setContentView(R.layout.dialog_new_version);
		// Together with the empty onBackPressed, this keeps the dialog open until onClickClose,
		// onClickIntent or the -1 handler message ends it.
		setFinishOnTouchOutside(false);
		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
	    // Window width is 80% of the screen width in integer math, e.g. 1080 px * 8 / 10 = 864 px.
	    lpWindow.width = getResources().getDisplayMetrics().widthPixels*8/10;
	    getWindow().setAttributes(lpWindow);
	    textTitle = (MyFontTextView)findViewById(R.id.id_0);
	    groupProgress = (LinearLayout)findViewById(R.id.id_1);
	    groupDialog = (LinearLayout)findViewById(R.id.id_4);
	    progressBar = (ProgressBar)groupProgress.findViewById(R.id.id_2);
	    textPercent = (MyFontTextView)groupProgress.findViewById(R.id.id_3);
	    textContent = (MyFontTextView)groupDialog.findViewById(R.id.id_5);
	    progressBar.setMax(100);
	    progressBar.setProgress(1);
	    // Without an info extra, the layout's own text and gravity are left as they are.
	    if(description != null){
	    	textContent.setGravity(Gravity.LEFT);
    		textContent.setText(description);
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void onClickClose(View v){
		finish();
	}
	
	/**
	 * Back does nothing here, so leaving the screen goes through the buttons or the handler.
	 */
	@Override
	public void onBackPressed() {}
	
	/**
	 * Switches from the prompt to the progress panel and starts the download only when the
	 * permission helper's requestStore returns true; otherwise the prompt stays as it was.
	 */
	public void onClickPositive(View v){
		postEnable(v);
		if(getUtilPermission().requestStore()){
			textTitle.setText("正在下载...");
			groupProgress.setVisibility(View.VISIBLE);
			groupDialog.setVisibility(View.GONE);
			Thread mThread = new Thread(new DownloadRunnable());
			// A daemon thread does not on its own keep the JVM alive.
			mThread.setDaemon(true);
			mThread.start();
		}
	}
	
	/**
	 * Hands the whole download to ServiceDownloadFile through its extras (URL, target file name,
	 * auto-open, cancelable, redownload when the file exists, icon resource), then calls
	 * existAllActivity and finishes without waiting for the download.
	 */
	public void onClickIntent(View v){
		Intent mIntent = ServiceDownloadFile.getActionIntent(getApplicationContext());
		mIntent.putExtra("com.dalvoro.frameworkxt.android.service.URL", url);
		mIntent.putExtra("com.dalvoro.frameworkxt.android.service.FILE_NAME", "易约约会.apk");
		mIntent.putExtra("com.dalvoro.frameworkxt.android.service.AUTO_OPEN", true);
		mIntent.putExtra("com.dalvoro.frameworkxt.android.service.CANCELABLE", true);
		mIntent.putExtra("com.dalvoro.frameworkxt.android.service.EXIST_REDOWNLOAD", true);
		mIntent.putExtra("com.dalvoro.frameworkxt.android.service.ICON", R.drawable.ic_launcher);
		startService(mIntent);
		((Application)getApplication()).existAllActivity();
		finish();
	}
	
	/**
	 * Receives the messages that DownloadRunnable posts: what -2 means failure, -1 means close,
	 * and 0 carries progress with the percentage in arg1. Only -1 returns true; the other cases
	 * fall through to return false.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			// Brings back the prompt panel with retry text, so pressing the positive button again
			// starts a fresh download.
			case -2:
				textTitle.setText("新版本提示");
				textContent.setText("下载失败,是否重新下载?");
				groupProgress.setVisibility(View.GONE);
				groupDialog.setVisibility(View.VISIBLE);
				break;
			case -1:
				ActivityDialogNewVersion.this.onClickClose(null);
				return true;
			// arg1 is already in 0..100, which matches setMax(100) from onCreate; the label shows
			// it with a percent sign, e.g. 37 becomes "37 %".
			case 0:
				progressBar.setProgress(msg.arg1);
				textPercent.setText(String.format("%1$d %%", msg.arg1));
				break;
			}
			return false;
		}
	});
	
	class DownloadRunnable implements Runnable{
		long preDateTime = System.currentTimeMillis();
		
		@Override
		public void run() {
			File mFolder,mOutFile = null;
			OutputStream mOutput = null;
			InputStream mInput = null;
			HttpURLConnection mConnection = null;
    		// The finished package is named after the version, e.g. version 2.1 gives
    		// appointment.2.1.apk. This name is checked first, so an existing copy of that version
    		// is opened without being fetched again.
    		String fileName = String.format("appointment.%1$s.apk", version);
    		mFolder = new File(UtilEnvironment.getExternalStorageDirectory(),"Download");
    		// Uses the Download folder under external storage and creates it when it is missing.
    		// If a plain file holds that name, the storage root is used instead. A failed mkdirs
    		// is not acted on here.
    		if(!mFolder.exists()){
    			boolean created = mFolder.mkdirs();
    			if(created){}
    		}else if(mFolder.isFile()){
    			mFolder = UtilEnvironment.getExternalStorageDirectory();
    		}
    		//if SDK < 8 You want to turn off connection reuse
    		disableConnectionReuseIfNecessary();
    		//存在文件跳过下载
    		File mLastFile = new File(mFolder,fileName);
    		try {
    			// This early return still runs the finally block, which then finds every stream
    			// and the connection null.
    			if(mLastFile.exists()){
    				openDownloadAPK(mLastFile);
    				return;
    			}
    			// Bytes go to a randomly named temporary file first. Only after a complete read is
    			// that file renamed to the final name that the existence check above looks for.
    			mOutFile = new File(mFolder,UtilFile.getInstance().randomFileName("tmp", 20));
    			mOutput = new FileOutputStream(mOutFile);
    			URL mUrl = new URL(url);
    			mConnection = (HttpURLConnection)mUrl.openConnection();
    			mInput = new BufferedInputStream(mConnection.getInputStream(),2048);
    			mOutput = new BufferedOutputStream(mOutput,2048);
    			long readedByte = 0;
    			// getContentLength returns -1 when the server sends no length; in that case no
    			// progress messages are posted and the completeness check below is skipped.
    			long totalByte = mConnection.getContentLength();
    			byte[] bbuf = new byte[512];
    			preDateTime = System.currentTimeMillis();
    			while(true){
    				int hasReaded = mInput.read(bbuf);
    				if(hasReaded == -1){
    					break;
    				}
    				readedByte += hasReaded;
    				mOutput.write(bbuf,0,hasReaded);
    				if(totalByte <= 0){
    					continue;
    				}
    				Message updateMSG = mHandler.obtainMessage(0);
    				// The percentage is computed in float and truncated, e.g. 1536 of 4096 bytes
    				// gives 0.375 * 100 = 37. At most one message is posted per read of up to 512
    				// bytes.
    				updateMSG.arg1 = (int)(((float)readedByte/totalByte)*100);
    				mHandler.sendMessage(updateMSG);
    			}
    			// A short read against a known length becomes an IOException, so it takes the same
    			// cleanup and failure path as a network error.
    			if(totalByte > 0 && readedByte != totalByte){
    				throw new IOException("incomplete download");
    			}
    			//Rename
    			if(mLastFile.exists())
    				mLastFile.delete();
    			mOutFile.renameTo(mLastFile);
    			openDownloadAPK(mLastFile);
    		}catch(IOException e){
    			// Both catch blocks delete the temporary file, broadcast a toast and send -2 so
    			// the handler shows the retry prompt; they differ only in the toast text.
    			if(mOutFile!=null)
    				mOutFile.delete();
    			UtilToastBroadcast.sendPublicToast(getActivity(), "下载失败内存不足,请重试...");
    			Message updateMSG = mHandler.obtainMessage(-2);
				mHandler.sendMessage(updateMSG);
    			Mylog.printStackTrace(e);
    		}catch(Exception e){
    			if(mOutFile!=null)
    				mOutFile.delete();
    			UtilToastBroadcast.sendPublicToast(getActivity(), "下载错误,请重试...");
    			Message updateMSG = mHandler.obtainMessage(-2);
				mHandler.sendMessage(updateMSG);
    			Mylog.printStackTrace(e);
    		}finally{
    			// Runs on every exit, including the early return and both failure paths. Each
    			// resource is checked for null because the try may stop before that resource was
    			// created.
    			if(mConnection!=null){
    				mConnection.disconnect();
    			}
    			try{
    				if(mOutput != null){
	    				mOutput.close();
    				}
    				if(mInput != null){
	    				mInput.close();
    				}
    			}catch(IOException e){
    				Mylog.printStackTrace(e);
    			}
    		}
		}
		
		void disableConnectionReuseIfNecessary() {
			// Below Froyo, sets the JVM-wide http.keepAlive property to false so that
			// HttpURLConnection does not reuse pooled connections.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
		}
		
		void openDownloadAPK(File file){
			Uri uri = Uri.fromFile(file);
			// The MIME type is looked up from the extension of the file URI, here apk, so the
			// viewer intent goes to an app that handles that type.
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the viewer start in its own task. The -1 message then closes this
			// screen 200 ms later on the main thread.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setDataAndType(uri,type);
			startActivity(mIntent);
			Message msg = mHandler.obtainMessage(-1);
			mHandler.sendMessageDelayed(msg, 200);
		}
	}
}
