/*
 * Child page of the home pager that nests its own three-page pager (newest, recommended, followed)
 * under a sliding tab strip. It injects dependencies, stays registered on the event bus from
 * onCreate to onDestroy, and looks up the parent FragmentHome by tag. Selecting a tab posts that
 * page's event: FragmentFavourite.EventNew for page 0, a data update naming FragmentRecommend for
 * page 1, FragmentFollow.EventAttention for page 2. When UtilBus.isCurrentFragmentEvent accepts an
 * update event, refresh events are sent to the newest and followed lists, and the adapter forwards
 * activity results and filter reloads to the nested pages.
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

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MySmartTabLayout;
import com.squareup.otto.Subscribe;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class FragmentHomeFavourite extends Fragment {

    //region 常量字段
    public static final String TAG="FragmentHomeFavourite";
    //endregion

    //region 注入字段
    @Inject
    UtilBus mUtilBus;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    //endregion

    //region 自有字段
    ActivityMain activity;
    View rootView;
    ViewPager mViewPager;
    MyPageAdapter mAdapter;
    MySmartTabLayout mPagerSlidingTabStrip;
    FragmentHome fragmentHome;
    //endregion

    //region 工厂方法
    public static Fragment instance(Bundle args){
        FragmentHomeFavourite fragment =new FragmentHomeFavourite();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region 覆盖方法

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity= (ActivityMain) getActivity();
        // Injection must come first, since register below uses the injected mUtilBus.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        //事件监听
        mUtilBus.register(this);
        // Found through the activity's fragment manager by FragmentHome.TAG; the result is null
        // unless the parent was added there under that tag.
        fragmentHome= (FragmentHome) activity.getSupportFragmentManager().findFragmentByTag(FragmentHome.TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // As in FragmentHome, the tree is inflated once and reused, detached from any previous
        // parent before being returned.
        if (rootView == null) {
            rootView = initializingView(inflater,container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View initializingView(final LayoutInflater inflater,final ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home_favourite, container, false);
        mPagerSlidingTabStrip= (MySmartTabLayout) view.findViewById(R.id.id_0);
        // The tab strip gets its custom tab layout and text view id before it is attached to the
        // pager at the end of this method.
        mPagerSlidingTabStrip.setCustomTabView(R.layout.item_page_sliding_tab_strip_newtip, R.id.page_sliding_tab_text);
        mViewPager= (ViewPager) view.findViewById(R.id.ViewPager);
        // A limit of five exceeds the three pages, so every nested page is kept once created.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mAdapter=new MyPageAdapter(getChildFragmentManager()));
        // The listener is handed to the tab strip, not the pager; setViewPager below is what
        // attaches the strip to the pager.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 2 are refreshed with their own event types, while page 1 uses the
                // generic update event naming its class; other positions post nothing.
                switch (position) {
                    case 0:
                        mUtilBus.post(new FragmentFavourite.EventNew());
                        break;
                    case 1:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentRecommend.class));
                        break;
                    case 2:
                        mUtilBus.post(new FragmentFollow.EventAttention());
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        return view;
    }
    //endregion

    //region 外部方法
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires the view to have been built, since mAdapter is created in initializingView.
        mAdapter.onActivityResult(requestCode,resultCode,data);
    }

    public void initializingFitterData() {
        mAdapter.initializingFitterData();
    }

    @Subscribe
    public void onEventFragmentDataUpdate(final UtilBus.EventFragmentDataUpdate event) {
        // Both checks use the same condition, so an accepted event sends two posts, each handed to
        // activity.post with the pager: EventNew for the newest list, then
        // FragmentFollow.EventNew. mViewPager is null until the view is built, so events before
        // that are ignored.
        if (UtilBus.isCurrentFragmentEvent(this,event) && mViewPager!=null) {
            activity.post(mViewPager, new Runnable() {
                @Override
                public void run() {
                    mUtilBus.post(new FragmentFavourite.EventNew());
                }
            });
        }
        if (UtilBus.isCurrentFragmentEvent(this,event) && mViewPager!=null) {
            activity.post(mViewPager, new Runnable() {
                @Override
                public void run() {
                    mUtilBus.post(new FragmentFollow.EventNew());
                }
            });
        }
    }
    //endregion

    //region 重写方法

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the registration made in onCreate, so events stop reaching this fragment.
        mUtilBus.unregister(this);
    }

    //endregion

    class MyPageAdapter extends FragmentStatePagerAdapter {

        SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages 0 and 2 each get a new Bundle whose TYPE entry selects the list kind, while page 1
         * shares this fragment's own arguments; positions outside 0 to 2 give null.
         */
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    Bundle args = new Bundle();
                    args.putInt("com.dalvoro.framework.common.TYPE", FragmentFavourite.TYPE_NEW);
                    fragment = FragmentFavourite.instance(args);
                    break;
                case 1:
                    fragment = FragmentRecommend.instance(getArguments());
                    break;
                case 2:
                    Bundle args2 = new Bundle();
                    args2.putInt("com.dalvoro.framework.common.TYPE", FragmentFollow.TYPE_ATTENTION);
                    fragment = FragmentFollow.instance(args2);
                    break;
            }
            fragments.append(i, fragment);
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
            // Fixed at three, matching the cases in getItem, getPageTitle and the tab listener.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 give a null title.
            String title=null;
            switch (position){
                case 0:
                    title= "最新";
                    break;
                case 1:
                    title= "推荐";
                    break;
                case 2:
                    title= "关注";
                    break;
            }
            return title;
        }

        public void initializingFitterData() {
            // Entries for pages not yet built are null and skipped, so a reload reaches only pages
            // that exist.
            Fragment fragment0 = fragments.get(0);
            Fragment fragment1 = fragments.get(1);
            Fragment fragment2 = fragments.get(2);
            if (fragment0 != null && FragmentFavourite.class.isInstance(fragment0)) {
                ((FragmentFavourite) fragment0).initializingFitterData();
            }
            if (fragment1 != null && FragmentRecommend.class.isInstance(fragment1)) {
                ((FragmentRecommend) fragment1).initializingFitterData();
            }
            if (fragment2 != null && FragmentFollow.class.isInstance(fragment2)) {
                ((FragmentFollow) fragment2).initializingFitterData();
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the page currently shown gets the result, and unlike FragmentHome all three
            // page types receive it in full; an unbuilt page reads as null, which fails every
            // instanceof, so nothing runs.
            Fragment fragment = fragments.get(mViewPager.getCurrentItem());
            if (fragment instanceof FragmentFavourite) {
                ((FragmentFavourite)fragment).myOnActivityResult(requestCode,resultCode,data);
            }
            if (fragment instanceof FragmentRecommend) {
                ((FragmentRecommend)fragment).myOnActivityResult(requestCode,resultCode,data);
            }
            if (fragment instanceof FragmentFollow) {
                ((FragmentFollow)fragment).myOnActivityResult(requestCode,resultCode,data);
            }
        }
    }
}
