/*
 * Hosts four leaderboard pages in a ViewPager under a tab strip, and drives them through an event
 * bus and two drop-down popup menus. onCreate injects the bus and registers this fragment.
 * onCreateView builds the view once and reuses it, and the nested adapter records each page
 * fragment by position so the outer methods can reach it. Selecting a tab posts a data-update
 * event naming that page's fragment class, while reselecting tab 0 or 3 toggles a popup whose
 * choices set that page's type, reload it and rename its tab. The bus registration is undone in
 * onDestroy.
 */
package com.evsavia.appointment.control;

import android.content.Intent;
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
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilZhugeSDK;
import com.evsavia.appointment.view.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.common.MyViewOnClickListener;

import javax.inject.Inject;

public class FragmentHomeLeaderBoard extends Fragment {
    public FragmentHomeLeaderBoard() {
    }

    /**
     * The bundle becomes this fragment's arguments, and the adapter later passes getArguments() on
     * to every page fragment it creates.
     */
    public static Fragment instance(Bundle b) {
        FragmentHomeLeaderBoard f = new FragmentHomeLeaderBoard();
        f.setArguments(b);
        return f;
    }

    /**
     * Filled by injection in onCreate and null before that, so nothing may post to the bus earlier
     * in the lifecycle.
     */
    @Inject
    UtilBus mUtilBus;
    /**
     * Set in onCreate by casting getActivity(), so hosting this fragment in any other activity
     * type throws ClassCastException; it is used for the delayed popup dismissals and the re-post
     * in onEventFragmentDataUpdate.
     */
    ActivityMain activity;

    View rootView;
    ViewPager mViewPager;
    PagerSlidingTabStrip mPagerSlidingTabStrip;

    /**
     * Built lazily on the first reselection of tab 0 and tab 3, then reused, so the selected menu
     * option persists between showings.
     */
    PopupWindow rightMenuWindow0;
    PopupWindow rightMenuWindow1;

    MyPageAdapter mAdapter;

    /**
     * Titles for tabs 0 and 3, read by getPageTitle; the menu listeners replace them and then
     * refresh the strip so the new text appears.
     */
    String selectedSupport = "周赞榜 v";
    String selectedRedbag = "收包榜 v";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity has to be cached first, because injection obtains the application component
        // through it.
        this.activity = (ActivityMain) getActivity();

        Constants
                .getMyApplication(this.activity)
                .getAppComponent()
                .inject(this);

