/*
 * Shows a paged, pull-to-refresh swipe list of people for the special whose ID arrives in the
 * launch extras, optionally filtered by a search keyword. onCreate reads the ID, builds the views
 * and MyAdapter, then starts loading. Paging goes through loadingPageData, which runs MyAsyncTask
 * to fetch a page with specialId and searchKey and hand the parsed people back to the adapter.
 * Each row stores its Person as a view tag so click handlers act on whoever is bound at click
 * time. The attention button runs AttentionRequestAsyncTask, which toggles the follow state on the
 * server and then refreshes the row.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivitySpecialDetailAttention extends BaseActivity {
	@Inject
	protected JSONSerializer mJSONSerializer;
	@Inject
	protected UtilTextSpan mUtilTextSpan;
	@Inject
	protected MyUtilUseShareProperty mMyUtilUseShareProperty;

	MyAdapter mAdapter;
	MyFontEditText editText;
	MyViewFrameLayoutPullRefreshSwipeListView mPullRefresh;
	SwipeListView mSwipeListView;
	/**
	 * Stays null when the intent has no extras; every page request and every row-click bundle
	 * reads it.
	 */
	Integer specialId;
	/**
	 * Passed to MyAdapter and indexed by list position in the click listeners below.
	 */
	List<Person> listData = new ArrayList<Person>();
	/**
	 * Null means no filter; onClickPositive sets it and MyAsyncTask reads it on each page request.
	 */
	String searchKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so a bundle without this key gives
			// 0, not null.
			specialId = bundle.getInt("com.dalvoro.framework.common.ID");
		}
		// Views and the adapter must exist before initializingData, which only delegates to
		// mAdapter.
		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent component) {
		// component.inject runs the generated members injector, which fills BaseActivity's fields
		// before this class's @Inject fields.
		super.inject(component);
		component.inject(this);
	}

	@Override
	public void initializingView() {
		setContentView(R.layout.activity_special_detail_attention);
		// Search box read by onClickPositive.
		editText = (MyFontEditText) findViewById(R.id.id_0);
		mPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(mPullRefresh, listData);
		// This page size is what loadingPageData later receives as pageSize.
		mAdapter.setPageSize(30);
		mSwipeListView = mPullRefresh.getRefreshableView();
		// A tap on a swipe row's front view opens the person's profile, with userId under the ID
		// key.
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				Person person = listData.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID", person.userId);
				startActivity(ActivityPersonInformation.class, bundle);
			}
		});
		// A plain item click opens a different screen and passes the special ID, the user ID and
		// the type "Special".
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				Person person = listData.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.PARAM_0", specialId);
				bundle.putInt("com.dalvoro.framework.common.PARAM_1", person.userId);
				bundle.putString("com.dalvoro.framework.common.TYPE", "Special");
				startActivityPersonFelling(person.userId, 17446, bundle);
			}
		});
		// The adapter is attached only after both listeners are set.
		mPullRefresh.setPullRefreshAdapter(mAdapter);
	}

	@Override
	public void initializingData() {
		// onClickPositive reuses this to reload the list with a new filter.
		mAdapter.initializingData();
	}

	public void onClickPositive(View view) {
		// Trimming makes whitespace-only input empty, so it clears the filter rather than
		// searching for spaces; input such as " ann " searches for "ann".
		String string = editText.getText().toString().trim();
		if (string.equals("")) {
			searchKey = null;
		} else {
			searchKey = string;
		}

		initializingData();
	}

	/**
	 * Adds JSON-mapped fields to the base person model; the server field hadSayGood lands in
	 * supportStatus.
	 */
	@JSONEntity
	public static class Person extends com.evsavia.appointment.model.Person {
		@JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
		Integer userId;
		@JSONField(name = "userImgName")
		private String header;
		@JSONField(name = "hadSayGood", type = JSONField.TYPE_INTEGER)
		Integer supportStatus;
	}

	class MyAdapter extends PullRefreshAdapter<Person> {
		/**
		 * Screen width used to compute the swipe offset.
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();

		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Person> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Results come back through onLoadingSuccess or onLoadingFail in
			// MyAsyncTask.onPostExecute.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);

			final ViewHolder viewHolder;
			// A new row is inflated, its holder is injected and its listeners are attached once.
			// Because listeners read the Person from the id_value tag at click time, a recycled
			// row acts on the person it was last bound to.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_special_detail_attention, parent, false);
				Injector.injecting(viewHolder, convertView);

				// After layout, the swipe offset becomes the screen width minus the delete button
				// width; a 1080 px screen and a 240 px button give 840. This listener can fire on
				// every layout pass, so setListViewOffSetLeft skips unchanged values.
				viewHolder.textDelete.getViewTreeObserver().addOnGlobalLayoutListener(
						new MyOnGlobalLayoutListener<View>(viewHolder.textDelete) {
							@Override
							public void onGlobalLayout() {
								setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
							}
						}
				);

				viewHolder.imageHeader.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						// Closes any swiped-open row before leaving the screen.
						mSwipeListView.closeOpenedItems();
						Person person = (Person) getInitParams(0).getTag(R.id.id_value);
						startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
					}
				});

				// Init param 0 is the holder and param 1 is the row view; the request is posted to
				// run after the swiped rows are closed.
				viewHolder.textAttention.setOnClickListener(new MyOnClickListener<Object>((Object) viewHolder, (Object) convertView) {
					@Override
					public void onClick(View view) {
						mSwipeListView.closeOpenedItems();
						ActivitySpecialDetailAttention.this.postDelayed(new Runnable() {
							@Override
							public void run() {
								ViewHolder v = (ViewHolder) getInitParams(0);
								Person person = (Person) ((View) getInitParams(1)).getTag(R.id.id_value);
								executeAsyncTask(new AttentionRequestAsyncTask(v, person));
								// The analytics event is logged when the request is queued,
								// whatever its outcome.
								UtilUMAnalytics.onEventAttentionPerson(getActivity());
							}
						});
					}
				});

				convertView.findViewById(R.id.id_f);

				// A row click follows the same path as the list item click.
				convertView.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						Person person = (Person) getInitParams(0).getTag(R.id.id_value);
						Bundle bundle = new Bundle();
						bundle.putInt("com.dalvoro.framework.common.PARAM_0", specialId);
						bundle.putInt("com.dalvoro.framework.common.PARAM_1", person.userId);
						bundle.putString("com.dalvoro.framework.common.TYPE", "Special");
						startActivityPersonFelling(person.userId, 17446, bundle);
					}
				});

				// The info line stays hidden for every row.
				viewHolder.textInfo.setVisibility(View.GONE);

				// The holder goes in the plain tag and the person in the keyed id_value tag, so
				// both can be stored on the same view.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Person person = getItem(position);
			convertView.setTag(R.id.id_value, person);

			// Clears the avatar before the asynchronous load, so a recycled row does not briefly
			// show the previous person's image.
			viewHolder.imageHeader.setImageDrawable(null);

			Util.setVipImage(person.getVipLevel(), viewHolder.imageHeaderVip);
			getUtilImageLoader().displayCornerImageName(person.header, viewHolder.imageHeader, R.dimen.dimen_image_header_small, Util.getUserDefaultHeaderRes(person.getSex()));

			viewHolder.textName.setText(person.getName());
			// The verified drawable appears on the right only when the ID card is verified; 0
			// removes it.
			viewHolder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, person.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);

			viewHolder.textAttention.setText(getAttentionTypeName(person.getAttentionType()));
			viewHolder.textAttention.setSelected(person.isAttentionPerson());
			// The follow button is hidden on the current account's own row.
			viewHolder.textAttention.setVisibility(isCurrentAccountUserId(person.userId) ? View.GONE : View.VISIBLE);

			return convertView;
		}

		/**
		 * Builds a space-separated summary and skips null parts; age 28 and height 170 with no
		 * city or education give the age text, then "170cm " with a trailing space.
		 */
		String getPersonInfo(Person person) {
			StringBuffer stringBuffer = new StringBuffer();
			if (person.getAge() != null) {
				stringBuffer.append(String.format("%1$d岁 ", person.getAge()));
			}

			if (person.getLiveCity() != null) {
				stringBuffer.append(String.format("%1$s ", person.getLiveCity()));
			}

			if (person.getHeight() != null) {
				stringBuffer.append(String.format("%1$dcm ", person.getHeight()));
			}

			if (person.getEducation() != null) {
				stringBuffer.append(person.getEducation());
			}

			return stringBuffer.toString();
		}

		/**
		 * Only the value 1 gives the followed label; null and any other value give the follow
		 * label.
		 */
		public String getAttentionTypeName(Integer supportStatus) {
			if (supportStatus == null) {
				return "关注";
			} else if (supportStatus.equals(Integer.valueOf(1))) {
				return "已关注";
			} else {
				return "关注";
			}
		}

		/**
		 * Last offset applied to the list; starts at 0.
		 */
		int leftOffset;

		void setListViewOffSetLeft(int left) {
			if (leftOffset != left) {
				mSwipeListView.setOffsetLeft(leftOffset = left);
			}
		}

		class MyAsyncTask extends RequestAsyncTask {
			/**
			 * Filled on the background thread and read in onPostExecute on the UI thread.
			 */
			List<Person> persons = new ArrayList<Person>();
			String title;

			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestSpecial r = new RequestSpecial(getActivity());
				HttpResponse hr;
				try {
					// searchKey is passed as is, so null requests an unfiltered page.
					if ((hr = r.getAttentionSpecialPerson(getAccount().getUserId(), specialId, getCurrentPage(), getPageSize(), searchKey)).isSuccess()) {
						persons = getJSONSerializer().deSerialize(hr.getJsonDataList(), Person.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions become a response object instead of escaping the background
					// thread.
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(persons);
				} else {
					// Failures go to the adapter, and a toast is shown only when the response
					// carries a message.
					mAdapter.onLoadingFail(result.getException());
					if (result.getMessage() != null) {
						UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
				}
			}
		}

		class AttentionRequestAsyncTask extends RequestAsyncTask {
			ViewHolder viewHolder;
			Person person;

			public AttentionRequestAsyncTask(ViewHolder viewHolder, Person person) {
				this.viewHolder = viewHolder;
				this.person = person;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(getActivity());
				HttpResponse hr;
				try {
					// The current state picks the direction: a followed person is removed and set
					// to type 0, anyone else is added and set to type 1, and only after the server
					// call succeeds.
					if (person.isAttentionPerson()) {
						if ((hr = r.removeMyAttention(getAccount().getUserId(), person.userId)).isSuccess()) {
							person.setAttentionType(0);
						}
					} else {
						if ((hr = r.addToMyAttention(getAccount().getUserId(), person.userId)).isSuccess()) {
							person.setAttentionType(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				// The loading dialog from onPreExecute is dismissed on both outcomes.
				dismissLoading();
				if (!result.isSuccess()) {
					alert(result.getMessage());
				} else {
					if (result.getMessage() != null) {
						UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
					viewHolder.textAttention.setText(person.getAttentionTypeName());
					viewHolder.textAttention.setSelected(person.isAttentionPerson());
					// Rebinds every row from its Person, so the other rows reflect the changed
					// attention type.
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		class ViewHolder {
			@InjectId(id = R.id.id_cover)
			ImageView imageHeaderVip;
			@InjectId(id = R.id.id_1)
			ImageView imageHeader;
			@InjectId(id = R.id.id_2)
			ImageView imageVip;
			@InjectId(id = R.id.id_3)
			MyFontTextView textName;
			@InjectId(id = R.id.id_4)
			MyFontTextView textInfo;
			@InjectId(id = R.id.id_5)
			MyFontTextView textAttention;

			@InjectId(id = R.id.id_0)
			MyFontButton textDelete;
		}
	}

}
