/*
 * Shows a paged, pull-to-refresh leaderboard of users, with each row's rank, score from
 * getLuckyMoney, avatar, up to three images and a follow button. The type passed to instance()
 * picks the board kind sent to the server. onCreate reads that type, injects dependencies and
 * registers on the event bus. onCreateView builds the view once and reuses it. initializingData
 * switches between a login prompt and the list, and the adapter loads pages through MyAsyncTask
 * into the listData list it shares with the fragment. Login, logout and data-update bus events
 * clear or refresh that list. Row actions run their own request tasks: following, a chat check,
 * and a gift payment before opening a chat.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.LeaderBoard;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLeaderBoardRedbag extends Fragment{
	public static final String TAG = "FragmentLeaderBoardRedbag";
	ActivityMain activity;
	@Inject
	UtilVolleyImageLoader imageLoader;
	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	UtilBus mUtilBus;
	
	@Inject
	UtilTextSpan mUtilTextSpan;

	PopupWindow rightMenuWindow;
	
	/**
	 * Kept across view destruction so onCreateView can hand back the same hierarchy instead of
	 * inflating it again.
	 */
	View rootView;
	MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;
	
	MyAdapter mAdapter;
	/**
	 * A null bundle is replaced with a new one. A null type throws NullPointerException when it is
	 * auto-unboxed for putInt.
	 */
	public static Fragment instance(Bundle bundle, Integer type) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt("com.dalvoro.framework.common.TYPE", type);
		Fragment fragment = new FragmentLeaderBoardRedbag();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means this fragment only works when hosted by ActivityMain; any other host
		// throws ClassCastException.
		activity = (ActivityMain)getActivity();
		// getArguments() must be non-null here, so create the fragment through instance() rather
		// than the bare constructor.
		type = getArguments().getInt("com.dalvoro.framework.common.TYPE");
		// Injection must come before register so the bus handlers see populated fields. The
		// registration stays active until onDestroy.
		Constants.getMyApplication(activity).getAppComponent().inject(this);
		mUtilBus.register(this);
		UtilZhugeSDK.track(getActivity(),"首页-排行-收包榜-页面");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The first call inflates the view. Later calls, made when the fragment's view is
		// recreated, reuse rootView and only refresh the data state.
		if(rootView==null){
			rootView = initializingView(inflater,container,savedInstanceState);
		}else{
			initializingData();
		}
		// A View can have only one parent, so it is detached from its old container first;
		// otherwise the new container would throw IllegalStateException when adding it.
		ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
	    if (mViewGroup != null) {
	    	mViewGroup.removeView(rootView);
	    }
		return rootView;
	}
	
	/**
	 * The adapter is given the fragment's own listData instance, so clearing listData elsewhere
	 * also empties the adapter.
	 */
	protected View initializingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_leaderboard,container,false);
		mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView)rootView.findViewById(R.id.ViewListViewPullRefresh);
		groupLogin = (FrameLayout)rootView.findViewById(R.id.id_0);
		groupLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.postEnable(v);
				activity.loginAccount();
			}
		});
		mAdapter = new MyAdapter(mListViewPullRefresh, listData);
		mListViewPullRefresh.setShowLoadingFinished(true);
		mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
		return rootView;
	}
	FrameLayout groupLogin;
	
	/**
	 * When logged in, the first page is requested only if the list is empty, so recreating the
	 * view does not reload data already shown. Visibility is changed only when it differs from the
	 * target. When logged out, the login prompt replaces the list.
	 */
	public void initializingData(){
		if(activity.isLoginAccount()){
			if(listData.isEmpty()){
				mAdapter.initializingData();
			}
			int visib = groupLogin.getVisibility();
			if(visib!=View.GONE){
				groupLogin.setVisibility(View.GONE);
			}
			visib = mListViewPullRefresh.getVisibility();
			if(visib!=View.VISIBLE){
				mListViewPullRefresh.setVisibility(View.VISIBLE);
			}
		}else{
			int visib = groupLogin.getVisibility();
			if(visib!=View.VISIBLE){
				groupLogin.setVisibility(View.VISIBLE);
			}
			visib = mListViewPullRefresh.getVisibility();
			if(visib!=View.GONE){
				mListViewPullRefresh.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Reloads unconditionally, unlike initializingData, which skips the load when rows exist.
	 */
	public void initializingFitterData(){
		mAdapter.initializingData();
	}
	
	/**
	 * Only request code 15 with RESULT_OK is handled: it opens the chat screen for the returned
	 * ID, or for -1 if the extra is missing. data must be non-null for this path.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 15:
				Bundle extras = new Bundle();
				extras.putInt("com.dalvoro.framework.common.ID",
						data.getIntExtra("com.dalvoro.framework.common.ID", -1));
				activity.startActivity(ActivityChat.class,
						new Bundle[] { extras });
				break;
			}
		}
	}
	
	
	/**
	 * 0 and 1 map to board names in getTypeName; any other value sends a null type name.
	 */
	int type = 0;
	List<LeaderBoard> listData = new ArrayList<LeaderBoard>();
	
	/**
	 * Clears the old account's rows and invalidates the adapter so stale rows disappear. It then
	 * posts initializingData; because the list is now empty, a logged-in state triggers a fresh
	 * first-page load.
	 */
	@Subscribe
	public void onAccountLogin(UtilBus.EventLogin event) {
		listData.clear();
		if(mAdapter!=null){
			mAdapter.notifyDataSetInvalidated();
		}
		activity.post(mListViewPullRefresh, new Runnable(){
			@Override
			public void run() {
				initializingData();
			}
		});
	}
	
	/**
	 * Same sequence as login. After logout, initializingData finds no account, so the login prompt
	 * is shown instead of the list.
	 */
	@Subscribe
	public void onAccountLogout(UtilBus.EvenLogout event) {
		listData.clear();
		if(mAdapter!=null){
			mAdapter.notifyDataSetInvalidated();
		}
		activity.post(mListViewPullRefresh, new Runnable(){
			@Override
			public void run() {
				initializingData();
			}
		});
	}
	
	/**
	 * Reacts only to events addressed to this fragment, and only once the list view exists, since
	 * the post targets it.
	 */
	@Subscribe
	public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
		if(UtilBus.isCurrentFragmentEvent(this,event) && mListViewPullRefresh!=null){
			activity.post(mListViewPullRefresh, new Runnable(){
				@Override
				public void run() {
					initializingData();
				}
			});
		}
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Unregistering here pairs with the register in onCreate; without it the bus would keep
	 * calling a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mUtilBus.unregister(this);
	}

	/**
	 * PullRefreshAdapter asks for pages through loadingPageData. MyAsyncTask answers through
	 * onLoadingSuccess or onLoadingFail.
	 */
	class MyAdapter extends PullRefreshAdapter<LeaderBoard> {

		public MyAdapter(ViewFrameLayoutPullRefresh listView,
				List<LeaderBoard> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			activity.executeAsyncTask(
					new MyAsyncTask(currentPage,pageSize), 
					new String[] {});
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			super.getView(position, convertView, parent);
			CacheView cacheView = null;
			// Views and listeners are created once per inflated row and reused for whatever item
			// it later shows. The listeners therefore read the current bean and position from the
			// row's tags, through getInitParams(0) (the view given to their constructor), rather
			// than capturing them.
			if (convertView == null) {
				cacheView = new CacheView();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_listview_leader_board_redbag, parent, false);
				cacheView.textLevel = (TextView) convertView
						.findViewById(R.id.id_0);
				cacheView.textName = (TextView) convertView
						.findViewById(R.id.id_1);
				
				cacheView.textCity = (TextView) convertView
						.findViewById(R.id.id_2);
				cacheView.textAttention = (TextView) convertView
						.findViewById(R.id.id_3);
				cacheView.textScoreLabel = (TextView) convertView
						.findViewById(R.id.id_5);
				cacheView.textScore = (TextView) convertView
						.findViewById(R.id.id_6);
				cacheView.imageHeader = (ImageView) convertView
						.findViewById(R.id.id_4);
				cacheView.imageVerifyIdCard = (ImageView) convertView.findViewById(R.id.id_a);
				cacheView.imageHeaderCover = (ImageView) convertView.findViewById(R.id.id_cover);
				
				cacheView.imageView[0] = (ImageView) convertView
						.findViewById(R.id.id_7);
				cacheView.imageView[1] = (ImageView) convertView
						.findViewById(R.id.id_8);
				cacheView.imageView[2] = (ImageView) convertView
						.findViewById(R.id.id_9);
				
				
				View.OnClickListener item = new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						// Opening a profile requires a logged-in account; otherwise the login flow
						// starts.
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
						} else {
							UtilZhugeSDK.track(getActivity(),"首页-排行-收包榜-图片列表点击");
							LeaderBoard mBean = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
		                    activity.startActivityPersonInformation(
		                    		mBean.getUserId(), 
		                    		mBean.isVip(), 
		                    		17446, 
		                    		null);
		                    }
						}
					};
				
				View.OnClickListener imageFelling = new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						UtilZhugeSDK.track(getActivity(),"首页-排行-收包榜-头像点击");
						LeaderBoard mBean = (LeaderBoard) getInitParams(0).getTag(R.id.id_value);
	                    activity.startActivityPersonFelling(
	                    		mBean.getUserId(), 
	                    		17446, 
	                    		null);
					}
				};
				
				convertView.findViewById(R.id.id_root).setOnClickListener(item);
				// There are three outcomes: not logged in starts login; logged in with complete
				// info runs AttentionAsyncTask for the row's bean; logged in with incomplete info
				// asks the user to complete their account.
				cacheView.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						if (!activity.isLoginAccount()) {
							activity.loginAccount();
						} else if (activity.isPerfectAccountInfo()) {
							UtilZhugeSDK.track(getActivity(),"首页-排行-收包榜-关注点击");
							Integer position = (Integer) getInitParams(0).getTag(R.id.id_position);
							// The Integer position tag is unboxed to index listData, which is the
							// same list the adapter displays.
							activity.executeAsyncTask(new AttentionAsyncTask(
									listData.get(position), (TextView)v),
									new String[] {});
						} else {
							activity.perfectAccountInfo();
						}
					}
				});
				cacheView.imageView[0].setOnClickListener(imageFelling);
				cacheView.imageView[1].setOnClickListener(imageFelling);
				cacheView.imageView[2].setOnClickListener(imageFelling);
				convertView.setTag(cacheView);
			} else {
				cacheView = (CacheView) convertView.getTag();
			}
			LeaderBoard mBean = getItem(position);
			// These tags are rewritten on every bind so that reused listeners act on the row's
			// current item, not the one it was first built for.
			convertView.setTag(R.id.id_position, position);
			convertView.setTag(R.id.id_value, mBean);
			activity.getUtilImageLoader().displayCornerImageName(mBean.getImageName(), 
					cacheView.imageHeader, 
					R.dimen.dimen_image_header_large,
					R.drawable.shape_oval_solidgray_image);
			Util.setVipImage(mBean.getVipLevel(), cacheView.imageHeaderCover);
			// Fills exactly three image slots. For example, with two images, slots 0 and 1 are
			// shown (null or empty names get the placeholder) and slot 2 is hidden. INVISIBLE
			// keeps the slot's space in the layout, and the placeholder reset keeps a recycled row
			// from showing an old image.
			for (int i = 0; i < 3; i++) {
				if (i < mBean.getListImage().size()) {
					((View) cacheView.imageView[i].getParent()).setVisibility(View.VISIBLE);
					String image = mBean.getListImage().get(i);
					if (image == null || "".equals(image)) {
						cacheView.imageView[i]
								.setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
					} else {
						activity.getUtilImageLoader().displayCornerImage(
								image,
								cacheView.imageView[i],
								R.dimen.dimen_5,
								R.drawable.shape_rectangle_corners_solidgray_image);
					}
				} else {
					((View) cacheView.imageView[i].getParent()).setVisibility(View.INVISIBLE);
					cacheView.imageView[i].setImageResource(R.drawable.shape_rectangle_corners_solidgray_image);
				}
			}
			
			
			setText(cacheView.textLevel, mBean);
			// The follow button is hidden on the row of the logged-in user.
			cacheView.textAttention.setVisibility(activity.isCurrentAccountUserId(mBean.getUserId()) ? View.GONE : View.VISIBLE);
			
			cacheView.textName.setText(mBean.getName());
			cacheView.imageVerifyIdCard.setVisibility(mBean.isCheckIDCard() ? View.VISIBLE : View.GONE);
			cacheView.textCity.setText(mBean.getCity());
			cacheView.textScore.setText(String.valueOf(mBean.getLuckyMoney()));
			// A status of exactly 0 makes the button unselected; any other value, including null,
			// makes it selected. The label comes from isAttentionPerson in both cases.
			if (Integer.valueOf(0).equals(mBean.getStatusAttention())) {
				cacheView.textAttention.setSelected(false);
				cacheView.textAttention.setText(mBean.isAttentionPerson() ? "已关注" : "关注");
			} else {
				cacheView.textAttention.setSelected(true);
				cacheView.textAttention.setText(mBean.isAttentionPerson() ? "已关注" : "关注");
			}

			View rootView = convertView.findViewById(R.id.id_root);
			rootView.setTag(R.id.id, mBean.getUserId());
			return convertView;
		}

		/**
		 * A missing rank or score leaves the cell blank with no icon. Ranks 1 to 3 get fixed
		 * labels, gold text and a medal icon. Any other rank, for example 7, shows "TOP.7" in
		 * black. The colour and icon are reset each time because recycled rows may still carry
		 * gold styling.
		 */
		void setText(TextView textLevel, LeaderBoard bean) {
			if (bean.getOrderNumber() == null
					|| bean.getScore() == null) {
				textLevel.setText("");
				textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				return;
			}
			switch (bean.getOrderNumber()) {
			case 1:
				textLevel.setText("冠军");
				textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
				textLevel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.status_leader_board_1, 0, 0, 0);
				break;
			case 2:
				textLevel.setText("亚军");
				textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
				textLevel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.status_leader_board_2, 0, 0, 0);
				break;
			case 3:
				textLevel.setText("季军");
				textLevel.setTextColor(getResources().getColor(R.color.color_text_gold));
				textLevel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.status_leader_board_3, 0, 0, 0);
				break;
			default:
				textLevel.setText(String.format("TOP.%1$s", bean.getOrderNumber()));
				textLevel.setTextColor(getResources().getColor(R.color.color_text_black));
				textLevel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
		}

		private class CacheView {
			TextView textLevel, textName, textCity, textAttention, textScore, textScoreLabel;
			ImageView imageHeader,  imageVerifyIdCard, imageHeaderCover;
			ImageView[] imageView = new ImageView[3];
		}

		/**
		 * Chooses unfollow or follow from isAttentionPerson at request time. On success it sets
		 * statusAttention to 0 or 1, then updates only the clicked TextView instead of rebinding
		 * the list. showLoading in onPreExecute pairs with dismissLoading in onPostExecute.
		 */
		class AttentionAsyncTask extends RequestAsyncTask {
			LeaderBoard board;
			TextView textView;

			public AttentionAsyncTask(LeaderBoard board, TextView textView) {
				this.board = board;
				this.textView = textView;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson r = new RequestPerson(activity);
				HttpResponse hr = null;
				try {
					if(board.isAttentionPerson()){
						hr = r.removeMyAttention(activity.getAccount().getUserId(), board.getUserId());
						if(hr.isSuccess()){
							board.setStatusAttention(0);
						}
					}else{
						hr = r.addToMyAttention(activity.getAccount().getUserId(), board.getUserId());
						if(hr.isSuccess()){
							board.setStatusAttention(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from a null response, becomes an exception
					// response, so onPostExecute always reports through the same failure path.
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				activity.dismissLoading();
				if (!result.isSuccess()) {
					MyToast.toast(getActivity(), result);
				} else {
					textView.setSelected(board.isAttentionPerson());
					textView.setText(board.isAttentionPerson() ? "已关注" : "关注");
				}
			}

			@Override
			protected void onPreExecute() {
				activity.showLoading(R.string.string_dialog_requesting, false);
			}
		}
		
		/**
		 * Asks the server whether chatting with chatUserId is allowed. amount, myAmount and flag
		 * are read only when present, so a missing flag or a failed request leaves isChatAble
		 * false.
		 */
		class ChatAsyncTask extends RequestAsyncTask {
			Integer chatUserId;
			Double amount;
			Double userAmount;
			boolean isChatAble;

			public ChatAsyncTask(Integer chatUserId) {
				this.chatUserId = chatUserId;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestMessage rm = new RequestMessage(activity);
				HttpResponse hr = null;
				try {
					hr = rm.isLaunchChatToPerson(activity.getAccount()
							.getUserId(), chatUserId);
					if (hr.isSuccess()) {
						if (hr.getJsonResult().has("amount")) {
							this.amount = hr.getJsonResult().getDouble("amount");
						}
						if (hr.getJsonResult().has("myAmount")) {
							this.userAmount = hr.getJsonResult().getDouble("myAmount");
						}
						if (hr.getJsonResult().has("flag")) {
							this.isChatAble = hr.getJsonResult().getBoolean("flag");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				// The result's success is not checked here: isChatAble alone decides between
				// opening the chat and offering the gift dialog.
				activity.dismissLoading();
				activity.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isChatAble) {
							Bundle extras = new Bundle();
							extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
							activity.startActivity(ActivityChat.class,
									new Bundle[] { extras });
						} else {
							// The dialog is centred and sized to 80% of the screen width, for
							// example 864 px on a 1080 px wide screen.
							DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
							
							Window window = dc.getWindow();
				            WindowManager.LayoutParams layoutParams = window.getAttributes();
				            layoutParams.gravity = Gravity.CENTER;
							dc.getWindow().setAttributes(layoutParams);
							
							View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm,null);
							((TextView)view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
							((TextView)view.findViewById(R.id.id_1)).setText("送TA一支百合");
							
							// Each button receives the dialog through getInitParams(0). The
							// positive button dismisses the dialog before posting PayAsyncTask, so
							// the loading indicator does not stack on the dialog.
							view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc){
								@Override
								public void onClick(View v) {
									DialogCustom dc = (DialogCustom)getInitParams(0);
									dc.dismiss();
								}
							});
							view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc){
								@Override
								public void onClick(View v) {
									DialogCustom dc = (DialogCustom)getInitParams(0);
									dc.dismiss();
									activity.post(new Runnable(){
										@Override
										public void run() {
											activity.executeAsyncTask(new PayAsyncTask(), new String[] {});
										}
									});
								}
							});
							
							Button bt = (Button)view.findViewById(R.id.id_nagetive);
							bt.setText("取消");
							bt.setTextColor(getResources().getColor(R.color.color_text_gray));
							
							bt = (Button)view.findViewById(R.id.id_positive);
							bt.setText("打招呼");
							bt.setTextColor(getResources().getColor(R.color.color_text_red));
							
							dc.setContentView(view);
							dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels* .8));
							activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM",
									DialogGeneratorFragment.newInstance(dc));
						}
					}
				});
			}

			@Override
			protected void onPreExecute() {
				activity.showLoading(R.string.string_dialog_requesting, false);
			}
			
			
			/**
			 * Written by PayAsyncTask only on a failed response that carries "code". Its
			 * onPostExecute compares it with "1501" to choose between the recharge prompt and a
			 * plain error toast.
			 */
			String payChatCode;
			/**
			 * Pays for a gift to chatUserId. On success it parses the VirtualGift, looks up the
			 * recipient's IM user name and sends a gift chat message. hr is then replaced by that
			 * lookup response, so the task's result reflects the lookup. If gift parses as null,
			 * the payment response is returned unchanged.
			 */
			class PayAsyncTask extends RequestAsyncTask {
				@Override
				protected HttpResponse doInBackground(String... params) {
					HttpResponse hr = null;
					try{
						RequestFelling rc = new RequestFelling(activity);
						hr = rc.supportBaseFellingGiftByAmount(activity.getAccount()
								.getUserId(), chatUserId);
						if(!hr.isSuccess()){
							if(hr.getJsonResult().has("code")){
								payChatCode = hr.getJsonResult().getString("code");
							}
						}else{
							VirtualGift gift = mJSONSerializer.deSerialize(
									hr.getJsonData(),
									VirtualGift.class);
							if(gift!=null){
								RequestMessage rm = new RequestMessage(activity);
								hr = rm.getHuanXinIMAccount(chatUserId);
								if(hr.isSuccess()){
									String toChatUsername = hr.getJsonData().getString("userName");
									if(toChatUsername!=null){
										EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
										message.setAttribute("count", "1");
										message.setAttribute("ext_type", "gift");
										message.setAttribute("imgName", gift.getImage());
										// Produces the gift name, a newline, then the label and
										// supportCount. For example, a count of 5 ends in "+5".
										// %2$d requires getSupportCount to return an integer type,
										// or format throws and the catch turns it into a failure.
										message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
										message.setAttribute("name", gift.getName());
										message.setAttribute("price", String.valueOf(gift.getPrice()));
										message.setChatType(EMMessage.ChatType.Chat);
										EMClient.getInstance().chatManager().sendMessage(message);
									}
									// Set even when the user name is null and no message was sent,
									// as long as the lookup succeeded.
									isChatAble = true;
								}
							}
						}
					}catch(Exception e){
						Mylog.printStackTrace(e);
						hr = HttpResponse.createException(e);
					}
					return hr;
				}
				
				@Override
				protected void onPostExecute(HttpResponse result) {
					activity.dismissLoading();
					if (result.isSuccess()) {
						Bundle extras = new Bundle();
						extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
						activity.startActivity(ActivityChat.class, new Bundle[] { extras });
					} else {
						// Code "1501" gets a confirm dialog whose positive button opens the
						// diamond recharge screen; every other failure is shown as a toast.
						if("1501".equals(payChatCode)){
							activity.confirmDialog(
									R.string.string_uyeo,
									result.getMessage(),
									R.string.string_negative, R.string.string_positive,
									new DialogGenerator.DialogListenerConfirm() {
										@Override
										public boolean onClickConfirmNagetive(View view) {
											return true;
										}
										@Override
										public boolean onClickConfirmPositive(View view) {
											activity.post(new Runnable(){
												@Override
												public void run() {
													activity.startActivity(ActivityRechargeDiamond.class);
												}
											});
											return true;
										}
									});
						}else{
							activity.alertToast(result);
						}
					}
				}
				
				@Override
				protected void onPreExecute() {
					activity.showLoading(R.string.string_dialog_requesting, false);
				}
			}
		}
	}
	

	/**
	 * Loads one leaderboard page for the adapter. Rows are collected in boards and handed over
	 * only when the whole response parsed successfully.
	 */
	class MyAsyncTask extends RequestAsyncTask {
		int pullRefreshType;
		List<LeaderBoard> boards = new ArrayList<LeaderBoard>();

		public MyAsyncTask(int currentPage, int pageSize) {
			super(currentPage, pageSize);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse hr = null;
			RequestCommon r = new RequestCommon(activity);
			try {
				Integer userId = null;
				String token = null;
				// With no logged-in account, ExceptionAccount leaves userId and token null, so the
				// board is still requested without a user.
				try{
					userId = activity.getAccount().getUserId();
					token = activity.getAccount().getToken();
				}catch(ExceptionAccount e){
					userId = null;
				}
				hr = r.getLeaderBoardLuckyMoney(userId, getCurrentPage(), getPageSize(), getTypeName(),token);
				if (hr.isSuccess()) {
					JSONArray array = hr.getJsonDataList();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						LeaderBoard board = mJSONSerializer
								.deSerialize(obj, LeaderBoard.class);
						// Each imgNameList entry is turned into a full URL and appended to the
						// bean's image list, which getView reads for its three slots. getListImage
						// must already be non-null after deserialization.
						if (obj.has("imgNameList")) {
							JSONArray ja = obj.getJSONArray("imgNameList");
							for (int j = 0; j < ja.length(); j++) {
								board.getListImage().add(Util.wrapImageUrlByFilename((String) ja.get(j)));
							}
						}
						boards.add(board);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception mid-parse discards any boards collected so far, because
				// onPostExecute then takes the failure branch.
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result.isSuccess()) {
				mAdapter.onLoadingSuccess(boards);
			} else {
				// A failed page is reported to the adapter, so it can end its loading state, and
				// to the user as a toast.
				mAdapter.onLoadingFail(result.getException());
				MyToast.toast(activity,result);
			}
		}

		/**
		 * Maps the fragment's type to the server value: 0 gives "EARN", 1 gives "CONSUME", and
		 * anything else gives null.
		 */
		String getTypeName() {
			String value = null;
			switch (type) {
			case 0:  //收包榜
				value = "EARN";
				break;
			case 1: //打赏榜
				value = "CONSUME";
				break;
			default:
				break;
			}
			return value;
		}
	}
	
}
