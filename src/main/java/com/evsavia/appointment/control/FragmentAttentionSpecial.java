/*
 * Shows a paged, pull-to-refresh list of posts, each tied to a topic whose name becomes the row
 * title. The user can follow a poster, start a chat, like a post and open related screens from
 * each row. MyAdapter binds each Felling row and fetches pages through MyAsyncTask. MyAsyncTask
 * fills listData, caches the current account's Person in mPerson, and swaps the list for a login
 * prompt when loading fails with ExceptionAccount. Row listeners read the row's current Felling
 * from the view tag at click time and pass it to async tasks that change it on the server and then
 * refresh the row. ChatAsyncTask checks whether chatting is allowed and, if not, offers
 * PayAsyncTask to send a gift first.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityFellingSupport;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilUMAnalytics;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAttentionSpecial extends Fragment{

	ActivityMain activity;
	JSONSerializer mJSONSerializer;
	MyUtilUseShareProperty mMyUtilUseShareProperty;
	MyViewFrameLayoutPullRefreshListView mPullRefresh;
	MyAdapter mAdapter;
	/**
	 * Backing list, shared by reference with mAdapter, so the adapter's page results and this
	 * field are the same data; AttentionRequestAsyncTask also walks it to sync rows by the same
	 * poster.
	 */
	List<Felling> listData = new ArrayList<Felling>();
	/**
	 * Kept across onCreateView calls so the inflated view, its adapter and the loaded rows are
	 * reused instead of rebuilt.
	 */
	View rootView;
	/**
	 * Found by tag in onCreate; MyAsyncTask reads its sex filter on every page request, so it has
	 * to exist before the first load.
	 */
	FragmentHome fragmentHome;
	/**
	 * Current account's profile, fetched by MyAsyncTask while this is null, and put first in a
	 * post's supporter list after a like succeeds; it stays null, and is fetched again on the next
	 * page, while that request fails.
	 */
	Person mPerson;
	/**
	 * Login prompt shown instead of the list when a load fails with ExceptionAccount; tapping it
	 * opens ActivityLogin.
	 */
	View groupLogin;
	
	/**
	 * Creates the fragment with data set as its arguments bundle.
	 */
	public static Fragment instance(Bundle data){
		FragmentAttentionSpecial fragment  = new FragmentAttentionSpecial();
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJSONSerializer = new JSONSerializer();
		// The cast throws ClassCastException unless the host is ActivityMain; fragmentHome is null
		// if no fragment with that tag has been added yet.
		activity = (ActivityMain) getActivity();
		fragmentHome = (FragmentHome) activity.getSupportFragmentManager().findFragmentByTag("FragmentHome");
		mMyUtilUseShareProperty = new MyUtilUseShareProperty(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflates only once; later calls return the same view so the list and adapter survive the
		// fragment's view being recreated.
		if(rootView == null){
			rootView = initializingView(inflater,container);
		}
		// A reused view can still be attached to its old container; Android throws
		// IllegalStateException when adding a view that already has a parent, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Inflates the layout, wires the login prompt and binds mAdapter to listData; it has to run
	 * before initializingData, which uses mPullRefresh, groupLogin and mAdapter.
	 */
	private View initializingView(LayoutInflater inflater, ViewGroup container) {
		View result = inflater.inflate(R.layout.fragment_attention, container,false);
		mPullRefresh = (MyViewFrameLayoutPullRefreshListView) result.findViewById(R.id.ViewListViewPullRefresh);
		groupLogin = result.findViewById(R.id.id_0);
		groupLogin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				activity.startActivity(ActivityLogin.class,12);
			}});
		mAdapter =  new MyAdapter(mPullRefresh,listData);
		mPullRefresh.setPullRefreshAdapter(mAdapter);
		return result;
	}
	
	/**
	 * Loads only when nothing is loaded yet, so later calls after data has arrived do nothing;
	 * before loading it switches the screen from the login prompt back to the list.
	 */
	public void initializingData(){
		if(listData.isEmpty()){
			if(mPullRefresh.getVisibility() != View.VISIBLE){
				mPullRefresh.setVisibility(View.VISIBLE);
			}
			if(groupLogin.getVisibility() != View.GONE){
				groupLogin.setVisibility(View.GONE);
			}
			mAdapter.initializingData();
		}
	}
	
	/**
	 * Reloads without the empty-list check; since MyAsyncTask reads fragmentHome's sex filter on
	 * each request, a reload picks up the current filter.
	 */
	public void initializingFitterData(){
		mAdapter.initializingData();
	}
	
	/**
	 * Only RESULT_OK with request code 15 is handled: the ID extra, or -1 when it is absent, is
	 * passed on to open ActivityChat.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case 15:
				Bundle extras = new Bundle();
				extras.putInt("com.dalvoro.framework.common.ID",data.getIntExtra("com.dalvoro.framework.common.ID", -1));
				activity.startActivity(ActivityChat.class,extras);
				break;
			}
		}
	}
	
	/**
	 * Pull-to-refresh adapter over listData; loadingPageData is its page hook, and the MyAsyncTask
	 * it starts reports back through onLoadingSuccess or onLoadingFail.
	 */
	class MyAdapter extends PullRefreshAdapter<Felling>{

		DisplayMetrics dm = getResources().getDisplayMetrics();
		public MyAdapter(ViewFrameLayoutPullRefresh pullRefresh,
				List<Felling> listData) {
			super(pullRefresh, listData);
		}

		@Override
		public void loadingPageData(int currentPage,int pageSize) {
			// Each page uses a new MyAsyncTask with its own result list, so separate page requests
			// don't share collected rows.
			activity.executeAsyncTask(new MyAsyncTask(currentPage,pageSize), new String[]{});
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);
			ViewHolder viewHolder = null;
			// Listeners are attached only when a row view is created. Each one wraps convertView
			// and, at click time, reads the Felling stored under R.id.id_value, so a recycled row
			// acts on the post it currently shows, not the one it was created for.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_attention_special, parent,false);
				// Fills the holder's @InjectId fields from convertView; it must come before the
				// listener setup below, which dereferences those fields.
				Injector.injecting(viewHolder, convertView);
				convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView){
					@Override
					public void onClick(View v) {
						Felling felling = (Felling)getInitParams(0).getTag(R.id.id_value);
						activity.startActivityPersonInformation(felling.getUserId(),felling.isVip(), 17446,null);
					}
				});
				viewHolder.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView){
					@Override
					public void onClick(View v) {
						// Passes the row's holder so the task can change the follow label once the
						// server answers.
						activity.executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder) getInitParams(0).getTag(), (Felling)getInitParams(0).getTag(R.id.id_value)), new String[]{});
						UtilUMAnalytics.onEventAttentionPerson(activity);
					}
				});
				viewHolder.textChat.setOnClickListener(new MyOnClickListener<View>(convertView){
					@Override
					public void onClick(View v) {
						// Without a logged-in account the tap only asks for login; the chat check
						// runs only once logged in.
						if(!activity.isLoginAccount()){
							activity.loginAccount();
						}else{
							Felling felling = (Felling)getInitParams(0).getTag(R.id.id_value);
							activity.executeAsyncTask(new ChatAsyncTask(felling.getUserId()), new String[]{});
						}
					}
				});
				viewHolder.vtbSupport.setOnClickListener(new MyOnClickListener<View>(convertView){
					@Override
					public void onClick(View v) {
						if(!activity.isLoginAccount()){
							activity.loginAccount();
						}else{
							// The button flips at once; SupportRequestAsyncTask flips it back and
							// re-enables it if the server call fails.
							ViewHolder viewHolder= (ViewHolder) getInitParams(0).getTag();
							viewHolder.vtbSupport.setFlipped(true, true);
							Felling felling = (Felling)getInitParams(0).getTag(R.id.id_value);
							activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling), new String[]{});
							UtilUMAnalytics.onEventSupport(activity);
						}
					}
				});
				
				// Shared handler that opens the supporter list; it does nothing when the post has
				// no supports or a null count.
				View.OnClickListener onClickSupport = new MyOnClickListener<View>(convertView){
					@Override
					public void onClick(View v) {
						if(!activity.isLoginAccount()){
							activity.loginAccount();
						}else{
							Felling felling = (Felling)getInitParams(0).getTag(R.id.id_value);
							if(felling.getSupportCount() != null && felling.getSupportCount() > 0){
								Bundle param = new Bundle();
								param.putInt("com.dalvoro.framework.common.ID", felling.getId());
								param.putString("com.dalvoro.framework.common.TYPE", "Special");
								activity.startActivity(ActivityFellingSupport.class,param);
							}
						}
					}};
				// Every cell of the supporter grid opens the same supporter list, whatever
				// position was tapped.
				viewHolder.groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>(convertView){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(!activity.isLoginAccount()){
							activity.loginAccount();
						}else{
							Felling felling = (Felling)getInitParams(0).getTag(R.id.id_value);
							if(felling.getSupportCount() != null && felling.getSupportCount() > 0){
								Bundle param = new Bundle();
								param.putInt("com.dalvoro.framework.common.ID", felling.getId());
								param.putString("com.dalvoro.framework.common.TYPE", "Special");
								activity.startActivity(ActivityFellingSupport.class,param);
							}
						}
						
					}});
				viewHolder.imageSupportStatus.setOnClickListener(onClickSupport);
				// Opens the poster's posts, passing the topic id and the poster's id as extra
				// parameters.
				viewHolder.imageFelling.setOnClickListener(new MyOnClickListener<View>(convertView){
					@Override
					public void onClick(View v) {
						Felling felling = (Felling)getInitParams(0).getTag(R.id.id_value);
						Bundle param = new Bundle();
						param.putString("com.dalvoro.framework.common.TYPE", "Special");
						param.putInt("com.dalvoro.framework.common.PARAM_0", felling.getSpecialId());
						param.putInt("com.dalvoro.framework.common.PARAM_1", felling.getUserId());
						activity.startActivityPersonFelling(felling.getUserId(),12,param);
					}
				});
				viewHolder.textTitle.setOnClickListener(new MyOnClickListener<View>(convertView){
					@Override
					public void onClick(View v) {
						Felling felling = (Felling)getInitParams(0).getTag(R.id.id_value);
						Bundle extras = new Bundle();
						extras.putInt("com.dalvoro.framework.common.ID", felling.getSpecialId());
						activity.startActivity(ActivitySpecialDetail.class,12,extras);
					}
				});
				// Hidden once at creation; the binding below never makes these two views visible
				// again.
				viewHolder.textSupport.setVisibility(View.GONE);
				viewHolder.imageSupportStatus.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Felling felling = getItem(position);
			// Every bind stores the current post under R.id.id_value; the listeners above depend
			// on this tag being refreshed each time, not only at creation.
			convertView.setTag(R.id.id_value, felling);
			// Images are reset first so a recycled row doesn't keep showing the previous post's
			// pictures while the new ones load.
			viewHolder.imageHeader.setImageDrawable(null);
			viewHolder.imageFelling.setImageResource(R.drawable.bg_image_loading);
			activity.getUtilImageLoader().displayCornerImageName(felling.getUserHeader(),viewHolder.imageHeader,R.dimen.dimen_5,Util.getUserDefaultHeaderRes(felling.getUserSex()));
			Util.setVipImage(felling.getVipLevel(), viewHolder.imageHeaderVip);
			// Only the first image is shown, and only when it has a name; a post without images
			// cancels any pending load into the view.
			if(!felling.getListImage().isEmpty()){
				FellingImage image = felling.getListImage().get(0);
				if(image.getName() != null){
					activity.getUtilImageLoader().displayImageName(image.getName(),viewHolder.imageFelling);
				}
			}else{
				activity.getUtilImageLoader().cancelDisplay(viewHolder.imageFelling);
			}
			// Wraps the topic name in # signs, e.g. a name Travel becomes #Travel#.
			viewHolder.textTitle.setText(String.format("#%1$s#",felling.getSpecialName()));
			viewHolder.textName.setText(felling.getUserName());
			setupUserVerifyInformation(viewHolder, felling);
			viewHolder.textInfo.setText(getFellingInfo(felling));
			viewHolder.setAttention(felling.isAttentionPerson());
			viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
			// Follow, chat and like controls are hidden on the logged-in user's own posts.
			viewHolder.textAttention.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);
			viewHolder.textChat.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);
			viewHolder.vtbSupport.setVisibility(activity.isCurrentAccountUserId(felling.getUserId()) ? View.GONE : View.VISIBLE);
			// An already supported post gets the flipped state and a disabled button, so it can't
			// be liked twice from this row.
			viewHolder.vtbSupport.setFlipped(felling.isSupported());
			viewHolder.vtbSupport.setEnabled(felling.isSupported() ? false : true);
			viewHolder.textDate.setText(getDateAddress(felling));
			viewHolder.imageSupportStatus.setSelected(felling.isSupported());
			// Null or empty content hides the text view instead of leaving a blank area.
			if(felling.getContent() == null || "".equals(felling.getContent())){
				viewHolder.textContent.setVisibility(View.GONE);
			}else{
				viewHolder.textContent.setText(felling.getContent());
				viewHolder.textContent.setVisibility(View.VISIBLE);
			}
			viewHolder.setUpSupportImage(felling);
			return convertView;
		}
		
		void setupUserVerifyInformation(ViewHolder viewHolder, Felling felling){
			ViewGroup group = (ViewGroup) viewHolder.textName.getParent();
			// Relies on the layout order of textName's parent. getChildAt returns null for an
			// index out of range, so the checks below guard against a shorter layout. Both names
			// refer to the one badge at index 1, which shows when either check has passed.
			View redViewIDCard = group.getChildAt(1);
			View redViewWorking = group.getChildAt(1);
			if(redViewIDCard != null){
				redViewIDCard.setVisibility(felling.isCheckIDCard() ? View.VISIBLE : View.GONE);
			}
			if(redViewWorking != null){
				redViewWorking.setVisibility(felling.isCheckIDCard() || felling.isCheckWorking() ? View.VISIBLE : View.GONE);
			}
			// The child at index 2, when present, is always hidden.
			redViewWorking = group.getChildAt(2);
			if(redViewWorking != null){
				redViewWorking.setVisibility(View.GONE);
			}
		}
		/**
		 * Builds the date line from two-digit month, day, hour and minute (the %< flags reuse the
		 * same date) plus a trailing space, then the address; a null part is skipped, so both null
		 * gives an empty string.
		 */
		String getDateAddress(Felling felling){
			StringBuffer sb = new StringBuffer();
			if(felling.getDate() != null){
				sb.append(activity.getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ",felling.getDate()));
			}
			if(felling.getAddresses() != null){
				sb.append(felling.getAddresses());
			}
			return sb.toString();
		}
		/**
		 * Joins age with a unit suffix and a space, city with a space, and industry, skipping
		 * nulls; e.g. age 25, city null and industry Design gives 25, the suffix, a space, then
		 * Design.
		 */
		String getFellingInfo(Felling felling){
			StringBuffer sb = new StringBuffer();
			if(felling.getUserAge() != null){
				sb.append(felling.getUserAge());
				sb.append("岁 ");
			}
			if(felling.getUserCity() != null){
				sb.append(felling.getUserCity());
				sb.append(" ");
			}
			if(felling.getUserIndustry() != null){
				sb.append(felling.getUserIndustry());
			}
			return sb.toString();
		}
		class ViewHolder{
			@InjectId(id = R.id.id_0)
			ImageView imageHeader;
			@InjectId(id = R.id.id_01)
			ImageView imageHeaderVip;
			@InjectId(id = R.id.id_2)
			MyFontTextView textName;
			@InjectId(id = R.id.id_3)
			MyFontTextView textInfo;
			@InjectId(id = R.id.id_4)
			MyFontTextView textAttention;
			@InjectId(id = R.id.id_40)
			MyFontTextView textChat;
			@InjectId(id = R.id.id_6)
			ViewGroup groupSquareContainer;
			@InjectId(id = R.id.id_7)
			ImageView imageFelling;
			@InjectId(id = R.id.id_8)
			ViewGroup groupBottom;
			@InjectId(id = R.id.id_9)
			MyFontTextView textDate;
			@InjectId(id = R.id.id_10)
			ImageView imageSupportStatus;
			@InjectId(id = R.id.id_11)
			MyFontTextView textSupport;
			@InjectId(id = R.id.id_12)
			FlipImageView vtbSupport;
			@InjectId(id = R.id.id_13)
			ImageView imageSupportAdd;
			@InjectId(id = R.id.id_14)
			MyFontTextView textContent;
			@InjectId(id = R.id.id_18)
			MyFontTextView textTitle;
			
			@InjectId(id = R.id.id_15)
			ViewGroup groupSupport;
			@InjectId(id = R.id.id_16)
			MyFontTextView textGroupSupport;
			@InjectId(id = R.id.id_17)
			GridView groupSupportImage;
			/**
			 * Created on the first bind that has supporters, then reused for every post the row
			 * shows later.
			 */
			GridAdapter mGridAdapter;
			/**
			 * Side length in pixels of each square cell in the supporter grid.
			 */
			int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);
			/**
			 * Marks the label selected when following and switches between the two label texts.
			 */
			void setAttention(boolean atten){
				textAttention.setSelected(atten);
				textAttention.setText(atten ? "已关注" : "关注");
			}
			/**
			 * Hides the supporter section when the list is empty; otherwise the grid's existing
			 * adapter is pointed at the new post instead of being replaced, since a recycled row
			 * shows different posts over time.
			 */
			void setUpSupportImage(Felling felling){
				if(felling.getListSupportPerson().isEmpty()){
					groupSupport.setVisibility(View.GONE);
				}else{
					textGroupSupport.setText("赞过的人");
					groupSupport.setVisibility(View.VISIBLE);
					if(groupSupportImage.getAdapter() == null){
						mGridAdapter = new GridAdapter(felling);
						groupSupportImage.setAdapter(mGridAdapter);
					}else{
						mGridAdapter.notifyDataSetChanged(felling);
					}
				}
			}
			class GridAdapter extends BaseAdapter{
				Felling felling;
				public GridAdapter(Felling felling) {
					this.felling = felling;
				}

				@Override
				public int getCount() {
					// Caps the grid at nine cells, e.g. 12 supporters give 9 cells and 5
					// supporters give 5.
					return (felling.getListSupportPerson().size() < 9 ? felling.getListSupportPerson().size():9);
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
					// The first eight cells are avatars and a ninth cell shows the count instead;
					// e.g. with 12 supporters cells 0 to 7 are avatars and cell 8 is the count,
					// and with exactly 9 the ninth person appears as the count cell.
					return position < 8 ? 0 : 1;
				}

				@Override
				public int getViewTypeCount() {
					// Two view types keep the grid from handing an avatar cell to the count
					// position or the reverse.
					return 2;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					switch (getItemViewType(position)) {
					case 0:
						// Avatar cell built in code: a FrameLayout holding the avatar and a VIP
						// badge on top, both imageWidth square; the ids id_0 and id_1 let the
						// lookup below find them on reuse.
						if(convertView == null){
							AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
							FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(imageWidth, imageWidth);
							ImageView imageView = new ImageView(getActivity());
							imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
							imageView.setLayoutParams(layoutParams);
							imageView.setId(R.id.id_0);
							ImageView imageViewVip = new ImageView(getActivity());
							imageViewVip.setImageResource(R.drawable.bg_header_vip);
							imageViewVip.setVisibility(View.GONE);
							imageViewVip.setId(R.id.id_1);
							FrameLayout frameLayout = new FrameLayout(getActivity());
							frameLayout.addView(imageView, layoutParams1);
							frameLayout.addView(imageViewVip, layoutParams1);
							convertView = frameLayout;
						}
						Person person = (Person) getItem(position);
						ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
						ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);
						imageViewVip.setVisibility(person.isVip() ? View.VISIBLE : View.GONE);
						activity.getUtilImageLoader().displayCornerImageName(person.getPicture(),imageView,R.dimen.dimen_30,R.drawable.shape_oval_solidgray_image);
						break;
					case 1:
						if(convertView == null){
							AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
							MyFontTextView text = new MyFontTextView(getActivity(),null,R.style.styleText_label);
							text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
							text.setBackgroundResource(R.drawable.shape_rectangle_corners_strokegray);
							text.setTextColor(getResources().getColor(R.color.color_text_gray));
							text.setGravity(Gravity.CENTER);
							text.setLayoutParams(layoutParams);
							convertView = text;
						}
						MyFontTextView text = (MyFontTextView) convertView;
						// Shows the post's total support count padded with spaces, e.g. a count of
						// 12 shows " 12 " even though only eight avatars are drawn.
						text.setText(String.format(" %1$d ",felling.getSupportCount()));
						break;
					}
					return convertView;
				}
				/**
				 * Swaps in the post to show before refreshing, because one adapter serves every
				 * post a recycled row displays.
				 */
				public void notifyDataSetChanged(Felling felling) {
					this.felling = felling;
					super.notifyDataSetChanged();
				}
				
			}
		}
		
		class MyAnimation{
			
			Felling felling;
			ViewHolder viewHolder;
			View convertView;
			AnimatorSet set;
			AnimatorSet reverseSet;
			int duration = 600;
			int scaleUpDuration = 50;
			boolean isAnimating;
			public MyAnimation(View convertView) {
				this.convertView = convertView;
			}
			
			public void start(){
				if(!isAnimating){
					viewHolder = (ViewHolder) convertView.getTag();
					felling = (Felling)convertView.getTag(R.id.id_value);
					isAnimating = true;
				
					int heightS = viewHolder.vtbSupport.getMeasuredHeight();
					int heightTG = viewHolder.imageSupportAdd.getMeasuredHeight();
					int heightST = viewHolder.imageSupportStatus.getMeasuredHeight();

					float scaleUp = (float) heightS / heightTG / 2;
					float scaleDown = (float)heightST / heightTG;
					float translateX = viewHolder.imageSupportStatus.getX() - viewHolder.imageSupportAdd.getX();
					float translateY = viewHolder.groupBottom.getY() + viewHolder.groupSquareContainer.getY() + viewHolder.imageSupportStatus.getY() - viewHolder.imageSupportAdd.getY();
					
					viewHolder.imageSupportAdd.setTranslationX(0);
					viewHolder.imageSupportAdd.setTranslationY(0);

					ValueAnimator tX = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX",0,translateX));
					ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY",0,translateY));
					ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX",0,scaleUp));
					ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY",0,scaleUp));
					ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX",scaleUp,scaleDown));
					ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY",scaleUp,scaleDown));

					ValueAnimator tXR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX",0));
					ValueAnimator tYR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY",0));

					set = new AnimatorSet();
					set.playTogether(sXD,sYD,tX,tY);
					set.setDuration(duration);
					set.addListener(new MyAnimatorListener(){
						@Override
						public void onAnimationEnd(Animator animation) {
							viewHolder.vtbSupport.setEnabled(false);
							viewHolder.imageSupportStatus.setSelected(true);
							viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
							viewHolder.textSupport.setText(String.format("%1$d赞", (felling.getSupportCount() == null ? 1 : (felling.getSupportCount()+1))));
							reverseSet.start();
						}
					});
					
					reverseSet = new AnimatorSet();
					reverseSet.playTogether(tXR,tYR);
					reverseSet.setDuration(10);
					reverseSet.addListener(new MyAnimatorListener(){
						@Override
						public void onAnimationEnd(Animator animation) {
							activity.executeAsyncTask(new SupportRequestAsyncTask(viewHolder,felling), new String[]{});
							UtilUMAnalytics.onEventSupport(activity);
							isAnimating = false;
						}
					});
					
					AnimatorSet scaleUpSet = new AnimatorSet();
					scaleUpSet.playTogether(sX,sY);
					scaleUpSet.setDuration(scaleUpDuration);
					scaleUpSet.addListener(new MyAnimatorListener(){
						@Override
						public void onAnimationEnd(Animator animation) {
							set.start();
						}
						@Override
						public void onAnimationStart(Animator animator) {
							viewHolder.vtbSupport.setEnabled(false);
							viewHolder.imageSupportAdd.setVisibility(View.VISIBLE);
						}
					});
				    scaleUpSet.start();
				
				}
			}
			
			abstract class MyAnimatorListener implements Animator.AnimatorListener{
				@Override
				public void onAnimationStart(Animator animator) {}
				@Override
				public void onAnimationCancel(Animator animator) {}
				@Override
				public void onAnimationRepeat(Animator animator) {}
			}
		}

		/**
		 * Fetches one page of posts; fellings holds only this page and is handed to the adapter in
		 * onPostExecute.
		 */
		class MyAsyncTask extends RequestAsyncTask{

			List<Felling> fellings = new ArrayList<Felling>();
			
			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestSpecial requestSpecial = new RequestSpecial(activity);
					try {
						HttpResponse hr = null;
						// The account profile is requested only while mPerson is null; a failed
						// request leaves it null so the next page load tries again.
						if(mPerson == null){
							RequestAccount requestAccount = new RequestAccount(activity);
							hr = requestAccount.getCurrentAccountInfo(activity.getAccount().getUserId());
							if(hr.isSuccess()){
								mPerson = mJSONSerializer.deSerialize(hr.getJsonData(), Person.class);
							}
						}
						// hr is overwritten with the page response, so a failed profile request
						// alone does not fail the page.
						hr = requestSpecial.getSpecialDynamic(activity.getAccount().getUserId(),fragmentHome.getFilterSex(),getCurrentPage(),getPageSize());
						if(hr.isSuccess()){
							JSONArray array = hr.getJsonDataList();
							for(int i = 0; i < array.length();i ++){
								JSONObject object = array.getJSONObject(i);
								Felling felling = mJSONSerializer.deSerialize(object, Felling.class);
								// Each post carries at most one image name, which becomes a single
								// FellingImage.
								if(object.has("imgName")){
									FellingImage image = new FellingImage();
									image.setName(object.getString("imgName"));
									felling.getListImage().add(image);
								}
								if(object.has("sayGoodUserVOList")){
									JSONArray sayGoodUsers = object.getJSONArray("sayGoodUserVOList");
									for(int j = 0; j < sayGoodUsers.length(); j ++){
										Person person = mJSONSerializer.deSerialize(sayGoodUsers.getJSONObject(j), Person.class);
										// Supporters that deserialize to null are skipped.
										if(person != null){
											felling.getListSupportPerson().add(person);
										}
									}
								}
								fellings.add(felling);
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
				// Success shows the list and hides the login prompt; ExceptionAccount does the
				// reverse so the user is asked to log in; any other failure only shows a toast.
				if(result.isSuccess()){
					mAdapter.onLoadingSuccess(fellings);
					if(mPullRefresh.getVisibility() != View.VISIBLE){
						mPullRefresh.setVisibility(View.VISIBLE);
					}
					if(groupLogin.getVisibility() != View.GONE){
						groupLogin.setVisibility(View.GONE);
					}
				}else{
					mAdapter.onLoadingFail(result.getException());
					if(result.getException() instanceof ExceptionAccount){
						if(mPullRefresh.getVisibility() != View.GONE){
							mPullRefresh.setVisibility(View.GONE);
						}
						if(groupLogin.getVisibility() != View.VISIBLE){
							groupLogin.setVisibility(View.VISIBLE);
						}
					}else{
						activity.alertToast(result);
					}
				}
			}

			
		}
		
		/**
		 * Asks the server whether the current user may chat with chatUserId; if so the chat opens,
		 * otherwise a dialog offers to send a gift first through PayAsyncTask.
		 */
		class ChatAsyncTask extends RequestAsyncTask{

			Integer chatUserId;
			Double amount;
			Double userAmount;
			boolean isChatAble;
			
			public ChatAsyncTask(Integer chatUserId){
				this.chatUserId=chatUserId;
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestMessage requestMessage = new RequestMessage(activity);
				HttpResponse hr;
					try {
						hr = requestMessage.isLaunchChatToPerson(activity.getAccount().getUserId(), chatUserId);
						if(hr.isSuccess()){
							if(hr.getJsonResult().has("amount")){
								amount=hr.getJsonResult().getDouble("amount");
							}
							if(hr.getJsonResult().has("myAmount")){
								userAmount=hr.getJsonResult().getDouble("myAmount");
							}
							// isChatAble stays false when "flag" is missing, so the greeting
							// dialog is shown in that case too.
							if(hr.getJsonResult().has("flag")){
								isChatAble = hr.getJsonResult().getBoolean("flag");
							}
						}
						return hr;
					} catch (Exception e) {
						e.printStackTrace();
						return HttpResponse.createException(e);
					}
			}
			@Override
			protected void onPreExecute() {
				activity.showLoading(R.string.string_dialog_requesting,false);
			}
			@Override
			protected void onPostExecute(HttpResponse result) {
				activity.dismissLoading();
				if(!result.isSuccess()){
					activity.alertToast(result);
					return;
				}
				// The result is handled in a posted runnable, after the loading dialog has been
				// dismissed.
				activity.postDelayed(new Runnable(){
					@Override
					public void run() {
						if(isChatAble){
							Bundle extras = new Bundle();
							extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
							activity.startActivity(ActivityChat.class,extras);
						}else{
							// Confirmation dialog centered on screen; its negative button only
							// dismisses it.
							final DialogCustom dc = new DialogCustom(activity, R.style.styleDialog);
							Window window =dc.getWindow();
							WindowManager.LayoutParams layoutParams = window.getAttributes();
							layoutParams.gravity=Gravity.CENTER;
							dc.getWindow().setAttributes(layoutParams);
							View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
							((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
							((TextView)view.findViewById(R.id.id_1)).setText("送TA一支百合");
							
							view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
								@Override
								public void onClick(View v) {
									DialogCustom dc = (DialogCustom) getInitParams(0);
									dc.dismiss();
								}
							});
							// The positive button dismisses the dialog and posts PayAsyncTask to
							// start on a later pass of the UI thread.
							view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
								@Override
								public void onClick(View v) {
									DialogCustom dc = (DialogCustom) getInitParams(0);
									dc.dismiss();
									activity.post(new Runnable(){
										@Override
										public void run() {
											activity.executeAsyncTask(new PayAsyncTask(), new String[]{});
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
							// Dialog width is 80% of the screen width, e.g. 1080 px gives 864 px;
							// the int cast drops any fraction.
							dc.setWidth((int)(getResources().getDisplayMetrics().widthPixels * 0.8));
							activity.showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
						
							
						}
					}});
			}
			
			/**
			 * Pays for a gift to chatUserId, then sends a gift chat message to that user's IM
			 * account and marks chatting as allowed; on success onPostExecute opens the chat.
			 */
			class PayAsyncTask extends RequestAsyncTask{
				String payChatCode;
				@Override
				protected HttpResponse doInBackground(String... params) {
					try {
						RequestFelling requestFelling = new RequestFelling(activity);
						HttpResponse hr = requestFelling.supportBaseFellingGiftByAmount(activity.getAccount().getUserId(), chatUserId);
						// On a failed gift request the server's code is kept so onPostExecute can
						// tell one specific code apart from other errors.
						if(!hr.isSuccess()){
							if(hr.getJsonResult().has("code")){
								payChatCode = hr.getJsonResult().getString("code");
							}
						}else{
							VirtualGift gift = mJSONSerializer.deSerialize(hr.getJsonData(), VirtualGift.class);
							if(gift != null){
								RequestMessage requestMessage = new RequestMessage(activity);
								// hr is replaced by the IM-account response, so the task's result
								// comes from this second request; if the gift parsed to null, the
								// successful gift response is returned as it is.
								hr = requestMessage.getHuanXinIMAccount(chatUserId);
								if(hr.isSuccess()){
									String toChatUsername = hr.getJsonData().getString("userName");
									if(toChatUsername != null){
										// A text message whose extra attributes carry the gift:
										// type gift, count 1, image, name, price, and an info line
										// with the gift name on one line and its support count on
										// the next.
										EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
										message.setAttribute("count", "1");
										message.setAttribute("ext_type", "gift");
										message.setAttribute("imgName", gift.getImage());
										message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(),gift.getSupportCount()));
										message.setAttribute("name", gift.getName());
										message.setAttribute("price", String.valueOf(gift.getPrice()));
										message.setChatType(EMMessage.ChatType.Chat);
										EMClient.getInstance().chatManager().sendMessage(message);
									}
									isChatAble = true;
								}
							}
						}
						return hr;
					} catch (Exception e) {
						Mylog.printStackTrace(e);
						return HttpResponse.createException(e);
					}
				}
				
				@Override
				protected void onPreExecute() {
					activity.showLoading(R.string.string_dialog_requesting,false);
				}
				
				@Override
				protected void onPostExecute(HttpResponse result) {
					activity.dismissLoading();
					if(result.isSuccess()){
						Bundle extras = new Bundle();
						extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
						activity.startActivity(ActivityChat.class,extras);
					}else{
						// For the one code checked here, a confirm dialog offers to open
						// ActivityRechargeDiamond; any other failure only shows a toast.
						if("1501".equals(payChatCode)){
							activity.confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm(){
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
										}});
									return true;
								}
							});
						}else{
							activity.alertToast(result);
						}
					}
				}
				
			}
			
		}
		
		/**
		 * Likes a post on the server and, on success, updates the shared Felling: support type
		 * becomes 1, the count goes up by one with null treated as 0 (null gives 1, 4 gives 5),
		 * and mPerson, when loaded, is put first in the supporter list.
		 */
		class SupportRequestAsyncTask extends RequestAsyncTask{
			Felling felling;
			ViewHolder viewHolder;
			public SupportRequestAsyncTask(ViewHolder viewHolder,Felling felling) {
				this.felling = felling;
				this.viewHolder = viewHolder;
			}
			
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestSpecial requestSpecial = new RequestSpecial(activity);
				HttpResponse hr;
					try {
						hr = requestSpecial.supportSpecial(activity.getAccount().getUserId(),felling.getId());
						if(hr.isSuccess()){
							felling.setSupportType(1);
							felling.setSupportCount((felling.getSupportCount() != null ? (felling.getSupportCount() + 1) : 1));
							if(mPerson != null){
								felling.getListSupportPerson().add(0,mPerson);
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
				// Failure undoes the optimistic flip from the click handler and re-enables the
				// button; success keeps it disabled and redraws the supporter grid from the
				// updated list.
				if(!result.isSuccess()){
					viewHolder.vtbSupport.setEnabled(true);
					viewHolder.vtbSupport.setFlipped(false, true);
					viewHolder.imageSupportStatus.setSelected(false);
					activity.alert(result.getMessage());
				}else{
					MyToast.toast(getActivity(), result);
					viewHolder.vtbSupport.setEnabled(false);
					viewHolder.imageSupportStatus.setSelected(true);
					viewHolder.setUpSupportImage(felling);
				}
			}

			
		}
		
		/**
		 * Follows or unfollows the poster depending on the post's current state, and sets
		 * attentionType to 1 or 0 only when the server call succeeds, so a failure leaves the
		 * local state unchanged.
		 */
		class AttentionRequestAsyncTask extends RequestAsyncTask{
			Felling felling;
			ViewHolder viewHolder;
			public AttentionRequestAsyncTask(ViewHolder viewHolder,Felling felling) {
				this.felling = felling;
				this.viewHolder = viewHolder;
			}
			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestPerson requestPerson = new RequestPerson(activity);
				HttpResponse hr;
					try {
						if(felling.isAttentionPerson()){
							hr = requestPerson.removeMyAttention(activity.getAccount().getUserId(), felling.getUserId());
							if(hr.isSuccess()){
								felling.setAttentionType(0);
							}
						}else{
							hr = requestPerson.addToMyAttention(activity.getAccount().getUserId(),  felling.getUserId());
							if(hr.isSuccess()){
								felling.setAttentionType(1);
							}
						}
						return hr;
					} catch (Exception e) {
						e.printStackTrace();
						return HttpResponse.createException(e);
					}
			}
			
			@Override
			protected void onPreExecute() {
				activity.showLoading(R.string.string_dialog_requesting,false);
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				activity.dismissLoading();
				if(!result.isSuccess()){
					activity.alert(result);
				}else{
					MyToast.toast(activity, result);
					// Other posts by the same user get the same attention state, so every row
					// for that person agrees. This runs on the UI thread, where listData is also
					// changed by page loads.
					for(Felling f : listData){
						if(f.getUserId().equals(felling.getUserId())){
							if(!f.getId().equals(felling.getId())){
								f.setAttentionType(felling.getAttentionType());
							}
						}
					}
					// Updates the tapped row at once; notifyDataSetChanged then rebinds the
					// visible rows so other posts by this user show the new state.
					viewHolder.textAttention.setText(felling.getAttentionTypeName());
					viewHolder.textAttention.setSelected(felling.isAttentionPerson());
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
