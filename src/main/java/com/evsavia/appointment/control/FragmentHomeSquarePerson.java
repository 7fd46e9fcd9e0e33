/*
 * Shows a paged, pull-to-refresh list of people, two per row, filtered either by a star sign or by
 * a city depending on the TYPE argument. onCreate reads the filter from the arguments and has the
 * JSON serializer injected. onCreateView builds the list view and its adapter once and reuses
 * them. Nothing here starts the first load; it begins when initializingData,
 * initializingFitterData or setLoginPerson is called, after which MyAdapter requests pages and
 * MyAsyncTask queries the server with the current filters. Tapping a card opens that person's
 * profile, and the follow buttons toggle following through AttentionRequestAsyncTask, which
 * updates the shared MyPerson object and relabels its button.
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
import android.widget.ListView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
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

public class FragmentHomeSquarePerson extends Fragment {

	/**
	 * Value of the TYPE argument for filtering by constellation; TYPE_CITY filters by liveCity
	 * instead, and dataType decides which of the two setLoginPerson changes.
	 */
	public static final int TYPE_CONSTELLATION = 1;

	public static final int TYPE_CITY = 2;

	/**
	 * Stores params as the fragment arguments, which the system keeps when it re-creates the
	 * fragment, and onCreate reads them back.
	 */
	public static FragmentHomeSquarePerson instance(Bundle params) {
		FragmentHomeSquarePerson instance = new FragmentHomeSquarePerson();
		instance.setArguments(params);
		return instance;
	}

	/**
	 * Set by the app component in onCreate; MyAsyncTask needs it to turn each page's response into
	 * MyPerson objects, so no page may load before onCreate has run.
	 */
	@Inject
	JSONSerializer mJSONSerializer;

	MyViewFrameLayoutPullRefreshListView pullRefreshListView;

	View rootView;

	ActivityMain activity;

	Person person;

	/**
	 * Handed to MyAdapter as its backing list; getView reads two entries per row, and
	 * initializingData treats an empty list as nothing loaded yet.
	 */
	List<MyPerson> listData = new ArrayList<FragmentHomeSquarePerson.MyPerson>();

	MyAdapter mAdapter;

	/**
	 * The two filters MyAsyncTask sends with every page query; a null value is passed on to the
	 * query as null.
	 */
	String constellation, liveCity;

	int dataType = TYPE_CONSTELLATION;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws unless the host is ActivityMain; the adapter and both tasks reach login
		// checks, dialogs, navigation and task execution through this field.
		activity = (ActivityMain) getActivity();
		Bundle params = getArguments();
		if (params != null) {
			if (params.containsKey("com.dalvoro.framework.common.TYPE")) {
				dataType = params.getInt("com.dalvoro.framework.common.TYPE");
			}
			if (params.containsKey("com.dalvoro.framework.common.PARAM_0")) {
				constellation = params.getString("com.dalvoro.framework.common.PARAM_0");
			}
			if (params.containsKey("com.dalvoro.framework.common.PARAM_1")) {
				liveCity = params.getString("com.dalvoro.framework.common.PARAM_1");
			}
			// In constellation mode the filter starts from this fixed sign when PARAM_0 holds
			// none; setLoginPerson can replace it later.
			if (dataType == TYPE_CONSTELLATION && constellation == null) {
				constellation = "白羊座";
			}
		}
		// Must run before any page is requested, because MyAsyncTask uses the injected
		// mJSONSerializer.
		Constants.getMyApplication(activity).getAppComponent().inject(this);
		UtilZhugeSDK.track(getActivity(), dataType == TYPE_CONSTELLATION ? "首页-广场-星座-页面" : "首页-广场-同城-页面");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view, adapter and loaded data are built only once per fragment instance, so they
		// survive the fragment's view being destroyed and re-created.
		if (rootView == null) {
			rootView = initializingView(inflater, container);
		}
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		// Android throws when a view that still has a parent is added again, so the cached view is
		// detached from the container it was last placed in.
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	private View initializingView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
		// The adapter works on listData directly; with a page size of 20, each full page fills 10
		// rows.
		mAdapter = new MyAdapter(pullRefreshListView, listData);
		mAdapter.setPageSize(20);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		this.rootView = rootView;
		return this.rootView;
	}

	/**
	 * mAdapter exists only after onCreateView, so this must not be called earlier; once any people
	 * are loaded, repeated calls do nothing.
	 */
	public void initializingData() {
		if (listData.isEmpty()) {
			mAdapter.initializingData();
		}
	}

	/**
	 * Reloads whether or not data is already present; setLoginPerson calls it after changing a
	 * filter.
	 */
	public void initializingFitterData() {
		mAdapter.initializingData();
	}

	/**
	 * Not an onActivityResult override, so it runs only when called. Only request code 15 with
	 * RESULT_OK is handled: it opens the chat for the returned ID, or for -1 when the result
	 * carries none.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 15:
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
				activity.startActivity(ActivityChat.class, new Bundle[] { bundle });
				break;
			}
		}
	}

	@Subscribe
	public void onAccountLogin(UtilBus.EventLogin event) {
	}

	@Subscribe
	public void onAccountLogout(UtilBus.EvenLogout event) {
	}

	/**
	 * Adopts the signed-in person's sign or city as the filter and reloads when it differs. In
	 * constellation mode a null person or an equal sign returns early; a person with no sign keeps
	 * the current sign but still reloads, since the equals test failed. In city mode, when
	 * liveCity is null, any non-null person causes a reload. For example, liveCity "A" and a
	 * person in "B" set liveCity to "B" and reload.
	 */
	public void setLoginPerson(Person person) {
		switch (dataType) {
		case TYPE_CONSTELLATION:
			if (person == null || constellation.equals(person.getConstellation())) {
				return;
			}
			constellation = person.getConstellation() == null ? constellation : person.getConstellation();
			break;
		case TYPE_CITY:
			if (person == null || liveCity != null && liveCity.equals(person.getLiveCity())) {
				return;
			}
			liveCity = person == null ? null : person.getLiveCity();
			break;
		}
		initializingFitterData();
	}

	/**
	 * Loads people page by page into listData and shows them two per row; PullRefreshAdapter calls
	 * loadingPageData, and MyAsyncTask answers with onLoadingSuccess or onLoadingFail.
	 */
	class MyAdapter extends PullRefreshAdapter<MyPerson> {

		public MyAdapter(ViewFrameLayoutPullRefresh<ListView> listView, List<MyPerson> listData) {
			super(listView, listData);
			listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// isHandlerScroll is true only while the list's first row is the topmost
					// visible one.
					if (firstVisibleItem == 0) {
						isHandlerScroll = true;
					} else {
						isHandlerScroll = false;
					}
				}
			});
		}

		/**
		 * 标识是否是处理滚动结果
		 */
		boolean isHandlerScroll;

		/**
		 * Sent with every page query, in the range 0 to 999; MyAsyncTask draws a new value only
		 * for page 1, so the later pages of one listing reuse the value of their first page.
		 */
		int queryRandomNumber = (int) (Math.random() * 1000);
		int colorWhite = getResources().getColor(R.color.color_text_white);
		int colorBlack = getResources().getColor(R.color.color_text_black);

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Each requested page runs as its own MyAsyncTask, started through the activity.
			activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize), new String[0]);
		}

		@Override
		public int getCount() {
			// Rows are half the item count, rounded up: 5 people give 2.5, which rounds to 3 rows,
			// the last with only a left card; 4 people give 2 rows.
			return Math.round(listData.size() / 2F);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder viewholder;
			// Views and listeners are created only once per recycled row; the listeners read the
			// person from a card's R.id.id_value tag, which is reset on every bind below, so they
			// act on whoever the row shows now.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_recommend, parent, false);
				Injector.injecting(viewholder, convertView);
				convertView.setTag(viewholder);
				// Guests are sent to login; signed-in users open the profile of the person tagged
				// on the card.
				viewholder.left.setOnClickListener(new MyOnClickListener<View>(viewholder.left) {

					@Override
					public void onClick(View v) {
						activity.postEnable(v);
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
						} else {
							UtilZhugeSDK.track(
									getActivity(),
									dataType == TYPE_CONSTELLATION ? "首页-广场-星座-大图点击" : "首页-广场-同城-大图点击");
							MyPerson mPerson = (MyPerson) getInitParams(0).getTag(R.id.id_value);
							activity.startActivityPersonInformation(mPerson.getUserId(), mPerson.isVip(),
									17446, null);
						}
					}
				});

				// The right card's tag is null on the last row of an odd list, but that card is
				// then INVISIBLE and so receives no clicks.
				viewholder.right.setOnClickListener(new MyOnClickListener<View>(viewholder.right) {

					@Override
					public void onClick(View v) {
						activity.postEnable(v);
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
						} else {
							UtilZhugeSDK.track(
									getActivity(),
									dataType == TYPE_CONSTELLATION ? "首页-广场-星座-大图点击" : "首页-广场-同城-大图点击");
							MyPerson mPerson = (MyPerson) getInitParams(0).getTag(R.id.id_value);
							activity.startActivityPersonInformation(mPerson.getUserId(), mPerson.isVip(),
									17446, null);
						}
					}

				});
				// Following needs a login and completed account info, checked in that order; the
				// row's follow button (id_5) goes to the task so it can be relabelled after the
				// server answers.
				viewholder.textAttention.setOnClickListener(new MyOnClickListener<View>(viewholder.left) {

					@Override
					public void onClick(View v) {
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
						} else if (!activity.isPerfectAccountInfo()) {
							activity.perfectAccountInfo();
						} else {
							UtilZhugeSDK.track(
									getActivity(),
									dataType == TYPE_CONSTELLATION ? "首页-广场-星座-关注点击" : "首页-广场-同城-关注点击");
							activity.postEnable(v);
							MyPerson mPerson = (MyPerson) getInitParams(0).getTag(R.id.id_value);
							activity.executeAsyncTask(
									new AttentionRequestAsyncTask((MyFontTextView) getInitParams(0).findViewById(
											R.id.id_5), mPerson), new String[0]);
							UtilUMAnalytics.onEventAttentionMain(activity);
						}
					}
				});
				// Same checks for the right person; the task relabels the button with id_11.
				viewholder.textAttention1.setOnClickListener(new MyOnClickListener<View>(viewholder.right) {

					@Override
					public void onClick(View v) {
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
						} else if (!activity.isPerfectAccountInfo()) {
							activity.perfectAccountInfo();
						} else {
							UtilZhugeSDK.track(
									getActivity(),
									dataType == TYPE_CONSTELLATION ? "首页-广场-星座-关注点击" : "首页-广场-同城-关注点击");
							activity.postEnable(v);
							MyPerson mPerson = (MyPerson) getInitParams(0).getTag(R.id.id_value);
							activity.executeAsyncTask(
									new AttentionRequestAsyncTask((MyFontTextView) getInitParams(0).findViewById(
											R.id.id_11), mPerson), new String[0]);
							UtilUMAnalytics.onEventAttentionMain(activity);
						}
					}
				});
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// position
			MyPerson left = listData.get(position * 2);
			MyPerson right = null;
			if (position * 2 + 1 < listData.size()) {
				right = listData.get(position * 2 + 1);
			}
			viewholder.left.setTag(R.id.id_value, left);
			viewholder.right.setTag(R.id.id_value, right);
			// data
			// ==================left
			activity.getUtilImageLoader().displayCornerImageName(left.getPicture(), viewholder.imageView,
					R.dimen.dimen_3, R.drawable.shape_rectangle_corners_solidgray_image);
			viewholder.textName.setText(left.getName() == null ? "" : left.getName());
			viewholder.textJob.setText(left.getIndustry() == null ? "" : left.getIndustry());
			// Label and selected state both follow isAttentionPerson, the same pair
			// AttentionRequestAsyncTask updates after a toggle.
			viewholder.textAttention.setText(left.isAttentionPerson() ? "已关注" : "关注");
			viewholder.textAttention.setSelected(left.isAttentionPerson());

			// ================right
			if (right == null) {
				viewholder.right.setVisibility(View.INVISIBLE);
			} else {
				viewholder.right.setVisibility(View.VISIBLE);
				activity.getUtilImageLoader().displayCornerImageName(right.getPicture(), viewholder.imageView1,
						R.dimen.dimen_3, R.drawable.shape_rectangle_corners_solidgray_image);
				viewholder.textName1.setText(right.getName() == null ? "" : right.getName());
				viewholder.textJob1.setText(right.getIndustry() == null ? "" : right.getIndustry());
				viewholder.textAttention1.setText(right.isAttentionPerson() ? "已关注" : "关注");
				viewholder.textAttention1.setSelected(right.isAttentionPerson());
			}
			return convertView;
		}

		/**
		 * Injector.injecting fills these from the annotated ids: id_0 to id_5 show the left person
		 * and id_6 to id_11 the right.
		 */
		private class ViewHolder {

			@InjectId(id = R.id.id_left)
			View left;

			@InjectId(id = R.id.id_right)
			View right;

			@InjectId(id = R.id.id_0)
			ImageView imageView;

			@InjectId(id = R.id.id_3)
			MyFontTextView textName;

			@InjectId(id = R.id.id_4)
			MyFontTextView textJob;

			@InjectId(id = R.id.id_5)
			MyFontTextView textAttention;

			@InjectId(id = R.id.id_6)
			ImageView imageView1;

			@InjectId(id = R.id.id_9)
			MyFontTextView textName1;

			@InjectId(id = R.id.id_10)
			MyFontTextView textJob1;

			@InjectId(id = R.id.id_11)
			MyFontTextView textAttention1;

		}

		/**
		 * 初始化数据异步请求
		 */
		private class MyAsyncTask extends RequestAsyncTask {

			/**
			 * Filled on the background thread and read in onPostExecute; it stays null when the
			 * response fails.
			 */
			List<MyPerson> persons;

			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);

			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				Integer queryUserId = null;
				try {
					try {
						queryUserId = activity.getAccount().getUserId();
					} catch (ExceptionAccount e1) {
						// not logged in: query without a user id
					}
					if (getCurrentPage() == 1) {
						queryRandomNumber = (int) (Math.random() * 1000);
					}
					HttpResponse response = r.queryPersonByPageParams(getCurrentPage(), getPageSize(),
							queryRandomNumber, null, null, null, null, null, null, null, null, null, null, null, null,
							null, null, null, null, null, null, null, liveCity, constellation, null, false, queryUserId);
					if (response.isSuccess()) {
						persons = mJSONSerializer.deSerialize(response.getJsonDataList(), MyPerson.class);
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(persons);
				} else {
					mAdapter.onLoadingFail(result.getException());
				}
			}
		}

		/**
		 * 描述：关注网络请求
		 *
		 */
		class AttentionRequestAsyncTask extends RequestAsyncTask {

			MyFontTextView textAttention;

			MyPerson person;

			public AttentionRequestAsyncTask(MyFontTextView textAttention, MyPerson person) {
				this.person = person;
				this.textAttention = textAttention;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				HttpResponse response;
				try {
					// The request depends on the current state: people already followed are
					// removed, all others are added. attentionType changes only on success, so a
					// failed call leaves the state as it was.
					if (person.isAttentionPerson()) {
						// 取消关注
						response = r.removeMyAttention(activity.getAccount().getUserId(), person.userId);
						if (response.isSuccess()) {
							// 取消关注
							person.attentionType = "0";
						}
					} else {
						// 加入关注
						response = r.addToMyAttention(activity.getAccount().getUserId(), person.userId);
						if (response.isSuccess()) {
							// 加入关注
							person.attentionType = "1";
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					return HttpResponse.createException(e);
				}
				return response;
			}

			@Override
			protected void onPreExecute() {
				// The dialog covers the request and is dismissed in onPostExecute whether it
				// succeeds or fails.
				activity.showLoading(R.string.string_dialog_requesting, false);
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				activity.dismissLoading();
				if (!result.isSuccess()) {
					activity.toast(result);
				} else {
					// person is the same object held in listData, so the new state also shows when
					// the row is bound again.
					textAttention.setSelected(person.isAttentionPerson());
					textAttention.setText(person.isAttentionPerson() ? "已关注" : "关注");
				}
			}
		}
	}

	/**
	 * Built by JSONSerializer in MyAsyncTask: "id" maps to userId and "hadSubcribe" to
	 * attentionType, which AttentionRequestAsyncTask sets to "1" after following and "0" after
	 * unfollowing.
	 */
	@JSONEntity
	public static class MyPerson extends Person {

		@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
		Integer userId;

		@JSONField(name = "hadSubcribe", type = JSONField.TYPE_STRING)
		String attentionType;

		@Override
		public boolean isAttentionPerson() {
			// Only the exact string "1" counts as following; null or any other value reads as not
			// following.
			return attentionType == null ? false : attentionType.equals("1");
		}
	}
}
