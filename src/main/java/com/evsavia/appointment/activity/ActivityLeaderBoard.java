/*
 * A three-tab leaderboard (week, month, total) whose pages are FragmentLeaderBoard instances. Each
 * page is built from the launching Intent's extras and its position. The adapter records every
 * live fragment by position so the activity can reach them: selecting a tab asks that page to load
 * its data, and the toolbar popup changes filterSex and asks every recorded page to refresh.
 * Activity results are forwarded to the page that is showing. Page 0 is loaded through a delayed
 * post, because no selection event fires for it. The current filter is exposed through
 * getFilterSex.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.evsavia.appointment.control.FragmentLeaderBoard;
import com.evsavia.appointment.view.PagerSlidingTabStrip;

public class ActivityLeaderBoard extends BaseActivity {
    PopupWindow rightMenuWindow;
    View rootView;
    ViewPager mViewPager;
    MyPageAdapter mAdapter;
    PagerSlidingTabStrip mPagerSlidingTabStrip;

    /**
     * null means no filter; the popup sets it to "男" or "女", or clears it.
     */
    String filterSex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    public void initializingView () {
        setContentView(R.layout.activity_leader_board);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_0);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        // A limit of 5 exceeds the three pages, so once created, all three pages stay alive and
        // stay in the adapter's map.
        mViewPager.setOffscreenPageLimit(5);//设置预加载数量
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getSupportFragmentManager()));
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (int position) {
                // Data loads lazily, page by page, when a tab becomes selected.
                mAdapter.initializingData(position);
            }

            @Override
            public void onPageScrollStateChanged (int state) {

            }
        });
        // Bind the tabs to the ViewPager
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    public void initializingData () {
        // The initial page gets no onPageSelected call. The 200 ms delay leaves time for page 0 to
        // be instantiated; if it is still missing, the adapter's null check makes the call do
        // nothing.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.initializingData(0);
            }
        }, 200);
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // The popup is built once, on first tap, and reused after that.
        if (rightMenuWindow == null) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_home_search, new LinearLayout(getActivity()), false);
            // The width is 35% of the screen width, for example 1080 px gives 378 px. It is
            // focusable so it dismisses on outside touch.
            rightMenuWindow = new PopupWindow(rootView, (int) (getResources().getDisplayMetrics().widthPixels * 0.35), LinearLayout.LayoutParams.WRAP_CONTENT, true);
            rightMenuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_dialog_funny));

            rootView.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightMenuWindow.dismiss();
                    // Choosing the filter that is already active only closes the popup. A refresh
                    // happens only when the value changes.
                    if (!"男".equals(filterSex)) {
                        filterSex = "男";
                        mAdapter.initializingFitterData();
                    }
                }
            });

            rootView.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightMenuWindow.dismiss();
                    if (!"女".equals(filterSex)) {
                        filterSex = "女";
                        mAdapter.initializingFitterData();
                    }
                }
            });

            rootView.findViewById(R.id.id_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightMenuWindow.dismiss();
                    // This option clears the filter and reloads only if one was set.
                    if (filterSex != null) {
                        filterSex = null;
                        mAdapter.initializingFitterData();
                    }
                }
            });

            rightMenuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            rightMenuWindow.setFocusable(true);
        }
        // Repeated taps on the toolbar button toggle the popup.
        if (rightMenuWindow.isShowing()) {
            rightMenuWindow.dismiss();
        } else {
            rightMenuWindow.showAsDropDown(view);
        }
    }

    /**
     * Routes a result to the currently visible page through the adapter.
     */
    public void myOnActivityResult (int requestCode, int resultCode, Intent data) {
        mAdapter.onActivityResult(requestCode, resultCode, data);
    }

    public String getFilterSex() {
        return filterSex;
    }

    // MyPageAdapter
    class MyPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. It holds only fragments the pager has instantiated, so entries
         * may be missing.
         */
        SparseArray<Fragment> fragments = new SparseArray<Fragment>();
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment for each call and passes the extras unchanged, which may be
            // null.
            Fragment fragment = FragmentLeaderBoard.instance(getIntent().getExtras(), position);
            fragments.append(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored from saved state skip getItem, so they are recorded here as well.
            Object item = super.instantiateItem(container, position);
            // put overwrites the slot, so the map always points at the instance the pager actually
            // shows.
            fragments.put(position, (Fragment) item);
            return item;
        }

        @Override
        public int getCount() {
            // The count of 3 must match the titles below and the three fixed slots in
            // initializingFitterData.
            return 3;
        }

        @Override
        public CharSequence getPageTitle (int position) {
            switch (position) {
                case 0:
                    return "周排行";
                case 1:
                    return "月排行";
                case 2:
                    return "总排行";
            }
            // Positions outside 0 to 2 get no title.
            return null;
        }

        public void initializingData (int position) {
            final Fragment fragment = fragments.get(position);
            if (fragment != null) {
                // isInstance also rejects null, so the type check guards the cast.
                if (FragmentLeaderBoard.class.isInstance(fragment))
                    ((FragmentLeaderBoard) fragment).initializingData();
            }
        }

        /**
         * UI变化
         * */
        public void initializingFitterData () {
            // The casts assume every stored page is a FragmentLeaderBoard, which holds because
            // getItem creates only that type.
            Fragment f1 = fragments.get(0);
            Fragment f2 = fragments.get(1);
            Fragment f3 = fragments.get(2);
            if (f1 != null)
                ((FragmentLeaderBoard) f1).initializingFitterData();
            if (f2 != null)
                ((FragmentLeaderBoard) f2).initializingFitterData();
            if (f3 != null)
                ((FragmentLeaderBoard) f3).initializingFitterData();
        }

        public void onActivityResult (int requestCode, int resultCode, Intent data) {
            // If no fragment is recorded for the current position, isInstance fails and the result
            // is dropped.
            final Fragment fragment = fragments.get(mViewPager.getCurrentItem());
            if (FragmentLeaderBoard.class.isInstance(fragment))
                ((FragmentLeaderBoard) fragment).myOnActivityResult(requestCode, resultCode, data);
        }

    }
    // MyPageAdapter
}
