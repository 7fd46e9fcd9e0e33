/*
 * Shows three follow lists as tabs over a ViewPager, each page an ActivityAttention fragment
 * chosen by a type extra. Selecting a tab loads that fragment's data, and selecting tab 1 also
 * clears the pending "beFocus" new-tip flag with an async task. A tip view on tab 1 shows whether
 * that flag is set. It is kept current by listening for shared-preference changes from onCreate
 * until onDestroy. A RESULT_OK for request code 17446 reloads every tracked fragment.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewGroup;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MySmartTabLayout;
import com.dalvoro.framework.view.ViewPagerTouchable;

import javax.inject.Inject;

public class ActivityMyAttention extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener{


    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    MySmartTabLayout mPagerSlidingTabStrip;
    ViewPagerTouchable mViewPager;
	MyPageAdapter mAdapter;
	View tipAttention;

    @Inject
    UtilBus mUtilBus;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
        mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void inject(AppComponent component) {
		super.inject(component);
		component.inject(this);
	}

    protected void initializingView() {
		setContentView(R.layout.activity_my_attention);
		mPagerSlidingTabStrip=(MySmartTabLayout)findViewById(R.id.id_0);
		mViewPager=(ViewPagerTouchable)findViewById(R.id.ViewPager);
		mPagerSlidingTabStrip.setCustomTabView(R.layout.item_page_sliding_tab_strip_newtip, R.id.page_sliding_tab_text);
		// A limit of 3 with only 3 pages keeps every page alive once created, so fragments in the
		// sparse array stay usable.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dimen_10));
		mViewPager.setAdapter(mAdapter=new MyPageAdapter(getSupportFragmentManager()));
		mViewPager.setPageScrollable(false);
		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only tab 1 carries a new-tip flag; the clearing task is started only when the
				// flag is set.
				switch (position){
                    case 1:
                        if(mMyUtilUseShareProperty.hasNewtip("beFocus")){
                            executeAsyncTask(new CleanNewtipAsyncTask(getActivity(),mUtilBus),"beFocus");
                        }
                        break;
                }
				// Data loads on selection; if the fragment for this position is not yet tracked,
				// nothing happens.
				mAdapter.initializingData(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
        // This runs on every layout pass, each time finding the tab 1 tip view again and
        // refreshing its visibility from the stored flag.
        mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				tipAttention=mPagerSlidingTabStrip.getTabAt(1).findViewById(R.id.page_sliding_tab_tip);
				tipAttention.setVisibility(mMyUtilUseShareProperty.hasNewtip("beFocus")?View.VISIBLE:View.GONE);
			}
		});
	    mPagerSlidingTabStrip.setViewPager(mViewPager);
	}

    protected void initializingData() {
		// Loads the first tab; it does nothing if page 0 has not been instantiated yet.
		mAdapter.initializingData(0);
	}

	public void onClickCapture(View v) {
		if(getUtilPermission().requestStore()){
			confirmSelectImageButtonBlur();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 17446:
				if(resultCode==RESULT_OK){
					mAdapter.resumeUpdate();
				}
				break;
		}
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes that map to the "beFocus" tip matter, and only after the layout listener
        // has found the tip view.
        if("beFocus".equals(mMyUtilUseShareProperty.getChangedNewtip(key))&&tipAttention!=null){
			tipAttention.setVisibility(mMyUtilUseShareProperty.hasNewtip("beFocus")?View.VISIBLE:View.GONE);
		}
    }

    @Override
    protected void onDestroy() {
        mMyUtilUseShareProperty.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    class MyPageAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fragments keyed by page position, so later data loads can reach a page's fragment.
		 */
		SparseArray<ActivityAttention> fragments=new SparseArray<>();
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 2 would yield a null fragment; getCount keeps positions in
			// that range.
			ActivityAttention fragment=null;
			Bundle extras=new Bundle();
			switch (position){
				case 0:
					extras.putInt("com.dalvoro.framework.common.TYPE",ActivityAttention.TYPE_ATTENTION_MY);
					fragment=ActivityAttention.instance(extras);
					break;
				case 1:
					extras.putInt("com.dalvoro.framework.common.TYPE",ActivityAttention.TYPE_ATTENTION_ME);
					fragment=ActivityAttention.instance(extras);
					break;
				case 2:
					extras.putInt("com.dalvoro.framework.common.TYPE",ActivityAttention.TYPE_ATTENTION_TOGETHER);
					fragment=ActivityAttention.instance(extras);
					break;
			}
			fragments.append(position,fragment);
			return fragment;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item=super.instantiateItem(container, position);
			// Also records fragments the FragmentManager restores itself, which never pass through
			// getItem.
			fragments.put(position,(ActivityAttention)item);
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
					title="我的关注";
					break;
				case 1:
					title="关注我的";
					break;
				case 2:
					title="相互关注";
					break;
			}
			return title;
		}

		public void initializingData(int position){
			ActivityAttention fragment=fragments.get(position);
			if(fragment!=null){
				fragment.initializingData();
			}
		}

		public void resumeUpdate(){
			// Walks keys 0 up to the number of stored entries and reloads each fragment found.
			for(int i=0;i<fragments.size();i++){
				ActivityAttention fragment=fragments.get(i);
				fragment.initializingData();
			}
		}
	}
}
