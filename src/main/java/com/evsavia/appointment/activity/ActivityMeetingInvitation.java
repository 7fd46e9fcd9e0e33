/*
 * Loads the signed-in user's meeting invitations in a background request and shows them in a
 * ViewPager, one invitation per page. A loading view and an empty view are shown or hidden around
 * the pager. MyAsyncTask fetches and deserializes the data off the UI thread, then its
 * onPostExecute appends it to the shared listData and either attaches MyAdapter or notifies it.
 * Each page is an InvitationFragment built from a Bundle holding its position and invitation. A
 * page's button confirms that invitation. When the user accepts the success dialog, the list
 * reloads, ActivityMeetingHelper opens and this activity finishes.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.MeetingInvitation;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMeetingInvitation;
import com.evsavia.appointment.view.ViewEmptyRelativeLayout;
import com.evsavia.appointment.view.ViewLoadingRelativeLayout;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.android.util.UtilAsyncTask;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilDateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityMeetingInvitation extends BaseActivity {

	boolean isCancel;

	JSONSerializer mJSONSerializer;

	ViewLoadingRelativeLayout viewLoading;

	ViewEmptyRelativeLayout viewEmpty;

	ViewPager mViewPage;

	/**
	 * Shared by MyAsyncTask, which appends to it, MyAdapter, which reads its size and items, and
	 * refreshDataSet, which clears it. All of these touch it only in UI-thread callbacks.
	 */
	List<MeetingInvitation> listData = new ArrayList<MeetingInvitation>();

	/**
	 * Stays null until the first load that returns at least one invitation.
	 */
	PagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The serializer is created before initializingData because doInBackground uses it to
		// parse the response.
		mJSONSerializer = new JSONSerializer();
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_metting_invitation);

		mViewPage = (ViewPager) findViewById(R.id.ViewPager);
		viewEmpty = (ViewEmptyRelativeLayout) findViewById(R.id.id_empty);
		viewLoading = (ViewLoadingRelativeLayout) findViewById(R.id.id_loading);
		mViewPage.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dimen_10));
	}

	@Override
	protected void initializingData() {
		// Starts the first load with an empty argument array, since doInBackground ignores its
		// params.
		UtilAsyncTask.executeAsyncTask(new MyAsyncTask(), new String[0]);
	}

	class MyAsyncTask extends RequestAsyncTask {
		/**
		 * Stays null if the request fails, throws, or deserializes to null, so onPostExecute then
		 * appends nothing.
		 */
		List<MeetingInvitation> loaded;

		public MyAsyncTask() {
			super();
		}

		public MyAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestMeetingInvitation rm = new RequestMeetingInvitation(ActivityMeetingInvitation.this);
			HttpResponse mettingInvitation;
			try {
				// Results are kept here, off the UI thread, and appended to listData in
				// onPostExecute. refreshDataSet clears the list first so a reload does not
				// duplicate entries.
				mettingInvitation = rm.getMettingInvitation(getAccount().getUserId());
				// Only a successful response is deserialized, but a failed one is still returned
				// to onPostExecute.
				if (mettingInvitation.isSuccess()) {
					List<MeetingInvitation> data = mJSONSerializer.deSerialize(mettingInvitation.getJsonDataList(), MeetingInvitation.class);
					if (null != data) {
						loaded = data;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is wrapped as an HttpResponse so onPostExecute always receives a
				// response object.
				mettingInvitation = HttpResponse.createException(e);
			}
			return mettingInvitation;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			if (null != loaded) {
				listData.addAll(loaded);
			}
			// The loading view is hidden after every completed request, whatever the outcome.
			if (viewLoading.getVisibility() != View.GONE) {
				viewLoading.setVisibility(View.GONE);
			}
			// With nothing loaded, for example after refreshDataSet cleared the list and the
			// reload returned zero items, an already attached adapter is notified so it reports a
			// count of 0.
			if (listData.size() < 1) {
				if (viewEmpty.getVisibility() != View.VISIBLE) {
					viewEmpty.setVisibility(View.VISIBLE);
				}
				if (null != mViewPage.getAdapter()) {
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// The adapter is created on the first non-empty result, and later loads only
				// notify it.
				if (null == mViewPage.getAdapter()) {
					mAdapter = new MyAdapter(getSupportFragmentManager());
					mViewPage.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Because it is static, Fragment.instantiate can recreate it by class name. Its data comes
	 * only from the arguments Bundle.
	 */
	public static class InvitationFragment extends Fragment implements View.OnClickListener {

		ActivityMeetingInvitation activity;
		int position;
		MeetingInvitation mMeetingInvitation;

		ImageView image;

		TextView textName;
		TextView textDetail;
		TextView textNumber;
		TextView textDate;

		UtilDateTime mUtilDateTime = new UtilDateTime();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The cast requires the host activity to be an ActivityMeetingInvitation.
			activity = (ActivityMeetingInvitation) getActivity();
			Bundle mArgs = getArguments();
			if (null != mArgs) {
				// These keys must match the ones MyAdapter.getItem writes.
				position = mArgs.getInt("com.gmdate.appointment.common.POSITION");
				mMeetingInvitation = (MeetingInvitation) mArgs.getSerializable("com.gmdate.appointment.common.SERIALIZABLE");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.page_activity_metting_invitation, container, false);
			image = (ImageView) rootView.findViewById(R.id.id_0);
			textName = (TextView) rootView.findViewById(R.id.id_1);
			textDetail = (TextView) rootView.findViewById(R.id.id_2);
			textNumber = (TextView) rootView.findViewById(R.id.id_5);
			textDate = (TextView) rootView.findViewById(R.id.id_6);
			rootView.findViewById(R.id.id_4).setOnClickListener(this);
			// Backgrounds alternate by page: position 0 gets _1, position 1 gets _0, and position
			// 2 gets _1 again.
			image.setImageResource(position % 2 != 0 ? R.drawable.bg_top_metting_invitation_0 : R.drawable.bg_top_metting_invitation_1);
			// Only the exact value "女" picks the first honorific form. Any other value, including
			// null, takes the else branch.
			if ("女".equals(mMeetingInvitation.getMeetingUserSex())) {
				textName.setText(String.format("尊敬的%1$s小姐:", mMeetingInvitation.getMeetingUserLastName()));
			} else {
				textName.setText(String.format("尊敬的%1$s先生:", mMeetingInvitation.getMeetingUserLastName()));
			}
			if ("女".equals(mMeetingInvitation.getInviteUSerSex())) {
				// One Date, built from getMeetingDate as milliseconds since the epoch, fills every
				// %2$ year, month, day, hour and minute conversion.
				textDetail.setText(String.format("　　%1$s小姐诚意邀请您于%2$tY年%2$tm月%2$td日 %2$tH:%2$tM在%3$s见面。", mMeetingInvitation.getInviteUserLastName(), new Date(mMeetingInvitation.getMeetingDate().longValue()),
						mMeetingInvitation.getMeetingHotel()));
			} else {
				textDetail.setText(String.format("　　%1$s先生诚意邀请您于%2$tY年%2$tm月%2$td日 %2$tH:%2$tM在%3$s见面。", mMeetingInvitation.getInviteUserLastName(), new Date(mMeetingInvitation.getMeetingDate().longValue()),
						mMeetingInvitation.getMeetingHotel()));
			}
			// %1$d needs getId to be an integral type, otherwise String.format throws
			// IllegalFormatConversionException.
			textNumber.setText(String.format("编号: %1$d", mMeetingInvitation.getId()));
			textDate.setText(mUtilDateTime.paseString("yyyy.MM.dd HH:mm", mMeetingInvitation.getCreateDate().longValue()));

			return rootView;
		}

		@Override
		public void onClick(View v) {
			// Sends the confirmation with this page's invitation id converted to a String.
			activity.executeAsyncTask(new RequestAsyncTask(activity) {
				@Override
				protected HttpResponse doInBackground(String... params) {
					RequestMeetingInvitation r = new RequestMeetingInvitation(activity);
					HttpResponse response;
					try {
						response = r.confirmMeetingInvitation(String.valueOf(mMeetingInvitation.getId()));
					} catch (Exception e) {
						e.printStackTrace();
						response = HttpResponse.createException(e);
					}
					return response;
				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					super.onPostExecute(result);
					// On failure the response is shown through alert, and the list and the page
					// stay as they are.
					if (!result.isSuccess()) {
						activity.alert(result);
					} else {
						activity.alert("恭喜同意赴约成功,祝您约会愉快!", new DialogGenerator.DialogListenerAlert() {
							@Override
							public boolean onClickAlterPositive(View view) {
								// Returning true here hands the reload, navigation and finish to
								// the activity's handler, which runs them after this callback.
								activity.getHandler().post(new Runnable() {
									@Override
									public void run() {
										activity.refreshDataSet();
										Bundle extras = new Bundle();
										// Opens ActivityMeetingHelper with CURRENT_POSITION set to
										// 1.
										extras.putInt("com.gmdate.appointment.common.CURRENT_POSITION", 1);
										activity.startActivity(ActivityMeetingHelper.class, extras);
										activity.finish();
									}

								});
								return true;
							}
						});
					}
				}

			}, new String[0]);
		}

	}

	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count follows listData directly, so notifyDataSetChanged after clear or addAll
			// changes the number of pages.
			return listData.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			Bundle mArgs = new Bundle();
			mArgs.putInt("com.gmdate.appointment.common.POSITION", position);
			// Each invitation is passed as a Serializable argument, so MeetingInvitation must be
			// Serializable for the Bundle to hold it.
			mArgs.putSerializable("com.gmdate.appointment.common.SERIALIZABLE", listData.get(position));
			fragment = Fragment.instantiate(ActivityMeetingInvitation.this, InvitationFragment.class.getName(), mArgs);
			return fragment;
		}

	}

	public void refreshDataSet() {
		// The list is cleared and the adapter notified before the reload so the pager drops stale
		// pages. The new task then appends the fresh results, as the comment in doInBackground
		// describes.
		listData.clear();
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
		UtilAsyncTask.executeAsyncTask(new MyAsyncTask(this), new String[0]);
	}
}
