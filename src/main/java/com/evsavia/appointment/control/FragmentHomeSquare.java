/*
 * Hosts a three-page pager (a feed page, a constellation-filtered people page and a city people
 * page) under a sliding tab strip, and keeps one `person` field that the pages, tab titles and a
 * constellation popup all read. Pages are created lazily by the adapter and recorded in a
 * SparseArray, so page selection, filter refreshes and activity results reach the live page
 * fragments. `person` is loaded through an account request, either on the first visit to a person
 * page or after a login or data-update bus event. Logout clears it and bumps a counter that
 * in-flight loads check. Reselecting the second tab toggles a popup whose choice writes the
 * constellation into `person` and refreshes that page.
 */
package com.evsavia.appointment.control;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

/**
 * 
 * 功能描述: 首页的公共状态
 *
 */
public class FragmentHomeSquare extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public static final String TAG = "FragmentHomeSquare";
	@Inject
	JSONSerializer mJSONSerializer;
	
	@Inject
	UtilBus mUtilBus;
	
	@Inject 
	MyUtilUseShareProperty mMyUtilUseShareProperty;
	
	View rootView;
	PagerSlidingTabStrip mPagerSlidingTabStrip;
	ViewPager mViewPager;
	MyPageAdapter mAdapter;
	ActivityMain activity;
	/**
	 * Null until account info loads or a constellation is picked; titles, page arguments and the
	 * popup treat null as no user and fall back to defaults.
	 */
	Person person;
	/**
	 * Incremented on each logout; MyAsyncTask records it at creation and keeps its loaded Person
	 * only if the count is unchanged, so a load begun before a logout cannot restore the user
	 * afterwards.
	 */
	int logoutCount;
	
	/**
	 * Built on the first reselection of the constellation tab and reused after that, together with
	 * its inflated content view.
	 */
	PopupWindow rightMenuWindow;
	View rootViewDialogConstellation;

	/**
	 * The arguments are not read here; getItem passes them on unchanged to the first page.
	 */
	public static Fragment instance(Bundle args){
		FragmentHomeSquare fragment=new FragmentHomeSquare();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=(ActivityMain) getActivity();
		// Injection must come before the next two lines, because the preference helper and bus
		// fields stay null until it runs.
		Constants.getMyApplication(activity).getAppComponent().inject(this); //添加以来注入
		mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this); //注册监听器
		// Registration makes the @Subscribe methods below receive events; it is undone in
		// onDestroy.
		mUtilBus.register(this);
	}

	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 
		// The view is inflated only once and kept across view recreation, so the pager, adapter,
		// tab strip and popup survive the fragment leaving the screen.
		if (rootView == null) {
			rootView =initializingView(inflater, container);
		}
		 
		// 因为共用一个View,所以实例化前先从parent中移除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// On the first creation the view has no parent; on later calls it is still attached to the
		// old container and must be detached before it is returned.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private View initializingView(LayoutInflater inflater,ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_home_attention, container, false);
		mPagerSlidingTabStrip=(PagerSlidingTabStrip) view.findViewById(R.id.id_0);
		mViewPager=(ViewPager) view.findViewById(R.id.ViewPager);
		// A limit of 5 is above the 3 pages, so no created page is destroyed by scrolling, and the
		// entries in `fragments` stay attached.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setAdapter(mAdapter=new MyPageAdapter(getChildFragmentManager()));
		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting a page loads that page's data; page 0 is also loaded by
				// initializingData after a delay.
				mAdapter.initializingData(position);
			}
			
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});
		mPagerSlidingTabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
			
			@Override
			public void onTabReselected(int position) {
				// Only the constellation tab (index 1) has a popup; reselecting the other tabs
				// does nothing.
				if (position == 1) {
					if (rightMenuWindow == null) {
						// A throwaway LinearLayout parent with attach set to false gives the
						// inflated root layout params without adding it to any view.
						rootViewDialogConstellation = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_constellation, new LinearLayout(getActivity()), false);
						rightMenuWindow = new PopupWindow(rootViewDialogConstellation, getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.MATCH_PARENT, true);
						// A background drawable is set on the focusable popup so that touches
						// outside it and the back key close it.
						rightMenuWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
						MyViewOnClickListener<View> listener= new MyViewOnClickListener<View>(new View[]{rootViewDialogConstellation}) {
							
							@Override
							public void onClick(View v) {
								// Without a logged-in user a blank Person is created, holding only
								// the chosen constellation.
								if (person == null) {
									person = new Person();
								}
								
								MyFontTextView tempView = (MyFontTextView) v ;
								// Tapping the constellation that is already selected only closes
								// the popup, with no refresh.
								if (tempView.getText().toString().equals(person.getConstellation())) {
									rightMenuWindow.dismiss();
								}else {
									person.setConstellation(tempView.getText().toString());
									mPagerSlidingTabStrip.notifyDataSetChanged(); //通知绘制星座名
									UtilZhugeSDK.track(getActivity(), "首页-广场-星座-筛选点击");
									updateDialogConstellation(); //更新星座-控件选择器
									mAdapter.initializingFitterPersonData();
									// Dismissal is delayed 200 ms so the new selection state shows
									// before the popup closes.
									activity.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											rightMenuWindow.dismiss();
										}
									}, 200);
									
								}
							}
						};
						// All twelve items share one listener; it casts the tapped view to
						// MyFontTextView and uses that item's text as the constellation value.
						rootViewDialogConstellation.findViewById(R.id.id_0).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_1).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_2).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_3).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_4).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_5).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_6).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_7).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_8).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_9).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_10).setOnClickListener(listener);
						rootViewDialogConstellation.findViewById(R.id.id_11).setOnClickListener(listener);
						// Marks the current constellation before the popup is first shown.
						updateDialogConstellation();
					
						rightMenuWindow.setFocusable(true);
						rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
						rightMenuWindow.showAsDropDown(mPagerSlidingTabStrip);
					}else {
						if (rightMenuWindow.isShowing()) {
							rightMenuWindow.dismiss();
						}else {
							rightMenuWindow.showAsDropDown(mPagerSlidingTabStrip);
						}
					}
				}
			}
		});
		// Bound after the adapter is set, because the strip reads the page count and titles from
		// it.
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		return view;
	}
	
	
	/**
	 * 
	 * 方法描述: 初始化数据
	 */
	public void initializingData() {
		// A pending "userSub" tip is cleared by a background task before the first page is loaded.
		if (mMyUtilUseShareProperty.hasNewtip("userSub")) {  //判断是否有新消息
			activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "userSub");
		}
		// The 200 ms delay gives getItem time to record page 0 in `fragments`; until then
		// initializingData(0) finds no page and does nothing.
		mViewPager.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.initializingData(0);
			}
		}, 200);
	}
	
	public void initializingFitterData() {
		mAdapter.initializingFitterData();
	}
	
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		mAdapter.onActivityResult(requestCode, resultCode, data);
	}
	
	class MyPageAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps page position to its fragment so other methods can call the live pages.
		 */
		SparseArray<Fragment> fragments = new SparseArray<Fragment>();
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment= FragmentSquare.instance(getArguments());
				break;
			case 1:
			{
				Bundle bundle = new Bundle();
				// The constellation page gets its type and the current constellation; with no
				// Person the value is null.
				bundle.putInt("com.dalvoro.framework.common.TYPE", FragmentHomeSquarePerson.TYPE_CONSTELLATION);
				bundle.putString("com.dalvoro.framework.common.PARAM_0", person != null ? person.getConstellation() : null);
				fragment= FragmentHomeSquarePerson.instance(bundle);
			}
				break;
			case 2:
			{
				Bundle bundle = new Bundle();
				bundle.putInt("com.dalvoro.framework.common.TYPE", FragmentHomeSquarePerson.TYPE_CITY);
				// The city page gets its value under a different key (PARAM_1) from the
				// constellation page.
				bundle.putString("com.dalvoro.framework.common.PARAM_1", person != null ? person.getLiveCity() : null );
				fragment= FragmentHomeSquarePerson.instance(bundle);
			}
				break;

			default:
				break;
			}
			
			// Pages created through getItem, or restored by the pager, are recorded here. Every
			// lookup in `fragments` null-checks, so pages missing from it are skipped.
			fragments.append(position, fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages restored from saved state skip getItem, so they are recorded here as well.
			Object item = super.instantiateItem(container, position);
			fragments.put(position, (Fragment) item);
			return item;
		}

		@Override
		public int getCount() {
			return 3;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title=null;
			switch (position) {
			case 0:
				title="最新";
				break;
			case 1:
				// If the constellation is "X", the title becomes "X v"; with no Person or no
				// constellation a fixed default title is used.
				title=(person != null && person.getConstellation() != null) ? String.format("%1$s v", person.getConstellation()) : "白羊座 v";
				break;
			case 2:
				title="同城";
				break;

			default:
				break;
			}
			
			return title;
		}

		/**
		 * 
		 * 方法描述: 初始化数据
		 */
		public void initializingData(int position) {
			// Null when the page has not been created yet, in which case nothing is loaded.
			Fragment fragment=fragments.get(position);
			if (fragment != null) {
				if (FragmentSquare.class.isInstance(fragment)) {
					((FragmentSquare)fragment).initializingData();
				}
				
				if (FragmentHomeSquarePerson.class.isInstance(fragment)) {
					// The first visit to a person page with no Person fetches account info; this
					// task sets `person` directly, without the logout-count check that MyAsyncTask
					// makes.
					if (person == null) {
						activity.executeAsyncTask(new RequestAsyncTask() {
							@Override
							protected HttpResponse doInBackground(
									String... params) {
								RequestAccount accountRequest=new RequestAccount(activity);
								HttpResponse response;
								try{
									response=accountRequest.getCurrentAccountInfo(activity.getAccount().getUserId());
									if (response.isSuccess()) {
										person=mJSONSerializer.deSerialize(response.getJsonData(), Person.class);
									}
								}catch (ExceptionAccount e) {
									// An account exception becomes a success response with empty
									// data, so the page still loads with whatever `person` holds,
									// possibly null.
									response = new HttpResponse("success", "");
								}catch (Exception e) {
									e.printStackTrace();
									response = HttpResponse.createException(e);
								}
								return response;
							}
							
							@Override
							protected void onPostExecute(HttpResponse result) {
								if (result.isSuccess() == false) {
									activity.alertToast(result);
								}else {
									// The tab title and popup are refreshed only when a Person has
									// arrived, but the page is loaded in either case.
									if (person != null) {
										mPagerSlidingTabStrip.notifyDataSetChanged(); //通知绘制星座名
										updateDialogConstellation(); //更新星座-控件选择器
									}
									
									//不管登录与否传递账号信息
									((FragmentHomeSquarePerson)fragment).setLoginPerson(person);
									((FragmentHomeSquarePerson)fragment).initializingData();
								}
							}
						});
					}else {
						((FragmentHomeSquarePerson)fragment).setLoginPerson(person);
						((FragmentHomeSquarePerson)fragment).initializingData();
					}
				}
			}
		}
		
		
		/**
		 * 
		 * 方法描述: 初始化筛选数据
		 */
		public void initializingFitterData() {
			// Each page is refreshed only if it has been created and has the expected type.
			Fragment fragment0=fragments.get(0);
			Fragment fragment1=fragments.get(1);
			Fragment fragment2=fragments.get(2);
			if (fragment0 != null && FragmentSquare.class.isInstance(fragment0)) {
				((FragmentSquare)fragment0).initializingFitterData();
			}
			
			if (fragment1 != null && FragmentHomeSquarePerson.class.isInstance(fragment1)) {
				//不管登录与否传递账号信息
				((FragmentHomeSquarePerson)fragment1).setLoginPerson(person);
				((FragmentHomeSquarePerson)fragment1).initializingFitterData();
			}
			
			if (fragment2 != null && FragmentHomeSquarePerson.class.isInstance(fragment2)) {
				//不管登录与否传递账号信息
				((FragmentHomeSquarePerson)fragment2).setLoginPerson(person);
				((FragmentHomeSquarePerson)fragment2).initializingFitterData();
			}
		}
		
		/**
		 * 
		 * 方法描述: 只刷新星座页的筛选数据
		 */
		public void initializingFitterPersonData() {
			Fragment fragment1=fragments.get(1);
			if (fragment1 != null && FragmentHomeSquarePerson.class.isInstance(fragment1)) {
				//不管登录与否传递账号信息
				((FragmentHomeSquarePerson)fragment1).setLoginPerson(person);
				((FragmentHomeSquarePerson)fragment1).initializingFitterData();
			}
		}
		
		
		/**
		 * 方法描述: 把结果转发给当前页面
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// The result goes only to the page now on screen; if that page is not recorded,
			// neither instanceof test matches and the result is dropped.
			final Fragment fragment=fragments.get(mViewPager.getCurrentItem());
			if (fragment instanceof FragmentSquare) {
				((FragmentSquare)fragment).myOnActivityResult(requestCode, resultCode, data);
			}
			if (fragment instanceof FragmentHomeSquarePerson) {
				((FragmentHomeSquarePerson)fragment).myOnActivityResult(requestCode, resultCode, data);
			}
		}
		
	}

	/**
	 * Both matched keys lead to empty branches, so a preference change has no effect here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		//订阅新消息的监听
		if ("userSub".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {

		}else if ("topicSub".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {
		
		}
	}
	
	/**
	 * 方法描述: 更新星座选择器
	 */
	public void updateDialogConstellation() {
		// Null until the popup is first built; before then there is nothing to mark.
		if (rootViewDialogConstellation != null) {
			int ids[]=new int[]{R.id.id_0,R.id.id_1,R.id.id_2,R.id.id_3,R.id.id_4,R.id.id_5,R.id.id_6,R.id.id_7,R.id.id_8,R.id.id_9,R.id.id_10,R.id.id_11};
			for (int id : ids) {
				MyFontTextView tempView = (MyFontTextView) rootViewDialogConstellation.findViewById(id);
				String tempStr = tempView.getText().toString();
				// An item is selected only when its text equals the Person's constellation, so at
				// most one item matches per distinct label.
				tempView.setSelected(person == null ?  false : tempStr.equals(person.getConstellation()));
			}
			//默认选择第一个
			if (person == null) {
				// With no Person, the first item is shown as selected.
				rootViewDialogConstellation.findViewById(R.id.id_0).setSelected(true);
			}
			
		}
	}
	
	/***********************************************************************************
	 * 
	 * 功能描述: 账号登录后，获取个人信息
	 * 
	 * @param event
	 **********************************************************************************/
	@Subscribe
	public void onAccountLogin(UtilBus.EventLogin event){
		// The account load is posted through the activity with the pager view rather than started
		// straight from the bus callback.
		activity.post(mViewPager, new Runnable() {
			
			@Override
			public void run() {
				activity.executeAsyncTask(new MyAsyncTask());
			}
		});
	}
	
	/***********************************************************************************
	 *
	 * 功能描述: 账号退出后，重置登录用户的信息（person = null;）
	 *
	 * @param event
	 **********************************************************************************/
	@Subscribe
	public void onAccountLogout(UtilBus.EvenLogout event){
		activity.post(mViewPager,new Runnable() {
			
			@Override
			public void run() {
				// This reset and MyAsyncTask's check of logoutCount both run on the UI thread, so
				// they cannot interleave.
				person = null;
				logoutCount++;
			}
		});
	}
	
	
	/**
	 * 方法描述: 界面数据刷新
	 */
	@Subscribe
	public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event){
		 // Only events aimed at this fragment are handled, and only after the view exists, since
		 // mViewPager is null before onCreateView.
		 if (UtilBus.isCurrentFragmentEvent(this, event)) {
			 if (mViewPager != null) {
				 activity.post(mViewPager, new Runnable() {
					
					@Override
					public void run() {
						activity.executeAsyncTask(new MyAsyncTask());
					}
				});
			}
		}
	}
	
	/**
	 * 方法描述: 发表心情回调
	 */
	@Subscribe
	public void onEventPublicFelling(UtilBus.EventPublicFelling event) {
		activity.post(mViewPager, new Runnable() {
			
			@Override
			public void run() {
				// Switches to the feed page with a smooth scroll after a post is published.
				mViewPager.setCurrentItem(0, true);
				
			}
		});
	}
	
	class MyAsyncTask extends RequestAsyncTask {
		Person loadedPerson;
		/**
		 * Captured when the task is constructed, so a logout between construction and completion
		 * changes logoutCount and the result is discarded.
		 */
		int logoutCountAtStart = logoutCount;

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount accountRequest=new RequestAccount(activity);
			HttpResponse response;
			try{
				response=accountRequest.getCurrentAccountInfo(activity.getAccount().getUserId());
				if (response.isSuccess()) {
					// The result is held in the task rather than written to `person` off the UI
					// thread; onPostExecute decides whether to keep it.
					loadedPerson=mJSONSerializer.deSerialize(response.getJsonData(), Person.class);
				}
			}catch (ExceptionAccount e) {
				response = new HttpResponse("success", "");
			}catch (Exception e) {
				Mylog.printStackTrace(e);
				response = HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result.isSuccess() == false) {
				activity.alertToast(result);
				
			}else {
				
				//请求成功，初始化筛选数据
				if (loadedPerson != null && logoutCountAtStart == logoutCount) {
					person = loadedPerson;
				}
				if (person != null) {
					mPagerSlidingTabStrip.notifyDataSetChanged(); //通知绘制星座名
					updateDialogConstellation(); //更新星座-控件选择器
					// Refreshes every created page with the new Person.
					initializingFitterData();
				}
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so bus events stop reaching this fragment once
		// it is destroyed.
		mUtilBus.unregister(this);
	}
	
}
