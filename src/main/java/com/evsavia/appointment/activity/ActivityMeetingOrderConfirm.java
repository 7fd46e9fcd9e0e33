/*
 * Confirms and pays for a meeting order. A background task loads the combo, its optional service
 * items, the cash balance with unused coupons and the first-order status, then hands them through
 * MyPagerAdapter to FragmentMettingOrder, which shows them and recomputes the amount due as items,
 * coupon and pay type change. The pay button runs CommitRequestAsyncTask, which splits the charge
 * between balance and payment channel, commits the order, then starts the UnionPay, WeChat or
 * Alipay flow, or opens the order detail when the status is not NONPAYMENT. Channel results return
 * through onActivityResult or a resume code read in onPostResume, and ConfirmOrderStatus queries
 * the server using the shared orderId.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.model.Discount;
import com.evsavia.appointment.model.MeetingCombo;
import com.evsavia.appointment.model.MeetingComboItem;
import com.evsavia.appointment.model.MeetingOrderStatus;
import com.evsavia.appointment.model.PayResult;
import com.evsavia.appointment.net.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.util.UtilUnionpay;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.ViewToggleButton;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts a single-page ViewPager whose only page is the order fragment. The activity holds the
 * intent parameters, the orderId shared by the commit and confirmation tasks, and the
 * payment-result state read on resume.
 */
public class ActivityMeetingOrderConfirm extends BaseActivity {
	
	/**
	 * Order page: holds the loaded combo, items, balance, coupons and first-order status, tracks
	 * the chosen items, coupon and pay type, and turns them into the amount due shown in
	 * textTotalMoney. setupData must run before any method that reads mMeetingCombo or
	 * mMeetingOrderStatus, since both stay null until then.
	 */
	public static class FragmentMettingOrder extends Fragment {
		
		public static final String TAG = "FragmentMettingOrder";

		public static Fragment newInstance() {
			return new FragmentMettingOrder();
		}
		
		/**
		 * Exposes the combo as the single group and its service items as children. It reads the
		 * fragment's lists directly, so it must be notified after those lists change.
		 */
		class MyExpandedListViewAdapter extends BaseExpandableListAdapter {

			@Override
			public int getGroupCount() {
				return 1;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// Reads the live item list filled by setupData; before that call the list is
				// empty, so the group shows no children.
				return listMeetingComboItem.size();
			}

			@Override
			public Object getGroup(int groupPosition) {

				// First-order customers see the regular price greyed and struck through, followed
				// by the first-order tip in red; the tip falls back to the built-in text when the
				// status carries none.
				if (mMeetingOrderStatus.isFirst()) {
					String firstTip = "新用户首单免费";
					if (mMeetingOrderStatus.getFirstTip() != null) {
						firstTip = mMeetingOrderStatus.getFirstTip();
					}
					// %1$.0f rounds the price to whole units, e.g. 299.5 is shown as 300; the same
					// string is then searched for in the title so the spans cover exactly the
					// shown digits.
					String price = String.format(Locale.CHINA, "%1$.0f", mMeetingCombo.getPrice());
					String title = String.format(Locale.CHINA, "%1$s: %2$s　%3$s",
							mMeetingCombo.getName(), price, firstTip);
					SpannableString ss = new SpannableString(title);

					ForegroundColorSpan fcsGray = new ForegroundColorSpan(FragmentMettingOrder.this.getResources().getColor(R.color.color_text_hint));
					ForegroundColorSpan fcsRed = new ForegroundColorSpan(FragmentMettingOrder.this.getResources().getColor(R.color.color_text_red));
					StrikethroughSpan scs = new StrikethroughSpan();

					int start = title.lastIndexOf(price);
					// The red span runs from the tip to the end of the title, which is where the
					// tip sits.
					int endRed = title.lastIndexOf(firstTip);
					ss.setSpan(fcsGray, start, start + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(scs, start, start + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(fcsRed, endRed, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					return ss;

				} else {
					// Regular case: the name and colon are bold, the whole title is black, and the
					// price range also gets a red span.
					String price = String.format(Locale.CHINA, "%1$.0f", mMeetingCombo.getPrice());
					String title = String.format(Locale.CHINA, "%1$s: %2$s",
							mMeetingCombo.getName(), price);
					ForegroundColorSpan fcs = new ForegroundColorSpan(FragmentMettingOrder.this.getResources().getColor(R.color.color_text_black));
					ForegroundColorSpan fcsRed = new ForegroundColorSpan(FragmentMettingOrder.this.getResources().getColor(R.color.color_text_red));
					StyleSpan ss = new StyleSpan(Typeface.BOLD);
					SpannableString sss = new SpannableString(title);
					// lastIndexOf finds the price that closes the title; e.g. for "Plan 300: 300"
					// it returns 10, not 5, so digits inside the name never get the price spans.
					int start = title.lastIndexOf(price);
					sss.setSpan(ss, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sss.setSpan(fcs, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sss.setSpan(fcsRed, start, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					return sss;
				}

			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return listMeetingComboItem.get(childPosition);
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// The header is inflated once; a recycled header is reused and only its texts
					// are rebound.
					convertView = LayoutInflater.from(activity).inflate(R.layout.header_metting_order_confirm, parent, false);
				}

				TextView textTitle = (TextView) convertView.findViewById(R.id.id_0);
				TextView textDescription = (TextView) convertView.findViewById(R.id.id_1);

				// getGroup builds a fresh spanned title on every call, so changes to the status or
				// combo show on the next redraw.
				textTitle.setText((CharSequence) getGroup(groupPosition));
				textDescription.setText(mMeetingCombo.getNote());

				return convertView;

			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_meeting_order_confirm, parent, false);
					// The listener is attached only when a row is first inflated and captures the
					// row view, not an item. It reads the item and toggle from the row's tags, so
					// after recycling it acts on whichever item was bound last.
					convertView.setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View view) {
							View convertView = getInitParams(0);
							ViewToggleButton tb= (ViewToggleButton) convertView.getTag(R.id.id_1);
							MeetingComboItem item = (MeetingComboItem) convertView.getTag(R.id.id_data);
							// Membership in listMeetingComboItemChosed is what
							// getMeetingComboItemPrice sums, and the commit task later reads ids
							// and prices from this same list.
							if (listMeetingComboItemChosed.contains(item)) {
								listMeetingComboItemChosed.remove(item);
								tb.setChecked(false);
							}else {
								listMeetingComboItemChosed.add(item);
								tb.setChecked(true);
							}
							// Recomputes the total at once so the shown amount follows every tap.
							updatePayTextView();
						}
					});
				}

				MeetingComboItem item = (MeetingComboItem) this.getChild(groupPosition, childPosition);
				// Row text joins name, whole-unit price and note, e.g. "Tea: 20 per person" for
				// price 20.0.
				String title = String.format(Locale.CHINA, "%1$s: %2$.0f %3$s",
						item.getName(), item.getPrice(), item.getNote());

				TextView textView = (TextView) convertView.findViewById(R.id.id_0);
				ViewToggleButton vtb = (ViewToggleButton) convertView.findViewById(R.id.id_1);

				// Tags are rebound on every call so the click listener above always finds the item
				// now shown in this row.
				convertView.setTag(R.id.id_data, item);
				convertView.setTag(R.id.id_0, textView);
				convertView.setTag(R.id.id_1, vtb);

				textView.setText(title);

				return convertView;
			}

