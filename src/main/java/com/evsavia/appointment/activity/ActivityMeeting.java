/*
 * Shows a paged, pull-to-refresh, swipeable list of meetings, either the ones the user created or
 * the ones others sent to the user. The extra read in onCreate picks which one, and it also picks
 * the request type and the delete calls. onCreate builds the views and adapter before loading,
 * because initializingData needs mAdapter. The adapter runs MyAsyncTask for each page into the
 * shared listData. Swiping a row shows a delete button that removes one record. The toolbar action
 * removes every record after a confirmation and reloads the list. Each successful delete sets
 * RESULT_OK for the caller.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Meeting;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivityMeeting extends BaseActivity {
	public static final int TYPE_DATE_MY = 1;
	public static final int TYPE_DATE_ME = 2;
	
	/**
	 * Any value other than the two constants leaves the title at its layout text. It also matches
	 * no branch in the request switches.
	 */
	Integer type = TYPE_DATE_MY;
	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	MyUtilUseShareProperty mMyUtilUseShareProperty;
	MyViewFrameLayoutPullRefreshSwipeListView mPullRefresh;
	SwipeListView mSwipeListView;
	@Inject
	UtilTextSpan mUtilTextSpan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Falls back to TYPE_DATE_MY when extras lack the key, as the field default does without extras.
			type = bundle.getInt("com.dalvoro.framework.common.TYPE", TYPE_DATE_MY);
		}
		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent component) {
		// The base injection runs first. Then the component fills this class's @Inject fields.
		super.inject(component);
		component.inject(this);
	}
	
	@Override
	public void initializingView() {
		setContentView(R.layout.activity_meeting);
		mPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.ViewListViewPullRefresh);
		// The adapter gets listData itself, not a copy. Pages it loads end up in the list the
		// click handlers index into. listData is a field initializer, so it already exists here.
		mAdapter = new MyAdapter(mPullRefresh, listData);
		// Every loadingPageData call gets this page size.
		mAdapter.setPageSize(30);
		mSwipeListView = mPullRefresh.getRefreshableView();
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// The position indexes listData directly. The order id, not the meeting id, is
				// passed to the detail screen.
				Meeting meeting = listData.get(position);
				Bundle b = new Bundle();
				b.putInt("com.dalvoro.framework.common.ID", meeting.getOrderId());
				startActivity(ActivityMeetingOrderDetailHelper.class, b);
			}
		});
		mPullRefresh.setPullRefreshAdapter(mAdapter);
		MyFontTextView textTitle = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		switch (type) {
		case TYPE_DATE_MY:
			textTitle.setText("我的约会");
			break;
		case TYPE_DATE_ME:
			textTitle.setText("约我的");
			break;
		}
	}

	@Override
	public void initializingData() {
		// Loading starts through the adapter, so it has to come after initializingView has created
		// mAdapter.
		mAdapter.initializingData();
	}

	List<Meeting> listData = new ArrayList<>();
	MyAdapter mAdapter;

	@Override
	public void toolbarForwardOnclick(View view) {
		// With an empty list no dialog is shown and nothing is sent.
		if(!listData.isEmpty()) {
			confirmDialog(R.string.string_uyeo, 
					R.string.string_confirm_clean, R.string.string_negative, R.string.string_positive, 
					new DialogGenerator.DialogListenerConfirm() {
				@Override
				public boolean onClickConfirmNagetive(View view) {
					return true;
				}

				@Override
				public boolean onClickConfirmPositive(View view) {
					// The clean task is queued through postDelayed instead of being run directly
					// inside the dialog callback.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							executeAsyncTask(new CleanAsyncTask());
						}
					});
					return true;
				}
			});
		}
	}
	
	class CleanAsyncTask extends RequestAsyncTask {
		List<Meeting> meetings;
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestMeeting r = new RequestMeeting(getActivity());
			HttpResponse hr = null;
			try {
				// Clear-all sends the account's user id. The single delete in
				// DeleteRequestAsyncTask sends the meeting id instead.
				switch (type) {
				case TYPE_DATE_MY:
					hr = r.deleteAllMyMeetingRecorde(getAccount().getUserId());
					break;
				case TYPE_DATE_ME:
					hr = r.deleteAllMeetingMeRecorde(getAccount().getUserId());
					break;
				default:
					break;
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
			// The loading dialog is closed before the result is checked, so it closes on both
			// paths.
			dismissLoading();
			if(!result.isSuccess()) {
				alert(result.getMessage());
			} else {
				if(result.getMessage() != null) {
					UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
				}
				// After a clear-all the list is reloaded from the server instead of being cleared
				// locally.
				mAdapter.initializingData();
				setResult(Activity.RESULT_OK);
			}
		}
	}
	
	class MyAdapter extends PullRefreshAdapter<Meeting> {
		public MyAdapter(ViewFrameLayoutPullRefresh viewPullRefresh, List<Meeting> listData) {
			super(viewPullRefresh, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}
		
		/**
		 * Read once when the adapter is built. Its screen width is used to compute the swipe
		 * offset.
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder viewHolder;
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_meeting, parent, false);
				Injector.injecting(viewHolder, convertView);
				// Shift the swipe offset so exactly the delete button is revealed
				viewHolder.textDelete.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(viewHolder.textDelete) {
					@Override
					public void onGlobalLayout() {
						// The offset is screen width minus delete-button width. With a 1080 px
						// screen and a 240 px button the offset is 840, so the swiped front view
						// leaves 240 px showing.
						setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
					}
				});
				// Listeners are attached only when a row is inflated. They read the meeting from
				// the row's tag at click time, so a recycled row acts on the meeting it currently
				// shows.
				viewHolder.textDelete.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						mSwipeListView.closeOpenedItems();
						Meeting meeting = (Meeting) getInitParams(0).getTag(R.id.id_value);
						executeAsyncTask(new DeleteRequestAsyncTask(meeting));
					}
				});
				viewHolder.imageHeader.setOnClickListener(new MyOnClickListener<View>(convertView) {
	        		@Override
	        		public void onClick(View v) {
	        			mSwipeListView.closeOpenedItems();
	        			Meeting meeting = (Meeting) getInitParams(0).getTag(R.id.id_value);
	        			Bundle b = new Bundle();
	        			b.putInt("com.dalvoro.framework.common.ID", meeting.getDaterUserId());
	        			startActivity(ActivityPersonInformation.class, b);
	        		}
	        	});
				// The ViewHolder lives in the untyped tag. The current meeting lives under the
				// R.id.id_value key, so the two tags do not overwrite each other.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Meeting meeting = getItem(position);
			convertView.setTag(R.id.id_value, meeting);
			// The placeholder is set first, so a recycled row does not show the previous user's
			// picture while the new one loads.
			viewHolder.imageHeader.setImageResource(R.drawable.shape_color_image_loading);
			getUtilImageLoader().displayCornerImageName(meeting.getDaterHeader(), viewHolder.imageHeader, 
					R.dimen.dimen_image_header_small, Util.getUserDefaultHeaderRes(meeting.getDaterSex()));
			viewHolder.textName.setText(getUtilTextSpan().genStyleSpan(meeting.getDaterSexCall(), Typeface.BOLD));
			// A 0 resource clears the badge, which a recycled row needs when its new meeting is
			// not verified.
			viewHolder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					meeting.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);
			viewHolder.textDate.setText(getUtilDate().formatDate("时间: %1$tY年%<Tm月%<Td日 %<TH:%<TM", 
					meeting.getDate()));
			viewHolder.textAdd.setText(getInfo(meeting));
			viewHolder.textStatus.setText(meeting.getStatus());
			return convertView;
		}
		
		String getInfo(Meeting meeting) {
			// City and theme are each appended only when non-null, each followed by a space. If
			// both are null the result is an empty string.
			StringBuffer sb = new StringBuffer();
			if(meeting.getCity() != null) {
				sb.append(String.format("城市: %1$s ", meeting.getCity()));
    		}
			if(meeting.getTheme() != null) {
				sb.append(String.format("%1$s ", meeting.getTheme()));
    		}
			return sb.toString();
		}
		
		/**
		 * Starts at 0. The setter calls setOffsetLeft only when the value changes, because every
		 * row's layout listener calls it on each layout pass.
		 */
		int leftOffset;
		void setListViewOffSetLeft(int leftOffset) {
			if(this.leftOffset != leftOffset) {
				mSwipeListView.setOffsetLeft(this.leftOffset = leftOffset);
			}
		}
		
		class MyAsyncTask extends RequestAsyncTask {
			/**
			 * Starts as an empty list and is replaced only when the response succeeds.
			 * onLoadingSuccess is therefore never handed null.
			 */
			List<Meeting> meetings = new ArrayList<Meeting>();
			String title;
			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestMeeting r = new RequestMeeting(getActivity());
				HttpResponse hr = null;
				try {
					switch (type) {
					case TYPE_DATE_MY:
						hr = r.getMyMeetingByType(getAccount().getUserId(), "MY_INVITE", getCurrentPage(), getPageSize());
						break;
					case TYPE_DATE_ME:
						hr = r.getMyMeetingByType(getAccount().getUserId(), "INVITE_ME", getCurrentPage(), getPageSize());
						break;
					default:
						break;
					}
					if(hr.isSuccess()) {
						meetings = getJSONSerializer().deSerialize(hr.getJsonDataList(), Meeting.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				if(result.isSuccess()) {
					// On success the page goes to the adapter. On failure the adapter gets the
					// exception and any server message is shown as a toast.
					mAdapter.onLoadingSuccess(meetings);
				} else {
					mAdapter.onLoadingFail(result.getException());
					if(result.getMessage() != null) {
						UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
				}
			}
		}
		
		class DeleteRequestAsyncTask extends RequestAsyncTask {
			Meeting meeting;
			/**
			 * Keeps the meeting taken from the row tag at click time, so the delete targets that
			 * row even if the list scrolls.
			 */
			public DeleteRequestAsyncTask(Meeting meeting) {
				this.meeting = meeting;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestMeeting r = new RequestMeeting(getActivity());
				HttpResponse hr = null;
				try {
					switch (type) {
					case TYPE_DATE_MY:
						hr = r.deleteMyMeetingRecorde(meeting.getId());
						break;
					case TYPE_DATE_ME:
						hr = r.deleteMeetingMeRecorde(meeting.getId());
						break;
					default:
						break;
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
				dismissLoading();
				if(!result.isSuccess()) {
					alert(result.getMessage());
				} else {
					if(result.getMessage() != null) {
						UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					}
					// The row is removed locally instead of reloading. The list is redrawn only if
					// the object was still in listData.
					if(listData.remove(meeting)) {
						mAdapter.notifyDataSetChanged();
					}
					setResult(Activity.RESULT_OK);
				}
			}
		}
		
		class ViewHolder {
			@InjectId(id=R.id.id_0)
			MyFontButton textDelete;
			@InjectId(id=R.id.id_1)
			ImageView imageHeader;
			@InjectId(id=R.id.id_2)
			ImageView imageVip;
			@InjectId(id=R.id.id_3)
			MyFontTextView textName;
			@InjectId(id=R.id.id_4)
			MyFontTextView textDate;
			@InjectId(id=R.id.id_5)
			MyFontTextView textAdd;
			@InjectId(id=R.id.id_6)
			MyFontTextView textStatus;
		}
	}
}
