/*
 * Base for background request tasks. It shows the activity's loading dialog before running and
 * dismisses it afterwards, then shows the empty view when the bound list is null or empty.
 * Subclasses override doInBackground with real calls; the default waits 800 ms and parses a fixed
 * sample body. The constructor used decides which of these UI steps run.
 */
package com.evsavia.appointment.net;

import android.os.AsyncTask;
import android.view.View;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;

import java.util.List;

public abstract class RequestAsyncTask extends
		AsyncTask<String, Long, HttpResponse> {

	private BaseActivity	mBaseActivity;
	/**
	 * Set only by the two-int constructor; the other constructors leave both at 0.
	 */
	int						currentPage;
	int						pageSize;
	List<?>					listData;
	View					viewEmpty;
	View					viewLoading ;

	public RequestAsyncTask(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
	}

	public RequestAsyncTask(int currentPage, int pageSize) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	public RequestAsyncTask() {
	}

	public RequestAsyncTask(List<?> listData, View loadingView,View emptyView) {
		this.listData = listData;
		this.viewEmpty = emptyView;
		this.viewLoading = loadingView;
	}


	public RequestAsyncTask(BaseActivity baseActivity, List<?> listData, View emptyView) {
		mBaseActivity = baseActivity;
		this.listData = listData;
		this.viewEmpty = emptyView;
	}

	@Override
	protected HttpResponse doInBackground(String... params) {
		try {
			// An interrupt cuts the wait short and is otherwise ignored.
			Thread.sleep(800);
		} catch (InterruptedException e) {
		}
		HttpResponse mHttpResponse;
		try { 
			// The sample's keys are capitalized, so paseResponse finds none of its lower-case
			// keys. The result has a null status, and isSuccess() is false.
			mHttpResponse = HttpResponse
					.paseResponse("{'Status':200,'ErrorMessage':'Success','Data':{},'DataList':[{}]}");
		} catch (HttpException e) {
			Mylog.printStackTrace(e);
			mHttpResponse = new HttpResponse(HttpResponse.STATUS_ERROR_UNKONW,
					e.getMessage());
		}
		return mHttpResponse;
	}

	@Override
	protected void onPreExecute() {
		// Only the constructors taking a BaseActivity set mBaseActivity. With any other constructor the
		// loading dialog is neither shown nor dismissed.
		if (mBaseActivity != null) {
			mBaseActivity.showLoading(false);
		}
	}

	@Override
	protected void onPostExecute(HttpResponse result) {
	 
		if (mBaseActivity != null) {
			mBaseActivity.dismissLoading();
		}
		
		if (viewEmpty != null) {
			// The list size is read at this moment, so items added later do not change the view.
			// For example, size 3 hides it, while size 0 or a null list shows it.
			viewEmpty.setVisibility((listData != null && listData.size() > 0) ? View.GONE : View.VISIBLE);
		}
	}
	
	public void publishMyProgress(Long... values){
		// Goes through publishProgress so onProgressUpdate runs on the UI thread.
		publishProgress(values);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}
}
