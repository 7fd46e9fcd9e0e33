/*
 * Shows recommended persons in a paged pull-to-refresh list, two per row, and lets a logged-in
 * user open a person's details or follow and unfollow them. onCreate builds the list view and
 * adapter, then asks the adapter to load data. The adapter's loadingPageData runs MyAsyncTask,
 * which fetches a page through RequestPerson and passes the deserialized persons to
 * onLoadingSuccess, or reports a failure. Each row's clickable views carry their MyPerson as a tag
 * under R.id.id_value, and the click listeners and AttentionRequestAsyncTask read it back from
 * there. querySeed is sent with every page request and is replaced only when page 1 is requested.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ActivityPersonRecommend extends BaseActivity {

	MyAdapter mAdapter;
	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	/**
	 * Random value from 0 to 999 (Math.random() * 1000, truncated by the cast). It is set on page
	 * 1 and reused unchanged for the pages after it.
	 */
	int querySeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initializingData calls the adapter, which is only created in
		// initializingView.
		initializingView();
		initializingData();
	}

	/**
	 * Holds one entry per person, while each list row shows two entries.
	 */
	List<MyPerson> listData = new ArrayList<MyPerson>();

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_person_recommend);

		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	/**
	 * Adds the integer "userId" from the JSON. It is used for the detail page and for the follow
	 * requests.
	 */
	@JSONEntity
	public static class MyPerson extends Person {
		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		Integer userId;
	}

	class MyAdapter extends PullRefreshAdapter<MyPerson> {

		public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshView,
				List<MyPerson> listData) {
			super(pullRefreshView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int maxCount) {
			// Each page load runs in its own MyAsyncTask. The empty array is passed because the
			// task reads no parameters.
			executeAsyncTask(new MyAsyncTask(currentPage, maxCount),
					new String[] {});
		}

		// Two persons are shown per row
		@Override
		public int getCount() {
			// Rounds up half the person count. For example, 5 persons gives 2.5, which rounds to 3
			// rows, and the last row shows only a left person. 4 persons gives 2 rows, and 0
			// persons gives 0 rows.
			return Math.round(listData.size() / 2f);
		}

		class ViewHolder {
			@InjectId(id = R.id.id_left)
			View left;

			@InjectId(id = R.id.id_0)
			ImageView imageHeader;

			@InjectId(id = R.id.id_1)
			MyFontTextView textName;

			@InjectId(id = R.id.id_2)
			MyFontTextView textJob;

			@InjectId(id = R.id.id_3)
			MyFontTextView textAttention;

			@InjectId(id = R.id.id_right)
			View right;

			@InjectId(id = R.id.id_4)
			ImageView imageHeader1;

			@InjectId(id = R.id.id_5)
			MyFontTextView textName1;

			@InjectId(id = R.id.id_6)
			MyFontTextView textJob1;

			@InjectId(id = R.id.id_7)
			MyFontTextView textAttention1;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			final ViewHolder viewHolder;
			// Listeners are attached only when a row is first inflated. They read the person from
			// the clicked view's tag at click time, so recycled rows keep them and only the tags
			// are rebound below.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_person_recommend, parent, false);
				Injector.injecting(viewHolder, convertView);
				convertView.setTag(viewHolder);
				View.OnClickListener l = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						postEnable(v);
						if (!isLoginAccount()) {
							loginAccount();
						} else {
							MyPerson p = (MyPerson) v.getTag(R.id.id_value);
							startActivityPersonInformation(p.userId,
									p.isVip(), 17446, null);
						}
					}

				};
				viewHolder.left.setOnClickListener(l);
				viewHolder.right.setOnClickListener(l);

				View.OnClickListener lAttention = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						postEnable(v);
						if (!isLoginAccount()) {
							loginAccount();
						} else {
							// The clicked text view is passed in so the task can take its person
							// tag and update that view's text when the request finishes.
							executeAsyncTask(new AttentionRequestAsyncTask(
									(MyFontTextView) v), new String[0]);

							// 友盟统计
							UtilUMAnalytics.onEventAttentionPerson(getActivity());

						}
					}
				};
				viewHolder.textAttention.setOnClickListener(lAttention);
				viewHolder.textAttention1.setOnClickListener(lAttention);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Row p covers list indexes 2p and 2p+1. For example, row 2 shows persons 4 and 5.
			int index = 2 * position;
			MyPerson left = listData.get(index);
			// This is null only on the last row when the person count is odd.
			MyPerson right = (index + 1) < listData.size() ? listData
					.get(index + 1) : null;

			viewHolder.left.setTag(R.id.id_value, left);// 数据模型
			viewHolder.right.setTag(R.id.id_value, right);

			viewHolder.textAttention.setTag(R.id.id_value, left);
			viewHolder.textAttention1.setTag(R.id.id_value, right);

			getUtilImageLoader().displayImageName(left.getHeader(),
					viewHolder.imageHeader, R.color.color_text_white);
			viewHolder.textName
					.setText(left.getName() == null ? "" : left.getName());
			viewHolder.textJob.setText(left.getIndustry() == null ? "" : left
					.getIndustry());

			// 设置关注文案
			viewHolder.textAttention
					.setText(left.isAttentionPerson() ? "已关注" : "关注");
			viewHolder.textAttention.setSelected(left.isAttentionPerson());

			if (right == null) {
				// INVISIBLE keeps the empty half's space in the row layout, unlike GONE.
				viewHolder.right.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.right.setVisibility(View.VISIBLE);
				getUtilImageLoader().displayImageName(right.getHeader(),
						viewHolder.imageHeader1, R.color.color_text_white);
				viewHolder.textName1.setText(right.getName() == null ? ""
						: right.getName());
				viewHolder.textJob1.setText(right.getIndustry() == null ? ""
						: right.getIndustry());
				viewHolder.textAttention1.setText(right.isAttentionPerson() ? "已关注"
						: "关注");
				viewHolder.textAttention1
						.setSelected(right.isAttentionPerson());
			}

			return convertView;
		}

		class AttentionRequestAsyncTask extends RequestAsyncTask {

			MyPerson person;
			MyFontTextView textAttention;

			public AttentionRequestAsyncTask(MyFontTextView textAttention) {
				// The person is read once here, on the calling thread, so a later rebind of the
				// view's tag does not change which person gets toggled.
				this.person = (MyPerson) textAttention.getTag(R.id.id_value);
				this.textAttention = textAttention;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson requestPerson = new RequestPerson(getActivity());
				HttpResponse response = null;
				try {
					// The current follow state picks the request: a followed person is removed and
					// set to type 0, otherwise the person is added and set to type 1. The state
					// changes only when the response reports success.
					if (person.isAttentionPerson()) {
						response = requestPerson.removeMyAttention(
								getAccount().getUserId(), person.userId);
						if (response.isSuccess()) {
							person.setAttentionType(0);
						}
					} else {
						response = requestPerson.addToMyAttention(getAccount()
								.getUserId(), person.userId);
						if (response.isSuccess()) {
							person.setAttentionType(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from a null response, becomes an error
					// response. onPostExecute then shows it as a toast.
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess()) {
					toast(result);
				} else {

					// 切换关注状态
					textAttention.setSelected(person.isAttentionPerson());
					textAttention.setText(person.isAttentionPerson() ? "已关注"
							: "关注");
				}

			}

		}

		class MyAsyncTask extends RequestAsyncTask {

			/**
			 * This is filled only when the response succeeds, and onPostExecute reads it only in
			 * that case.
			 */
			List<MyPerson> persons;

			public MyAsyncTask(int currentPage, int maxCount) {
				super(currentPage, maxCount);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson requestPerson = new RequestPerson(getActivity());
				HttpResponse response = null;
				try {
					// New random seed when loading starts from the first page
					if (getCurrentPage() == 1) {
						// Page 1 starts a new sequence, so the following pages reuse this seed
						// rather than drawing a new one.
						querySeed = (int) (Math.random() * 1000);
					}
					response = requestPerson.getRecommendPerson(getAccount()
							.getUserId(), getCurrentPage(), getPageSize(),
							querySeed);
					if (response.isSuccess()) {
						persons = getJSONSerializer().deSerialize(
								response.getJsonDataList(), MyPerson.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (!result.isSuccess()) {
					alertToast(result);
					// On failure the exception goes to the adapter's failure handler after the
					// alert. On success the fetched page goes to onLoadingSuccess.
					onLoadingFail(result.getException());
				} else {
					onLoadingSuccess(persons);
				}
			}
		}

	}

}