			/**
			 * Concatenates the combo's description lines with no separator between them.
			 */
			String getDescription() {
				StringBuffer sb = new StringBuffer();
				for (String string : mMeetingCombo.getDescription()) {
					sb.append(string);
				}
				return  sb.toString();
			}

			public List<MeetingComboItem> getChosedItem() {
				return listMeetingComboItemChosed;
			}

			/**
			 * Sum of the chosen items' prices, 0 when nothing is chosen. getPayMoney adds this
			 * after the first-order and coupon-level rules have been applied to the combo price.
			 */
			public Double getMeetingComboItemPrice() {
				double price = 0;
				for (MeetingComboItem item : listMeetingComboItemChosed) {
					price += item.getPrice();
				}
				return price;
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The cast requires this fragment to be hosted by ActivityMeetingOrderConfirm;
			// activity is used to inflate rows and to start the coupon selector.
			activity = (ActivityMeetingOrderConfirm) getActivity();
			mUtilDateTime = new UtilDateTime();
			mUtilTextSpan = new UtilTextSpan();
			mJSONSerializer = new JSONSerializer();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// The view tree is built once and kept in rootView, so views and adapters survive the
			// pager destroying and recreating this page's view.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.page_activity_meeting_order_confirm, container, false);

				textTitle = (TextView) rootView.findViewById(R.id.id_0);
				mListView = (MyExpandedListView) rootView.findViewById(R.id.id_1);

				textDiscount = (TextView) rootView.findViewById(R.id.id_2);
				textMoney = (TextView) rootView.findViewById(R.id.id_3);

				// Toggle order matters: getPayType maps index 0, 1 and 2 to UNION_PAY, WEIXIN_PAY
				// and ALI_PAY.
				payTypes = new ViewToggleButton[3];
				payTypes[0] = (ViewToggleButton) rootView.findViewById(R.id.id_4);
				payTypes[1] = (ViewToggleButton) rootView.findViewById(R.id.id_5);
				payTypes[2] = (ViewToggleButton) rootView.findViewById(R.id.id_6);

				textTotalMoney = (TextView) rootView.findViewById(R.id.id_8);

				mAdapter = new MyExpandedListViewAdapter();
				mAdapterSpinner = new ArrayAdapter<String>(activity, R.layout.item_spinner_metting_order_confirm, listDescountString);
				mAdapterSpinner.setDropDownViewResource(R.layout.item_spinner_dropdown_metting_rder_confirm);

				// Returning true consumes group clicks, so the one group stays expanded after
				// setupData expands it.
				mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true;
					}
				});
			}

			// A cached rootView may still be attached to its previous container; detaching it
			// avoids adding a view that already has a parent.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

			return rootView;
		}

		/**
		 * Radio-style selection across the three toggles: each toggle is looked up by id inside
		 * the clicked view, the one found is checked if it was not, and every toggle not found is
		 * unchecked. A found toggle that is already checked stays checked, so tapping the current
		 * choice never clears it.
		 */
		public void onClickPayType(View view) {
			for (ViewToggleButton vtb : payTypes) {
				ViewToggleButton tb = (ViewToggleButton) view.findViewById(vtb.getId());
				if (tb !=null && !tb.isChecked()) {
					tb.setChecked(true);
				} else if (tb == null) {
					vtb.setChecked(false);
				}
			}
		}

		public String getPayType() {
			// The first checked toggle in array order wins; with none checked the result is
			// "UNKONW", which the commit task answers with an unsupported-type alert if the order
			// comes back as NONPAYMENT.
			return payTypes[0].isChecked() ? "UNION_PAY": payTypes[1].isChecked() ? "WEIXIN_PAY":payTypes[2].isChecked() ? "ALI_PAY" : "UNKONW";
		}

		public MeetingCombo getMeetingCombo() {
			return mMeetingCombo;
		}

		public MeetingOrderStatus getMeetingOrderStatus() {
			return mMeetingOrderStatus;
		}

		public List<MeetingComboItem> getMeetingComboItemChosed() {
			return listMeetingComboItemChosed;
		}

		public Double getAccountBalance() {
			return accountBalance;
		}

		public Discount getDescount() {
			return mDescount;
		}

		/**
		 * Called once the load task succeeds. Lists are appended to, not replaced, so a second
		 * call would add duplicates; listDescountString already begins with "无" from the
		 * initializer block.
		 */
		void setupData(List<MeetingComboItem> listMeetingComboItem, List<Discount> descounts, List<String> descountsString,
					   MeetingCombo meetingCombo, Double accountBalance, MeetingOrderStatus meetingOrderStatus) {

			this.mMeetingOrderStatus = meetingOrderStatus;
			this.mMeetingCombo = meetingCombo;
			this.accountBalance = accountBalance;

			if (listMeetingComboItem != null) {
				this.listMeetingComboItem.addAll(listMeetingComboItem);
			}

			if (descounts != null) {
				this.listDescount.addAll(descounts);
			}

			if (descountsString != null) {
				this.listDescountString.addAll(descountsString);
			}

			// A null balance is shown as 0.
			textMoney.setText(String.format("%1$.0f", this.accountBalance == null ? 0d : this.accountBalance));

			// The adapter is attached only once data exists, so getGroup never runs with a null
			// combo or status.
			if (mListView.getAdapter() == null) {
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}

			// The single group is expanded so the items are visible at once.
			mListView.expandGroup(0);

			// Grey 0 when the order is free, red bold total otherwise; this mirrors
			// updatePayTextView, which the coupon branch below calls again.
			if (!mMeetingOrderStatus.isFirst() && getPayMoney() != 0d) {
				textTotalMoney.setTextColor(getResources().getColor(R.color.color_text_red));
				textTotalMoney.setText(mUtilTextSpan.genStyleSpan(String.format("%1$.0f", getPayMoney()), Typeface.BOLD));
			} else {
				textTotalMoney.setTextColor(getResources().getColor(R.color.color_text_hint));
				textTotalMoney.setText(mUtilTextSpan.genStyleSpan("0", Typeface.BOLD));
			}

			// Pre-selects the first unused coupon when the order would cost something. String
			// index 1 pairs with discount index 0 because string index 0 is the "无" entry; e.g.
			// coupons [A, B] give strings ["无", A-text, B-text].
			if (!mMeetingOrderStatus.isFirst() && getPayMoney() > 0d && listDescount.size() > 0) {
				mDescount = listDescount.get(0);
				textDiscount.setText(listDescountString.get(1));
				updatePayTextView();
			}
		}

		/**
		 * Redraws the total from getPayMoney; called after item taps, coupon changes and initial
		 * setup.
		 */
		void updatePayTextView() {

			if (getPayMoney() == 0) {
				textTotalMoney.setTextColor(getResources().getColor(R.color.color_text_hint));
				textTotalMoney.setText(mUtilTextSpan.genStyleSpan("0", Typeface.BOLD));
			} else {
				textTotalMoney.setTextColor(getResources().getColor(R.color.color_text_red));
				textTotalMoney.setText(mUtilTextSpan.genStyleSpan(String.format("%1$.0f", getPayMoney()), Typeface.BOLD));
			}
		}

		/**
		 * Amount due after all reductions, never below 0. Example: combo 200, not first order, a
		 * level 5 coupon worth 30, chosen items 50 and 20, balance 100: 200 + 70 = 270, minus 30
		 * is 240, minus 100 is 140. With a level 2 coupon the combo becomes 0, so 70 - 30 = 40,
		 * minus 100 gives -60, clamped to 0.
		 */
		double getPayMoney() {

			double payTotal = mMeetingCombo.getPrice();
			if (mMeetingOrderStatus.isFirst()) {
				payTotal = 0;
			}

			// these discount levels make the combo itself free
			if (mDescount!=null && mDescount.getLevel()!=null) {
				switch (mDescount.getLevel()) {
				case 1:
				case 2:
				case 3:
				case 4:
					payTotal = 0;
					break;
				default:
					break;
				}
			}

			payTotal += mAdapter.getMeetingComboItemPrice();

			// The coupon price is taken off whatever the total is, so the total can go negative
			// here; the balance step then skips and the clamp below returns 0.
			if (mDescount != null && mDescount.getPrice() != null) {
				payTotal = payTotal - mDescount.getPrice();
			}

			// The whole balance is subtracted; the shown amount is what remains beyond it, the
			// same value the commit task sends as payMoney.
			if (accountBalance != null && payTotal > 0) {
				payTotal -= accountBalance;
			}

			if (payTotal<0) {
				payTotal = 0;
			}

			return payTotal;
		}

		/**
		 * Opens the coupon selector with request code 8; the chosen string comes back in
		 * onActivityResult and is passed to updateDiscount. An empty current text is sent as "无"
		 * so the selector can mark the no-coupon entry.
		 */
		public void onClickDiscount(View view) {
			String descount = textDiscount.getText().toString();
			Bundle params = new Bundle();
			params.putString("com.dalvoro.framework.common.TITLE", "现金劵");

			if ("".equals(descount)) {
				descount = "无";
			}
			params.putString("com.gmdate.appointment.common.SELECTED", descount);
			params.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", listDescountString);
			activity.startActivity(ActivitySelectorListView.class, 8, params);
		}

		/**
		 * Maps the chosen string back to a coupon by position: index 0 is "无" and clears the
		 * coupon, index k picks listDescount entry k - 1, e.g. the second coupon string at index 2
		 * selects listDescount.get(1).
		 */
		public void updateDiscount(String select) {
			int index = listDescountString.indexOf(select);
			textDiscount.setText(listDescountString.get(index));

			if (index >0) {
				mDescount = listDescount.get(index-1);
			}else {
				mDescount = null;
			}

			updatePayTextView();
		}

		ActivityMeetingOrderConfirm activity;
		UtilDateTime mUtilDateTime;
		UtilTextSpan mUtilTextSpan;

		JSONSerializer mJSONSerializer;

		Double accountBalance;
		MeetingCombo mMeetingCombo;
		MeetingOrderStatus mMeetingOrderStatus;

		Discount mDescount;
		List<Discount> listDescount = new ArrayList<Discount>();
		ArrayList<String> listDescountString = new ArrayList<String>();
		List<MeetingComboItem> listMeetingComboItem = new ArrayList<MeetingComboItem>();
		List<MeetingComboItem> listMeetingComboItemChosed = new ArrayList<MeetingComboItem>();
		{
			listDescountString.add("无");
		}

		String meetingComboId;

		String meetingUserId;
		Long date;

		int mettingType;
		int discountCount;
		int invitationCount;

		String city;
		String hotel;
		String tn;

		MyExpandedListView mListView;
		MyExpandedListViewAdapter mAdapter;
		ArrayAdapter<String> mAdapterSpinner;

		TextView textTitle;
		TextView textDiscount;
		TextView textMoney;
		TextView textTotalMoney;
		ViewToggleButton[] payTypes;

		View rootView;
	}

	/**
	 * Loads everything the order page needs in the background and keeps it in its own fields until
	 * onPostExecute hands it to the fragment on the main thread.
	 */
	class MyRequestAsyncTask extends RequestAsyncTask {

		Double accountBalance;
		MeetingCombo mMeetingCombo;
		MeetingOrderStatus mMeetingOrderStatus;

		List<Discount> listDescount = new ArrayList<Discount>();
		List<String> listDescountString = new ArrayList<String>();
		List<MeetingComboItem> listMeetingComboItem = new ArrayList<MeetingComboItem>();

		@Override
		protected HttpResponse doInBackground(String... params) {

			RequestMeeting rm = new RequestMeeting(ActivityMeetingOrderConfirm.this);
			RequestAccount rc = new RequestAccount(ActivityMeetingOrderConfirm.this);
			new RequestPerson(ActivityMeetingOrderConfirm.this);
			HttpResponse mettingCombo;

			try {

				mettingCombo = rm.getMettingCombo();
				// The combo and first-order responses decide success. A failed item or balance
				// lookup leaves its fields at their defaults.
				if (mettingCombo.isSuccess()) {

					// getJSONArray throws when "detail" is missing, which the catch below turns
					// into a failed response.
					JSONObject data = mettingCombo.getJsonData();
					JSONArray descriptions = data.getJSONArray("detail");

					mMeetingCombo = mJSONSerializer.deSerialize(data, MeetingCombo.class);
					// Each detail entry is stored on the combo in its string form.
					for (int j=0; descriptions != null && j<descriptions.length(); j++) {
						mMeetingCombo.putDescription(descriptions.get(j).toString());
					}

					HttpResponse items = rm.getMeetingServiceItem();
					if (items.isSuccess()) {
						listMeetingComboItem.addAll(mJSONSerializer.deSerialize(items.getJsonDataList(), MeetingComboItem.class));
					}

					// Balance and coupons come from one call for the current user; accountBalance
					// stays null when the result has no accountNum.
					HttpResponse h = rc.getAccountBalanceAndDescount(ActivityMeetingOrderConfirm.this.getAccount().getUserId(), "CASH", null);

					if (h.isSuccess()) {
						if (h.getJsonResult().has("accountNum")) {
							accountBalance = h.getJsonResult().getDouble("accountNum");
						}

						List<Discount> descounts = mJSONSerializer.deSerialize(h.getJsonDataList(), Discount.class);
						for (int i=0; descounts != null && i < descounts.size(); i++) {
							Discount descount = descounts.get(i);
							// Only unused coupons are listed, and each is added to both lists
							// together so string index i + 1 always matches coupon index i.
							if (descount.isUnused()) {
								listDescount.add(descount);
								listDescountString.add(formatDescountString(descount));
							}
						}
					}

					h = rm.getIsFirstMeeting(getAccount().getUserId());
					if (h.isSuccess()) {
						mMeetingOrderStatus = mJSONSerializer.deSerialize(h.getJsonResult(), MeetingOrderStatus.class);
					} else {
						// A failed first-order lookup replaces the returned response, so
						// onPostExecute shows its message and closes the screen even though the
						// combo loaded.
						mettingCombo = h;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any thrown exception becomes a failed response carrying the error.
				mettingCombo = HttpResponse.createException(e);
			}

			return mettingCombo;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// The loading dialog from onPreExecute is closed in both outcomes.
			dismissLoading();

			if (!result.isSuccess()) {
				// On failure the screen has no data to show, so confirming the alert finishes the
				// activity; finish is posted to the handler rather than called inside the dialog
				// callback.
				alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
					@Override
					public boolean onClickAlterPositive(View view) {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
						return true;
					}
				});
			} else {
				// Goes through the pager adapter, which forwards only if page 0 has been recorded;
				// setupData then fills the fragment's lists and views.
				mMyPagerAdapter.setupOrderData(listMeetingComboItem,
						listDescount, listDescountString, mMeetingCombo, accountBalance, mMeetingOrderStatus);
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}

		/**
		 * Builds the selector text, e.g. note "coupon", price 20 and 5 days left give "coupon: 20元
		 * 剩余:5天". The amount part is left out when the price is null or not positive, the days
		 * part when outDay is null.
		 */
		String formatDescountString(Discount discount) {
			StringBuffer sb = new StringBuffer(discount.getNode());
			if (discount.getPrice()!=null && discount.getPrice() > 0) {
				sb.append(String.format(Locale.CHINA, ": %1$.0f元", discount.getPrice()));
			}
			if (discount.getOutDay()!=null) {
				sb.append(String.format(Locale.CHINA, " 剩余:%1$d天", discount.getOutDay()));
			}
			return sb.toString();
		}
	}

	/**
	 * Commits the order with the state the fragment held when pay was tapped, then starts the
	 * payment channel named by payType or opens the order detail. The string fields are filled
	 * from the commit response in doInBackground and read in onPostExecute.
	 */
	class CommitRequestAsyncTask extends RequestAsyncTask {

		String aliPaySignature;
		String merchantId;
		String nonce;
		String paramsMD5;
		String prepayId;
		String status;
		String timeStamp;
		String tn;

		List<Integer> listMeetingComboItemId = new ArrayList<Integer>();

		String payType;
		MeetingCombo mMeetingCombo;
		MeetingOrderStatus mMeetingOrderStatus;

		Discount mDescount;
		Double accountBalance;
		List<MeetingComboItem> meetingComboItem;

		/**
		 * meetingComboItem refers to the list returned by getMeetingComboItemChosed;
		 * doInBackground reads ids and prices from it.
		 */
		public CommitRequestAsyncTask(String payType, MeetingCombo meetingCombo,
									  List<MeetingComboItem>meetingComboItem, Discount descount, Double accountBlance, MeetingOrderStatus meetingOrderStatus) {
			this.payType = payType;
			this.mMeetingCombo = meetingCombo;
			this.mDescount = descount;
			this.accountBalance = accountBlance;
			this.meetingComboItem = meetingComboItem;
			this.mMeetingOrderStatus = meetingOrderStatus;
		}

		/**
		 * Splits the charge for the combo and the chosen items into payBalance (taken from the
		 * account balance) and payMoney (left for the payment channel). The chosen items' ids go
		 * into listMeetingComboItemId.
		 */
		@Override
		protected HttpResponse doInBackground(String... params) {

			RequestMeeting rm = new RequestMeeting(ActivityMeetingOrderConfirm.this);
			Double payBalance = 0d, payMoney = mMeetingCombo.getPrice();

			if (mMeetingOrderStatus.isFirst()) {
				payMoney = 0d;
			}

			// these discount levels make the combo itself free
			if (mDescount !=null && mDescount.getLevel()!=null) {
				switch (mDescount.getLevel()) {
				case 1:
				case 2:
				case 3:
				case 4:
					payMoney = 0d;
					break;
				default:
					break;
				}
			}

			// As in getPayMoney, the items are added after the level check.
			for (MeetingComboItem item : meetingComboItem) {
				listMeetingComboItemId.add(item.getId());
				payMoney += item.getPrice();
			}
			
			// Unlike getPayMoney, the discount is subtracted only while the order still costs
			// something, so a free order never goes negative here.
			if (mDescount != null && mDescount.getPrice() != null && payMoney > 0) {
				payMoney -= mDescount.getPrice();
			}

			// Example: combo 200 plus an item at 50 with a 30 coupon gives 220; with balance 100
			// the split is payBalance 100 and payMoney 120, while with balance 300 it is
			// payBalance 220 and payMoney 0.
			if (payMoney > 0 && accountBalance != null) {

				if (payMoney > accountBalance) {
					payBalance = accountBalance;
					payMoney -= accountBalance;
				} else {
					payBalance = payMoney;
					payMoney = 0d;
				}
			}

			String provinceId = null;
			if (province!= null) {
				 provinceId = String.valueOf(province.getId());
			}
			
			String cityId = null;
			if (city != null) {
				cityId = String.valueOf(city.getId());
			}
			
			// A city, when given, takes precedence: the province id is then dropped so only one
			// region is sent.
			if (cityId != null) {
				provinceId = null;
			}

			// The clamp keeps a coupon larger than the remaining cost from sending a negative
			// amount.
			if (payMoney<0) {
				payMoney = 0d;
			}

			HttpResponse meetingOrder;

			try {
				
				// Sends the activity's intent parameters (meeting user, region, theme, date) with
				// the computed split, the coupon id or null, and the pay type.
				meetingOrder = rm.commitMettingOrder(ActivityMeetingOrderConfirm.this.getAccount().getUserId(),
						String.valueOf(mMeetingCombo.getId()), listMeetingComboItemId, payMoney, payBalance,
						meetingUserId, provinceId, cityId, theme, date,	mDescount==null ? null : mDescount.getId(), payType);

				if (meetingOrder.isSuccess()) {
					JSONObject data = meetingOrder.getJsonData();

					if (data.has("tn"))
					tn = meetingOrder.getJsonData().getString("tn");
					
					// orderId is the activity field later read by ConfirmOrderStatus and the
					// order-detail launch, so it must be set before either runs.
					if (data.has("id"))
					orderId = meetingOrder.getJsonData().getInt("id");
					
					if (data.has("payStatus"))
					status = meetingOrder.getJsonData().getString("payStatus");

					// After this block data points at the wp object when one exists, so the
					// aliPayInfo lookup below reads from wp in that case and from the top-level
					// data otherwise.
					if (data.has("wp")) {
						data = data.getJSONObject("wp");
						if (data.has("noncestr"))
							nonce = data.getString("noncestr");
						if (data.has("partnerid"))
							merchantId = data.getString("partnerid");
						if (data.has("prepayid"))
							prepayId = data.getString("prepayid");
						if (data.has("timestamp"))
							timeStamp = data.getString("timestamp");
						if (data.has("sign"))
							paramsMD5 = data.getString("sign");
					}

					if (data.has("aliPayInfo")) {
						aliPaySignature = data.getString("aliPayInfo");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				meetingOrder = HttpResponse.createException(e);
			}

			return meetingOrder;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();

			if (!result.isSuccess()) {
				// The alert is posted 150 ms after the loading dialog is dismissed, the same
				// spacing used for the other dialogs here.
				getHandler().postDelayed(new MyRunnable<HttpResponse>(result) {

					@Override
					public void run() {
						alert(getInitParams(0));
					}

				}, 150);
			} else {

				// Only an order returned as NONPAYMENT is sent to a payment channel; any other
				// status goes straight to the order detail.
				if ("NONPAYMENT".equals(status)) {
					
					if ("UNION_PAY".equals(payType)) {
						
						// UnionPay reports back through onActivityResult, whose default branch
						// reads the pay_result extra.
						UPPayAssistEx.startPayByJAR(ActivityMeetingOrderConfirm.this, 
								PayActivity.class, null, null, tn, Constants.Unionpay.MODE);
						
					} else if ("WEIXIN_PAY".equals(payType)) {
						
						// The resume code is set before leaving for WeChat so onPostResume knows
						// to read the stored WeChat response on return.
						setResumeUpdateTypeCode(RESUME_TYPE_WEIXIN);
						
						mUtilAPIWeiXin.openWeiXinAppPay("YOUR_WEIXIN_APP_ID", merchantId,
								prepayId, nonce, timeStamp, paramsMD5);

					} else if ("ALI_PAY".equals(payType)) {

						// PayTask.pay blocks, so it runs in its own AsyncTask with the signature
						// from the commit response; payResult stays null when pay returns null,
						// which is reported as a failure.
						executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>() {

							String signature;
							PayResult payResult;
							
							@Override
							protected HttpResponse doInBackground(String... params) {
								
								signature = params[0];
								
								PayTask alipay = new PayTask(getActivity());
								String result = alipay.pay(signature, true);
								if (result != null) {
									Mylog.info("支付结果: " + result);
									payResult = new PayResult(result);
								}
								
								return null;
							}

							@Override
							protected void onPostExecute(HttpResponse result) {
								if (payResult == null) {
									alert("支付失败 请重新支付");
								} else {
									String resultStatus = payResult.getResultStatus();
								
									// Only "9000" leads to the server-side status check, which
									// relies on the orderId set by the commit above; "8000" shows
									// a pending toast and anything else a failure alert.
									if (TextUtils.equals(resultStatus, "9000")) {
										executeAsyncTask(new ConfirmOrderStatus(), new String[0]);
									} else if (TextUtils.equals(resultStatus, "8000")) {
										Toast.makeText(getActivity(), "支付结果确认中 如有疑问请联系客服", Toast.LENGTH_SHORT).show();
									} else {
										alert("支付失败 请重新支付");
									}
								}
							}
						}, aliPaySignature);
						
					}  else {
						
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								alert("不支持的付款类型!");
							}
						}, 150);
					}

				} else {
					// Shows the redirect message for 2 s, then opens the order detail with request
					// code 17447; onActivityResult finishes this screen when that returns
					// RESULT_OK.
					getHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							showLoading(R.string.string_dialog_unionpay_success_redirect, false);
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									dismissLoading();

									Bundle bundle = new Bundle();
									bundle.putInt("com.dalvoro.framework.common.ID", orderId);
									startActivity(ActivityMeetingOrderDetail.class, 
											17447, bundle);
								}
							}, 2000);
							
						}

					}, 150);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_commiting_order, false);
		}
	}
	
	/**
	 * Asks the server whether orderId is paid. The progress steps only drive the loading messages,
	 * so the query starts about 2.5 s after the task begins.
	 */
	class ConfirmOrderStatus extends AsyncTask<String, Integer, HttpResponse> {

		String status;
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			
			try {
				
				// Step 1 shows the confirm hint, step 2 only clears the dialog, step 3 shows the
				// confirming message; see onProgressUpdate.
				publishProgress(1);
				Thread.sleep(2000);
				
				publishProgress(2);
				Thread.sleep(500);
				
				publishProgress(3);
			} catch (InterruptedException e) {
			}

			RequestMeeting rm = new RequestMeeting(ActivityMeetingOrderConfirm.this);
			HttpResponse meetingOrder;

			try {
				
				meetingOrder = rm.confirmOrderStatus(orderId);
				
				if (meetingOrder.isSuccess()) {
					// status stays null unless the call succeeds; a successful call with any
					// status other than PAID leads to the retry dialog, a failed one to an alert.
					status = meetingOrder.getJsonResult().getString("payStatus");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				meetingOrder = HttpResponse.createException(e);
			}

			return meetingOrder;
		}
		
		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();

			if (!result.isSuccess()) {
				alert(result);
			} else {
				// PAID leads to the same 2 s redirect and order-detail launch as a committed order
				// that needed no payment channel.
				if ("PAID".equals(status)) {

					getHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							showLoading(R.string.string_dialog_unionpay_success_redirect, false);
							getHandler().postDelayed(new Runnable() {

								@Override
								public void run() {
									dismissLoading();

									Bundle bundle = new Bundle();
									bundle.putInt("com.dalvoro.framework.common.ID", orderId);
									startActivity(ActivityMeetingOrderDetail.class,
											17447, bundle);

								}
							}, 2000);
						}
					}, 150);

				} else {
					// Not yet paid: the positive button only closes the dialog, the negative one
					// runs the check again.
					confirmDialog(R.string.string_uyeo, R.string.string_dialog_confirm_order_error,
							R.string.string_try_again, R.string.string_finish,
							new DialogGenerator.DialogListenerConfirm() {
							
							@Override
							public boolean onClickConfirmPositive(View view) {
								return true;
							}
							
							@Override
							public boolean onClickConfirmNagetive(View view) {
								getHandler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// The retry overrides doInBackground to skip step 1 and
										// its 2 s wait, querying after 0.5 s. It keeps this
										// onPostExecute, so a still-unpaid result shows this
										// dialog again and can be retried any number of times.
										executeAsyncTask(new ConfirmOrderStatus() {
											@Override
											protected HttpResponse doInBackground(String... params) {
												
												try {
													publishProgress(2);
													Thread.sleep(500);
													
													publishProgress(3);
												} catch (InterruptedException e) {
												}

												RequestMeeting rm = new RequestMeeting(ActivityMeetingOrderConfirm.this);
												HttpResponse meetingOrder;

												try {
													
													meetingOrder = rm.confirmOrderStatus(orderId);
													
													if (meetingOrder.isSuccess()) {
														status = meetingOrder.getJsonResult().getString("payStatus");
													}
													
												} catch (Exception e) {
													e.printStackTrace();
													meetingOrder = HttpResponse.createException(e);
												}

												return meetingOrder;
											}
										}, new String[0]);
									}
								}, 150);

								return true;
							}
						});
				}
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Every step first closes the current dialog; the new message is shown 150 ms later,
			// and step 2 shows nothing.
			dismissLoading();
			getHandler().postDelayed(new MyRunnable<Integer>(values[0]) {
				@Override
				public void run() {
					int type = getInitParams(0);
					switch (type) {
					case 1:
						showLoading(R.string.string_hint_confirm_order, false);
						break;
					case 3:
						showLoading(R.string.string_dialog_confirm_order, false);
						break;
					default:
						break;
					}
				}
			}, 150);
		}

	}

	/**
	 * Set by CommitRequestAsyncTask from the response id and read by ConfirmOrderStatus and the
	 * order-detail launches; null until an order is committed.
	 */
	Integer orderId;
	
	/**
	 * province, city, date, theme and meetingUserId come from the intent extras in onCreate and
	 * are sent with the order.
	 */
	Are province;
	Are city;
	Long date;
	
	String theme;
	Integer meetingUserId;
	
	UtilAPIWeiXin mUtilAPIWeiXin;

	@Inject
	JSONSerializer mJSONSerializer;

	ViewPager mViewPager;
	MyPagerAdapter mMyPagerAdapter;

	/**
	 * Message chosen in onActivityResult and shown by onPostResume for a failed or cancelled
	 * UnionPay result.
	 */
	String errorMsg;
	/**
	 * Codes passed to setResumeUpdateTypeCode and matched in onPostResume to act on a payment
	 * result after the screen resumes.
	 */
	final int RESUME_TYPE_UNIONPAY_SUCCESS = 1;
    final int RESUME_TYPE_UNIONPAY_CANCLE = 2;
    final int RESUME_TYPE_UNIONPAY_ERROR = 3;
    final int RESUME_TYPE_WEIXIN = 4;

	UtilUnionpay mUtilUnionpay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUtilUnionpay = new UtilUnionpay(this);
		mUtilAPIWeiXin = new UtilAPIWeiXin(this, savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle getters return 0 when a key is missing, so an absent user id or date is sent
			// as 0 rather than null; province and city may be null.
			meetingUserId = bundle.getInt("com.dalvoro.framework.common.ID");
			date = bundle.getLong("com.dalvoro.framework.common.PARAM_2");
			province = (Are) bundle.getSerializable("com.dalvoro.framework.common.PARAM_3");
            city = (Are) bundle.getSerializable("com.dalvoro.framework.common.PARAM_4");
            theme = bundle.getString("com.dalvoro.framework.common.PARAM_5");
		}

		// View setup comes first because the load task's onPostExecute calls mMyPagerAdapter,
		// which initializingView creates.
		initializingView();
		initializingData();
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		// Fills the injected mJSONSerializer that the load task uses to parse responses.
		appComponent.inject(this);
	}

	@Override
	protected void initializingView() {
		mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

		setContentView(R.layout.activity_metting_order_confirm);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		mViewPager.setAdapter(mMyPagerAdapter);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MyRequestAsyncTask(), new String[0]);
	}

	/**
	 * Click handlers for the page's buttons; each forwards through the pager adapter to the order
	 * fragment when page 0 has been recorded.
	 */
	public void onClickPayType(View view) {
		mMyPagerAdapter.onClickPayType(view);
	}

	public void onClickPay(View view) {
		mMyPagerAdapter.onClickPay(view);
	}

	public void onClickDiscount(View view) {
		mMyPagerAdapter.onClickDiscount(view);
	}

	@Override
	public void toolbarForwardOnclick(View view) {
	}

	public void onClickInvitation(View view) {
		startActivity(ActivityPersonInvitation.class, new Bundle());
	}
	
	public void onClickInviting(View view) {

		shareToMyFriend(null);
	}

	/**
	 * Page that shows a discount count and an invitation count; getCount returns 1, so
	 * MyPagerAdapter never creates it.
	 */
	public static class FragmentFeedMeeting extends Fragment {

		public static final String TAG = "FragmentFeedMeeting";

		public static Fragment newInstance() {
			return new FragmentFeedMeeting();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			activity = (ActivityMeetingOrderConfirm) getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_page_metting_combo_customizing, container, false);
				textDiscount = (TextView) rootView.findViewById(R.id.id_0);
				textInvitation = (TextView) rootView.findViewById(R.id.id_1);
			}

			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

			return rootView;
		}

		public void setupData(Integer countDiscount, Integer countInvitation) {
			// Null counts are shown as 0, e.g. 3 and null give "3张" and "0人".
			textDiscount.setText(String.format("%1$d张", countDiscount == null ? 0 : countDiscount));
			textInvitation.setText(String.format("%1$d人", countInvitation == null ? 0 : countInvitation));
		}

		ActivityMeetingOrderConfirm activity;
		View rootView;
		TextView textDiscount;
		TextView textInvitation;
	}
	
	/**
	 * One-page adapter that also keeps a position-to-fragment map so activity events and load
	 * results can reach the order fragment.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = FragmentMettingOrder.newInstance();
				break;
			case 1:
				fragment = FragmentFeedMeeting.newInstance();
				break;
			default:
				break;
			}
			// Fragments are recorded as getItem creates them, and instantiateItem also records
			// restored ones. Forwarding calls made before position 0 exists do nothing.
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		public void setupOrderData(List<MeetingComboItem> listMeetingComboItem, List<Discount> descounts, 
				List<String> descountsString, MeetingCombo meetingCombo, Double accountBalance,
				MeetingOrderStatus meetingOrderStatus) {

			Fragment fragment = fragments.get(0);
			
			if (fragment instanceof FragmentMettingOrder) {
				((FragmentMettingOrder)fragment).setupData(listMeetingComboItem , 
						descounts, descountsString, meetingCombo, accountBalance, meetingOrderStatus);
			}
		}

		public void onClickPayType(View view) {
			Fragment fragment = fragments.get(0);
			if (fragment instanceof FragmentMettingOrder) {
				((FragmentMettingOrder)fragment).onClickPayType(view);
			}
		}

		public void onClickPay(View view) {
			Fragment fragment = fragments.get(0);
			if (fragment instanceof FragmentMettingOrder) {
				FragmentMettingOrder fragmentOrder = (FragmentMettingOrder) fragment;
				// Pay does nothing until the load task has filled the combo.
				if (fragmentOrder.getMeetingCombo() != null) {
					executeAsyncTask(new CommitRequestAsyncTask(fragmentOrder.getPayType(),
							fragmentOrder.getMeetingCombo(), fragmentOrder.getMeetingComboItemChosed(),
							fragmentOrder.getDescount(), fragmentOrder.getAccountBalance(),
							fragmentOrder.getMeetingOrderStatus()), new String[0]);
				}
			}
		}

		public void onClickDiscount(View view) {
			Fragment fragment = fragments.get(0);
			if (fragment instanceof FragmentMettingOrder) {
				FragmentMettingOrder fragmentOrder = (FragmentMettingOrder) fragment;
				fragmentOrder.onClickDiscount(view);
			}
		}

		/**
		 * Called from onActivityResult with the selector's chosen string.
		 */
		public void updateDiscount(String select) {
			Fragment fragment = fragments.get(0);
			if (fragment instanceof FragmentMettingOrder) {
				FragmentMettingOrder fragmentOrder = (FragmentMettingOrder) fragment;
				fragmentOrder.updateDiscount(select);
			}
		}

		SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	}

	/**
	 * ExpandableListView that lays out all its rows at full height and draws no group indicator,
	 * selector or dividers.
	 */
	public static class MyExpandedListView extends ExpandableListView {
		public MyExpandedListView(Context context, AttributeSet attrs) {
			super(context, attrs);

			this.setGroupIndicator(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			this.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			this.setDividerHeight(0);
		}

		/**
		 * MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		 * size that fits; measuring with AT_MOST and that size makes the list as tall as all its
		 * rows, so it does not scroll on its own.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 设置不滚动
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 8 is the coupon selector and 17447 the order detail; any other code, and 17447
		// without RESULT_OK, is read as a UnionPay result.
		switch (requestCode) {
		case 8:
			if (resultCode == RESULT_OK) {
				mMyPagerAdapter.updateDiscount(data.getStringExtra("com.gmdate.appointment.common.SELECTED"));
			}
			break;
		case 17447:
			if (resultCode == RESULT_OK) {
				// The detail screen returned RESULT_OK, so this screen closes with the same result
				// and no transition animation.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
				break;
			}
			// otherwise handle like a payment result
		default:

			// Only the resume code and message are stored here; the follow-up runs in
			// onPostResume. A pay_result value outside the three handled ones stores nothing.
			if (data != null) {
				/**
				 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
				 */
				String str = data.getExtras().getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_SUCCESS);
				} else if (str.equalsIgnoreCase("fail")) {
					errorMsg = "支付失败,请重新支付.";
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_ERROR);
				} else if (str.equalsIgnoreCase("cancel")) {
					errorMsg = "用户取消了支付.";
					setResumeUpdateTypeCode(RESUME_TYPE_UNIONPAY_CANCLE);
				}
			}
			break;
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Acts on the code stored by onActivityResult or before the WeChat launch: UnionPay
		// success starts ConfirmOrderStatus, UnionPay failure or cancel shows errorMsg.
		switch (resumeUpdateTypeCode()) {
		case RESUME_TYPE_UNIONPAY_SUCCESS:
		executeAsyncTask(new ConfirmOrderStatus(), new String[0]);
			break;
		case RESUME_TYPE_UNIONPAY_CANCLE:
		case RESUME_TYPE_UNIONPAY_ERROR:
			alert(errorMsg);
			break;
		case RESUME_TYPE_WEIXIN:
			WXPayEntryActivity.MyBaseResp resp = WXPayEntryActivity.getRespShareProperty(this);
			// No stored WeChat response is treated as a cancellation.
			if (resp == null) {
				alert("用户取消了支付.");
				break;
			}
			
			// errCode 0 goes on to the server check, -2 shows the cancellation message, and any
			// other value the failure message.
			if (resp.errCode == 0) {
				executeAsyncTask(new ConfirmOrderStatus(), new String[0]);
			} else if (resp.errCode == -2){
				alert("用户取消了支付.");
			} else {
				alert("支付失败,请重新支付.");
			}
			break;
		default:
			break;
		}
	}
}