        // Registration happens only after injection has set mUtilBus; from here until onDestroy
        // the @Subscribe methods receive events.
        this.mUtilBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // The view tree, pager and adapter are created only once per fragment instance, and later
        // calls return the same tree.
        if (this.rootView == null) {
            this.rootView = initializingView(inflater, container);
        }
        // A reused root can still be attached to the container from an earlier onCreateView;
        // detaching it stops the framework's add from throwing IllegalStateException because the
        // child already has a parent.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) p.removeView(rootView);
        return this.rootView;
    }

    private View initializingView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the framework attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_home_leader_board, container, false);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.id_0);
        mViewPager = (ViewPager) view.findViewById(R.id.ViewPager);
        // A limit of 5 exceeds the 4 pages, so once every page has been created none is destroyed
        // while swiping, and the adapter's recorded fragments stay live.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setClipToPadding(true);

        // Keep the pager content below the tab strip
        mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener fires on every layout pass, and setPadding requests another layout,
                // so padding changes only when it differs from the strip height; for example, a
                // 120 px strip with 0 padding sets 120 once, and the next pass finds them equal
                // and stops.
                if (mViewPager.getPaddingTop() != mPagerSlidingTabStrip.getHeight()) {
                    mViewPager.setPadding(
                            0,
                            mPagerSlidingTabStrip.getHeight(),
                            0,
                            0
                    );
                }
            }
        });

        // The adapter is kept in mAdapter because the menu listeners and the public forwarding
        // methods all go through it.
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getChildFragmentManager()));

        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page index maps to one page fragment class, and an update event naming that
                // class is posted; indexes outside 0–3 post nothing.
                switch (position) {
                    case 0:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentLeaderBoard.class));
                        break;
                    case 1:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentLeaderBoardAttention.class));
                        break;
                    case 2:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentLeaderBoardGift.class));
                        break;
                    case 3:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentLeaderBoardRedbag.class));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPagerSlidingTabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Only tabs 0 and 3 have menus, and other positions do nothing. The first
                // reselection builds and shows the popup, and later ones toggle it between shown
                // and dismissed.
                switch (position) {
                    case 0:
                        if (rightMenuWindow0 == null) {
                            View contentView = LayoutInflater
                                    .from(getActivity())
                                    .inflate(R.layout.dialog_select_support, new LinearLayout(getActivity()), false);

                            // The popup spans the full screen width in pixels and the parent's
                            // height, and it is created focusable.
                            rightMenuWindow0 = new PopupWindow(
                                    contentView,
                                    getResources().getDisplayMetrics().widthPixels,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    true
                            );
                            // A PopupWindow needs a background to be dismissed by an outside touch
                            // or the back key, so a transparent one is set.
                            rightMenuWindow0.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

                            // The listener receives the content view as its init params and reads
                            // it back through getInitParams(0) to find the four option views.
                            View.OnClickListener listener = new MyViewOnClickListener<View>(new View[]{contentView}) {
                                @Override
                                public void onClick(View view) {
                                    // Tapping the option that is already selected skips the reload
                                    // and the title change, but the popup is still dismissed
                                    // below.
                                    if (!view.isSelected()) {
                                        View menuRoot = getInitParams(0);
                                        View id_0 = menuRoot.findViewById(R.id.id_0);
                                        View id_1 = menuRoot.findViewById(R.id.id_1);
                                        View id_2 = menuRoot.findViewById(R.id.id_2);
                                        View id_3 = menuRoot.findViewById(R.id.id_3);

                                        if (view == id_0) {
                                            // The option index 0–3 becomes the page-0 type;
                                            // exactly one option is then marked selected, the
                                            // tab-0 title is replaced and the choice is tracked
                                            // with UtilZhugeSDK.
                                            mAdapter.updateLeadBoard(0);
                                            id_0.setSelected(true);
                                            id_1.setSelected(false);
                                            id_2.setSelected(false);
                                            id_3.setSelected(false);
                                            selectedSupport = "周赞榜 v";
                                            UtilZhugeSDK.track(getActivity(), "首页-排行-点赞榜-周赞榜点击");
                                        } else if (view == id_1) {
                                            mAdapter.updateLeadBoard(1);
                                            id_0.setSelected(false);
                                            id_1.setSelected(true);
                                            id_2.setSelected(false);
                                            id_3.setSelected(false);
                                            selectedSupport = "月赞榜 v";
                                            UtilZhugeSDK.track(getActivity(), "首页-排行-点赞榜-月赞榜点击");
                                        } else if (view == id_2) {
                                            mAdapter.updateLeadBoard(2);
                                            id_0.setSelected(false);
                                            id_1.setSelected(false);
                                            id_2.setSelected(true);
                                            id_3.setSelected(false);
                                            selectedSupport = "季度榜 v";
                                            UtilZhugeSDK.track(getActivity(), "首页-排行-点赞榜-季度榜点击");
                                        } else if (view == id_3) {
                                            mAdapter.updateLeadBoard(3);
                                            id_0.setSelected(false);
                                            id_1.setSelected(false);
                                            id_2.setSelected(false);
                                            id_3.setSelected(true);
                                            selectedSupport = "总赞榜 v";
                                            UtilZhugeSDK.track(getActivity(), "首页-排行-点赞榜-总赞榜点击");
                                        }

                                        // The strip re-reads getPageTitle, so tab 0 shows the new
                                        // selectedSupport text.
                                        mPagerSlidingTabStrip.notifyDataSetChanged();
                                    }

                                    // Dismissal waits 200 ms after every option click, whether or
                                    // not the choice changed.
                                    activity.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rightMenuWindow0.dismiss();
                                        }
                                    }, 200L);
                                }
                            };

                            contentView.findViewById(R.id.id_0).setOnClickListener(listener);
                            contentView.findViewById(R.id.id_1).setOnClickListener(listener);
                            contentView.findViewById(R.id.id_2).setOnClickListener(listener);
                            contentView.findViewById(R.id.id_3).setOnClickListener(listener);

                            // id_4 closes the menu without changing the choice.
                            contentView.findViewById(R.id.id_4).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    rightMenuWindow0.dismiss();
                                }
                            });

                            // Option 0 starts selected, matching the initial selectedSupport title
                            // and type 0.
                            contentView.findViewById(R.id.id_0).setSelected(true);

                            rightMenuWindow0.setFocusable(true);
                            rightMenuWindow0.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                            rightMenuWindow0.showAsDropDown(mPagerSlidingTabStrip);
                        } else {
                            // An existing popup is toggled: a showing one is dismissed and a
                            // hidden one is shown again below the strip.
                            if (rightMenuWindow0.isShowing()) {
                                rightMenuWindow0.dismiss();
                            } else {
                                rightMenuWindow0.showAsDropDown(mPagerSlidingTabStrip);
                            }
                        }
                        break;
                    case 3:
                        // Same pattern as tab 0, with two options that go to updateRedbag and
                        // rename tab 3.
                        if (rightMenuWindow1 == null) {
                            View contentView = LayoutInflater
                                    .from(getActivity())
                                    .inflate(R.layout.dialog_select_redbag, new LinearLayout(getActivity()), false);

                            rightMenuWindow1 = new PopupWindow(
                                    contentView,
                                    getResources().getDisplayMetrics().widthPixels,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    true
                            );
                            rightMenuWindow1.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

                            View.OnClickListener listener = new MyViewOnClickListener<View>(new View[]{contentView}) {
                                @Override
                                public void onClick(View view) {
                                    if (!view.isSelected()) {
                                        View menuRoot = getInitParams(0);
                                        View id_0 = menuRoot.findViewById(R.id.id_0);
                                        View id_1 = menuRoot.findViewById(R.id.id_1);

                                        if (view == id_0) {
                                            // Option index 0 or 1 becomes the page-3 type before
                                            // the selection marks, the title and the tracking are
                                            // updated.
                                            mAdapter.updateRedbag(0);
                                            id_0.setSelected(true);
                                            id_1.setSelected(false);
                                            selectedRedbag = "收包榜 v";
                                            UtilZhugeSDK.track(getActivity(), "首页-排行-收包榜-收包榜点击");
                                        } else if (view == id_1) {
                                            mAdapter.updateRedbag(1);
                                            id_0.setSelected(false);
                                            id_1.setSelected(true);
                                            selectedRedbag = "发包榜 v";
                                            UtilZhugeSDK.track(getActivity(), "首页-排行-收包榜-发包榜点击");
                                        }

                                        mPagerSlidingTabStrip.notifyDataSetChanged();
                                    }

                                    activity.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rightMenuWindow1.dismiss();
                                        }
                                    }, 200L);
                                }
                            };

                            contentView.findViewById(R.id.id_0).setOnClickListener(listener);
                            contentView.findViewById(R.id.id_1).setOnClickListener(listener);

                            contentView.findViewById(R.id.id_4).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    rightMenuWindow1.dismiss();
                                }
                            });

                            // Option 0 starts selected, matching the initial selectedRedbag title.
                            contentView.findViewById(R.id.id_0).setSelected(true);

                            rightMenuWindow1.setFocusable(true);
                            rightMenuWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                            rightMenuWindow1.showAsDropDown(mPagerSlidingTabStrip);
                        } else {
                            if (rightMenuWindow1.isShowing()) {
                                rightMenuWindow1.dismiss();
                            } else {
                                rightMenuWindow1.showAsDropDown(mPagerSlidingTabStrip);
                            }
                        }
                        break;
                }
            }
        });

        // The strip is bound to the pager last, after the adapter and both listeners are in place.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        return view;
    }


    /**
     * Loads page 0 only, 200 ms later on the pager's handler; it needs onCreateView to have run
     * first, since mViewPager is null before that, and if page 0 is not recorded yet the adapter
     * does nothing.
     */
    public void initializingData() {
        this.mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.initializingData(0);
            }
        }, 200L);
    }

    /**
     * Applies the filtered reload to every page that has been recorded so far; mAdapter must
     * already exist.
     */
    public void initializingFitterData() {
        mAdapter.initializingFitterData();
    }

    /**
     * Forwards the result only to the page currently shown.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        mAdapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login and logout events are received but produce no action.
     */
    @Subscribe
    public void onAccountLogin(UtilBus.EventLogin event) {
    }

    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout event) {
    }

    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
        // When the event targets this fragment, it is turned into an update for the page-0
        // fragment class, whatever tab is showing; before the view exists the event is dropped.
        if (UtilBus.isCurrentFragmentEvent(this, event)) {
            if (mViewPager != null) {
                activity.post(mViewPager, new Runnable() {
                    @Override
                    public void run() {
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentLeaderBoard.class));
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This balances the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        this.mUtilBus.unregister(this);
    }

    /**
     * Creates the four page fragments and records each one by position in fragments, so the outer
     * fragment can call methods on them directly.
     */
    class MyPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are positions 0–3, filled by getItem and instantiateItem; nothing here removes an
         * entry, and a new instance for the same position overwrites it.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        @Override
        public int getCount() {
            // Fixed at four, matching the cases in getItem and getPageTitle.
            return 4;
        }

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    // Each page receives the host's arguments plus an int, here the page position.
                    fragment = FragmentLeaderBoard.instance(getArguments(), position);
                    fragments.append(position, fragment);
                    break;
                case 1:
                    fragment = FragmentLeaderBoardAttention.instance(getArguments(), position);
                    fragments.append(position, fragment);
                    break;
                case 2:
                    fragment = FragmentLeaderBoardGift.instance(getArguments(), position);
                    fragments.append(position, fragment);
                    break;
                case 3:
                    fragment = FragmentLeaderBoardRedbag.instance(getArguments(), 0);
                    fragments.append(position, fragment);
                    break;
            }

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
        public CharSequence getPageTitle(int position) {
            // An index outside 0–3 yields a null title.
            CharSequence charSequence = null;

            switch (position) {
                case 0:
                    charSequence = selectedSupport;
                    break;
                case 1:
                    charSequence = "关注榜";
                    break;
                case 2:
                    charSequence = "收礼榜";
                    break;
                case 3:
                    charSequence = selectedRedbag;
                    break;
            }

            return charSequence;
        }

        public void initializingData(int position) {
            // Dispatches to initializingData on whichever of the four page types is recorded at
            // that position; a missing entry is a no-op.
            Fragment f = fragments.get(position);
            if (f != null) {
                if (FragmentLeaderBoard.class.isInstance(f)) {
                    ((FragmentLeaderBoard) f).initializingData();
                } else if (FragmentLeaderBoardAttention.class.isInstance(f)) {
                    ((FragmentLeaderBoardAttention) f).initializingData();
                } else if (FragmentLeaderBoardGift.class.isInstance(f)) {
                    ((FragmentLeaderBoardGift) f).initializingData();
                } else if (FragmentLeaderBoardRedbag.class.isInstance(f)) {
                    ((FragmentLeaderBoardRedbag) f).initializingData();
                }
            }
        }

        public void initializingFitterData() {
            // The casts rely on the position-to-class mapping in getItem; a different fragment at
            // any position would throw ClassCastException.
            Fragment f0 = fragments.get(0);
            Fragment f1 = fragments.get(1);
            Fragment f2 = fragments.get(2);
            Fragment f3 = fragments.get(3);

            if (f0 != null) ((FragmentLeaderBoard) f0).initializingFitterData();
            if (f1 != null) ((FragmentLeaderBoardAttention) f1).initializingFitterData();
            if (f2 != null) ((FragmentLeaderBoardGift) f2).initializingFitterData();
            if (f3 != null) ((FragmentLeaderBoardRedbag) f3).initializingFitterData();
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the current page is handled: page 0 receives the full result, and the others
            // just reload and ignore the result values; an unrecorded page matches no branch and
            // nothing happens.
            Fragment f = fragments.get(mViewPager.getCurrentItem());
            if (f instanceof FragmentLeaderBoard) {
                ((FragmentLeaderBoard) f).myOnActivityResult(requestCode, resultCode, data);
            } else if (FragmentLeaderBoardAttention.class.isInstance(f)) {
                ((FragmentLeaderBoardAttention) f).initializingData();
            } else if (FragmentLeaderBoardGift.class.isInstance(f)) {
                ((FragmentLeaderBoardGift) f).initializingData();
            } else if (FragmentLeaderBoardRedbag.class.isInstance(f)) {
                ((FragmentLeaderBoardRedbag) f).initializingData();
            }
        }

        public void updateLeadBoard(int type) {
            // Applies the chosen type to page 0 and reloads it; if page 0 has not been created
            // yet, the choice only changes the tab title.
            Fragment f0 = fragments.get(0);
            if (f0 != null) {
                FragmentLeaderBoard f = (FragmentLeaderBoard) f0;
                f.setType(type);
                f.initializingFitterData();
            }
        }

        public void updateRedbag(int type) {
            // Applies the chosen type to page 3 and reloads it; if page 3 has not been created
            // yet, only the title changes.
            Fragment f3 = fragments.get(3);
            if (f3 != null) {
                FragmentLeaderBoardRedbag f = (FragmentLeaderBoardRedbag) f3;
                f.setType(type);
                f.initializingFitterData();
            }
        }
    }
}
