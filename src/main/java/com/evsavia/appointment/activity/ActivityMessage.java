/*
 * Shows the signed-in user's messages in a swipeable, pull-to-refresh list, loaded from the server
 * in pages. onCreate builds the views and then starts a MessageAsyncTask, and each pull on the
 * list starts another one. The task's captured refresh type decides whether currentPage resets to
 * 1, advances, or stays the same, and the results are merged into listMessage, which MyAdapter
 * renders. Tapping a row opens a screen chosen by message type, while the swipe-revealed button
 * runs a DeleteAsyncTask that removes the row once the server confirms. Back navigation depends on
 * the launch extra stored in instanceFromType.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Message;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.view.ViewEmptyRelativeLayout;
import com.evsavia.appointment.view.ViewLoadingRelativeLayout;
import com.evsavia.appointment.view.ViewSwipeListViewPullRefresh;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息界面
 */
public class ActivityMessage extends BaseActivity {

	/**
	 * Page size sent with every message request.
	 */
	final int PAGE_SIZE = 10;

	ViewSwipeListViewPullRefresh mListViewPullRefresh;

	SwipeListView mListView;

	ViewEmptyRelativeLayout viewEmpty;

	ViewLoadingRelativeLayout viewLoading;

	JSONSerializer mJSONSerializer;

	UtilDateTime mUtilDateTime;

	UtilUniversalImageLoader mUtilUniversalImageloader;

	/**
	 * Created on the first successful load; delete results can only come from rows it produced, so
	 * it is set by then.
	 */
	BaseAdapter mAdapter;

	/**
	 * 当前请求的是第几页
	 */
	int currentPage = 1;

	/**
	 * Backing list for MyAdapter: replaced on pull-down, appended on pull-up, and shrunk by
	 * successful deletes.
	 */
	List<Message> listMessage = new ArrayList<Message>();

	/**
	 * Stays null when the launching intent has no source extra, and toolbarBackOnclick uses that
	 * null to fall back to the base back behaviour.
	 */
	Integer instanceFromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilDateTime = new UtilDateTime();
		mJSONSerializer = new JSONSerializer();
		mUtilUniversalImageloader = new UtilUniversalImageLoader();

		// The hasExtra check keeps instanceFromType null rather than -1 when the extra is absent,
		// so the two cases stay distinguishable.
		if (getIntent().hasExtra("com.gmdate.appointment.common.INSTANCE_FROM")) {
			instanceFromType = getIntent().getIntExtra("com.gmdate.appointment.common.INSTANCE_FROM", -1);
		}

