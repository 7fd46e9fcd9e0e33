/*
 * Shows a list of job titles passed in by the caller and lets the user drill down until a leaf job
 * is chosen. Tapping a row of type TYPE_JOB returns that job at once. Tapping any other row
 * fetches its child titles in the background and opens another instance of this activity with
 * them. When that child returns, onActivityResult only records the outcome and onPostResume acts
 * on it: a cancel clears the tick, while a success forwards the child's result and finishes, so a
 * chain of nested selectors closes back to the first caller.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.JobTitle;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.ViewListViewPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectorJob extends BaseActivity implements AdapterView.OnItemClickListener {
	class MyAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Index labels: "#" for entries that start with a digit, then A to Z.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public MyAdapter(Context context) {
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		// 重写。 来判断索引。
		@Override
		public int getPositionForSection(int section) {
			// Searches from the requested section down towards "#". For section 3 ("C") it returns
			// the first row whose pinyin starts with C, else with B, then A, then a digit, and 0
			// if none match. Rows are read as Are and compared by the first character of their
			// pinyin.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							Are are = (Are) getItem(j);
							if (match(String.valueOf(are.getPingyin().charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {
						Are are = (Are) getItem(j);
						if (match(String.valueOf(are.getPingyin().charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		// 重写，显示的索引
		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		boolean match(String str, String key) {
			// A null argument, or a key longer than str, never matches.
			if (str == null || key == null || key.length() > str.length()) {
				return false;
			}
			int x = 0;
			int i = 0;
			// Walks str until all of key has matched in consecutive characters; once a partial
			// match breaks, the scan stops instead of restarting. With the one-character strings
			// passed above, this acts as a plain equality test.
			do {
				if (key.charAt(x) == str.charAt(i)) {
					x++;
					i++;
				} else {
					if (x > 0) {
						break;
					}
					i++;
				}
			} while (i < str.length() && x < key.length());
			return x == key.length();
		}

		@Override
		public int getCount() {
			return listJob.size();
		}

		@Override
		public Object getItem(int position) {
			return listJob.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_selector_job,
						parent, false);
			}
			TextView description = (TextView) convertView.findViewById(R.id.id_0);

			EntityModel item = (EntityModel) getItem(position);
			if (selectItemPosition == position) {
				description.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
			} else {
				description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			description.setText(item.getName());
			return convertView;
		}
	}

	String title;
	ViewListViewPullRefresh mViewListViewPullRefresh;
	ListView mListView;
	/**
	 * Titles from the intent extras; null when the extras or the list are absent, a case that
	 * initializingData reports.
	 */
	ArrayList<JobTitle> listJob;
	BaseAdapter mAdapter;

	/**
	 * Used by RequestSubJobs to turn the response list into JobTitle objects.
	 */
	JSONSerializer mJSONSerializer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mJSONSerializer = new JSONSerializer();

		Bundle data = getIntent().getExtras();
		if (data != null) {
			title = data.getString("com.gmdate.appointment.common.TITLE");
			listJob = data.getParcelableArrayList("com.gmdate.appointment.common.ARRAYLIST");
		}

		initializingView();
		initializingData();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initializingView() {
		setContentView(R.layout.activity_selector_job);

		mViewListViewPullRefresh = (ViewListViewPullRefresh) findViewById(R.id.id_0);
		mListView = mViewListViewPullRefresh.getRefreshableView();

		mViewListViewPullRefresh.setPullTopToRefreshEnabled(false);
		mViewListViewPullRefresh.setPullBottomToRefreshEnabled(false);
		mListView.setOnItemClickListener(this);

		TextView vtitle = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		// The title comes from the extras read in onCreate, so onCreate must read them before
		// calling this method.
		vtitle.setText(title);
	}

	@Override
	protected void initializingData() {
		if (listJob == null) {
			// Without a list the screen has nothing to show, so the user sees an error and the
			// activity closes after the alert's positive button is pressed.
			alert(R.string.string_error_data_invalid, new DialogGenerator.DialogListenerAlert() {
				@Override
				public boolean onClickAlterPositive(View mView) {
					Handler handler = getHandler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
					return true;
				}
			});
		} else {
			// Creates the adapter on the first call and only refreshes it on later calls.
			if (mListView.getAdapter() == null) {
				mAdapter = new MyAdapter(this);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	int selectItemPosition = -1;
	/**
	 * Result handed back by a child selector, kept until onPostResume forwards it.
	 */
	Intent resultData;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItemPosition = position;
		mAdapter.notifyDataSetChanged();
		JobTitle job = listJob.get(selectItemPosition);
		// A leaf job goes straight back to the caller under the PARCELABLE key.
		if (job.getType().intValue() == JobTitle.TYPE_JOB) {
			Intent data = new Intent();
			data.putExtra("com.gmdate.appointment.common.PARCELABLE", (Parcelable) job);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			// For any other type, the children are fetched and shown in a new selector.
			executeAsyncTask(new RequestSubJobs(job));
		}
	}

	class RequestSubJobs extends RequestAsyncTask {
		List<JobTitle> jobs;
		EntityModel job;

		public RequestSubJobs(EntityModel job) {
			this.job = job;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			ActivitySelectorJob.this.dismissLoading();

			if (!result.isSuccess()) {
				ActivitySelectorJob.this.alert(result);
			} else {
				if (jobs != null) {
					ArrayList<JobTitle> array = new ArrayList<JobTitle>(jobs);
					Bundle bundle = new Bundle();
					bundle.putString("com.gmdate.appointment.common.TITLE", "请选择工作职位");
					bundle.putParcelableArrayList("com.gmdate.appointment.common.ARRAYLIST", array);
					// Children open in a new instance of this activity, using the same extra keys
					// and request code 24; that instance's result comes back through
					// onActivityResult.
					ActivitySelectorJob.this.startActivity(ActivitySelectorJob.class, 24, bundle);
				} else {
					ActivitySelectorJob.this.alert("没有对应的工作职位!");
				}
			}
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse hr = null;
			RequestCommon r = new RequestCommon(ActivitySelectorJob.this);
			try {
				// Child titles are requested by the parent's id; jobs stays null unless the
				// response succeeds.
				hr = r.getJobs(String.valueOf(job.getId()));
				if (hr.isSuccess()) {
					jobs = mJSONSerializer.deSerialize(hr.getJsonDataList(), JobTitle.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including parsing, becomes an error response, so onPostExecute
				// shows an alert instead of the task failing.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPreExecute() {
			ActivitySelectorJob.this.showLoading(R.string.string_loading, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code is not checked: any cancelled child clears the tick, and any successful
		// one is kept for forwarding.
		if (resultCode != Activity.RESULT_OK) {
			selectItemPosition = -1;
			setResumeUpdateTypeCode(1);
		} else {
			resultData = data;
			setResumeUpdateTypeCode(2);
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The work is deferred to this point, after the activity has resumed: code 1 redraws the
		// rows without the tick, and code 2 passes the child's intent back unchanged and closes
		// this level.
		switch (resumeUpdateTypeCode()) {
		case 1:
			mAdapter.notifyDataSetChanged();
			break;
		case 2:
			setResult(Activity.RESULT_OK, resultData);
			finish();
			break;
		default:
			break;
		}
	}

}
