/*
 * Shows a five-tab pager of social notification lists and keeps a new-tip badge on four of the
 * tabs. Page 0 comes from FragmentSocialNotificationPageFace, and pages 1 to 4 from
 * FragmentSocialNotificationPage, each with a type string. Selecting a tab clears that tab's
 * stored new-tip flag through CleanNewtipAsyncTask and posts a bus event to its page.
 * NewTipAsyncTask reads the stored flags and sets the badges; it runs after the first layout and
 * again on each matching EventNewTipChange. The fragment registers on the bus in onCreate and
 * unregisters in onDestroy.
 */
package com.evsavia.appointment.control;

import android.content.Intent;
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
import android.view.ViewTreeObserver;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MySmartTabLayout;
import com.squareup.otto.Subscribe;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class FragmentSocialNotification extends Fragment {
    public static final String TAG = "FragmentHomeFavourite";

    /**
     * Passes the bundle through setArguments so the fragment manager can rebuild the fragment with
     * the same arguments.
     */
    public static Fragment instance(Bundle bundle) {
        FragmentSocialNotification fragment = new FragmentSocialNotification();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and cached in rootView. It is detached from any old parent
        // before being returned, because a view that still has a parent cannot be added to a new
        // container.
        if(rootView==null)
            rootView = initializingView(inflater,container);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
   }

    MyPageAdapter mAdapter;
    MySmartTabLayout mPagerSlidingTabStrip;
    ViewPager mViewPager;
    FragmentHome fragmentHome;
    ActivityMain activity;
    /**
     * The injected fields stay null until the inject call in onCreate runs.
     */
    @Inject
    UtilBus mUtilBus;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    @Inject
    JSONSerializer mJSONSerializer;
    View rootView;
    /**
     * Badge views for tabs 0 to 4. They stay null until the first global layout, and
     * NewTipAsyncTask only updates the second to fifth.
     */
    View viewPageTip1;
    View viewPageTip2;
    View viewPageTip3;
    View viewPageTip4;
    View viewPageTip5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be ActivityMain, or this cast throws.
        activity = (ActivityMain)getActivity();
        // Injection has to come before the register call below, because mUtilBus is one of the
        // injected fields.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        fragmentHome = (FragmentHome) activity.getSupportFragmentManager().findFragmentByTag("FragmentHome");
        mUtilBus.register(this);

    }

    private View initializingView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_social_notification, container, false);

        mPagerSlidingTabStrip = (MySmartTabLayout) view.findViewById(R.id.id_0);
        mViewPager = (ViewPager) view.findViewById(R.id.ViewPager);
        mPagerSlidingTabStrip.setCustomTabView(R.layout.item_page_sliding_tab_strip_newtip_notification,R.id.page_sliding_tab_text);
        // With five pages, a limit of 5 keeps every other page alive, so switching tabs never
        // destroys a page's state.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getChildFragmentManager()));
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps positions to keys: 1 is momentMessage, 2 giftMessage, 3 commentReply and 4
                // visitor. A clear task starts only when the flag is set, so most swipes start no
                // task. Position 0 only asks the face page to refresh.
                switch (position){
                    case 1:
                        if (mUtilUseShareProperty.hasNewtip("momentMessage")) {
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "momentMessage");
                        }
                        mUtilBus.post(new FragmentSocialNotificationPage.EventSupport());
                        break;
                    case 2:
                        if (mUtilUseShareProperty.hasNewtip("giftMessage")) {
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "giftMessage");
                        }
                        mUtilBus.post(new FragmentSocialNotificationPage.EventGift());
                        break;
                    case 3:
                        if (mUtilUseShareProperty.hasNewtip("commentReply")) {
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "commentReply");
                        }
                        mUtilBus.post(new FragmentSocialNotificationPage.EventComment());
                        break;
                    case 4:
                        if (mUtilUseShareProperty.hasNewtip("visitor")) {
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "visitor");
                        }
                        mUtilBus.post(new FragmentSocialNotificationPage.EventVisitor());
                        break;
                    case 0:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentSocialNotificationPageFace.class));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab views only exist after layout, so the tip badges are looked up here
        mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this block run once; later layouts would
                // repeat the lookups and start more tasks.
                mPagerSlidingTabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Tab indexes match adapter positions 0 to 4, so this needs all five tabs to exist
                // after the first layout.
                viewPageTip1 = mPagerSlidingTabStrip.getTabAt(0).findViewById(R.id.page_sliding_tab_tip);
                viewPageTip2 = mPagerSlidingTabStrip.getTabAt(1).findViewById(R.id.page_sliding_tab_tip);
                viewPageTip3 = mPagerSlidingTabStrip.getTabAt(2).findViewById(R.id.page_sliding_tab_tip);
                viewPageTip4 = mPagerSlidingTabStrip.getTabAt(3).findViewById(R.id.page_sliding_tab_tip);
                viewPageTip5 = mPagerSlidingTabStrip.getTabAt(4).findViewById(R.id.page_sliding_tab_tip);
                // Sets the badges to their starting state once the tab views are known.
                activity.executeAsyncTask(new NewTipAsyncTask());
                // Page 0 is shown first, so onPageSelected has not run for position 1. If
                // momentMessage is set, it is cleared 2*1000 = 2000 ms after the first layout,
                // whichever tab is showing by then.
                if (mUtilUseShareProperty.hasNewtip("momentMessage")) {
                    activity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "momentMessage");
                        }
                    }, 2*1000);
                }
            }
        });
        // Links the tab strip to the pager after the page listener and layout listener are in
        // place.
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        return view;

    }

    /**
     * Posts the same update as selecting page 0, which refreshes the face page.
     */
    public void initializingData() {
        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentSocialNotificationPageFace.class));
    }

    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reads the four stored flags in doInBackground and applies them in onPostExecute. The boolean
     * fields carry the results between the two steps. It makes no request, and both its arguments
     * and its result go unused.
     */
    class NewTipAsyncTask extends RequestAsyncTask {
        boolean tipSupport;
        boolean tipGift;
        boolean tipReply;
        boolean tipVisitor;

        @Override
        protected HttpResponse doInBackground(String... strings) {
            tipSupport = mUtilUseShareProperty.hasNewtipCollection("momentMessage");
            tipGift = mUtilUseShareProperty.hasNewtipCollection("giftMessage");
            tipReply = mUtilUseShareProperty.hasNewtipCollection("commentReply");
            tipVisitor = mUtilUseShareProperty.hasNewtipCollection("visitor");
            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // tipSupport goes to tab 1, tipGift to tab 2, tipReply to tab 3 and tipVisitor to tab
            // 4, matching the key order in onPageSelected.
            Util.setNewTipVisibility(viewPageTip2,tipSupport);
            Util.setNewTipVisibility(viewPageTip3,tipGift);
            Util.setNewTipVisibility(viewPageTip4,tipReply);
            Util.setNewTipVisibility(viewPageTip5, tipVisitor);
        }
    }

    /**
     * Marker event: posting it on the bus makes this fragment scroll back to the first page.
     */
    public static class EventPage0{}

    @Subscribe
    public void onEventPage0(EventPage0 eventPage0) {
        // The switch is posted as a runnable tied to the pager, and it scrolls smoothly because of
        // the true flag.
        activity.post(mViewPager, new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(0, true);
            }
        });
    }

    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate eventFragmentDataUpdate) {
        // Acts only when UtilBus.isCurrentFragmentEvent matches the event to this fragment and the
        // view exists. It then sends a new update aimed at FragmentSocialNotificationPageFace, so
        // page 0 refreshes.
        if (UtilBus.isCurrentFragmentEvent(this, eventFragmentDataUpdate)) {
            if (mViewPager != null)
                activity.post(mViewPager, new Runnable() {
                    @Override
                    public void run() {
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentSocialNotificationPageFace.class));
                    }
                });
        }
    }

    @Subscribe
    public void onNewTipEvent(UtilBus.EventNewTipChange eventNewTipChange) {
        // Events for keys other than the four shown here are ignored, so unrelated tip changes do
        // not rerun the badge task.
        if (mUtilUseShareProperty.containNewtipKey("visitor|momentMessage|giftMessage|commentReply", eventNewTipChange.key)) {
            activity.post(mPagerSlidingTabStrip, new Runnable() {
                @Override
                public void run() {
                    activity.executeAsyncTask(new NewTipAsyncTask());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would go on calling
        // handlers on a destroyed fragment.
        mUtilBus.unregister(this);
    }

    class MyPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Stores each page built by getItem under its position. A page rebuilt later replaces the
         * earlier entry for that position.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 to 4 create a page, and any other position would yield null.
            // getCount keeps the pager inside that range.
            Fragment fragment = null;
            // Each page gets its own new bundle. The type string is what tells the four list pages
            // apart.
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    fragment = FragmentSocialNotificationPageFace.instance(bundle);
                    break;
                case 1:
                    bundle.putString("com.dalvoro.framework.common.TYPE", "GOOD");
                    fragment = FragmentSocialNotificationPage.instance(bundle);
                    break;
                case 2:
                    bundle.putString("com.dalvoro.framework.common.TYPE", "GIFT");
                    fragment = FragmentSocialNotificationPage.instance(bundle);
                    break;
                case 3:
                    bundle.putString("com.dalvoro.framework.common.TYPE", "COMMENT");
                    fragment = FragmentSocialNotificationPage.instance(bundle);
                    break;
                case 4:
                    bundle.putString("com.dalvoro.framework.common.TYPE", "VISITOR");
                    fragment = FragmentSocialNotificationPage.instance(bundle);
                    break;
            }
            fragments.append(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay at 5 to match the five cases in getItem and the five getTabAt lookups.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // One title per position, in the same order as getItem; any other position yields
            // null.
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = "颜评分";
                    break;
                case 1:
                    title = "赞我";
                    break;
                case 2:
                    title = "收礼";
                    break;
                case 3:
                    title = "回复我";
                    break;
                case 4:
                    title = "看过我";
                    break;
            }
            return title;
        }
    }
}
