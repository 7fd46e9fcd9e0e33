/*
 * Shows a paged, pull-to-refresh list of recommended people two to a row, where each card opens
 * that person's profile and has a follow/unfollow toggle. The fragment gets its event bus and JSON
 * deserializer injected in onCreate, builds its list view once and reuses it when the view is
 * recreated. MyAdapter requests pages through MyAsyncTask, which fetches on a background thread
 * and hands the deserialized MyPerson list back to the adapter. listData is shared by the fragment
 * and the adapter, so the login, logout and data-update handlers only need to clear or reload it.
 * Follow taps run AttentionRequestAsyncTask, which flips the person's attention flag on success
 * and relabels the tapped button.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FragmentRecommend extends Fragment {
	@Inject
	UtilBus mUtilBus;
	@Inject
	JSONSerializer mJSONSerializer;

	/**
	 * Host activity, cast in onCreate, so a host that is not an ActivityMain fails there with a
	 * ClassCastException.
	 */
	ActivityMain activity;
	View rootView;
	View groupLogin;
	// 基本控件

	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	/**
	 * The same list object is handed to MyAdapter, so clearing or filling it here changes what the
	 * adapter shows.
	 */
	List<MyPerson> listData = new ArrayList<>();
	MyAdapter mAdapter;

	public static FragmentRecommend instance(Bundle bundle) {
		FragmentRecommend fragment = new FragmentRecommend();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (ActivityMain) getActivity();
		// Injection must come before register on the next line, because mUtilBus is null until
		// injection sets it.
		Constants.getMyApplication(this.activity).getAppComponent().inject(this);
		this.mUtilBus.register(this);
		UtilZhugeSDK.track(getActivity(), "首页-精选-推荐-页面");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The first call inflates and caches the view without loading data. Later calls reuse the
		// cached view and load only if listData is empty.
		if (this.rootView == null) {
			this.rootView = initializingView(inflater, container);
		} else {
			initializingData();
		}
		// A cached view can still be attached to its previous container, and Android rejects
		// adding a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) this.rootView.getParent();
		if (parent != null) {
			parent.removeView(this.rootView);
		}
		return this.rootView;
	}

	private View initializingView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_recommend, container, false);
		this.pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) view
				.findViewById(R.id.ViewListViewPullRefresh);
		this.groupLogin = view.findViewById(R.id.id_0);
		this.groupLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.postEnable(v);
				activity.loginAccount();
			}
		});
		// Passes listData by reference; the adapter and the fragment work on one list.
		this.mAdapter = new MyAdapter(this.pullRefreshListView, this.listData);
		this.pullRefreshListView.setPullRefreshAdapter(this.mAdapter);
		return this.rootView = view;
	}

	/**
	 * Requires onCreateView to have run first, since mAdapter is only assigned there. Unlike
	 * initializingFitterData, it skips the reload when rows are already present.
	 */
	public void initializingData() {
		if (this.listData.isEmpty()) {
			this.mAdapter.initializingData();
		}
	}

	public void initializingFitterData() {
		this.mAdapter.initializingData();
	}

	/**
	 * Acts only on RESULT_OK with request code 15, forwarding the returned ID extra (-1 if it is
	 * absent) to ActivityChat.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 15:
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID",
						intent.getIntExtra("com.dalvoro.framework.common.ID", -1));
				activity.startActivity(ActivityChat.class, bundle);
				break;
			}
		}

	}

	@Subscribe
	public void onAccountLogin(UtilBus.EventLogin event) {
		activity.post(new Runnable() {
			@Override
			public void run() {
				listData.clear();
				// Bus events can arrive after onCreate registers but before onCreateView creates
				// the adapter, hence the null check.
				if (mAdapter != null)
					mAdapter.notifyDataSetInvalidated();

			}
		});
	}

	@Subscribe
	public void onAccountLogout(UtilBus.EvenLogout eventLogout) {
		activity.post(new Runnable() {
			@Override
			public void run() {
				listData.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetInvalidated();
			}
		});
	}

	@Subscribe
	public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate eventFragmentDataUpdate) {
		// Ignores update events aimed at other fragments, and events that arrive before the list
		// view exists.
		if (UtilBus.isCurrentFragmentEvent(this, eventFragmentDataUpdate) && pullRefreshListView != null)
			activity.post(pullRefreshListView, new Runnable() {
				@Override
				public void run() {
					initializingData();
				}
			});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUtilBus.unregister(this);
	}

	@JSONEntity
	public static class MyPerson extends Person {
		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		Integer userId;
	}

	class MyAdapter extends PullRefreshAdapter<MyPerson> {
		/**
		 * Random value from 0 to 999 sent with every page request. It is redrawn only for page 1,
		 * so all later pages of one refresh share a single value.
		 */
		int queryRandomNumber = (int) (Math.random() * 1000);
		boolean isHandlerScroll;
		int colorWhite = getResources().getColor(R.color.color_text_white);
		int colorBlack = getResources().getColor(R.color.color_text_black);

		public MyAdapter(ViewFrameLayoutPullRefresh pullRefresh, List<MyPerson> listData) {
			super(pullRefresh, listData);
			pullRefresh.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// isHandlerScroll is true only while the first list row is at the top of the
					// visible area.
					if (firstVisibleItem == 0) {
						isHandlerScroll = true;
					} else {
						isHandlerScroll = false;
					}
				}
			});
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public int getCount() {
			// Each row holds two people, so the row count rounds half the list size up: 5 people
			// give 2.5, which rounds to 3 rows, and 4 people give 2 rows.
			return Math.round(listData.size() / 2.0f);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_recommend, parent, false);
				Injector.injecting(viewHolder, convertView);
				convertView.setTag(viewHolder);
				// The listener is attached once per new row view, but the person comes from the
				// tag on the view passed in, which is re-set at every bind, so a recycled row
				// still opens the person it currently shows.
				viewHolder.left.setOnClickListener(new MyOnClickListener<View>(viewHolder.left) {
					@Override
					public void onClick(View v) {
						// 禁止事件处理
						activity.postEnable(v);
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
							return;
						}
						UtilZhugeSDK.track(getActivity(), "首页-精选-推荐-图片点击");
						MyPerson person = (MyPerson) getInitParams(0).getTag(R.id.id_value);
						activity.startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
					}
				});
				viewHolder.right.setOnClickListener(new MyOnClickListener<View>(viewHolder.right) {
					@Override
					public void onClick(View v) {
						// 禁止事件处理
						activity.postEnable(v);
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
							return;
						}
						UtilZhugeSDK.track(getActivity(), "首页-精选-推荐-图片点击");
						MyPerson person = (MyPerson) getInitParams(0).getTag(R.id.id_value);
						activity.startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
					}
				});
				// Passes viewHolder.left as the init view, so the click finds its label (id_5) and
				// its person inside the left half. The right button does the same with
				// viewHolder.right and id_11.
				viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>(viewHolder.left) {
					@Override
					public void onClick(View v) {
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
							return;
						}
						// Following requires both a logged-in account and complete account info;
						// either gap redirects instead of sending the request.
						if (!activity.isPerfectAccountInfo()) {
							activity.perfectAccountInfo();
							return;
						}
						UtilZhugeSDK.track(getActivity(), "首页-精选-推荐-关注点击");
						// 禁止事件连续处理
						activity.postEnable(v);
						activity.executeAsyncTask(new AttentionRequestAsyncTask(
								(MyFontTextView) getInitParams(0).findViewById(R.id.id_5),
								(MyPerson) getInitParams(0).getTag(R.id.id_value)));
						UtilUMAnalytics.onEventAttentionMain(activity);
					}
				});
				viewHolder.textAttention1.setOnClickListener(new MyOnClickListener<View>(viewHolder.right) {
					@Override
					public void onClick(View v) {
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
							return;
						}
						if (!activity.isPerfectAccountInfo()) {
							activity.perfectAccountInfo();
							return;
						}
						UtilZhugeSDK.track(getActivity(), "首页-精选-推荐-关注点击");
						// 禁止事件连续处理
						activity.postEnable(v);
						activity.executeAsyncTask(new AttentionRequestAsyncTask(
								(MyFontTextView) getInitParams(0).findViewById(R.id.id_11),
								(MyPerson) getInitParams(0).getTag(R.id.id_value)));
						UtilUMAnalytics.onEventAttentionMain(activity);
					}
				});
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row p shows people 2p and 2p+1. For example, with 5 people row 2 shows index 4 and
			// has no right person.
			MyPerson personLeft = listData.get(position * 2), personRight = null;
			if ((position * 2 + 1) < listData.size()) {
				personRight = listData.get(position * 2 + 1);
			}
			viewHolder.left.setTag(R.id.id_value, personLeft);
			viewHolder.right.setTag(R.id.id_value, personRight);
			activity.getUtilImageLoader().displayCornerImageName(personLeft.getHeader(), viewHolder.imageView,
					R.dimen.dimen_3, R.drawable.shape_rectangle_corners_solidgray_image);
			viewHolder.textName.setText(personLeft.getName() == null ? "" : personLeft.getName());
			viewHolder.textJob.setText(personLeft.getIndustry() == null ? "" : personLeft.getIndustry());
			viewHolder.textAttention.setText(personLeft.isAttentionPerson() ? "已关注" : "关注");
			viewHolder.textAttention.setSelected(personLeft.isAttentionPerson());
			// INVISIBLE rather than GONE keeps the empty right half's space, so a lone left card
			// keeps its width.
			if (personRight == null) {
				viewHolder.right.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.right.setVisibility(View.VISIBLE);
				activity.getUtilImageLoader().displayCornerImageName(personRight.getHeader(), viewHolder.imageView1,
						R.dimen.dimen_3, R.drawable.shape_rectangle_corners_solidgray_image);
				viewHolder.textName1.setText(personRight.getName() == null ? "" : personRight.getName());
				viewHolder.textJob1.setText(personRight.getIndustry() == null ? "" : personRight.getIndustry());
				viewHolder.textAttention1.setText(personRight.isAttentionPerson() ? "已关注" : "关注");
				viewHolder.textAttention1.setSelected(personRight.isAttentionPerson());
			}
			return convertView;
		}

		class MyAsyncTask extends RequestAsyncTask {
			List<MyPerson> persons;

			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestFelling requestFelling = new RequestFelling(activity);
				HttpResponse response;
				try {
					Integer userId;
					try {
						// A missing account yields a null userId, and the recommendation request
						// is still sent.
						userId = activity.getAccount().getUserId();
					} catch (ExceptionAccount exception) {
						userId = null;
					}
					if (getCurrentPage() == 1) {
						// Starting from page 1 means a new refresh, so a new random value is drawn
						// for it.
						queryRandomNumber = (int) (Math.random() * 1000);
					}
					RequestPerson requestPerson = new RequestPerson(activity);
					response = requestPerson.getRecommendPerson(userId, getCurrentPage(), getPageSize(),
							queryRandomNumber);
					// persons is assigned only on success; onPostExecute reads it only in that
					// case.
					if (response.isSuccess()) {
						persons = mJSONSerializer.deSerialize(response.getJsonDataList(), MyPerson.class);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					response = HttpResponse.createException(exception);
				}
				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				if (response.isSuccess()) {
					mAdapter.onLoadingSuccess(persons);
				} else {
					mAdapter.onLoadingFail(response.getException());
				}
			}
		}

		class AttentionRequestAsyncTask extends RequestAsyncTask {
			MyPerson person;
			MyFontTextView textAttention;

			public AttentionRequestAsyncTask(MyFontTextView textAttention, MyPerson person) {
				super();
				this.person = person;
				this.textAttention = textAttention;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				HttpResponse response;
				try {
					// Toggles the current state. The local attention type changes to 0 or 1 only
					// after the server reports success, so a failed call leaves the card
					// unchanged.
					if (person.isAttentionPerson()) {
						response = r.removeMyAttention(activity.getAccount().getUserId(), person.userId);
						if (response.isSuccess())
							person.setAttentionType(0);
					} else {
						response = r.addToMyAttention(activity.getAccount().getUserId(), person.userId);
						if (response.isSuccess())
							person.setAttentionType(1);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					response = HttpResponse.createException(exception);
				}
				return response;
			}

			@Override
			protected void onPreExecute() {
				activity.showLoading(R.string.string_dialog_requesting, false);
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				activity.dismissLoading();
				// On failure the label is left as it was; on success it is redrawn from the
				// person's updated flag.
				if (!response.isSuccess()) {
					activity.toast(response);
				} else {
					textAttention.setSelected(person.isAttentionPerson());
					textAttention.setText(person.isAttentionPerson() ? "已关注" : "关注");
				}
			}
		}

		class ViewHolder {
			@InjectId(id = R.id.id_left)
			View left;
			@InjectId(id = R.id.id_0)
			ImageView imageView;
			@InjectId(id = R.id.id_3)
			MyFontTextView textName;

			@InjectId(id = R.id.id_4)
			MyFontTextView textJob;

			@InjectId(id = R.id.id_5)
			MyFontTextView textAttention;

			@InjectId(id = R.id.id_right)
			View right;
			@InjectId(id = R.id.id_6)
			ImageView imageView1;
			@InjectId(id = R.id.id_9)
			MyFontTextView textName1;

			@InjectId(id = R.id.id_10)
			MyFontTextView textJob1;

			@InjectId(id = R.id.id_11)
			MyFontTextView textAttention1;
		}

	}

}
