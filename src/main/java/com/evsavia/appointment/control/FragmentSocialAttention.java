/*
 * Hosts a four-tab follow screen: a tab strip over a swipeable pager whose pages are a
 * recommendation list and three ActivityAttention lists (my follows, following me, mutual
 * follows). Selecting a tab posts a bus event so that page reloads its data. The third tab carries
 * a new-tip badge tied to the "beFocus" preference: it is shown or hidden on layout and on
 * preference changes, and cleared when that tab is selected. onCreate must run first, because it
 * injects the bus and preference helper that the view callbacks and listeners use. A result with
 * request code 17446 refreshes the ActivityAttention pages through the adapter's record of created
 * fragments.
 */
package com.evsavia.appointment.control;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.evsavia.appointment.activity.ActivityAttention;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MySmartTabLayout;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.view.ViewPagerTouchable;

import javax.inject.Inject;

//关注列表
public class FragmentSocialAttention extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Kept as a field so myOnActivityResult can reach the created pages through resumeUpdate.
     */
    MyPageAdapter mAdapter;
    ViewPagerTouchable mViewPager;
    MySmartTabLayout mPagerSlidingTabStrip;
    ActivityMain activity;
    FragmentSocial fragmentSocial;

    /**
     * The inflated view is cached and returned again whenever the fragment's view is recreated, so
     * pager and tab state survive.
     */
    View rootView;
    /**
     * Stays null until the tab strip's first layout pass, so the preference listener checks for
     * null before using it.
     */
    View tipAttention;
    @Inject
    UtilBus mUtilBus;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;

    public static Fragment instance(Bundle bundle) {
        FragmentSocialAttention fragment = new FragmentSocialAttention();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be ActivityMain or this cast throws. Injection comes before the bus and
        // preference registration because those fields are null until inject fills them.
        activity = (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(FragmentSocialAttention.this);
        fragmentSocial = (FragmentSocial) activity.getSupportFragmentManager().findFragmentByTag(FragmentSocial.class.getSimpleName());

        // Both registrations are undone in onDestroy, which keeps this fragment from receiving
        // events after it is gone.
        mUtilBus.register(this);
        mUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }

        // A View can have only one parent, so the cached root is detached from its previous
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    View initializingView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_social_attention, container, false);

        mPagerSlidingTabStrip = (MySmartTabLayout) view.findViewById(R.id.id_0);
        mViewPager = (ViewPagerTouchable) view.findViewById(R.id.ViewPager);

        mPagerSlidingTabStrip.setCustomTabView(R.layout.item_page_sliding_tab_strip_newtip, R.id.page_sliding_tab_text);
        // With four pages, a limit of 3 keeps every page alive once it has been created, so
        // swiping does not destroy and rebuild the lists.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dimen_50));
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getChildFragmentManager()));
        mViewPager.setPageScrollable(true);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab position posts the event its page listens for. Tab 0 targets the
                // recommendation fragment with a data-update event, while tabs 1 to 3 post the
                // ActivityAttention event types.
                switch (position) {
                    case 0:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentSocialAttentionRecommend.class));
                        break;
                    case 1:
                        mUtilBus.post(new ActivityAttention.EventMy());
                        break;
                    case 2:
                        // Opening the "following me" tab clears the pending "beFocus" tip. The
                        // preference change this causes is what hides the badge, through
                        // onSharedPreferenceChanged.
                        if (mUtilUseShareProperty.hasNewtip("beFocus")) {
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "beFocus");
                        }
                        mUtilBus.post(new ActivityAttention.EventMe());
                        break;
                    case 3:
                        mUtilBus.post(new ActivityAttention.EventTogether());
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs on every layout pass and is never removed. It finds the badge view inside tab 2's
        // custom tab view and syncs it with the stored newtip flag.
        mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tipAttention = mPagerSlidingTabStrip.getTabAt(2).findViewById(R.id.page_sliding_tab_tip);
                tipAttention.setVisibility(mUtilUseShareProperty.hasNewtip("beFocus")? View.VISIBLE:View.GONE);
            }
        });
        // Binds the strip to the pager, which builds the custom tab views that the layout listener
        // later looks up.
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        return view;
    }

    /**
     * Sends the recommendation page its data-update event.
     */
    void initializingData() {
        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentSocialAttentionRecommend.class));
    }

    /**
     * Code 17446 is the request code the recommendation list uses to open a person's profile. Only
     * a RESULT_OK return reloads the attention lists.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 17446:
                if (resultCode == Activity.RESULT_OK) {
                    mAdapter.resumeUpdate();
                }
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // getChangedNewtip converts the raw preference key, and only a "beFocus" change updates
        // the badge. Changes before the first layout are skipped because tipAttention is still
        // null.
        String changedKey = mUtilUseShareProperty.getChangedNewtip(key);
        if(!"beFocus".equals(changedKey)){
            return;
        }else{
            if(tipAttention!=null){
                Util.setNewTipVisibility(tipAttention, mUtilUseShareProperty.hasNewtip("beFocus"));
            }
        }
    }

    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
        // Ignores events not aimed at this fragment and passes targeted ones on to the
        // recommendation page.
        if (!UtilBus.isCurrentFragmentEvent(FragmentSocialAttention.this, event) || mUtilBus == null) {
            return;
        }
        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentSocialAttentionRecommend.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mUtilBus.unregister(this);
        mUtilUseShareProperty.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Builds the four pages on demand and records each created or restored fragment by position,
     * so resumeUpdate can reach them later.
     */
    class MyPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position 0 to 3. It is filled by getItem and instantiateItem.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            // Position 0 is the recommendation list. Positions 1 to 3 reuse ActivityAttention, and
            // the list type is passed as an int under the TYPE argument key.
            switch (position) {
                case 0:
                    fragment = FragmentSocialAttentionRecommend.instance(bundle);
                    break;
                case 1:
                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityAttention.TYPE_ATTENTION_MY);
                    fragment = ActivityAttention.instance(bundle);
                    break;
                case 2:
                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityAttention.TYPE_ATTENTION_ME);
                    fragment = ActivityAttention.instance(bundle);
                    break;
                case 3:
                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityAttention.TYPE_ATTENTION_TOGETHER);
                    fragment = ActivityAttention.instance(bundle);
                    break;
            }
            // Records the new page under its position so resumeUpdate can find it.
            fragments.append(position, fragment);

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored from saved state skip getItem, so they are recorded here as well.
            Object item = super.instantiateItem(container, position);
            // For a freshly created page this overwrites the same entry getItem appended, so each
            // position keeps one fragment.
            fragments.put(position, (Fragment) item);
            return item;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem, getPageTitle and onPageSelected.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles in tab order: recommended follows, my follows, following me, mutual follows.
            String title = null;
            switch (position) {
                case 0:
                    title = "推荐关注";
                    break;
                case 1:
                    title = "我的关注";
                    break;
                case 2:
                    title = "关注我的";
                    break;
                case 3:
                    title = "相互关注";
                    break;
            }

            return title;
        }

        /**
         * Reloads only the ActivityAttention pages. The recommendation page at position 0 fails
         * the instanceof check and is skipped.
         */
        public void resumeUpdate() {
            // Each index i is looked up as a position key. With all four pages recorded, i runs
            // over positions 0 to 3.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof ActivityAttention) {
                    ((ActivityAttention) fragment).initializingData();
                }
            }
        }
    }

}
