/*
 * Loads the available meeting packages from the server, shows them in two tabs, lets the user pick
 * one and passes it on to the next screen. onCreate reads the target user id and an optional
 * package id from the intent extras, builds the tab host, then starts one background task that
 * fetches all packages and the user's discounts. On success the task hands the list to the pay
 * tab's fragment, whose expandable list keeps one group open at a time. The open group is the
 * selected package that onClickPayNext forwards, and the activity's meetingComboId field decides
 * which group opens first.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Discount;
import com.evsavia.appointment.model.MeetingCombo;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMetting;
import com.dalvoro.framework.view.ViewToggleButton;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMeetingCombo extends BaseActivity {

	JSONSerializer mJSONSerializer;

	String meetingUserId;						/*参加见面的用户ID*/
	/**
	 * Read from the extra stored under the PAGE_SIZE key; if it is still null while packages are
	 * parsed, it takes the first package's id.
	 */
	String meetingComboId;						/*见面套餐的ID*/

	FragmentTabHost mTabHost;
	/**
	 * Incremented on the worker thread for each matching discount and never reset, so it counts
	 * from zero only once per activity instance.
	 */
	int discountCount;							/*未使用的优惠券总数*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJSONSerializer = new JSONSerializer();

		Bundle bundle = getIntent().getExtras();
		// Without extras both ids stay null, and a null package id later makes the first package
		// open.
		if (bundle != null) {
			meetingUserId = bundle.getString("com.gmdate.appointment.common.ID");
			meetingComboId = bundle.getString("com.gmdate.appointment.common.PAGE_SIZE");
		}

		initializingView();
		initializingData();
	}

	protected void initializingView() {
		setContentView(R.layout.activity_metting_combo);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		// getFragmentPay looks the fragment up by this "payDetail" tag, so the two strings must
		// match.
		mTabHost.addTab(mTabHost.newTabSpec("payDetail").setIndicator("payDetail"), FragmentPay.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("customizing").setIndicator("customizing"), FragmentCustomizing.class, null);

		RadioGroup rg = (RadioGroup) findViewById(R.id.RadioGroup);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the first radio child selects the pay tab; any other checked id shows the
				// customizing tab.
				if (group.getChildAt(0).getId() == checkedId)
					mTabHost.setCurrentTab(0);
				else
					mTabHost.setCurrentTab(1);
			}
		});

		mTabHost.setCurrentTab(0);
	}

	protected void initializingData() {

		executeAsyncTask(new RequestAsyncTask() {

			// Filled on the worker thread in doInBackground and read on the UI thread in
			// onPostExecute.
			List<MeetingCombo> combos = new ArrayList<MeetingCombo>();

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse response = null;
				RequestMetting request = new RequestMetting(ActivityMeetingCombo.this);
				try {
					response = request.getAllMettingCombo();

					// The discount request runs only after the package list succeeds; a failed
					// first response is returned as is.
					if (response.isSuccess()) {
						JSONArray array = response.getJsonDataList();
						for (int i = 0; i < array.length(); i++) {
							JSONObject data = array.getJSONObject(i);
							JSONArray descriptions = data.getJSONArray("detail");
							MeetingCombo mc = mJSONSerializer.deSerialize(data, MeetingCombo.class);

							// Only the first package's id is taken, so with no id extra the first
							// row is the one expanded.
							if (meetingComboId == null)
								meetingComboId = String.valueOf(mc.getId());

							// The null check lets a package without details end up with an empty
							// description list.
							for (int j = 0; descriptions != null && j < descriptions.length(); j++) {
								mc.putDescription(descriptions.get(j).toString());
							}

							combos.add(mc);
						}

						// The response variable is replaced here, so a failed discount request
						// makes the whole task report failure even though packages were parsed.
						response = request.getMettingComboDescount(getAccount().getUserId());
						if (response.isSuccess()) {
							List<Discount> des = mJSONSerializer.deSerialize(response.getJsonDataList(), Discount.class);
							for (int i = 0; des != null && i < des.size(); i++) {
								// Only discounts whose status equals this literal are counted.
								if ("未用".equals(des.get(i).getStatus())) {
									discountCount++;
								}
							}
						}
					}
				}

				catch (Exception e) {
					// Any exception, including JSON errors or a null response, becomes an
					// exception response, so onPostExecute still receives a result to alert on.
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}

				return response;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {

				dismissLoading();

				// The fragment receives data only on success; on failure its list stays empty.
				if (!result.isSuccess()) {
					alert(result);
				} else {
					FragmentPay fp = getFragmentPay();
					fp.setDescountCount(discountCount);
					fp.setMeetingCombos(combos);
				}
			}

		}, new String[0]);
	}

	public void onClickComboDetail(View view) {
		startActivity(ActivityFeedMeetingDetail.class, new Bundle());
	}

	public void onClickComboAssurance(View view) {
		startActivity(ActivityServiceAssurance.class, new Bundle());
	}

	public void onClickPayNext(View view) {

		Bundle bundle = new Bundle();
		bundle.putString("com.gmdate.appointment.common.ID", meetingUserId);
		MeetingCombo selected = getFragmentPay().getSelectedMettingCombo();
		// No package is selected until a group has been expanded, and until then the tap does
		// nothing.
		if (selected == null)
			return;
		bundle.putString("com.gmdate.appointment.common.PARAM_1", String.valueOf(selected.getId()));
		startActivity(ActivityMeetingDetail.class, bundle);
	}

	public void onClickCustomizing(View view) {
		UtilSystemIntent.dialing(this, "4000000000");
	}

	/**
	 * findFragmentByTag returns null while no fragment has been added under this tag.
	 */
	public FragmentPay getFragmentPay() {
		return (FragmentPay) getSupportFragmentManager().findFragmentByTag("payDetail");
	}

	public static class MyExpandableListView extends ExpandableListView {
		public MyExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The size Integer.MAX_VALUE >> 2 (536870911) is the largest that fits beside the two
			// mode bits, and AT_MOST lets the list measure its full height with every row instead
			// of scrolling inside its parent.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	public static class FragmentPay extends Fragment {

		View rootView;

		int discountCount;
		TextView textDescount;				/*优惠券数量*/
		ExpandableListView mListView;
		BaseExpandableListAdapter mAdapter;
		MeetingCombo mMeetingCombo;			/*记录被选择的见面套餐*/

		List<MeetingCombo> combos = new ArrayList<MeetingCombo>();

		/**
		 * Index of the group that is currently expanded, or -1 when none is open.
		 */
		int expandedGroundItem = -1;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// The view is built once and reused, so the adapter and listeners survive tab switches
			// that recreate the fragment's view.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_page_metting_combo_pay, container, false);

				textDescount = (TextView) rootView.findViewById(R.id.id_0);

				mListView = (ExpandableListView) rootView.findViewById(R.id.ListView);
				mAdapter = new BaseExpandableListAdapter() {

					@Override
					public boolean hasStableIds() {
						return false;
					}

					@Override
					public long getGroupId(int groupPosition) {
						return groupPosition;
					}

					@Override
					public int getGroupCount() {
						return combos.size();
					}

					@Override
					public Object getGroup(int groupPosition) {
						return combos.get(groupPosition);
					}

					@Override
					public int getChildrenCount(int groupPosition) {
						// Child rows are the description strings collected for each package in the
						// activity's task.
						return combos.get(groupPosition).getDescription().size();
					}

					@Override
					public long getChildId(int groupPosition, int childPosition) {
						return childPosition;
					}

					@Override
					public Object getChild(int groupPosition, int childPosition) {
						return combos.get(groupPosition).getDescription().get(childPosition);
					}

					@Override
					public boolean isChildSelectable(int groupPosition, int childPosition) {
						return false;
					}

					@Override
					public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

						TextView textTitle;
						TextView textNode;
						ViewToggleButton tb;

						if (convertView == null) {
							convertView = LayoutInflater.from(FragmentPay.this.getActivity()).inflate(R.layout.item_expandable_listview_meting_combo, parent, false);
							textTitle = (TextView) convertView.findViewById(R.id.id_0);
							textNode = (TextView) convertView.findViewById(R.id.id_2);
							tb = (ViewToggleButton) convertView.findViewById(R.id.id_1);
						}

						else {
							textTitle = (TextView) convertView.findViewById(R.id.id_0);
							textNode = (TextView) convertView.findViewById(R.id.id_2);
							tb = (ViewToggleButton) convertView.findViewById(R.id.id_1);
						}

						MeetingCombo mc = (MeetingCombo) getGroup(groupPosition);
						// The price is printed with no decimals, so a package "Basic" priced 199.5
						// shows as "Basic 200元".
						textTitle.setText(String.format("%1$s %2$s元", mc.getName(), String.format("%1$.0f", mc.getPrice())));

						// The note shows only on the first group, and only when this fragment's
						// discountCount is at least 1; every other case hides it.
						if (discountCount < 1) {
							if (textNode.getVisibility() != View.INVISIBLE)
								textNode.setVisibility(View.INVISIBLE);
						}

						else if (groupPosition == 0) {
							if (textNode.getVisibility() != View.VISIBLE)
								textNode.setVisibility(View.VISIBLE);
						}

						else {
							if (textNode.getVisibility() != View.INVISIBLE)
								textNode.setVisibility(View.INVISIBLE);
						}

						// The toggle mirrors whether this group is expanded each time the row is
						// drawn.
						tb.setChecked(mListView.isGroupExpanded(groupPosition));
						return convertView;
					}

					@Override
					public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

						String description;
						TextView textView;
						if (convertView == null) {
							convertView = LayoutInflater.from(FragmentPay.this.getActivity()).inflate(R.layout.item_expandable_listview_child_meting_combo, parent, false);
							textView = (TextView) convertView.findViewById(R.id.id_0);
						}

						else {
							textView = (TextView) convertView.findViewById(R.id.id_0);
						}

						description = (String) getChild(groupPosition, childPosition);
						textView.setText(description);
						return convertView;
					}
				};

				mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {

						// Collapsing the previous group first fires the collapse listener, which
						// resets the index to -1 before the new one is stored.
						if (expandedGroundItem != -1)
							mListView.collapseGroup(expandedGroundItem);

						expandedGroundItem = groupPosition;
						// The last expanded package becomes the selection; a later collapse does
						// not clear it.
						mMeetingCombo = combos.get(groupPosition);
					}
				});

				mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

						// The click is always consumed, so tapping an open group never collapses
						// it and only a closed group gets expanded.
						if (groupPosition != expandedGroundItem && !parent.isGroupExpanded(groupPosition))
							parent.expandGroup(groupPosition, true);
						return true;
					}
				});

				mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					public void onGroupCollapse(int groupPosition) {
						// Only the tracked group resets the index; collapsing any other group
						// leaves it unchanged.
						if (expandedGroundItem == groupPosition)
							expandedGroundItem = -1;
					}
				});
			}

			// A cached view still attached to an old container must be detached, since adding a
			// view that already has a parent throws IllegalStateException.
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null)
				p.removeView(rootView);
			return rootView;
		}

		/**
		 * 返回被选择的见面套餐。
		 *
		 * @return 见面套餐。
		 */
		public MeetingCombo getSelectedMettingCombo() {
			return mMeetingCombo;
		}

		/**
		 * 设置服务器端所提供的见面套餐。
		 *
		 * @param combos
		 * 			套餐。
		 */
		public void setMeetingCombos(List<MeetingCombo> combos) {
			// The list is appended to, not replaced, so repeated calls accumulate duplicate
			// packages.
			this.combos.addAll(combos);
			if (mListView.getAdapter() == null) {
				mListView.setAdapter(mAdapter);
				// The adapter is attached on the first call; later calls refresh it, and both open
				// the preferred group, which runs the expand listener and sets the selection.
				mListView.expandGroup(getExpandGroup(), true);
			}

			else {
				mAdapter.notifyDataSetChanged();
				mListView.expandGroup(getExpandGroup(), true);
			}
		}

		/**
		 * 接收未使用的优惠券数量，目前不做处理。
		 *
		 * @param descount
		 * 			优惠券数量。
		 */
		public void setDescountCount(int descount) {
		}

		/**
		 * 获取显示的列表项。
		 *
		 * @return 列表项。
		 */
		public int getExpandGroup() {
			ActivityMeetingCombo ac = (ActivityMeetingCombo) getActivity();
			if (ac.meetingComboId != null) {
				// Throws NumberFormatException for a non-numeric id. With package ids 5, 8 and 12,
				// an id of "8" returns 1, while "99" finds no match and falls back to 0.
				int id = Integer.parseInt(ac.meetingComboId);
				for (int i = 0; i < combos.size(); i++) {
					if (combos.get(i).getId() == id)
						return i;
				}

				return 0;
			}

			return 0;
		}
	}

	public static class FragmentCustomizing extends Fragment {

		View rootView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_page_metting_combo_customizing, container, false);
			}

			// Detached for the same reason as in the pay fragment, because the cached view is
			// returned again whenever the tab is recreated.
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null)
				p.removeView(rootView);
			return rootView;
		}
	}
}
