/*
 * Shows a paged, pull-to-refresh list of one user's entries (or, when a type extra is present,
 * that user's entries in the special listing chosen by specialId) and lets the viewer follow the
 * author, like, comment, open the lucky-money screen or start a chat. onCreate reads the ids from
 * the intent, builds MyAdapter and starts the first page load. MyAdapter.MyAsyncTask loads the
 * owner's and viewer's profiles once, then each page, parsing every entry with its images, likers,
 * comments and subject. getView binds rows through ViewHolder and wires click handlers that start
 * the request tasks, which change the shared Felling objects in listData and then redraw one row
 * or the whole list. Request code 15 routes results from the lucky-money and matching screens back
 * to onActivityResult, which opens a chat with the listed user.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.ImageThumbnail;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Subject;
import com.evsavia.appointment.model.SupportMatch;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilShareDialog;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.FlipImageView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnItemClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFellingPerson extends BaseActivity {
	
	MyAdapter mAdapter;
	@Inject
	JSONSerializer mJSONSerializer;
	/**
	 * Owner of the listed entries; null until MyAsyncTask loads it, so the share action and the
	 * toolbar title wait for that load, and the chat handler reads its user id.
	 */
	Person mPerson ;
	/**
	 * The signed-in viewer's own profile, loaded once by MyAsyncTask; the lucky-money handler
	 * compares its user id with an entry's author, and skips that comparison while this is still
	 * null.
	 */
	Person mPersonCurrent ;
	@Inject
	UtilTextSpan mUtilTextSpan ;
	@Inject
	MyUtilUseShareProperty mMyUtilUseShareProperty;
	MyViewFrameLayoutPullRefreshListView mPullRefresh ;

	UtilShareDialog mUtilShareDialog;
	
	/**
	 * Backing list handed to the pull-refresh adapter; AttentionRequestAsyncTask also walks it
	 * directly to copy follow state across rows by the same author.
	 */
	List<Felling> listData = new ArrayList<Felling>();
	ArrayList<ImageThumbnail> list = new ArrayList<>();
	/**
	 * Filled from the intent extras. A null type selects the plain entry endpoints, while any
	 * non-null type switches loading, liking and the likers screen to the special variants keyed
	 * by specialId.
	 */
	Integer userId ;
	Integer specialId;
	String type;
	MyFontTextView textTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUtilShareDialog = new UtilShareDialog(this);
		
		Bundle mBundle = this.getIntent().getExtras(); 
		if ( mBundle != null ){
			// userId falls back to -1 when the bundle exists but has no id; Bundle.getInt on the
			// next line returns 0 for a missing PARAM_0 key, so specialId is 0 rather than null.
			userId = mBundle.getInt( "com.dalvoro.framework.common.ID" , -1);
			specialId = mBundle.getInt("com.dalvoro.framework.common.PARAM_0");
			type = mBundle.getString("com.dalvoro.framework.common.TYPE");
		}
		
		// initializingView must run first because it creates mAdapter, which initializingData then
		// asks to load data.
		initializingView();
		
		initializingData();
		
		// Records a page-view analytics event; each click handler below logs its own event the
		// same way before acting.
		UtilZhugeSDK.track(getActivity(), "个人随感列表-页面");
	}
	
	@Override
	protected void inject(AppComponent component){
		super.inject(component);
		// Fills the @Inject fields (serializer, text-span helper, shared-property helper) from the
		// app component.
		component.inject(this);
	}
	
	@Override
	public void initializingView(){
		setContentView(R.layout.activity_felling_person );
		textTitle=(MyFontTextView)findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		mPullRefresh = (MyViewFrameLayoutPullRefreshListView)findViewById( R.id.ViewListViewPullRefresh );
		mAdapter = new MyAdapter(mPullRefresh, listData);
		mPullRefresh.setPullRefreshAdapter(mAdapter); 
	}
	
	@Override
	public void initializingData() {
		mAdapter.initializingData();
	}
	
	@Override
	public void toolbarForwardOnclick(View view) {
		// mPerson is set only once a page load has fetched the profile, so tapping forward before
		// then does nothing.
		if (mPerson!=null) {
			mUtilShareDialog.showShareFellingDialog(mPerson);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 15 is used by both the lucky-money screen and the matching dialog; a
		// RESULT_OK from either opens a chat with the list owner's userId.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 15:
				Bundle bundle2 = new Bundle();
				bundle2.putInt("com.dalvoro.framework.common.ID", userId);
				startActivity(ActivityChat.class, bundle2);
				break;
			}
		}
	}
	
	/**
	 * Pages entries into listData and renders each as a card. It owns the loader task and every
	 * per-row request task, so all of them reach the shared listData, the row holders and the
	 * outer activity's helpers.
	 */
	class MyAdapter
			extends PullRefreshAdapter<Felling> {

		/**
		 * Built on the main thread while onCreate creates the adapter, so the title update runs on
		 * the UI thread even though MyAsyncTask triggers it from doInBackground; the message's
		 * what value is ignored.
		 */
		Handler mHandler =new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (mPerson!=null) {
					 MyFontTextView textTitle=(MyFontTextView)findViewById(R.id.view_model_toptoolbar_title_dalvoro);
					textTitle.setText(String.format("%1$s的相片",mPerson.getName()));
				}
				return true;
			}
		});

		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		public MyAdapter(ViewFrameLayoutPullRefresh listView , List<Felling> listData) {
			super(listView, listData);
			
		}
		
		
		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Each page request is a fresh task carrying the page number and size; its results
			// reach the adapter only through onLoadingSuccess or onLoadingFail.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}
		
		
		class MyAsyncTask extends RequestAsyncTask {

			/**
			 * Collects parsed entries off the UI thread; onPostExecute hands the whole batch to
			 * the adapter at once, so listData is not touched from the background.
			 */
			List<Felling> fellings = new ArrayList<Felling>() ;
			
			public MyAsyncTask( int currentPage , int pageSize ) {
				super(currentPage, pageSize);
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse response;
				try {

					RequestFelling r = new RequestFelling(getActivity());
					RequestPerson rp = new RequestPerson(getActivity());
					RequestSpecial rs = new RequestSpecial(getActivity());

					JSONArray array;
					JSONObject object;

					// The profile is fetched only while mPerson is null, that is on the first load
					// or after one that did not produce it; a failed profile query ends this load
					// with that failure before any entries are requested.
					if (mPerson==null) {
						response=rp.queryPersonByUserId(userId);

						if (!response.isSuccess())
							return response;

						if (response.getJsonData().has("userInfo")){
							mPerson = getJSONSerializer().deSerialize(
									response.getJsonData().getJSONObject("userInfo"), Person.class);

							if (mPerson!=null){
								// Views cannot be touched here, so the title update is handed to
								// mHandler.
								mHandler.sendEmptyMessage(1);
							}
						}
					}


					// Fetched once; a failure leaves mPersonCurrent null and is not treated as a
					// load failure, so the page still loads.
					if (mPersonCurrent == null) {
						RequestAccount ra = new RequestAccount(getActivity());
						HttpResponse hr = ra.getCurrentAccountInfo(getAccount().getUserId());
						if (hr.isSuccess())
							mPersonCurrent = mJSONSerializer.deSerialize(hr.getJsonData(),Person.class);
					}


					// Both endpoints take the same page counters; only the special one also takes
					// specialId.
					if(type==null){
						response = r.getPersonFelling(userId,getAccount().getUserId(), getCurrentPage(), getPageSize());
					}else{
						response=rs.getPersonSpecial(userId,getAccount().getUserId(),specialId,getCurrentPage(),getPageSize());
					}

					// An unsuccessful response leaves fellings empty and is returned unchanged, so
					// onPostExecute reports it through onLoadingFail.
					if (response.isSuccess()) {
						array = response.getJsonDataList();

						for ( int i = 0; i < array.length(); i++ ) {
							object = array.getJSONObject(i);

							Felling felling = mJSONSerializer.deSerialize(object, Felling.class);

							// Each nested array is optional per entry; a present one is
							// deserialized and appended to the Felling's own lists rather than
							// replacing them.
							if (object.has("momentPhotoList")) {
								List<FellingImage> images = mJSONSerializer.deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);
								if (images!=null)
									felling.getListImage().addAll(images);
							}

							if (object.has("sayGoodUserVOList")) {
								JSONArray a = object.getJSONArray("sayGoodUserVOList");
								for (int j = 0; j < a.length(); j++) {
									// Likers the serializer returns as null are skipped, so the
									// grid only sees real Person objects.
									Person person = mJSONSerializer.deSerialize(a.getJSONObject(j), Person.class);
									if (person!=null)
										felling.getListSupportPerson().add(person);
								}
							}

							if (object.has("commentList")) {
								JSONArray a = object.getJSONArray("commentList");
								for (int j = 0; j < a.length(); j++)
									felling.getListComment().add(mJSONSerializer.deSerialize(a.getJSONObject(j), Comment.class));
							}


							// The subject is attached whole; when the key is absent the entry's
							// subject is left as deserialized.
							if (object.has("activityLabelNew")) {
								Subject s = mJSONSerializer.deSerialize(object.getJSONObject("activityLabelNew"), Subject.class);
								felling.setSubject(s);
							}

							fellings.add(felling);
						}
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();

					// Any exception, including a missing JSON key, becomes an exception response
					// so onPostExecute takes the failure path instead of the task crashing.
					return HttpResponse.createException(e);
				}
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				// Runs on the UI thread, so this is where the parsed batch enters the adapter.
				if (result.isSuccess())
					mAdapter.onLoadingSuccess(fellings);
				else
					mAdapter.onLoadingFail(result.getException());
			}
		}

		/**
		 * Holder pattern: views are inflated and listeners attached only when convertView is null.
		 * Most listeners read the row's Felling from its R.id.id_value tag at click time, and that
		 * tag is rewritten on every bind, so a recycled row acts on the entry it now shows rather
		 * than the one shown when the listener was created.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			
			final ViewHolder viewHolder;
			if ( convertView==null ) {
				viewHolder = new ViewHolder();
				
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_favourite, parent, false);
				
				// Binds the @InjectId fields of ViewHolder to children of the inflated row by id;
				// the holder must be filled before any listener below uses its views.
				Injector.injecting( viewHolder , convertView );
				
				viewHolder.imageHeader.setOnClickListener(new MyOnClickListener<View>( convertView ){
					@Override
					public void onClick(View v) {
						UtilZhugeSDK.track(getActivity(), "个人随感列表-头像点击");
						// Opens the profile of this entry's author, read from the row tag.
						Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
						Bundle bundle = new Bundle();
						bundle.putInt("com.dalvoro.framework.common.ID", felling.getUserId());
						startActivity( ActivityPersonInformation.class , bundle);
					}
				});
				
				viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>( convertView ){

					@Override
					public void onClick(View v) {
						UtilZhugeSDK.track(getActivity(), "个人随感列表-关注点击");
						// Following needs a completed account profile; otherwise the user is sent
						// to complete it and no request is made. The task gets this row's holder
						// from the default tag and its Felling, so it can restyle the follow
						// button afterwards.
						if ( !isPerfectAccountInfo() )
							perfectAccountInfo();
						else {
							executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder) getInitParams(0).getTag() , (Felling) getInitParams(0).getTag(R.id.id_value) ));
							UtilUMAnalytics.onEventAttentionPerson(getActivity());
						}
					}
					
				});

				viewHolder.textChat.setOnClickListener(new MyOnClickListener<View>( convertView ){
		
					@Override
					public void onClick(View v) {
						UtilZhugeSDK.track(getActivity(), "个人随感列表-私聊点击");
						if ( !isPerfectAccountInfo() )
							perfectAccountInfo();
						else {
							// ChatAsyncTask takes the loaded owner's id and first asks the server
							// whether a chat may be opened.
							executeAsyncTask(new ChatAsyncTask (mPerson.getUserId() ));
						}
					}
					
				});
		
				viewHolder.groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>( convertView ) {
		
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
						UtilZhugeSDK.track(getActivity(), "个人随感列表-点赞列表点击");
						// Login is checked before profile completion, so a logged-out user is sent
						// to log in first.
						if ( !isLoginAccount() )
							loginAccount();
						else if ( !isPerfectAccountInfo() )
							perfectAccountInfo();
						else {
							Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);

							// Only entries with a positive like count open the likers screen;
							// which screen depends on type, as with loading.
							if(felling.getSupportCount()!=null&&felling.getSupportCount()>0){
								if (type==null){
									Bundle bundle = new Bundle();
									bundle.putInt("com.dalvoro.framework.common.ID", felling.getId());
									startActivity(ActivityFellingSupport.class, bundle);
								}else{
									Bundle bundle = new Bundle();
									bundle.putInt("com.dalvoro.framework.common.ID", felling.getId());
									startActivity(ActivitySpecialSupport.class, bundle);
								}

							}
						}
					}
				});
				
				viewHolder.imageLuckyMoney.setOnClickListener(new MyOnClickListener<View>( convertView ){
					@Override
					public void onClick(View v){
						UtilZhugeSDK.track(getActivity(), "个人随感列表-红包点击");

						if ( !isLoginAccount() )
							loginAccount();
						else if ( !isPerfectAccountInfo() )
							perfectAccountInfo();
						else{
							Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
							// Sending to one's own entry is refused with an alert; while
							// mPersonCurrent has not loaded, the check is skipped and the screen
							// opens.
							if (mPersonCurrent!=null&&mPersonCurrent.getUserId().equals(felling.getUserId())){

								alert("不能给自己发红包.");

							}
							
							else{
								postEnable(v);
								Bundle bundle = new Bundle();
								bundle.putInt("com.dalvoro.framework.common.ID",felling.getUserId());
								// Started with request code 15, so a RESULT_OK from the
								// lucky-money screen reaches onActivityResult, which then opens
								// the chat.
								startActivity(ActivityChatLuckyMoneySended.class, 15,bundle);
							}
						}
					}
				});
		
				viewHolder.groupSendComment.setOnClickListener(new MyOnClickListener<View>( convertView ){

					@Override
					public void onClick(View v) {
						UtilZhugeSDK.track(getActivity(), "个人随感列表-评论点击");
						if ( !isLoginAccount() )
							loginAccount();
						else if ( !isPerfectAccountInfo() )
							perfectAccountInfo();
						else {
							postEnable(v);
							Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
							inputCommentText(felling);
						}
					}
					
				});
		
				viewHolder.groupSendSupport.setOnClickListener(new MyOnClickListener<View>( convertView ){

					@Override
					public void onClick(View v) {
						UtilZhugeSDK.track(getActivity(), "个人随感列表-点赞点击");
						if ( !isLoginAccount() )
							loginAccount();
						else if ( !isPerfectAccountInfo() )
							perfectAccountInfo();
						else {
							Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
							
							// A second like on an already liked entry only shows a toast.
							// Otherwise the flip view turns at once, the request runs in the
							// background, and SupportRequestAsyncTask.onPostExecute refreshes the
							// like drawable and the likers grid.
							if ( felling.isSupported() )
								MyToast.toast(ActivityFellingPerson.this.getActivity(), "您已经点过赞了");
							else {
								postEnable(v);
								ViewHolder viewHolder = (ViewHolder) getInitParams(0).getTag();
								viewHolder.vtbSupport.setFlipped(true, true);
								executeAsyncTask( new SupportRequestAsyncTask(viewHolder, felling));
								UtilUMAnalytics.onEventSupport(getActivity());
							}
						}
					}
					
				});
		
				// A single listener for the comment preview area; it opens the comment screen
				// keyed by the author's user id and the entry's date.
				View.OnClickListener onClickFelling = new MyOnClickListener<View>( convertView ) {

					@Override
					public void onClick(View v) {
						UtilZhugeSDK.track(getActivity(), "个人随感列表-大图点击");
						Felling felling = (Felling) getInitParams(0).getTag(R.id.id_value);
						Bundle bundle2 = new Bundle();
						bundle2.putInt("com.dalvoro.framework.common.ID", felling.getUserId());
						bundle2.putLong("com.dalvoro.framework.common.PARAM_0", felling.getDate());
						startActivity(ActivityFellingComment.class, bundle2);
					}
				};
		
				viewHolder.groupComment.setOnClickListener(onClickFelling);
				
				// The small like counter and status icon are hidden for every row on this screen.
				viewHolder.textSupport.setVisibility(View.GONE);
				viewHolder.imageSupportStatus.setVisibility(View.GONE);
				
				// The holder goes in the default tag and the entry in R.id.id_value, so listeners
				// can fetch either from the row view.
				convertView.setTag(viewHolder);
			} else 
				viewHolder = (ViewHolder) convertView.getTag();
			
			Felling felling = getItem(position);
			
			convertView.setTag(R.id.id_value, felling);
			
			Util.setVipImage(felling.getVipLevel(), viewHolder.imageHeaderVip);
			
			getUtilImageLoader().displayCornerImageName( felling.getUserHeader(), viewHolder.imageHeader, R.dimen.dimen_image_header_meddle, R.drawable.shape_oval_solidgray_image );
			
			FellingImage fellingImage ;
			String imageName = null;
			// Only the first image is displayed; an entry without images passes a null name to the
			// image loader.
			if (!felling.getListImage().isEmpty()){

				fellingImage = felling.getListImage().get(0);
				imageName = fellingImage.getName();
			}
			ImageThumbnail imageThumbnail=new ImageThumbnail();
			imageThumbnail.setImageThumbnail(imageName);
			list.add(imageThumbnail);
			getUtilImageLoader().displayImageName( imageName, viewHolder.imageFelling, R.drawable.bg_image_loading );
			
			viewHolder.textName.setText( mUtilTextSpan.genStyleSpan(felling.getUserName(), Typeface.BOLD ));
			
			setupUserVerifyInformation(viewHolder , felling);
			
			viewHolder.textInfo.setText( getFellingInfo(felling) );
			
			// Follow and like states are reapplied on every bind because a recycled row would
			// otherwise keep the previous entry's state.
			viewHolder.textAttention.setSelected( felling.isAttentionPerson() );
			viewHolder.textAttention.setText( felling.isAttentionPerson() ? "已关注" : "关注" );
			viewHolder.textSendSupport.setSelected( felling.isSupported() );
			
			viewHolder.textDate.setText(getDateAddress(felling));
			
			viewHolder.textSendSupport.setCompoundDrawablesWithIntrinsicBounds( felling.isSupported() ? R.drawable.status_support_home_1 : R.drawable.status_support_home_0, 0, 0, 0);
			
			// Null or empty content hides the text view instead of leaving a blank gap.
			if ( felling.getContent() != null && !"".equals(felling.getContent()) ){
				viewHolder.textContent.setText( felling.getContent() );
				viewHolder.textContent.setVisibility(View.VISIBLE);
			} else
				viewHolder.textContent.setVisibility(View.GONE);
			
			viewHolder.setUpSupportImage(felling);

			viewHolder.setUpComment(felling);

			return convertView;
		}

		/**
		 * Depends on the child order of the name's parent layout: child 1 shows when either the
		 * ID-card or the work check passed, and child 2 is hidden in every case.
		 */
		void setupUserVerifyInformation(ViewHolder viewHolder , Felling felling){
			ViewGroup parent = (ViewGroup) viewHolder.textName.getParent();
			parent.getChildAt(1).setVisibility( felling.isCheckIDCard() ? View.VISIBLE : View.GONE );
			parent.getChildAt(1).setVisibility( felling.isCheckIDCard() || felling.isCheckWorking() ? View.VISIBLE : View.GONE );
			parent.getChildAt(2).setVisibility(View.GONE);
		}
		
		/**
		 * Joins a formatted time and the address, each left out when null. The pattern gives
		 * month, day, hour and minute followed by a space, so the address follows the time
		 * directly.
		 */
		String getDateAddress(Felling felling) {
			StringBuffer sb = new StringBuffer();
			if (felling.getDate()!=null){
				sb.append(getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM " ,felling.getDate()));
			}
			if (felling.getAddresses()!=null)
				sb.append(felling.getAddresses());
			return sb.toString();
		}
		
		/**
		 * Joins age, city and industry, skipping any null field together with its separator; age
		 * 25, city X and no industry give "25岁 X " with a trailing space.
		 */
		String getFellingInfo( Felling felling ) {
			StringBuffer sb = new StringBuffer();
			if (felling.getUserAge()!=null){
				sb.append(felling.getUserAge());
				sb.append("岁 ");
			}

			if (felling.getUserCity()!=null){
				sb.append(felling.getUserCity());
				sb.append(" ");
			}

			if (felling.getUserIndustry()!=null){
				sb.append(felling.getUserIndustry());
			}
			return sb.toString();
		}
		
		/**
		 * Opens a bottom sheet with one edit field; the send action posts the comment and closes
		 * the sheet, and the show and dismiss listeners open and close the soft keyboard around
		 * it.
		 */
		void inputCommentText( final Felling felling  ) {
			final DialogCustom mDialog = new DialogCustom( getActivity() , R.style.styleDialogSheet );
			// ADJUST_PAN pans the window so the bottom sheet stays visible above the keyboard
			// instead of the window being resized.
			mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.gravity = Gravity.BOTTOM;
			mDialog.getWindow().setAttributes(layoutParams);
			mDialog.setContentView(LayoutInflater.from( getActivity() ).inflate(R.layout.dialog_input_comment, null));
			
			final MyFontEditText editText = (MyFontEditText) mDialog.findViewById(R.id.id_0);
	        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
	        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        	
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					UtilZhugeSDK.track(getActivity(), "个人随感列表-评论发送点击");
	                // Accepts an Enter key-down, IME_ACTION_SEND or IME_ACTION_DONE. Any other action
	                // returns false and is left to the system.
	                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
	                		|| actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {

	                	final String content = editText.getText().toString().trim();
	                    if ( "".equals(content) )
	                    	UtilToastBroadcast.sendPublicToast(getActivity(), "请输入评论内容.");
	                    else {

	                        // The comment task starts in a posted Runnable, after this listener
	                        // returns and the dismiss below has been issued.
	                        postDelayed(new Runnable() {

								@Override
								public void run() {
									executeAsyncTask(new CommentAsyncTask(felling , content));
									UtilUMAnalytics.onEventFellingComment(getActivity());
								}
							});
	                        
	                    	// Dismisses by the same CONFIRM tag that showDialogIfActive uses
	                    	// below.
	                    	dismissDialog( "com.dalvoro.framework.common.CONFIRM" );
	                    }
	                    // Returning true consumes the action even for empty text, so the editor
	                    // does not apply its default handling.
	                    return true;
	                }
	                return false;
	            }
	        });
	        
	        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                     imm.showSoftInput(editText, 0);//自动弹出键盘

                }
            });
	        
	        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            	inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	            }
	        });
	        
	        // Width is the full screen width; the height is then set to wrap the content.
	        mDialog.setSize(getResources().getDisplayMetrics().widthPixels , 0f , 0 );
	        mDialog.setDialogId( R.id.id_dialog_input_edit );
	        mDialog.setHeight( WindowManager.LayoutParams.WRAP_CONTENT );
	        showDialogIfActive( "com.dalvoro.framework.common.CONFIRM" , DialogGeneratorFragment.newInstance(mDialog) );
		}
		
		/**
		 * 点赞动画：加号图标放大后飞向点赞状态图标，结束后归位并提交点赞请求。
		 */
		class MyAnimation {
			
			Felling felling;
			/**
			 * Guards start so a second call during the chain is ignored; cleared only when
			 * reverseSet ends.
			 */
			boolean isAnimating;
			AnimatorSet reverseSet;
			AnimatorSet set;
			ViewHolder viewHolder;
			/**
			 * Durations in milliseconds: 800 for the flight and 50 for the pop-in scale.
			 */
			int duration = 800;
			int scaleUpDuration = 50;
			View convertView;
			
			public MyAnimation( View convertView ) {
				this.convertView = convertView;
			}
			
			public void start() {
				if ( isAnimating )
					return;
				
				// The holder and entry are read from the row when the animation starts, so a
				// recycled row animates with the entry bound at that moment.
				viewHolder = (ViewHolder) convertView.getTag();
				felling = (Felling) convertView.getTag(R.id.id_value);
				isAnimating = true;
				
				// Scales are ratios of measured heights, so start expects a laid-out row: with
				// vtbSupport 60 px, imageSupportAdd 20 px and imageSupportStatus 15 px, scaleUp is
				// 60 / 20 / 2 = 1.5 and scaleDown is 15 / 20 = 0.75.
				int heightS = viewHolder.vtbSupport.getMeasuredHeight();
				int heightTG = viewHolder.imageSupportAdd.getMeasuredHeight();
				int heightST = viewHolder.imageSupportStatus.getMeasuredHeight();
				float scaleUp = (float) heightS / heightTG / 2f;
				float scaleDown = (float) heightST / heightTG;
				float translateX = viewHolder.imageSupportStatus.getX() - viewHolder.imageSupportAdd.getX();
				// getY is relative to each view's parent, so the status icon's vertical position
				// is summed through groupBottom and groupSquareContainer before the plus icon's
				// own Y is subtracted.
				float translateY = viewHolder.groupBottom.getY() + viewHolder.groupSquareContainer.getY()
						+ viewHolder.imageSupportStatus.getY() - viewHolder.imageSupportAdd.getY();
				
				// Translation is reset first so a rerun starts from the icon's layout position.
				viewHolder.imageSupportAdd.setTranslationX(0f);
				viewHolder.imageSupportAdd.setTranslationY(0f);
				
				ValueAnimator tX = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0f, translateX));
				ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0f, translateY));
				ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", 0f, scaleUp));
				ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", 0f, scaleUp));
				ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", scaleUp, scaleDown));
				ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", scaleUp, scaleDown));
				ValueAnimator tXR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0f));
				ValueAnimator tYR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0f));
				
				// Flight phase: shrinks from scaleUp to scaleDown while moving, with a
				// back-ease-in curve on the vertical path.
				set = new AnimatorSet();
				set.playTogether(sXD, sYD, tX, tY);
				set.setDuration(duration);
				set.addListener(new MyAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						viewHolder.vtbSupport.setEnabled(false);
						viewHolder.imageSupportStatus.setSelected(true);
						viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
						// Shows one more than the stored count (1 when it is null) because the
						// like request has not run yet; SupportRequestAsyncTask updates the stored
						// count later.
						viewHolder.textSupport.setText(String.format("%1$d赞",
								felling.getSupportCount() != null ? felling.getSupportCount() + 1 : 1));
						reverseSet.start();
					}
				});
				
				reverseSet = new AnimatorSet();
				reverseSet.playTogether(tXR, tYR);
				// A 10 ms return snaps the icon back home; its end submits the like and clears
				// isAnimating.
				reverseSet.setDuration(10);
				reverseSet.addListener(new MyAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling));
						isAnimating = false;
					}
				});
				
				// Chain order: scaleUpSet shows the icon and disables vtbSupport, its end starts
				// set, and set's end starts reverseSet.
				AnimatorSet scaleUpSet = new AnimatorSet();
				scaleUpSet.playTogether(sX, sY);
				scaleUpSet.setDuration(scaleUpDuration);
				scaleUpSet.addListener(new MyAnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
						viewHolder.vtbSupport.setEnabled(false);
						viewHolder.imageSupportAdd.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						set.start();
					}
				});
				scaleUpSet.start();
			}
			
			/**
			 * Empty defaults so each listener overrides only the callbacks it needs;
			 * onAnimationEnd is left for each listener to supply.
			 */
			abstract class MyAnimatorListener implements Animator.AnimatorListener {
				@Override
				public void onAnimationStart(Animator animator) {}
				
				@Override
				public void onAnimationCancel(Animator animator) {}
				
				@Override
				public void onAnimationRepeat(Animator animator) {}
			}
		}
		
		/**
		 * Asks whether the viewer may chat with chatUserId; if so it opens the chat, otherwise it
		 * offers a paid greeting that PayAsyncTask sends before opening the chat.
		 */
		class ChatAsyncTask extends RequestAsyncTask {
			
			Double amount;
			Integer chatUserId;
			Double userAmount;
			/**
			 * Stays false unless the response carries flag = true; PayAsyncTask sets it to true
			 * after sending the gift.
			 */
			boolean isChatAble;
			
			public ChatAsyncTask( Integer param ) {
				chatUserId = param;
			}
			
			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr = null;
				try {

					RequestMessage rm = new RequestMessage(getActivity());
					hr = rm.isLaunchChatToPerson(getAccount().getUserId(),chatUserId);

					// Each field is read only when its key is present, so a missing amount or
					// myAmount leaves that field null.
					if (hr.isSuccess()) {

						if (hr.getJsonResult().has("amount")){
							amount = hr.getJsonResult().getDouble("amount");
						}
						if (hr.getJsonResult().has("myAmount")){
							userAmount = hr.getJsonResult().getDouble("myAmount");
						}
						if (hr.getJsonResult().has("flag")){
							isChatAble = hr.getJsonResult().getBoolean("flag");
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}
			
			@Override
			protected void onPostExecute(final HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess()) {
					alertToast(result);
					return;
				}

				// The branch runs in a posted Runnable, after the loading dialog has been
				// dismissed.
				postDelayed( new Runnable() {
					@Override
					public void run() {


						// isChatAble stays false when the response lacks "flag", so that case
						// also shows the gift prompt.
						if (isChatAble) {
							Bundle bundle2 = new Bundle();
							bundle2.putInt("com.dalvoro.framework.common.ID", chatUserId);
							startActivity(ActivityChat.class,bundle2);
						} else {
							final DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog );
							Window window = dc.getWindow();
							WindowManager.LayoutParams layoutParams = window.getAttributes();
							layoutParams.gravity = Gravity.CENTER;
							dc.getWindow().setAttributes(layoutParams);
							View view = LayoutInflater.from( getActivity() ) . inflate(R.layout.dialog_confirm, null);
							((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
							((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");
							// Each button listener is built with the dialog and reads it back to
							// dismiss it.
							view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
								@Override
								public void onClick(View v) {
									DialogCustom dc = ( DialogCustom ) getInitParams(0);
									dc.dismiss();
								}
							});
							view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>( dc ) {
								@Override
								public void onClick(View v) {
									DialogCustom dc = (DialogCustom) getInitParams(0);
									dc.dismiss();

									// PayAsyncTask starts in a posted Runnable, after the dialog's
									// dismiss has been issued.
									post( new Runnable() {
										@Override
										public void run() {
											executeAsyncTask( new PayAsyncTask() );
										}
									});

								}
							});

							Button bt = (Button) view.findViewById(R.id.id_nagetive);
							bt.setText("取消");
							bt.setTextColor(getResources().getColor(R.color.color_text_gray));

							Button bt1 = (Button) view.findViewById(R.id.id_positive);
							bt1.setText("打招呼");
							bt1.setTextColor(getResources().getColor(R.color.color_text_red));

							dc.setContentView(view);
							// The prompt is 80 percent of the screen width; a 1080 px wide screen
							// gives 864 px.
							dc.setWidth( (int) (getResources().getDisplayMetrics().widthPixels * 0.8) );
							showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));

						}

					}
				} );

			}

			/**
			 * Sends a gift to chatUserId, messages the recipient's IM account with the gift
			 * details and, on success, opens the chat.
			 */
			class PayAsyncTask extends RequestAsyncTask {
				/**
				 * Error code from a failed gift request; onPostExecute compares it with 1501 to
				 * choose the recharge prompt.
				 */
				String payChatCode;

				@Override
				protected void onPreExecute() {
					showLoading(R.string.string_dialog_requesting, false);
				}
				
				@Override
				protected HttpResponse doInBackground(String... params) {
					HttpResponse response;
					try {
						RequestFelling rc = new RequestFelling(getActivity());
						response=rc.supportBaseFellingGiftByAmount(getAccount().getUserId(), chatUserId);

						// On a failed gift request the code is captured and the later steps are
						// skipped.
						if (!response.isSuccess()){
							if (response.getJsonResult().has("code")){
								payChatCode = response.getJsonResult().getString("code");
							}
							return response;
						}

						VirtualGift gift = mJSONSerializer.deSerialize(response.getJsonData(), VirtualGift.class);

						if (gift==null)
							return response;

						RequestMessage rm=new RequestMessage(getActivity());
						// Looks up the recipient's IM user name, which addresses the gift message.
						response = rm.getHuanXinIMAccount(chatUserId);


						if (!response.isSuccess())
							return response;
				
						String toChatUsername=response.getJsonData().getString("userName");

	
						if (toChatUsername!=null){
							// The gift travels as a text message whose attributes carry the count,
							// a gift type marker, image, name, price and an info line joining the
							// gift name and its support count on two lines.
							EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
							message.setAttribute("count","1");
							message.setAttribute("ext_type","gift");
							message.setAttribute("imgName",gift.getImage());
							message.setAttribute("info",String.format("%1$s\n总易元+%2$d",gift.getName(),gift.getSupportCount()));
							message.setAttribute("name",gift.getName());
							message.setAttribute("price",String.valueOf(gift.getPrice()));
							message.setChatType(EMMessage.ChatType.Chat);
							EMClient.getInstance().chatManager().sendMessage(message);
						}
						isChatAble=true;
						return response;
					} catch (Exception e) {
						Mylog.printStackTrace(e);
						return HttpResponse.createException(e);
					}
				}
				
				@Override
				protected void onPostExecute(HttpResponse result) {
					dismissLoading();
					// Success opens the chat; code 1501 shows a confirm dialog whose positive
					// button opens ActivityRechargeDiamond; any other failure is shown as a toast.
					if (result.isSuccess()){
						Bundle bundle2 = new Bundle();
						bundle2.putInt("com.dalvoro.framework.common.ID", chatUserId);
						startActivity(ActivityChat.class,bundle2);
					}else if ("1501".equals( payChatCode )) {

						confirmDialog( R.string.string_uyeo , result.getMessage() , R.string.string_negative , R.string.string_positive , new DialogGenerator.DialogListenerConfirm() {
							@Override
							public boolean onClickConfirmNagetive(View view) {
								return true;
							}

							@Override
							public boolean onClickConfirmPositive(View view) {
								post(new Runnable() {

									@Override
									public void run() {
										startActivity(ActivityRechargeDiamond.class);
									}
								});
								return true;
							}
						} );

					}else
						alertToast(result);
				}
			}
			
		}
		
		class ViewHolder {

			@InjectId( id = R.id.id_6 )
			ViewGroup groupSquareContainer ;
			@InjectId( id = R.id.id_0 )
			ImageView imageHeader;
			@InjectId( id = R.id.id_01 )
			ImageView imageHeaderVip;
			@InjectId( id = R.id.id_2 )
			MyFontTextView textName;
			@InjectId( id = R.id.id_3 )
			MyFontTextView textInfo;
			@InjectId( id = R.id.id_4 )
			MyFontTextView textAttention;
			@InjectId( id = R.id.id_9 )
			MyFontTextView textDate;
			@InjectId( id = R.id.id_7 )
			ImageView imageFelling;
			@InjectId( id = R.id.id_14 )
			MyFontTextView textContent;
			@InjectId( id = R.id.id_8 )
			ViewGroup groupBottom;
			@InjectId( id = R.id.id_11 )
			MyFontTextView textSupport;
			@InjectId( id = R.id.id_10 )
			ImageView imageSupportStatus ;
			@InjectId( id = R.id.id_13 )
			ImageView imageSupportAdd ;
			@InjectId( id = R.id.id_12 )
			FlipImageView vtbSupport;
			
			@InjectId( id = R.id.id_15 )
			ViewGroup groupSupport;
			@InjectId( id = R.id.id_16 )
			MyFontTextView textGroupSupport;
			@InjectId( id = R.id.id_17 )
			GridView groupSupportImage;
			@InjectId( id = R.id.id_18 )
			LinearLayout groupComment;
			@InjectId( id = R.id.id_19 )
			LinearLayout commentItem0;
			@InjectId( id = R.id.id_20 )
			LinearLayout commentItem1;
			@InjectId( id = R.id.id_21 )
			MyFontTextView textCommentMore;
			@InjectId( id = R.id.id_40 )
			MyFontTextView textChat;

			@InjectId( id = R.id.id_26 )
			ImageView imageLuckyMoney;

			@InjectId( id = R.id.id_22 )
			ViewGroup groupSendComment;
			@InjectId( id = R.id.id_23 )
			MyFontTextView textSendComment;
			@InjectId( id = R.id.id_24 )
			ViewGroup groupSendSupport;
			@InjectId( id = R.id.id_25 )
			MyFontTextView textSendSupport;

			/**
			 * Size in pixels of every likers grid cell and avatar.
			 */
			int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);
			GridAdapter mGridAdapter ;
			
			/**
			 * Hides the likers section when nobody liked the entry. The grid adapter is created
			 * once per row and afterwards rebound to the current entry, since a recycled row may
			 * now show a different Felling.
			 */
			void setUpSupportImage( final Felling felling ) {

				if (felling.getListSupportPerson().isEmpty()) {
					groupSupport.setVisibility(View.GONE);
				} else {
					textGroupSupport.setText("赞过的人");
					groupSupport.setVisibility( View.VISIBLE );
					if ( groupSupportImage.getAdapter() == null ) {
						mGridAdapter = new GridAdapter( felling );
						groupSupportImage.setAdapter(mGridAdapter);
					} else 
						mGridAdapter.
						
						notifyDataSetChanged(felling);
				}
			}

			/**
			 * Previews at most the first two comments in the entry's list, while the caption uses
			 * the full comment count. Each preview caches its text views in its own tag on first
			 * use; a reply shows the divider and target name, a plain comment hides them.
			 */
			void setUpComment( final Felling felling  ) {
				
				if ( felling.getListComment().isEmpty() )
					groupComment.setVisibility(View.GONE);
				else {
					textCommentMore.setText(String.format("查看全部%1$d条评论", felling.getCommentCount()));
					groupComment.setVisibility( View.VISIBLE );
					Comment comment = felling.getListComment().get(0);
					
					CommentItem item0 = (CommentItem) commentItem0.getTag();
					
					if ( item0 == null ) {
						item0 = new CommentItem ();
						item0.textFrom = (MyFontTextView) commentItem0.findViewById( R.id.id_1 );
						item0.textDivider = (MyFontTextView) commentItem0.findViewById( R.id.id_2 );
						item0.textTo = (MyFontTextView) commentItem0.findViewById( R.id.id_3 );
						item0.textComment = (MyFontTextView) commentItem0.findViewById( R.id.id_5 );
						commentItem0.setTag(item0);
					}
					
					item0.textFrom.setText(comment.getUserNameFrom());
					
					if ( !comment.isReplyComment() ) {
						item0.textDivider.setVisibility(View.GONE);
						item0.textTo.setVisibility(View.GONE);
					} else {
						item0.textDivider.setVisibility(View.VISIBLE);
						item0.textTo.setVisibility(View.VISIBLE);
						item0.textTo.setText(comment.getUserNameTo());
					}
					
					item0.textComment.setText(comment.getContent());
					
					// With a single comment the second preview is hidden; once CommentAsyncTask
					// appends to a one-comment list, the new comment shows here.
					if ( felling.getListComment().size() > 1 ) {
						commentItem1.setVisibility(View.VISIBLE);
						
						CommentItem item1 = (CommentItem) commentItem1.getTag();
						
						if ( item1 == null ) {
							item1 = new CommentItem ();
							item1.textFrom = (MyFontTextView) commentItem1.findViewById( R.id.id_1 );
							item1.textDivider = (MyFontTextView) commentItem1.findViewById( R.id.id_2 );
							item1.textTo = (MyFontTextView) commentItem1.findViewById( R.id.id_3 );
							item1.textComment = (MyFontTextView) commentItem1.findViewById( R.id.id_5 );
							commentItem1.setTag(item1);
						}
						
						comment = felling.getListComment().get(1);
						item1.textFrom.setText(comment.getUserNameFrom());
						
						if ( !comment.isReplyComment() ) {
							item1.textDivider.setVisibility(View.GONE);
							item1.textTo.setVisibility(View.GONE);
						} else {
							item1.textDivider.setVisibility(View.VISIBLE);
							item1.textTo.setVisibility(View.VISIBLE);
							item1.textTo.setText(comment.getUserNameTo());
						}
						
						item1.textComment.setText(comment.getContent());
					} else
						commentItem1.setVisibility(View.GONE);
					
				}
			}

			class CommentItem {
				
				/**
				 * Text views of one comment preview, found once and cached in that preview's tag.
				 */
				MyFontTextView textFrom, textDivider,
					textTo, textComment;
				
			}
			
			/**
			 * Lays out the leading like icon, liker avatars and, when there are many likers, a
			 * count cell.
			 */
			class GridAdapter extends BaseAdapter {
				
				Felling felling;
				
				public GridAdapter( Felling f ) {
					felling = f;
				}

				@Override
				public int getCount() {
					// One extra cell for the icon, capped at nine: 3 likers give 4 cells (icon
					// plus 3 avatars), while 8 or more give 9 cells, where position 8 is the count
					// cell.
					return felling.getListSupportPerson().size() < 9
							? felling.getListSupportPerson().size() + 1
							: 9;
				}

				@Override
				public Object getItem(int position) {
					return felling.getListSupportPerson().get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}
				
				@Override
				public int getItemViewType(int position) {
					// Positions 0 to 7 are image cells and position 8 is the text cell; two view
					// types let the grid recycle each kind separately.
					return position < 8 ? 0 : 1;
				}
				
				@Override
				public int getViewTypeCount() {
					return 2;
				}
				
				/**
				 * 第一个控件为点赞图标
				 * 其余为指定个数的用户头像
				 * 最后的控件为点赞总数文本。
				 *
				 */
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					
					ViewGroup group;
					int type = getItemViewType(position);

					Person person;
					switch(type) {
					case 0:
						
						// 类型是头像的时候。
						
						if ( convertView == null ) {
							// A new image cell is a FrameLayout holding the avatar and a VIP badge
							// at the same size, looked up later by ids id_0 and id_1.
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageWidth, imageWidth);
							FrameLayout.LayoutParams imageParams;
							ImageView imageView = new ImageView( getActivity() );
							ImageView imageViewVip = new ImageView( getActivity() );
							imageView.setImageResource( R.drawable.shape_oval_solidgray_image);
							imageParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
							imageView.setLayoutParams(params);
							imageView.setId(R.id.id_0);

							imageViewVip.setImageResource(R.drawable.bg_header_vip);
							imageViewVip.setVisibility(View.GONE);
							imageViewVip.setId( R.id.id_1);
							
							group = new FrameLayout(getActivity());
							group.addView(imageView,imageParams);
							group.addView(imageViewVip,imageParams);
							convertView = group;
						}
						
						// Position 0 changes the image to wrapped size, so the avatar branch
						// resets size and scale type, since a recycled cell may have been position
						// 0 before.
						if ( position == 0 ) {
							ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
							ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);

							imageViewVip.setVisibility(View.INVISIBLE);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER_VERTICAL;
							imageView.setLayoutParams(params);
							imageView.setImageResource(R.drawable.status_support);
						} else {
							// Avatar position p shows liker p - 1 because the icon occupies
							// position 0; the badge shows only for VIP likers.
							person = (Person) getItem(position - 1);
							ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
							ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);
							imageViewVip.setVisibility(person.isVip()? View.VISIBLE:View.INVISIBLE);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageWidth));
							mUtilImageLoader.displayCornerImageName(person.getPicture(), imageView, R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);
						}
						
						break;
					// The count cell shows the entry's total like count, not the number of avatars
					// shown.
					case 1:
						
						// 类型为文本
						
						if ( convertView == null ) {
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageWidth, imageWidth);
							MyFontTextView textMore = new MyFontTextView(getActivity(), null, R.style.styleText_label);
							textMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
							textMore.setBackgroundResource(R.drawable.shape_oval_storegray);
							textMore.setTextColor( getResources().getColor(R.color.color_text_gray) );
							textMore.setGravity(Gravity.CENTER);
							textMore.setLayoutParams(params);
							convertView = textMore;
						}
						
						((MyFontTextView) convertView).setText(String.format(" %1$d ", felling.getSupportCount()));
						break;
					}
					
					return convertView;
				}
			
				/**
				 * Swaps in the entry now shown by the recycled row before asking the grid to
				 * redraw.
				 */
				public void notifyDataSetChanged( Felling f) {
					felling = f ;
					super.notifyDataSetChanged();
				}
			}
			
		}
		
		/**
		 * Toggles following the entry's author: attention types 1 and 2 are unfollowed and set to
		 * 0, any other type is followed and set to 1. The Felling changes only when the request
		 * succeeds.
		 */
		class AttentionRequestAsyncTask extends RequestAsyncTask {

			Felling felling;
			ViewHolder viewHolder ;
			
			public AttentionRequestAsyncTask( ViewHolder viewHolder , Felling felling) {
				this.felling = felling;
				this.viewHolder = viewHolder;
			}
			
			@Override
			protected void onPreExecute() {
				showLoading( R.string.string_dialog_requesting, false );
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr;
				RequestPerson r = new RequestPerson(getActivity());
				try {
					
					switch ( felling.getAttentionType() ) {
					case 1:
					case 2:
						
						hr = r.removeMyAttention( getAccount().getUserId(), felling.getUserId());
						
						if ( hr.isSuccess() )
							felling.setAttentionType(0);
						
						break;
					default:
						
						hr = r.addToMyAttention(getAccount().getUserId(), felling.getUserId());
						
						if ( hr.isSuccess() )
							felling.setAttentionType(1);
						
						break;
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
				
				if ( !result.isSuccess() ) {
					alert(result.getMessage() );
				} else{
					// RESULT_OK reports to the activity that started this screen that follow state
					// changed.
					setResult(RESULT_OK);
					viewHolder.textAttention.setSelected( felling.isAttentionPerson() );
					viewHolder.textAttention.setText( felling.isAttentionPerson() ? "已关注" : "关注" );
					
					// Copies the new follow state to the author's other fellings in listData so
					// that every row by that author agrees.
					for ( Felling f : listData)
						if ( f.getUserId().equals(felling.getUserId()) && !f.getId().equals(felling.getId()) )
							f.setAttentionType( felling.getAttentionType() );
					
					// Redraws all rows so the entries updated by the loop show the new state.
					mAdapter.notifyDataSetChanged();

				}
			}
		}

		/**
		 * Sends the like to the plain or special endpoint by type, then updates the entry's count,
		 * state and likers; a match payload in the response opens the matching dialog.
		 */
		class SupportRequestAsyncTask extends RequestAsyncTask {
			
			SupportMatch supportMatch ;
			Felling felling;
			ViewHolder viewHolder ;
			
			public SupportRequestAsyncTask(ViewHolder viewHolder, Felling felling) {
				this.felling = felling;
				this.viewHolder = viewHolder;
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse response;
				RequestFelling r = new RequestFelling(ActivityFellingPerson.this.getActivity());

				RequestSpecial rs=new RequestSpecial(ActivityFellingPerson.this.getActivity());
				try {
					
					if(type==null){
						response = r.supportFelling(getAccount().getUserId(), felling.getId(), 1);
					}else {
						response = rs.supportSpecial(getAccount().getUserId(), felling.getId());
					}
					
					if ( response.isSuccess() ) {
						
						// A data object becomes a SupportMatch with the commonInterests strings
						// appended; without data supportMatch stays null and no matching dialog
						// opens.
						if (response.getJsonResult().has("data")) {
							supportMatch = getJSONSerializer().deSerialize(response
									.getJsonData(), SupportMatch.class);
							if (response.getJsonData().has("commonInterests")) {
								JSONArray array = response.getJsonData().getJSONArray
										("commonInterests");
								for (int i = 0; array != null && i < array.length(); i++)
									supportMatch.getInterests().add(array.getString(i));
							}
						}

						
						felling.setSupportType(1);
						// A null count becomes 1, otherwise it rises by one: 4 becomes 5.
						felling.setSupportCount( felling.getSupportCount() == null ? 1 : felling.getSupportCount() + 1 );
						
						// The liker returned by the server is inserted at index 0, so the newest
						// liker takes the first avatar cell.
						if (response.getJsonResult().has("sayGoodUserVO")) {
							Person person = mJSONSerializer.deSerialize(response.getJsonResult().getJSONObject("sayGoodUserVO"), Person.class);
							if (person!=null)
								felling.getListSupportPerson().add(0, person);
						}
						
					}
					
					return response;
				} catch (Exception e) {
					do {
						e.printStackTrace();
						response = HttpResponse.createException(e);
					} while ( false );
					
					return response;
				}
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				
				if ( !result.isSuccess() )
					alertToast(result);
				else {
					
					// 更新头像。
					viewHolder.textSendSupport.setCompoundDrawablesWithIntrinsicBounds( 
							felling.isSupported() ? R.drawable.status_support_home_1 : R.drawable.status_support_home_0, 0, 0, 0);
					// Refreshes only this row's like drawable and likers grid rather than the
					// whole list.
					viewHolder.setUpSupportImage(felling);

					if ( supportMatch != null ) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("com.dalvoro.framework.common.PARCELABLE", supportMatch);
						// Request code 15 makes a RESULT_OK from the matching dialog open a chat
						// in onActivityResult.
						startActivity( ActivityDialogMatching .class, 15 , bundle);
						overridePendingTransition(R.anim.set_zoom_in_match, 0);
					}
					
				}
			}
		}

		/**
		 * Posts the typed text as a comment on the entry; when the server returns the saved
		 * comment, it is appended and the comment count raised before the list is redrawn.
		 */
		class CommentAsyncTask extends RequestAsyncTask {
			
			Felling felling ;
			Comment comment ;
			String text;
			
			public CommentAsyncTask(Felling felling , String comment) {

				this.text = comment;
				this.felling = felling;
			}
			
			@Override
			protected void onPreExecute() {
				showLoading( R.string.string_dialog_commiting, false );
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse response;
				try {
					RequestComment r = new RequestComment(getActivity());
					response = r.comment( getAccount().getUserId() , null , text, felling.getId() , "MOMENT" , null );
					if ( response.isSuccess() )
						comment = mJSONSerializer.deSerialize( response.getJsonData() , Comment.class );
				} catch ( Exception e ) {
					e.printStackTrace();
					response = HttpResponse.createException(e);
				}
				
				return response;
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				
				if ( result.isSuccess() ) {
					
					// A success without a parsed comment still redraws but leaves the list and
					// count unchanged.
					if ( comment != null ) {
						felling.getListComment().add(comment);
						felling.setCommentCount( felling.getCommentCount() == null ? 1 : felling.getCommentCount() + 1 );
					}
					mAdapter.notifyDataSetChanged();
				}
				else
					alertToast(result);
			}
		}
	}
}
