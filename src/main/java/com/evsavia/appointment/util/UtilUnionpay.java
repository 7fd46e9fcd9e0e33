/*
 * Runs a UnionPay payment for a BaseActivity. pay starts AsyncTaskGetTN through the activity. The
 * task shows a loading dialog, fetches a transaction number into tn on a background thread, and
 * then, on the UI thread, either shows an error dialog or starts the UnionPay PayActivity with
 * that number. The host must pass its activity result to onActivityResult, which turns the
 * pay_result extra into a message shown with alert.
 */
package com.evsavia.appointment.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.net.Constants;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UtilUnionpay {
	BaseActivity activity;

	String tn;
	int type;

	String errorMsg;

	DialogGeneratorFragment dialog;

	public UtilUnionpay(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * The task takes no arguments, so an empty array is passed. The payment type is only stored
	 * here.
	 */
	public void pay(int type) {
		this.type = type;
		activity.executeAsyncTask(new AsyncTaskGetTN(), new String[0]);
	}

	/**
	 * Nothing is shown when data is null. A pay_result value other than success, fail or cancel
	 * leaves errorMsg as it was, so the previous message (or null) is shown again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				errorMsg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				errorMsg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				errorMsg = "用户取消了支付";
			}
			alert(errorMsg);
		}
	}

	class AsyncTaskGetTN extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				URL myURL = new URL(Constants.Unionpay.TN_URL_01);
				URLConnection ucon = myURL.openConnection();
				ucon.setConnectTimeout(120000);
				InputStream is = ucon.getInputStream();
				int i = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					while ((i = is.read()) != -1) {
						baos.write(i);
					}
					tn = baos.toString();
				} finally {
					is.close();
				}
				baos.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			// Clearing tn before each run means a failed fetch can never fall back to a
			// transaction number from an earlier payment.
			tn = null;
			activity.showLoading(R.string.string_dialog_unionpay_tn, false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			activity.dismissLoading();

			if (tn == null || tn.length() == 0) {
				alert(R.string.string_dialog_unionpay_tn_error);
			} else {
				Mylog.info("获取到的交易流水号: " + tn);
				UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, Constants.Unionpay.MODE);
			}

		}

	}

	protected void alert(int message) {
		alert(activity.getString(message));
	}

	/**
	 * Removes any dialog already tagged DIALOG_UNIONPAY_MESSAGE in the same transaction, so only
	 * one message is on screen at a time. The transaction is added to the back stack before the
	 * dialog is shown with it.
	 */
	protected void alert(String message) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("DIALOG_UNIONPAY_MESSAGE");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogCustom dc = new DialogCustom(activity, R.style.style_dialog_theme_base_dalvoro);

		// 设置背景
		dc.getWindow().setBackgroundDrawableResource(R.drawable.shape_rectangle_corners_solidwhite);

		// 设置位置
		Window window = dc.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		dc.getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alert, null);
		TextView tv = (TextView) view.findViewById(R.id.id_1);
		tv.setText(message);
		// The dialog is passed as init parameter 0 and read back inside onClick, so the OK button
		// dismisses that same dialog.
		view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
			@Override
			public void onClick(View v) {
				DialogCustom dc = (DialogCustom) getInitParams(0);
				dc.dismiss();
			}
		});

		dc.setContentView(view);
		// The width is 80% of the screen width, truncated to an int; for example, 1080 px gives
		// 864.
		dc.setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8));

		dialog = DialogGeneratorFragment.newInstance(dc);
		dialog.show(ft, "DIALOG_UNIONPAY_MESSAGE");
	}
}
