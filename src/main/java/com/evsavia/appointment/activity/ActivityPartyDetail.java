/*
 * Shows the detail screen for one party or exchange item: a zoomable header image, a title row,
 * then a paged list of comments, with buttons to sign up, support, share, dial, open a map and
 * comment. onCreate reads the item id and type from the intent, builds the views and adapter in
 * initializingView, and then asks the adapter to load page data. Loading runs MyAsyncTask, which
 * fills the shared fields mParty, mPerson, listCoupon and listData on a background thread and
 * refreshes the sign-up button when it finishes. Most click handlers check login first and then
 * act only once mParty and mPerson are non-null. A finished sign-up, or a login event from the
 * bus, reloads the page through initializingData.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.model.Coupon;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Vip;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestClub;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilShareDialog;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullToZoomListView;
import com.evsavia.appointment.view.PullToZoomListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilColor;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityPartyDetail extends BaseActivity {
   
	/**
	 * Top bar whose background fades from transparent to dark as the header scrolls away; its
	 * colour is driven by the scroll listener in initializingView.
	 */
	LinearLayout topBarContainer;
	MyViewFrameLayoutPullToZoomListView pullRefreshListView;
	PullToZoomListView pullToZoomListView;
	/**
	 * Adapter over listData: position 0 is the title row built from mParty, and later positions
	 * are comments.
	 */
	MyAdapter mAdapter;
	TextView textAttention,textSignup,textBarRight,textShare,textTittle;
	ImageView floatingActionButton;
	View pullToZoomListViewHeader;
	UtilShareDialog mUtilShareDialog;
	
	boolean isSignUp;//是否已经报名
	/**
	 * Both are read from the intent extras in onCreate. type selects TYPE_PARTY or TYPE_EXCHANGE
	 * behaviour and is unboxed in several switch statements, so the intent has to carry extras.
	 */
	Integer partyId,type;
	/**
	 * mParty, mPerson and listCoupon are written by MyAsyncTask off the UI thread and read by the
	 * click handlers, which wait for mParty and mPerson to be non-null before acting.
	 */
	Party mParty;
	Person mPerson;
	List<Coupon> listCoupon;
	/**
	 * Shared with mAdapter. On the first page, index 0 holds a null placeholder that takes the
	 * title row's slot, so comments start at index 1.
	 */
	List<Comment> listData=new ArrayList<Comment>();
	String url;
	/**
	 * Any message sent here shows the account-under-review alert. The sign-up, support, payment
	 * and share handlers send it when the person's check status is not the approved value.
	 */
	Handler mHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			alert("您的账号正在审核中,请稍后!");
			return false;
		}
	});
	
	public static final int TYPE_PARTY=1;
	public static final int TYPE_EXCHANGE=2;
	
	@Inject JSONSerializer mJSONSerializer;
	@Inject UtilDateTime mUtilDateTime;
	@Inject UtilEnvironment mUtilEnvironment;
	@Inject UtilBus mUtilBus;
	@Inject UtilTextSpan mUtilTextSpan;
	
	/**
	 * Extras must be read before initializingView, because that method switches on type. Data
	 * loading must follow view setup, because it goes through mAdapter. The bus registration lets
	 * onAccountLogin reload the page, and onDestroy removes it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUtilShareDialog=new UtilShareDialog(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			 partyId= bundle.getInt("com.dalvoro.framework.common.ID");
			 type= bundle.getInt("com.dalvoro.framework.common.TYPE");
		}
		initializingView();
		initializingData();
		mUtilBus.register(this);
	}

	
	/**
	 * Header height comes from dimen_250 and width from the screen. pullToZoomListViewHeader is
	 * the header image's parent, and its height and bottom edge drive the top bar fade.
	 */
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_party_exchange_detail);
		topBarContainer=(LinearLayout)findViewById(R.id.id_1);
		pullRefreshListView=(MyViewFrameLayoutPullToZoomListView)findViewById(R.id.ViewListViewPullRefresh);
		textSignup=(MyFontTextView)findViewById(R.id.id_7);
		textBarRight=(MyFontTextView)findViewById(R.id.id_8);
		textAttention=(MyFontTextView)findViewById(R.id.id_5);
		textShare=(MyFontTextView)findViewById(R.id.id_6);
		textTittle=(MyFontTextView)findViewById(R.id.id_31);
		floatingActionButton=(ImageView)findViewById(R.id.id_0);
		mAdapter=new MyAdapter(pullRefreshListView,listData);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);
		pullToZoomListView=(PullToZoomListView)pullRefreshListView.getRefreshableView();
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		pullToZoomListView.setHeaderViewSize(dm.widthPixels, getResources().getDimensionPixelOffset(R.dimen.dimen_250));
		pullToZoomListViewHeader=(View) pullToZoomListView.getHeaderView().getParent();
		pullToZoomListView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		pullToZoomListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Captured from the header's height on the first onScroll call and reused after that.
			Integer topBarHeight;
			int from =getResources().getColor(android.R.color.transparent);
			int tobg=UtilColor.parse("#DD1d1d1d");
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if(topBarHeight==null){
					topBarHeight=pullToZoomListViewHeader.getHeight();
				}
				// distance is how far the header has scrolled above its resting place. With height
				// 500: bottom 500 gives distance 0 and fraction 0, so only the title is cleared.
				// Bottom 250 gives distance 250 and fraction 0.5, a half blend. Bottom -100 gives
				// 600, which is above 500, so the bar is fully dark. A zoomed header with bottom
				// beyond the height gives a negative distance, so the bar is transparent.
				final float distance=topBarHeight-pullToZoomListViewHeader.getBottom();
				if(distance<0){
					topBarContainer.setBackgroundColor(from);
					textTittle.setText("");
				}else if(distance>topBarHeight){
					topBarContainer.setBackgroundColor(tobg);
				}else{
					float fraction=1.0f-(topBarHeight-distance)/topBarHeight;
					if(fraction==0){
						textTittle.setText("");
					}else{
						topBarContainer.setBackgroundColor(UtilColor.convertColor(from,tobg,fraction));
						textTittle.setText(mParty.getTitle());
					}
				}
				// The floating button shows when the first visible item is the last item, or when
				// the list has scrolled past the first item with more than one visible; otherwise
				// it is hidden. The visibility checks avoid redundant setVisibility calls.
				if(firstVisibleItem+1==totalItemCount){
					if(floatingActionButton.getVisibility()!=View.VISIBLE){
						floatingActionButton.setVisibility(View.VISIBLE);
					}
				}else if(firstVisibleItem>0&&visibleItemCount>1){
					if(floatingActionButton.getVisibility()!=View.VISIBLE){
						floatingActionButton.setVisibility(View.VISIBLE);
					}
				}else{
					if(floatingActionButton.getVisibility()!=View.GONE){
						floatingActionButton.setVisibility(View.GONE);
					}
				}
			}
		});
		pullToZoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions below 2 are ignored. Other positions map to listData index position-1,
				// so position 2 opens a reply to listData[1], the first comment after the null
				// title slot.
				if(position>=2){
					inputCommentText(listData.get(position-1));
				}
			}
		});
		// Party pages show the right bar button and the invite-to-join share label. Exchange pages
		// hide the button and use the plain invite label. Any other type leaves the layout
		// defaults.
		switch (type) {
			case TYPE_PARTY:
				textBarRight.setVisibility(View.VISIBLE);
				textShare.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.status_party_detail_share_friend, 0, 0);
				textShare.setText("邀好友参加");
				break;
			case TYPE_EXCHANGE:
				textBarRight.setVisibility(View.GONE);
				textShare.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.status_party_detail_share, 0, 0);
				textShare.setText("邀请好友");
				break;
		}
	}

	@Override
	protected void initializingData() {
		// The adapter starts its page load, which calls loadingPageData and so runs MyAsyncTask.
		// This method is also the reload path for login and for returning from sign-up.
		mAdapter.initializingData();
	}
	
	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		component.inject(this);
	}
	
	/**
	 * Only party pages share from the toolbar, and only once both the party and the person have
	 * loaded; exchange pages do nothing here.
	 */
	@Override
	public void toolbarForwardOnclick(View view) {
		if(mParty!=null&&mPerson!=null){
			switch (type) {
			case TYPE_PARTY:
				mUtilShareDialog.showSharePartyDialog(mParty);
				break;
			}
		}
	}
	
	 /**
	  * 应援
	  * @param view
	  */
	 public void signupBySupport(View view){
		 // Checks run in order: login, then complete profile, then a loaded person, then an
		 // approved check status. Only when all pass does the order screen open with the support
		 // pay type, under request code 17428, which onActivityResult handles. A null mPerson
		 // returns silently.
		 if(!isLoginAccount()){
			 loginAccount();
		 }else if(!isPerfectAccountInfo()){
			 perfectAccountInfo();
		 }else if(mPerson==null){
			 return;
		 }else if(!"通过".equals(mPerson.getCheckStatus())){
			 mHandler.sendEmptyMessage(1);
		 }else{
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", partyId);
			bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderConfirm.PAY_TYPE_SUPPORT);
			startActivity(ActivityPartyOrderConfirm.class,17428, bundle);
		 }
	 }
	 
	 /**
	  * 赞助
	  * @param view
	  */
	 public void signupByMoney(View view){
		 // Same gate order as signupBySupport, but opens the order screen with PAY_TYPE_PAYMENT;
		 // keep the two methods in step.
		 if(!isLoginAccount()){
			 loginAccount();
		 }else if(!isPerfectAccountInfo()){
			 perfectAccountInfo();
		 }else if(mPerson==null){
			 return;
		 }else if(!"通过".equals(mPerson.getCheckStatus())){
			 mHandler.sendEmptyMessage(1);
		 }else{
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", partyId);
			bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyOrderConfirm.PAY_TYPE_PAYMENT);
			startActivity(ActivityPartyOrderConfirm.class,17428, bundle);
		 }
	 }

	/**
	 * Gates are login, loaded data, complete profile, not already signed up, and approved status,
	 * in that order. A null hadSignUp counts as not signed up. Party items then check VIP level
	 * and open the party order screen; exchange items go straight to the exchange order screen.
	 */
	public void onClickSignup(View view) {
		if(!isLoginAccount()){
			loginAccount();
		}else if(mParty!=null&&mPerson!=null){
			if(!isPerfectAccountInfo()){
				perfectAccountInfo();
			}else if(mParty.getHadSignUp()!=null&&mParty.getHadSignUp()){
				toast("您已报名");
			}else if(!"通过".equals(mPerson.getCheckStatus())){
				mHandler.sendEmptyMessage(1);
			}else if(this.type==TYPE_PARTY){
				// Example: person level 1 and party level 3. If the party accepts admission
				// tickets and any coupon in listCoupon has level 3 or higher, sign-up continues.
				// Otherwise, including when listCoupon is null or no tickets are accepted,
				// confirmPermission runs and the method returns.
				if (mPerson.getVipLevel() < mParty.getLevelNumber()) {
					Mylog.info("Vip 等级不符合: PersonLevel:"
							+ mPerson.getVipLevel() + " PartyLevel:"
							+ mParty.getLevelNumber());
					if (mParty.getPayByTicketAdmission()) {// 可使用资格券
						boolean isCanEnterVip = false;
						for (int i = 0; listCoupon != null && i < listCoupon.size(); i++) {
							if (listCoupon.get(i).getLevelNumber() >= mParty
									.getLevelNumber()) {
								isCanEnterVip = true;
								break;
							}
						}
						if (!isCanEnterVip) {
							confirmPermission();
							return;
						}
					}else{
						confirmPermission();
						return;
					}
				}
				// Only the id is passed here, unlike signupBySupport and signupByMoney, which also
				// pass a pay type.
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID", partyId);
				startActivity(ActivityPartyOrderConfirm.class,17428, bundle);
			}else{
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.ID", partyId);
				startActivity(ActivityExchangeOrderConfirm.class,17428, bundle);
			}
		}
	}

	/**
	 * The "ACTIVITY" target type matches the one CommentAsyncTask and MyAsyncTask use for comment
	 * requests, so the full list shows the same comments.
	 */
	public void showAllComment(View view) {
		if(!isLoginAccount()){
			loginAccount();
		}else if(mParty!=null&&mPerson!=null){
			Bundle bundle = new Bundle();
			bundle.putInt("com.dalvoro.framework.common.ID", partyId);
			bundle.putString("com.dalvoro.framework.common.TYPE", "ACTIVITY");
			bundle.putString("com.dalvoro.framework.common.TITLE",mParty.getTitle());
			startActivity(ActivityCommentParty.class,17428, bundle);
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the fixed number filled in, without placing the call.
	 */
	public void onClickDial(View view) {
		if(mParty!=null&&mPerson!=null){
			Uri callUri = Uri.parse("tel:4000000000");
			Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
			startActivity(intent);
		}
	}

	/**
	 * The address goes into a geo query. If no app can handle the intent, startActivity throws,
	 * and the catch shows a no-map-app toast instead.
	 */
	public void onClickMap(View view) {
		if(mParty!=null&&mPerson!=null){
			try {
				Uri mUri = Uri.parse("geo:0,0?q="+mParty.getAddress());
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				startActivity(mIntent);
			} catch (Exception e) {
				MyToast.toast(this.getActivity(), "无地图应用.");
			}
		}
	}

	/**
	 * Support is sent only while the party is not already under attention; SupportAsyncTask
	 * updates the state on success.
	 */
	public void onClickSupport(View view) {
		if(!isLoginAccount()){
			loginAccount();
		}else if(mParty!=null&&mPerson!=null&&!mParty.isAttention()){
			executeAsyncTask(new SupportAsyncTask());
		}
	}

	/**
	 * For party items, a user with a complete profile, approved status and VIP level at least the
	 * party's level opens the invitation screen. Below that level, a dialog offers the new-user
	 * guide through its positive button. Exchange items open the share dialog directly.
	 */
	public void onClickShare(View view) {
		if(!isLoginAccount()){
			loginAccount();
		}else if(mParty!=null&&mPerson!=null){
			switch (type) {
				case TYPE_PARTY:
					if(!isPerfectAccountInfo()){
						perfectAccountInfo();
					}else if(!"通过".equals(mPerson.getCheckStatus())){
						mHandler.sendEmptyMessage(1);
					}else  if(mPerson.getVipLevel()>=mParty.getLevelNumber()){
						Bundle bundle = new Bundle();
						bundle.putInt("com.dalvoro.framework.common.ID", partyId);
						startActivity(ActivityPartyDetailInvitation.class, bundle);
					}else{
						confirmDialog(getResources().getString(R.string.string_uyeo),
								"只有专属VIP才能邀请好友,了解更多", "好的", "了解活动资格",
								new DialogGenerator.DialogListenerConfirm() {
								@Override
								public boolean onClickConfirmNagetive(View v) {
									return true;
								}
								@Override
								public boolean onClickConfirmPositive(View v) {
									postDelayed(new Runnable() {
										@Override
										public void run() {
											startActivity(ActivityNewUserGuide.class);
										}
									});
									return true;
								}
							});
					}
					break;
				case TYPE_EXCHANGE:
					mUtilShareDialog.showSharePartyDialog(mParty);
					break;
			}
		}
	}

	/**
	 * Opens a web page for the item, using a URL built from the party id and a title chosen by
	 * type.
	 */
	public void onClickPartyDetail(View view) {
		if(!isLoginAccount()){
			loginAccount();
		}else if(mParty!=null&&mPerson!=null){
			Bundle bundle = new Bundle();
			bundle.putString("com.dalvoro.framework.common.URL", Util.wrapPartyDetailUrl(mParty.getId()));
			bundle.putString("com.dalvoro.framework.common.TITLE",(type==TYPE_PARTY)?"活动详情":"商品详情");
			startActivity(ActivityWebViewPartyExchange.class, bundle);
		}
	}

	public void onClickComment(View view) {
		if(!isLoginAccount()){
			loginAccount();
		}else if(mParty!=null&&mPerson!=null){
			// A null comment makes the dialog post a new top-level comment rather than a reply.
			inputCommentText(null);
		}
	}
	/**
	 * 询问让用户获得权限
	 */
	void confirmPermission() {
		// Shown when VIP level and admission tickets do not qualify. The positive button opens the
		// new-user guide through postDelayed, and both buttons return true.
		confirmDialog(getResources().getString(R.string.string_uyeo),
				"您暂未具备活动报名资格,了解更多", "好的", "了解活动资格",
				new DialogGenerator.DialogListenerConfirm() {
				@Override
				public boolean onClickConfirmNagetive(View v) {
					return true;
				}
				@Override
				public boolean onClickConfirmPositive(View v) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(ActivityNewUserGuide.class);
						}
					});
					return true;
				}
			});
	}
	
	/**
	 * Otto calls this on login. The reload is queued through post rather than run inside the bus
	 * callback, so mPerson and the sign-up button are fetched again for the new account.
	 */
	@Subscribe public void onAccountLogin(UtilBus.EventLogin event){
		post(pullRefreshListView, new Runnable() {
			@Override
			public void run() {
				initializingData();
			}
		});
	}
	
	/**
	 * Builds a bottom sheet for typing a comment. A null comment means a new comment; otherwise it
	 * is a reply whose hint names the comment's author. The dialog is shown and later dismissed
	 * under the same tag, which is why dismissDialog below uses that key. The keyboard is raised
	 * when the dialog shows and hidden when it is dismissed.
	 */
	void inputCommentText(final Comment comment) {
		final DialogCustom mDialog = new DialogCustom(getActivity(), R.style.styleDialogSheet);
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		mDialog.getWindow().setAttributes(wl);
		mDialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_comment, null));
		final MyFontEditText editText=(MyFontEditText)mDialog.findViewById(R.id.id_0);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){//监听输入
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key-down or the IME done action submits. Returning true
				// consumes the action so no newline is inserted, and other actions fall through
				// with false.
				if (((event != null) &&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&(event.getAction() == KeyEvent.ACTION_DOWN))|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					final String text= editText.getText().toString().trim();
					// Empty or whitespace-only text only shows a toast and keeps the dialog open
					// for editing.
					if("".equals(text)){
						UtilToastBroadcast.sendPublicToast(getActivity(), "请输入评论内容.");
					}else{
						postDelayed(new Runnable() {
							@Override
							public void run() {
								executeAsyncTask(new CommentAsyncTask(comment, text));
								UtilUMAnalytics.onEventFellingComment(getActivity());
							}
						});
						dismissDialog("com.dalvoro.framework.common.CONFIRM");
					}
					return true;
				}
				return false;
			}
		});
		editText.setHint(comment==null?"评论:":String.format("回复%1$s:",comment.getUserNameFrom()));
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				  InputMethodManager inputManager =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
                  inputManager.showSoftInput(editText, 0); 
			}
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
                 InputMethodManager inputManager =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                 inputManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
			}
		});
		mDialog.setSize(getResources().getDisplayMetrics().widthPixels, 0.0f, 0);
		mDialog.setDialogId(R.id.id_dialog_input_edit);
		mDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		showDialogIfActive("com.dalvoro.framework.common.CONFIRM",DialogGeneratorFragment.newInstance(mDialog));
	}
	
	@Override
	protected void  onActivityResult(int requestCode,int  resourceCode, Intent data){
		if(resourceCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 17428:
				setResult(Activity.RESULT_OK,data);
				setResumeUpdateTypeCode(257);//报名完成后返回刷新
				break;
			}
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Code 257, set after a finished sign-up, shows a waiting label and reloads so the button
		// reflects the new sign-up state.
		switch (resumeUpdateTypeCode()) {
		case 257:
			textSignup.setText("请稍后...");
			initializingData();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUtilBus.unregister(this);
	}
	
	/**
	 * Pages come from MyAsyncTask. There are two row types: row 0 is the title built from mParty,
	 * and every other row is a Comment.
	 */
	class MyAdapter extends PullRefreshAdapter<Comment>{
		
		public MyAdapter(ViewFrameLayoutPullRefresh listView,List<Comment> listData) {
			super(listView,listData);
		}
		@Override
		public void loadingPageData(int pageIndex, int pageSize) {
			executeAsyncTask(new MyAsyncTask(pageIndex,pageSize));
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// Position 0 is the null slot that MyAsyncTask inserts on page 1, so it is rendered
			// from mParty rather than from the list.
			return position==0?0:1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolderTitle holderTitle;
			ViewHolder mHolder;
			switch (getItemViewType(position)) {
			case 0:
				if (convertView == null) {
					holderTitle=new ViewHolderTitle();
					convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_party_exchange_detail_title,parent,false);
					Injector.injecting(holderTitle, convertView);
					convertView.setTag(holderTitle);
				}else{
					holderTitle = (ViewHolderTitle) convertView.getTag();
				}
				holderTitle.textName.setText(mParty.getTitle());
				holderTitle.textPrice.setText(getPrice());
				holderTitle.textPriceHint.setText(getPayTypeName());
				holderTitle.textPriceHint.setVisibility(getPayTypeNameHint()?View.VISIBLE:View.GONE);
				holderTitle.textInfo.setText(getInfo());
				// With both times, the row shows a start-end range. Example: a start of May 3
				// 19:30 and an end of 22:00 give " 05月03日 19:30~22:00". With only a start time,
				// the single start date is shown.
				if(mParty.getDateTimeStart()!=null&&mParty.getDateTimeEnd()!=null){
					holderTitle.textDate.setText(String.format(" %1$s~%2$s",
							getUtilDate().formatDate("%1$tm月%<td日 %<tH:%<tM", mParty.getDateTimeStart()),
							getUtilDate().formatDate("%1$tH:%<tM",mParty.getDateTimeEnd())));
				}else if (mParty.getDateTimeStart() != null) {
					holderTitle.textDate.setText(getUtilDate().formatDate(" %1$tm月%<td日 %<tH:%<tM", mParty.getDateTimeStart()));
				}
				holderTitle.textAddress.setText(String.format(" %1$s",mParty.getAddress()));
				holderTitle.textDescription.setText(mParty.getDescription());
				
				if(mParty.getImageRecommend()!=null){
					getUtilImageLoader().displayImageName(mParty.getImageRecommend(), holderTitle.imageViewSub);
					holderTitle.imageViewSub.setVisibility(View.VISIBLE);
				}else{
					holderTitle.imageViewSub.setVisibility(View.GONE);
				}
				// Visible only when the adapter holds fewer than 2 items, that is, the title row
				// with no comments.
				holderTitle.textCommentTitle.setVisibility(getCount()<2?View.VISIBLE:View.GONE);
				holderTitle.textTitleDetail.setText(type==TYPE_PARTY?"活动简介":"品牌简介");
				break;
			case 1:
				if (convertView == null) {
					mHolder = new ViewHolder();
					convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_party_exchange_detail,parent,false);
					Injector.injecting(mHolder, convertView);
					convertView.setTag(mHolder);
					// The listener is attached once, when the row is inflated. It reads the
					// comment from the view tag set on every bind below, so a recycled row opens
					// the author of the comment it currently shows.
					mHolder.imageHeader.setOnClickListener(new MyOnClickListener<View>(convertView) {
						@Override
						public void onClick(View v) {
							Comment temp = (Comment) getInitParams(0).getTag(R.id.id_0);
							startActivityPersonInformation(temp.getUserIdFrom(),temp.isVip(),17446,null);
						}
					});
				}else{
					mHolder = (ViewHolder) convertView.getTag();
				}
				Comment comment = getItem(position);
				// This tag is stored under the id_0 key, which is separate from the holder tag
				// that the recycling path reads.
				convertView.setTag(R.id.id_0, comment);
				Util.setVipImage(comment.getVipLevel(), mHolder.imageHeaderVip);
				getUtilImageLoader().displayCornerImageName(comment.getUserHeaderFrom(), mHolder.imageHeader,R.dimen.dimen_image_header_small, R.drawable.shape_oval_solidgray_image);
				mHolder.textName.setText(comment.getUserNameFrom());
				mHolder.textDate.setText(comment.getDate() == null ? "" : getUtilDate().formatDateFunny(comment.getDate()));
				// Deleted comments show fixed gray text. The else branch resets the colours
				// because recycled rows may still carry the deleted style.
				if(comment.isDelete()){
					 mHolder.textComment.setText("此评论已被管理员删除");
					 mHolder.textComment.setTextColor(getResources().getColor(R.color.color_text_gray));
					 mHolder.textComment.setBackgroundColor(getResources().getColor(R.color.color_backgroup_gray));
				}else {
					 mHolder.textComment.setTextColor(getResources().getColor(R.color.color_text_black));
					 mHolder.textComment.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					if (comment.isReplyComment()) {
						 mHolder.textComment.setText(formatContent(comment));
					}else{
						 mHolder.textComment.setText(comment.getContent());
					}
				}
				break;
			}
			return convertView;
		}
		
		/**
		 * Example: a reply to user "abc" with content "hi" becomes "回复:abc hi". The red span
		 * covers indices 3 to 6, the name right after the 3-character prefix. With no target user,
		 * the plain content is returned.
		 */
		CharSequence formatContent(Comment comment){
			CharSequence cs;
			if(comment.getUserNameTo()==null){
				cs=comment.getContent();
			}else{
				SpannableString string=new SpannableString(String.format("回复:%1$s %2$s",comment.getUserNameTo(),comment.getContent()));
				cs=string;
				ForegroundColorSpan sp=new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
				string.setSpan(sp, 3, comment.getUserNameTo().length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return cs;
		}
		
		/**
		 * Party prices use whole numbers through %.0f. For example, price 80 gives "会员80元/人", and
		 * its last 3 characters "元/人" are shrunk to 0.7 size. With both prices, they are joined by
		 * a full-width space and both suffixes are shrunk. With neither, the free sign-up label is
		 * used. Exchange items show the cash and the diamond price.
		 */
		CharSequence getPrice(){
			CharSequence cs;
			switch (type) {
			case TYPE_PARTY:
				String price=null,priceVip=null;
				if (mParty.getPrice() != null) {
					price=String.format("会员%1$.0f元/人",mParty.getPrice());
				}
				if (mParty.getPriceVip() != null) {
					priceVip=String.format("VIP%1$.0f元/人", mParty.getPriceVip());
				}
				if(price!=null&&priceVip!=null){
					SpannableString string=new SpannableString(price+"　"+priceVip);
					cs=string;
					string.setSpan(new RelativeSizeSpan(0.7f),
							price.length()-3,price.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					string.setSpan(new RelativeSizeSpan(0.7f),
							string.length()-3,string.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else if (price != null) {
					SpannableString string=new SpannableString(String.format("%1$s", price));
					cs=string;
					string.setSpan(new RelativeSizeSpan(0.7f),
							string.length()-3,string.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else if(priceVip!=null){
					SpannableString string=new SpannableString(String.format("%1$s", priceVip));
					cs=string;
					string.setSpan(new RelativeSizeSpan(0.7f),
							string.length()-3,string.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					cs="免费报名";
				}
				break;
			case TYPE_EXCHANGE:
				cs=String.format("%1$.0f元/%2$.0f易元兑换",
						mParty.getPrice(),mParty.getPriceDiamond());
				break;
			default:
				cs="";
				break;
			}
			return cs;
		}
		/**
		 * Labels are joined by single spaces. For example, coupon and admission support without
		 * diamonds gives "可使用代金券 可使用资格劵". The diamond label appears only while the exchange is not
		 * complete.
		 */
		String getPayTypeName(){
			StringBuffer sb=new StringBuffer();
			if(mParty.getPayDiamond()&&!mParty.getExchangeComplete()){
				sb.append("可使用易元");
			}
			if(mParty.getPayByTicketCoupon()){
				if(sb.length()>0){
					sb.append(" ");
				}
				sb.append("可使用代金券");
			}
			if(mParty.getPayByTicketAdmission()){
				if(sb.length()>0){
					sb.append(" ");
				}
				sb.append("可使用资格劵");
			}
			return sb.toString();
		}
		/**
		 * Uses the same three conditions as getPayTypeName, so the hint is visible exactly when
		 * that text is non-empty; change both together.
		 */
		boolean getPayTypeNameHint(){
			return (mParty.getPayDiamond()&&!mParty.getExchangeComplete())||
					mParty.getPayByTicketCoupon()||
					mParty.getPayByTicketAdmission();
		}
		CharSequence getInfo(){
			String s1=String.format(" %1$d人喜欢　",mParty.getCountLike());
			String s2=String.format("  %1$d人查看　",mParty.getCountView());
			String s3=String.format("  已报名 (%1$d/%2$d)",mParty.getSignUpCount(),mParty.getSignUpMax());
			SpannableString ss=new SpannableString(s1+s2+s3);
			ImageSpan is1=new ImageSpan(getActivity(),R.drawable.status_party_info_1);
			ImageSpan is2=new ImageSpan(getActivity(),R.drawable.status_party_info_2);
			ss.setSpan(is1, s1.length(),s1.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(is2, s1.length()+s2.length(),s1.length()+s2.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ss;
		}
		
		/**
		 * Loads one page of data. Page 1 also loads the party, and for a logged-in user the
		 * person, VIP data, admission tickets, sign-up status and comments. Comments are stored
		 * for onPostExecute to hand to the adapter.
		 */
		class MyAsyncTask extends RequestAsyncTask{
			List<Comment> comments;
			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestParty rp=new RequestParty(getActivity());
				HttpResponse hr ;
				Integer userId = null ;
				try {
					// Any exception leaves userId null. The load then continues as a guest: only
					// the party detail is fetched, and comments stay null.
					userId = getAccount().getUserId();
 				} catch (Exception e) {
					
				}
				try {
					hr=rp.getPartyDetail(partyId, userId);
					if (hr.isSuccess()) {
						mParty=mJSONSerializer.deSerialize(hr.getJsonData(), Party.class);
						if (userId != null ) {
							url = Util.wrapPartyUrl(partyId, userId, mUtilEnvironment.getCurrentVersionName());
							RequestPerson rper=new RequestPerson(getActivity());
							hr=rper.getCurrentPerson(userId);
							// A failed person, account or comment request returns that response at
							// once. onPostExecute then alerts and reports the load failure.
							if(!hr.isSuccess()){
								return hr;
							}
							mPerson =mJSONSerializer.deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
							RequestAccount requestAccount = new RequestAccount(
									getActivity());
							hr = requestAccount.getCurrentAccountInfo(userId);
							if (!hr.isSuccess()) {
								return hr;
							}
							JSONObject result = hr.getJsonResult();
							if (result.has("userVip")) {
								Vip vip = mJSONSerializer.deSerialize(result.getJSONObject("userVip"),Vip.class);
								if (vip != null) {
									mPerson.setVip(vip);
								}
							}

							if (result.has("admissionTicketList")) {
								listCoupon = mJSONSerializer.deSerialize(result.getJSONArray("admissionTicketList"), Coupon.class);
							}
							// A failed sign-up status request is ignored, and hadSignUp keeps
							// whatever the party detail provided.
							HttpResponse hrSign = rp.getSignPartyStatus(userId,mParty.getId());
							if (hrSign.isSuccess()) {
								mParty.setHadSignUp(hrSign.getJsonResult().getBoolean("hadSignUp"));
							}
							RequestComment rc = new RequestComment(
									getActivity());
							hr = rc.getAllComment(userId,
									getCurrentPage(), getPageSize(),
									"ACTIVITY",
									partyId);
							if (!hr.isSuccess()) {
								return hr;
							}
							comments = getJSONSerializer().deSerialize(hr.getJsonDataList(),Comment.class);
						}
						// On page 1, a null is inserted at index 0 to hold the title row's slot. A
						// guest still gets a one-item list, so the title shows.
						if(getCurrentPage()==1){
							if (comments == null) {
								comments = new ArrayList<Comment>();
							}
							comments.add(0, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr=HttpResponse.createException(e);
				}
				return hr;
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				if(result.isSuccess()){
					// The button state is set in priority order: already signed up, then expired,
					// then an active label by type. The not-logged-in block after this overrides
					// all three with the red login label.
					onLoadingSuccess(comments);
					getUtilImageLoader().displayImageName(mParty.getImageDetail(), pullToZoomListView.getHeaderView(),R.drawable.shape_color_image_loading);
					textAttention.setCompoundDrawablesWithIntrinsicBounds(0, mParty.isAttention()?R.drawable.status_party_detail_like_1:R.drawable.status_party_detail_like_0, 0, 0);
					if(mParty.getHadSignUp()!=null&&mParty.getHadSignUp()){
						textSignup.setText("您已报名");
						textSignup.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
						textSignup.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
						textSignup.setEnabled(false);
					}else if(mParty.isDateOut()){
						textSignup.setText("活动已过期");
						textSignup.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
						textSignup.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
						textSignup.setEnabled(false);
					}else{
						textSignup.setText(type==TYPE_PARTY?"立即报名":"立即购买");
						textSignup.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.bt_right_while, 0);
						textSignup.setEnabled(true);
					}
					// A one-item list means only the title row, so the floating button is shown
					// even without scrolling.
					if(listData.size()==1&&floatingActionButton.getVisibility()!=View.VISIBLE){
						floatingActionButton.setVisibility(View.VISIBLE);
					}
					if(!isLoginAccount()){
						textSignup.setText("立即登陆报名");
						textSignup.setBackgroundColor(getResources().getColor(R.color.color_text_red));
						textSignup.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.bt_right_while, 0);
						textSignup.setEnabled(true);
					}
					textBarRight.setVisibility(isLoginAccount()?View.VISIBLE:View.GONE);
				}else{
					alertToast(result);
					onLoadingFail(result.getException());
				}
			}
		}
		
		class ViewHolder {
			@InjectId(id=R.id.id_0)
			ImageView imageHeader;
			@InjectId(id=R.id.id_1)
			ImageView imageHeaderVip;
			@InjectId(id=R.id.id_2)
			MyFontTextView textName;
			@InjectId(id=R.id.id_3)
			MyFontTextView textComment;
			@InjectId(id=R.id.id_4)
			MyFontTextView textDate;
		}
		
		class ViewHolderTitle {
			@InjectId(id=R.id.id_0)
			ImageView imageViewMain;
			@InjectId(id=R.id.id_8)
			ImageView imageViewSub;
			@InjectId(id=R.id.id_1)
			MyFontTextView textName;
			@InjectId(id=R.id.id_2)
			MyFontTextView textPrice;
			@InjectId(id=R.id.id_3)
			MyFontTextView textPriceHint;
			@InjectId(id=R.id.id_4)
			MyFontTextView textInfo;
			@InjectId(id=R.id.id_5)
			MyFontTextView textDate;
			@InjectId(id=R.id.id_6)
			MyFontTextView textAddress;
			@InjectId(id=R.id.id_7)
			MyFontTextView textDescription;
			@InjectId(id=R.id.id_9)
			MyFontTextView textCommentTitle;
			@InjectId(id=R.id.id_60)
			MyFontTextView textTitleDetail;
		}
	}
	
	class PartyAsyncTaskSingle extends RequestAsyncTask{
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestParty rp=new RequestParty(getActivity());
			try {
				RequestPerson rper=new RequestPerson(getActivity());
				HttpResponse hr=rper.getCurrentPerson(getAccount().getUserId());
				if(hr.isSuccess()){
					JSONObject data = hr.getJsonData();
					if (data.has("userInfo")) {
						mPerson = getJSONSerializer().deSerialize(data.getJSONObject("userInfo"), Person.class);
						if (mPerson == null) {
							return new HttpResponse("error","数据格式错误,请联系管理员.");
						}
					}
					hr=rp.getPartyDetail(partyId, getAccount().getUserId());
					if (hr.isSuccess()) {
						mParty=mJSONSerializer.deSerialize(hr.getJsonData(), Party.class);
						url = Util.wrapPartyUrl(partyId, getAccount().getUserId(), mUtilEnvironment.getCurrentVersionName());
						hr=rp.getSignPartyStatus(getAccount().getUserId(), mParty.getId());
						if(hr.isSuccess()){
							mParty.setHadSignUp(hr.getJsonResult().getBoolean("hadSignUp"));
						}
					}
				}
				return hr;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		
		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if(!result.isSuccess()){
				alertToast(result);
			}else{
				textAttention.setCompoundDrawablesWithIntrinsicBounds((mParty.isAttention())?R.drawable.status_party_attention_1:R.drawable.status_party_attention_0, 0, 0, 0);
				if(mParty.getHadSignUp()){
					textSignup.setText("您已报名");
					textSignup.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
				}else if(mParty.isDateOut()){
					textSignup.setText("活动已过期");
					textSignup.setBackgroundColor(getResources().getColor(R.color.color_text_gray));
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_loading,false);
		}
	}
	
	/**
	 * Sends a support request for this party. On success it sets attention type 1 on the local
	 * party and swaps the icon, without reloading the page.
	 */
	class SupportAsyncTask extends RequestAsyncTask{
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestClub r=new RequestClub(getActivity());
			try {
				return r.supportClub(getAccount().getUserId(), partyId);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		
		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if(!result.isSuccess()){
				alertToast(result);
			}else{
				mParty.setAttentionType(1);
				textAttention.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.status_party_attention_1, 0, 0);
			}
		}
		
		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_commiting,false);
		}
	}
	
	/**
	 * Posts a comment, or a reply when a reply comment is given. On success, it builds a local
	 * Comment so the list can show it without a reload.
	 */
	class CommentAsyncTask extends RequestAsyncTask{
		Comment comment,replyComment;
		String text;
		public CommentAsyncTask(Comment reply,String commentText) {
			text=commentText;
			replyComment=reply;
		}
		
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestComment r=new RequestComment(getActivity());
			try {
				// For a reply, the parent's author id and comment id are sent; for a new comment,
				// both are null.
				HttpResponse hr= r.comment(getAccount().getUserId(),
						replyComment==null?null:replyComment.getUserIdFrom(),
						text,
						partyId,
						"ACTIVITY",
						replyComment!=null?replyComment.getId():null);
				// The local copy is built only when the response carries an "id". Otherwise
				// comment stays null, and onPostExecute shows neither the success toast nor an
				// alert.
				if(hr.isSuccess()&&hr.getJsonResult().has("id")){
					comment=new Comment();
					comment.setId(hr.getJsonResult().getInt("id"));
					comment.setContent(text);
					// The author fields come from mPerson, the date is the current time and status
					// is 1, so the row renders like the server's own comments.
					comment.setDate(System.currentTimeMillis());
					comment.setStatus(1);
					comment.setTargetId(partyId);
					comment.setUserHeaderFrom(mPerson.getHeader());
					comment.setUserIdFrom(mPerson.getUserId());
					comment.setUserNameFrom(mPerson.getName());
					comment.setVip(mPerson.isVip());
					if(replyComment!=null){
						comment.setReplyCommentId(replyComment.getId());
						comment.setUserIdTo(replyComment.getUserIdFrom());
						comment.setUserNameTo(replyComment.getUserNameFrom());
					}
				}
				return hr;
			} catch (Exception e) {
				e.printStackTrace();
				return HttpResponse.createException(e);
			}
		}
		
		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			if(result.isSuccess()){
				if(comment!=null){
					// Whether or not the comment is appended, the success toast still shows.
					if(!mAdapter.hasMoreData()){//仅在已加载全部数据时追加到列表
						listData.add(comment);
						mAdapter.notifyDataSetChanged();
					}
					MyToast.toast(getActivity(), "发布评论成功.");
				}
			}else{
				alertToast(result);
			}
		}
		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_commiting,false);
		}
	}
}
