/*
 * Shows a dialog-styled activity that shares an invite link to chat and microblog services.
 * onCreate builds and registers the share helpers and then sets up the window and strings. After
 * that, a background task checks that the current person's check status equals "通过" and fetches
 * the share icon URL. On failure, an alert closes the activity once it is confirmed; on success,
 * the content view is revealed. Each channel button builds the invite URL from the user id, sends
 * it through its helper and finishes.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.util.UtilAPIQQ;
import com.evsavia.appointment.util.UtilAPISina;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilShareApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.dalvoro.framework.control.DialogGenerator;

import java.io.ByteArrayOutputStream;

/**
 * 分享对话框
 */
@SuppressWarnings("unused")
public class DialogShare extends BaseActivity {
	UtilAPIWeiXin mUtilWeiXinAPI;
	UtilAPIQQ mUtilAPIQQ;
	UtilAPISina mUtilAPISina;
	UtilShareApplication mUtilShareApplication;
	IWXAPI mIWXAPI;
	View rootView;
	Person mPerson;
	String iconUrl;
	String appName;
	String title;
	String description;
	Tencent mTencent;

	// ///////////////////////////////////////////////////
	// Activity生命周期 ////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilShareApplication = new UtilShareApplication();
		mUtilWeiXinAPI = new UtilAPIWeiXin(this, savedInstanceState);
		mUtilWeiXinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		mUtilAPIQQ = new UtilAPIQQ(this, "YOUR_QQ_APP_ID");
		mUtilAPISina = new UtilAPISina(this, savedInstanceState, "YOUR_SINA_APP_KEY");
		mUtilAPISina.registerApp();
		initializingView();
		initializingData();
	}

	// ///////////////////////////////////////////////////
	// 初始化界面 ////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////
	@Override
	protected void initializingView() {
		setContentView(R.layout.dialog_share);
		rootView = findViewById(R.id.id_container);
		WindowManager.LayoutParams WindowParams = getWindow().getAttributes();
		getWindow().setBackgroundDrawableResource(R.drawable.shape_background_white_radio);
		// The dialog takes 80% of the screen width; for example, a 1080 px wide display gives
		// (int) 864.0 = 864 px.
		WindowParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
		getWindow().setAttributes(WindowParams);
		setFinishOnTouchOutside(true);
		this.appName = getResources().getString(R.string.app_name);
		this.title = getResources().getString(R.string.share_title);
		this.description = getResources().getString(R.string.share_description);
	}

	// ///////////////////////////////////////////////////
	// 初始化数据 ////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTask(this) {
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestCommon r = new RequestCommon(DialogShare.this);
				try {
					MySQLPersister msp = new MySQLPersister(DialogShare.this);
					mPerson = msp.getCurrentPerson();
					// A null current person throws inside the try, and the catch turns that into
					// an exception response like any other failure.
					if("通过".equals(mPerson.getCheckStatus()) == false)
						return new HttpResponse("error", "资料审核中，待审核完成后再尝试。");
					HttpResponse hr = r.getShareIconUrl();
					// iconUrl stays null unless this request succeeds, and onClickQQ passes it on
					// as it is.
					if(hr.isSuccess())
						iconUrl = hr.getJsonResult().getString("shareIconUrl");
					return hr;
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

			protected void onPostExecute(HttpResponse result) {
				super.onPostExecute(result);
				if (result.isSuccess() == false)
					alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
						@Override
						public boolean onClickAlterPositive(View view) {
							// finish is posted to the handler, so it runs after this click
							// callback has returned true.
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
							return true;
						}
					});
				else if (rootView.getVisibility() != View.VISIBLE)
					rootView.setVisibility(View.VISIBLE);
			};
		});
	}

	// ///////////////////////////////////////////////////
	// 各种界面的Click事件 ////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////
	public void onClickWeiXin(View buttonView) {
		try {
			String url = String.format("%1$s?id=%2$s%3$s", "http://ws.host.example/ws/pages/invite/register.jsp", getAccount().getUserId(), "A");
			// WeiXin and Pengyou share one helper, so each handler sets the timeline flag itself
			// before sending. Otherwise the value left by the last click would carry over.
			mUtilWeiXinAPI.setTimelineSupport(false);
			mUtilWeiXinAPI.sendWebPage(url, this.title , this.description, R.drawable.ic_share_app);
			finish();
		} catch (ExceptionAccount e) {
			e.printStackTrace();
			alert(R.string.string_error_account);
		}
	}

	public void onClickQQ(View buttonView) {
		try {
			String url = String.format("%1$s?id=%2$s%3$s", "http://ws.host.example/ws/pages/invite/register.jsp", getAccount().getUserId(), "B");
			// The final argument is passed as 0.
			mUtilAPIQQ.sendWebPageToQQ(url, this.title, this.description, iconUrl, appName, 0);
			finish();
		} catch (ExceptionAccount e) {
			e.printStackTrace();
			alert(R.string.string_error_account);
		}
	}

	public void onClickPengyou(View buttonView) {
		try {
			String url = String.format("%1$s?id=%2$s%3$s", "http://ws.host.example/ws/pages/invite/register.jsp", getAccount().getUserId(), "C");
			mUtilWeiXinAPI.setTimelineSupport(true);
			mUtilWeiXinAPI.sendWebPage(url, this.title, this.description, R.drawable.ic_share_app);
			finish();
		} catch (ExceptionAccount e) {
			e.printStackTrace();
			alert(R.string.string_error_account);
		}
	}

	public void onClickSinaWeiBo(View buttonView) {
		try {
			String url = String.format("%1$s?id=%2$s%3$s", "http://ws.host.example/ws/pages/invite/register.jsp", getAccount().getUserId(), "D");
			mUtilAPISina.sendWebPage(this.title, this.description, appName, url, R.drawable.ic_share_app);
			finish();
		} catch (ExceptionAccount e) {
			e.printStackTrace();
			alert(R.string.string_error_account);
		}
	}
	/**
	 * 分享到腾讯微博
	 * @param buttonView
	 */
	public void onClickTencentWeibo(View buttonView) {
		// The bare page URL is used here without any user id, so getAccount is not called and
		// there is no ExceptionAccount to catch.
		mUtilAPIQQ.sendWeiBo("http://ws.host.example/ws/pages/invite/register.jsp", this.title, this.description, appName, R.drawable.ic_share_app);
		finish();
	}

	public void onClickCancel(View buttonView) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handed to the QQ helper first and then to the base class.
		mUtilAPIQQ.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates the API on the first call and registers it with the app id; later calls return the
	 * cached instance.
	 */
	IWXAPI getIWXAPI() {
		if (mIWXAPI != null)
			return mIWXAPI;

		mIWXAPI = WXAPIFactory.createWXAPI(DialogShare.this, null);
		mIWXAPI.registerApp("YOUR_WEIXIN_APP_ID");
		return mIWXAPI;
	}

	/**
	 * Only the first call uses apiId and context. Later calls return the cached instance whatever
	 * arguments they are given.
	 */
	Tencent getTencent(Context context, String apiId) {
		if (mTencent != null)
			return mTencent;

		mTencent = Tencent.createInstance(apiId, context.getApplicationContext());
		return mTencent;
	}

	// ///////////////////////////////////////////////////
	// 工具调用 ////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////
	private String buildTransaction(final String type) {
		// A null type gives only the current milliseconds; otherwise the type is prefixed, so
		// "img" with 12345 ms gives "img12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

    /**
     * Bitmap转成ByteArray
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Compresses the bitmap to PNG in memory. When needRecycle is true, the caller's bitmap is
        // recycled after compression and must not be used again. A failure while closing the
        // stream is only logged, and the bytes already collected are still returned.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
            bmp.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
