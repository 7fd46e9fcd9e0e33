/*
 * Wraps the Tencent QQ SDK for sharing from one Activity. The constructor creates a Tencent
 * instance from the app id and a UtilEnvironment for the install check. Each send method fills a
 * Bundle with share keys and passes it to shareToQQ or shareToQzone; the weibo post goes to
 * requestAsync instead. Share results come back through BaseUiListener, which logs success and
 * shows toasts on error or cancel, while BaseApiListener ignores every request outcome. The host
 * Activity must forward onActivityResult here so the SDK can deliver share results.
 */
package com.evsavia.appointment.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.evsavia.appointment.common.Mylog;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilAPIQQ
{
	private static final int	THUMB_SIZE	= 150;

    /**
     * The Activity starts each share, opens the market page, supplies resources and is the toast
     * context for the listeners.
     */
    Activity activity;
    UtilEnvironment mUtilEnvironment;
    Tencent mTencent;

    public UtilAPIQQ(Activity activity,String APP_ID){
        this.activity = activity;
        mUtilEnvironment = new UtilEnvironment(activity);
        // createInstance gets the application context, while each share call passes the activity
        // itself.
        mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
    }

	/**
	 * 图文链接
	 */
	 public void sendWebPageToQQ(String targetUrl,String title,String summary,String logoUrl,String appName,int flag){
         // When QQ is not installed, the user is sent to a market detail page and nothing is
         // shared.
         if (!isInstallApplication()){
             UtilSystemIntent.openAPPDetailFromMarket(activity,"com.tencent.qq");
         }else{
             // imageUrl carries the logo URL, and cflag passes the caller's flag to the SDK
             // unchanged.
             Bundle params = new Bundle();
             params.putInt("req_type", 1);
             params.putString("title", title);
             params.putString("summary", summary);
             params.putString("targetUrl", targetUrl);
             params.putString("imageUrl", logoUrl);
             params.putString("appName", appName);
             params.putInt("cflag", flag);
             mTencent.shareToQQ(activity, params, new BaseUiListener());
         }
	 }

	/**
	 * 仅仅分享图片 参数的意义相同
	 */
	 public void sendImageToQQ(String imageUrl,String appName)
	 {
		 // Unlike the web-page share, this method does no install check; the image path is sent
		 // under imageLocalUrl.
		 Bundle params = new Bundle();
		params.putString("imageLocalUrl", imageUrl);
		params.putString("appName", appName);
		params.putInt("req_type",
				5);
		params.putInt("cflag", 1);
		mTencent.shareToQQ(activity, params, new BaseUiListener());
	}

	/**
	 * Function description 发送音乐
	 */
	public void sendMusicToQQ()
	{
		// Takes no parameters; every field of this share is fixed in the bundle below, and no
		// install check is made.
		final Bundle params = new Bundle();
		params.putInt("req_type",
				2);
		params.putString("title", "要分享的标题");
		params.putString("summary",
				"要分享的摘要");
		params.putString("targetUrl",
				"http://www.qq.com/news/1.html");
		params.putString("imageUrl",
				"http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
		params.putString("audio_url", "音乐链接");
		params.putString("appName", "测试应用222222");
		params.putInt("cflag", 1);
		mTencent.shareToQQ(activity, params, new BaseUiListener());
	}

	/**
	 * Function description 调用QQ发送应用，将应用分享到QQ
	 */
	public void sendApplicationToQQ()
	{
		// Like sendMusicToQQ, it takes no input and skips the install check.
		final Bundle params = new Bundle();
		params.putInt("req_type",
				6);
		params.putString("title", "要分享的标题");
		params.putString("summary",
				"要分享的摘要");
		params.putString("imageUrl",
				"http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
		params.putString("appName", "测试应用222222");
		mTencent.shareToQQ(activity, params, new BaseUiListener());
	}

	/**
	 * 发送到Qzone
	 */
	public void sendWebPageToQZone(String title,String summary,String clickUrl,ArrayList<String> imagesUrl){
		   // Uses the same install check and market fallback as sendWebPageToQQ.
		   if (!isInstallApplication()){
	            UtilSystemIntent.openAPPDetailFromMarket(activity,"com.tencent.qq");
	        }else{
	        	Bundle params = new Bundle();
	        	params.putInt("req_type", 1);
	        	params.putString("title", title);
	        	params.putString("summary", summary);
	        	params.putString("targetUrl", clickUrl);
	        	// Qzone takes a list of image URLs under imageUrl instead of a single string.
	        	params.putStringArrayList("imageUrl", imagesUrl);
	        	mTencent.shareToQzone(activity, params,new BaseUiListener());
	        }
	}

	/**
	 * 微博 qq
	 */
	@SuppressWarnings("unused")
	public void sendWeiBo(String targetUrl,String title,String summary,String appName,int logo){
		   if (!isInstallApplication()){
	            UtilSystemIntent.openAPPDetailFromMarket(activity,"com.tencent.mobileqq");
	        }else{
	        	 Bundle bundle = new Bundle();
	             bundle.putString("format", "json");
	             bundle.putString("content", summary);
	             // The logo resource is decoded, compressed to JPEG at quality 80 and sent as
	             // bytes under pic, with the summary as content.
	             Bitmap bitmap=BitmapFactory.decodeResource(activity.getResources(),logo);
	             ByteArrayOutputStream baos = new ByteArrayOutputStream();
	             bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
	             byte[] buff = baos.toByteArray();
	             bundle.putByteArray("pic", buff);
	             // The POST runs asynchronously with a BaseApiListener whose callbacks are empty,
	             // so neither success nor failure reaches the user.
	             mTencent.requestAsync(targetUrl, bundle, "POST", new BaseApiListener(), null);
	             // The bitmap can be recycled right after the request because its pixels were
	             // already copied into buff.
	             bitmap.recycle();
	        }
	}
	
	/**
	 * 判断是否安装QQ
	 */
	public boolean isInstallApplication(){
		// Asks the framework's UtilEnvironment whether the QQ mobile package is installed.
		return mUtilEnvironment.isAPPAvailable("com.tencent.mobileqq");
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Must be called from the host Activity's onActivityResult; without it the SDK cannot
        // report the share result to BaseUiListener.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * A non-static inner class, so it can use the outer activity as its toast context.
	 */
	class BaseUiListener implements IUiListener {

      @Override
      public void onComplete(Object response) {
    	  Mylog.info("BaseUiListener onComplete");
      }
		protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
        	// The toast joins the SDK's errorCode, errorMessage and errorDetail into one line
        	// after "onError:".
        	Toast.makeText(activity, String.format("%1$s %2$s", "onError:", "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail),Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        	Toast.makeText(activity, "onCancel",Toast.LENGTH_SHORT).show();
        }
    }
	
	
	/**
	 * Every override is empty, so responses and every kind of exception are dropped without
	 * notice.
	 */
	class BaseApiListener  implements IRequestListener {

		@Override
		public void onComplete(JSONObject response) {
		}

		protected void doComplete(JSONObject response) {
		}

		@Override
		public void onIOException(IOException e) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e) {
		}

		@Override
		public void onJSONException(JSONException e) {
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e) {
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e) {
		}

		@Override
		public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
		}

		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException e) {
		}

		@Override
		public void onUnknowException(Exception e) {
		}

	}
	
}
