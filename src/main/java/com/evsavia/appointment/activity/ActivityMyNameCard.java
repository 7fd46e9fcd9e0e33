/*
 * Hosts a two-page pager, the card fragment and the collection fragment, under a custom tab strip.
 * Selecting or scrolling a page posts an EventFragmentDataUpdate on the injected UtilBus that
 * names the visible fragment's class, for subscribers to act on. The activity is itself registered
 * on that bus from onCreate to onDestroy to receive EventNewTipChange. The toolbar forward button
 * opens a guide article.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.control.FragmentMyCard;
import com.evsavia.appointment.control.FragmentMyCollection;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MySmartTabLayout;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class ActivityMyNameCard extends BaseActivity {
    ViewPager mViewPager;
    MySmartTabLayout mPagerSlidingTabStrip;
    MyPageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
        mUtilBus.register(this);
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        Bundle bundle = new Bundle();
        // The guide content screen receives an item id and a title through the
        // ActivityNewUserGuide keys; the Chinese string is the title it displays.
        bundle.putInt(ActivityNewUserGuide.ITEM_ID, 52);
        bundle.putString(ActivityNewUserGuide.ITEM_TITLE, "如何递名片");
        startActivity(ActivityNewUserGuideContent.class, bundle);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_my_name_card);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mPagerSlidingTabStrip = (MySmartTabLayout) findViewById(R.id.id_0);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        // Each tab is inflated from this layout, and the title from getPageTitle goes into the
        // view with id page_sliding_tab_text.
        mPagerSlidingTabStrip.setCustomTabView(R.layout.item_page_sliding_tab_strip_newtip_coupon, R.id.page_sliding_tab_text);
        // With only two pages and a limit of 1, both fragments stay attached once created.
        mViewPager.setOffscreenPageLimit(1);
        // The adapter is kept in mAdapter so its fragments map can be reached later.
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getSupportFragmentManager()));
        mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        // The listener is given to the tab strip rather than the pager; setViewPager runs
        // afterwards, at the end of this method.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // The event carries the fragment class, so a subscriber can tell whether
                        // the update is meant for it; position 0 pairs with FragmentMyCard, as in
                        // getItem.
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentMyCard.class));
                        break;
                    case 1:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentMyCollection.class));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled is called for every scroll step, so one swipe can post the same
                // event many times; position is the left page of the two shown while dragging.
                switch (position) {
                    case 0:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentMyCard.class));
                        break;
                    case 1:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentMyCollection.class));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Linked only after the adapter is set, so the strip can read getCount and getPageTitle
        // when it builds its tabs.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    protected void initializingData() {
    }

    /**
     * Pages come from a state-saving adapter, so a fragment that leaves the screen may be
     * destroyed and later rebuilt through getItem.
     */
    class MyPageAdapter extends FragmentStatePagerAdapter {
        SparseArray<Fragment> fragments = new SparseArray<>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            Bundle bundle = null;
            switch (position) {
                case 0:
                    bundle = new Bundle();
                    f = FragmentMyCard.instance(bundle);
                    break;
                case 1:
                    bundle = new Bundle();
                    f = FragmentMyCollection.instance(bundle);
                    break;
            }
            // SparseArray.append replaces an existing entry for the same position, so a rebuilt
            // fragment replaces the old reference.
            fragments.append(position, f);
            return f;
        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem and getPageTitle; any other position
            // would produce a null fragment and a null title.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "我的名片";
                    break;
                case 1:
                    title = "我收藏的";
                    break;
            }
            return title;
        }
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Subscribe
    public void onNewTipEvent(UtilBus.EventNewTipChange event) {
        // Acts only when the changed key is among the pipe-joined coupon and admission ticket
        // keys; the runnable is posted on the pager view.
        if (mUtilUseShareProperty.containNewtipKey("couponTicket|admissionTicket", event.key)) {
            post(mViewPager, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;

    @Override
    protected void onDestroy() {
        // Unregistered after super.onDestroy, so bus events posted before that call can still
        // reach onNewTipEvent.
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    @Inject
    UtilBus mUtilBus;
}