		// Views must exist before data loads, because a MessageAsyncTask reads the pull-refresh
		// view's refresh type when it is constructed.
		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_message);
		mListViewPullRefresh = (ViewSwipeListViewPullRefresh) findViewById(R.id.ViewListViewPullRefresh);
		// The inner SwipeListView holds the rows and the adapter; the wrapper only handles the
		// pull gestures.
		mListView = mListViewPullRefresh.getRefreshableView();
		viewEmpty = (ViewEmptyRelativeLayout) findViewById(R.id.id_empty);
		viewLoading = (ViewLoadingRelativeLayout) findViewById(R.id.id_loading);

		// Only a left swipe opens a row to reveal its delete button; how far it opens is set later
		// by MyAdapter.setListViewOffSetLeft.
		mListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		mListView.setSwipeOpenOnLongPress(false);
		mListView.setAnimationTime(200);

		mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onClickFrontView(int position) {
				// position indexes listMessage directly, so it relies on the adapter showing the
				// list in the same order.
				onClickMessageItem(listMessage.get(position));
			}
			
		});

		mListViewPullRefresh.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A new task is built for each refresh because an AsyncTask runs only once, and
				// construction captures the current refresh type.
				executeAsyncTask(new MessageAsyncTask());
			}
		});
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new MessageAsyncTask());
	}

	/**
	 * Chooses a screen from the message's type id. Types 1, 3, 8, 16 and 17 open
	 * ActivityPersonInformationMe with an empty bundle, and type 2 opens the same screen with
	 * result-type flag 769. Type 5 passes getMessagetTypeTagId as a string ID extra to
	 * ActivityMeetingOrderDetailHelper, and unlisted types do nothing.
	 */
	public void onClickMessageItem(Message message) {
		Bundle bundle = new Bundle();
		switch (message.getTypeId()) {
		case 1:
		case 16:
		case 17:
			startActivity(ActivityPersonInformationMe.class, bundle);
			break;
			
		case 2:
			bundle.putInt("com.gmdate.appointment.common.RESUMT_TYPE", 769);
			startActivity(ActivityPersonInformationMe.class, bundle);
			break;
			
		case 3:
			startActivity(ActivityPersonInformationMe.class, bundle);
			break;
			
		case 4:
			startActivity(ActivityMeetingInvitation.class, bundle);
			break;
			
		case 5:
			// Logs the message's fields before the screen is opened.
			Mylog.infoClassField(message);
			bundle.putString("com.gmdate.appointment.common.ID", String.valueOf(message.getMessagetTypeTagId()));
			startActivity(ActivityMeetingOrderDetailHelper.class, bundle);
			break;
			
		case 6:
			startActivity(ActivityPersonAccount.class, bundle);
			break;
			
		case 7:
			startActivity(ActivityPersonAccount.class, bundle);
			break;
			
		case 8:
			startActivity(ActivityPersonInformationMe.class, bundle);
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void toolbarBackOnclick(View v) {
		// With no source extra, the base back handling applies. Value 1 reopens ActivityMain and
		// finishes with a right-slide animation; any other value leaves this screen open.
		if(instanceFromType == null){
			super.toolbarBackOnclick(v);
			return;
		}
		
		switch (instanceFromType) {
		case 1:
			
			startActivity(ActivityMain.class);
			finish();
			// Called right after finish so the slide animation applies to this screen closing.
			overridePendingTransition(R.anim.set_push_right_in,R.anim.set_push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the system back key through the same logic, with no view.
		toolbarBackOnclick(null);
	}

	class MessageAsyncTask extends RequestAsyncTask {

		List<Message> messages;

		/**
		 * This initializer runs when the task is constructed on the UI thread, fixing the refresh
		 * type before doInBackground. 1 means pull-down, 2 means pull-up, and any other value
		 * reloads the current page.
		 */
		int pullRefreshType = mListViewPullRefresh.getRefreshType();

		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse hr;
			RequestMessage r = new RequestMessage(ActivityMessage.this);
			try {

				switch (pullRefreshType) {
				// 下拉
				case 1:
					// 第一页
					currentPage = 1;
					hr = r.getMessage(ActivityMessage.this.getAccount().getUserId(), 1, PAGE_SIZE);
					break;
				// 上拉
				case 2:
					// Pre-increments the page: starting on page 3, a pull-up requests page 4.
					// onPostExecute undoes this if the request fails.
					hr = r.getMessage(ActivityMessage.this.getAccount().getUserId(), ++currentPage, PAGE_SIZE);
					break;
				default:
					hr = r.getMessage(ActivityMessage.this.getAccount().getUserId(), currentPage, PAGE_SIZE);
					break;
				}

				// messages stays null when the response fails, and onPostExecute then adds no
				// rows.
				if (hr.isSuccess()) {
					messages = mJSONSerializer.deSerialize(hr.getJsonDataList(), Message.class);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Turns an exception into an error response so onPostExecute always has a result
				// to report.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// Hides every loading indicator first so they clear on both success and failure.
			dismissLoading();
			mListViewPullRefresh.onRefreshComplete();
			if (viewLoading.getVisibility() != View.GONE) {
				viewLoading.setVisibility(View.GONE);
			}

			if (!result.isSuccess()) {
				if (pullRefreshType == 2) {
					// Rolls back the pre-increment so the next pull-up retries the same page.
					currentPage--;
				}
				alert(result);
			}

			// OK
			else {

				if (messages != null) {
					// Pull-down replaces the list and other types append. With 10 rows, a pull-up
					// returning 10 gives 20, while a pull-down returning 10 gives 10 again.
					if (pullRefreshType == 1 && !listMessage.isEmpty()) {
						listMessage.clear();
					}
					listMessage.addAll(messages);
				}

				// The adapter is attached only once; later loads just notify it of changes.
				if(mListView.getAdapter() == null){
					mAdapter = new MyAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				

				if (listMessage.size() < 1) {
					// An empty result disables pulling and shows the empty view.
					mListViewPullRefresh.setPullToRefreshEnabled(false);
					if (viewEmpty.getVisibility() != View.VISIBLE) {
						viewEmpty.setVisibility(View.VISIBLE);
					}
				}

				// 有值
				else {
					if (viewEmpty.getVisibility() != View.GONE) {
						viewEmpty.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading, false);
		}

	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Last offset applied to the list, kept to skip repeated setOffsetLeft calls with the same
		 * value.
		 */
		int leftOffset;
		
		
		int RESULT_VALUME = R.drawable.status_valume;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		

		@Override
		public int getCount() {
			return listMessage.size();
		}

		@Override
		public Object getItem(int position) {
			return listMessage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Listeners are attached only when a row view is first inflated. Because the view
				// is recycled for other positions, they read the currently bound message from the
				// view's tags.
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_message_notification, parent, false);
				
				Button bt = (Button) convertView.findViewById(R.id.id_0);
				bt.getViewTreeObserver().addOnGlobalLayoutListener(
						new MyOnGlobalLayoutListener<View>(bt) {

							@Override
							public void onGlobalLayout() {
								// Opens a swiped row just far enough to show the button: on a 1080
								// px wide screen with a 200 px button, the offset is 880.
								setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
							}
						});
				
				
				bt.setOnClickListener(new MyOnClickListener<View>(convertView) {
					
					@Override
					public void onClick(View v) {
						// These tags hold the id and position set at the latest binding, not the
						// ones from inflation time.
						Integer id = (Integer) getInitParams(0).getTag(R.id.id);
						Integer position = (Integer) getInitParams(0).getTag(R.id.id_position);
						// 删除
						executeAsyncTask(new DeleteAsyncTask(id, position));
					}
				});
				
				convertView.findViewById(R.id.id_3).setOnClickListener(new MyOnClickListener<View>(convertView) {
					
					@Override
					public void onClick(View v) {
						// Tapping the text behaves like tapping the row.
						onClickMessageItem((Message) getInitParams(0).getTag(R.id.id_0));
					}
				});
				
				convertView.findViewById(R.id.id_2).setOnClickListener(new MyOnClickListener<View>(convertView) {
					
					@Override
					public void onClick(View v) {
						Message message = (Message) getInitParams(0).getTag(R.id.id_0);
						// Only type 2 messages open a profile from the avatar, passing the tag id.
						if(2 == message.getTypeId()){
							Bundle bundle = new Bundle();
							bundle.putString("com.gmdate.appointment.common.ID", String.valueOf(message.getMessagetTypeTagId()));
							startActivity(ActivityPersonInformation.class, bundle);
						}
					}
				});
				
			}

			((SwipeListView) parent).recycle(convertView, position);
			
			Message message = (Message) getItem(position);
			// Stores the message, its id and its position for the listeners attached above.
			convertView.setTag(R.id.id_0, message);
			convertView.setTag(R.id.id, message.getId());
			convertView.setTag(R.id.id_position, position);

			TextView textDateTime = (TextView) convertView.findViewById(R.id.id_1);
			ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_2);
			TextView textMessage = (TextView) convertView.findViewById(R.id.id_3);

			// A missing date shows blank text, clearing whatever a recycled row displayed before.
			if (message.getCreateDate() != null) {
				textDateTime.setText(mUtilDateTime.formatDateFunny(message.getCreateDate()));
			} else {
				textDateTime.setText("");
			}

			switch (message.getTypeId()) {
			// member
			case 2:

				// Falls back to the default drawable when there is no header image.
				if (message.getUserHeader() == null) {
					imageHeader.setImageResource(RESULT_VALUME);
				} else {
					getUniversalImageloader().displayImage(RequestCommon.wrapImageUrlByFilename(message.getUserHeader()), imageHeader, mUtilUniversalImageloader.getDisplayImageOptionsRound(5));
				}

				// Chooses the honorific from the sex string; any other value, including null,
				// takes the second form.
				if ("女".equals(message.getUserSex())) {
					textMessage.setText(formatInviterMessage(String.format("%1$s小姐", message.getUserLastName()), message.getDescription()));
				} else {
					textMessage.setText(formatInviterMessage(String.format("%1$s先生", message.getUserLastName()), message.getDescription()));
				}

				break;

			default:
				imageHeader.setImageResource(RESULT_VALUME);
				// The movement method lets the clickable span in the description receive taps.
				textMessage.setMovementMethod(LinkMovementMethod.getInstance());
				textMessage.setText(formatOtherMessage(message.getDescription()));
				break;
			}
			

			return convertView;
		}
		
		void setListViewOffSetLeft(int left){
			// Global layout fires often, so the list is updated only when the width actually
			// changes.
			if(leftOffset != left){
				leftOffset = left;
				mListView.setOffsetLeft(leftOffset);
			}		
		}

		/**
		 * Places the name line above the description and enlarges the name and its colon by 1.15x.
		 * For a 3-character name the span covers indices 0 to 4. With no name it returns the
		 * message, or an empty string if the message is null.
		 */
		CharSequence formatInviterMessage(String sexCall, String message) {
			CharSequence result = message;
			if (sexCall != null) {
				String str = String.format("%1$s:\n%2$s", sexCall, message);
				RelativeSizeSpan ras = new RelativeSizeSpan(1.15f);
				SpannableString ss = new SpannableString(str);
				ss.setSpan(ras, 0, sexCall.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				result = ss;
			} else {
				if (message == null) {
					message = "";
					result = message;
				}
			}
			return result;
		}

		/**
		 * A null message gives empty text. Otherwise only the first occurrence of the fixed number
		 * string becomes tappable, and tapping it opens the dialer with that number.
		 */
		CharSequence formatOtherMessage(String message) {
			CharSequence result = "";
			if (message == null) {
				result = "";
			} else {

				SpannableString ss = new SpannableString(message);
				Pattern p = Pattern.compile("4001234567");
				Matcher m = p.matcher(message);
				if (m.find()) {
					int start = m.start();
					int end = m.end();

					ClickableSpan cs = new MyClickableSpan() {
						
						@Override
						public void onClick(View widget) {
							// 400热线
							UtilSystemIntent.dialing(ActivityMessage.this,"4001234567");
						}
					};
					ss.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				}

				result = ss;

			}
			return result;
		}
		
		/**
		 * Draws the tappable number green and underlined.
		 */
		abstract class MyClickableSpan extends ClickableSpan{
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.color_text_green));
				ds.setUnderlineText(true);
			}
		}

	}

	class DeleteAsyncTask extends RequestAsyncTask {

		/**
		 * Read from the row's tags when the button is clicked.
		 */
		Integer messageId;

		int position;

		/**
		 * position is the row index at click time and is used to remove the item from listMessage
		 * after the server confirms.
		 */
		public DeleteAsyncTask(Integer messageId, int position) {
			this.messageId = messageId;
			this.position = position;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse hr;
			RequestMessage r = new RequestMessage(ActivityMessage.this);
			try {
				hr = r.deleteMessage(String.valueOf(messageId));
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if (!result.isSuccess()) {
				alert(result);
			} else {
				toast(R.string.string_success_operation);

				listMessage.remove(position);

				// Closes any open swipe before refreshing so the remaining rows are not left
				// offset.
				mListView.closeOpenedItems();
				mAdapter.notifyDataSetChanged();

			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_deleting, false);
		}

	}

}
