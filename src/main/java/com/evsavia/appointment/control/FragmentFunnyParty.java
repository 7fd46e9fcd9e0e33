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
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MySmartTabLayout;
import com.squareup.otto.Subscribe;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

/**
 * 有趣活动
 */
public class FragmentFunnyParty extends Fragment {
    public final static String TAG = "FragmentFunnyParty";
    ActivityMain activity;
    MySmartTabLayout mPagerSlidingTabStrip;
    ViewPager mViewPager;
    MyPageAdapter mAdapter;

    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    @Inject
    UtilBus mUtilBus;
    @Inject
    JSONSerializer mJSONSerializer;

    public FragmentFunnyParty() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (ActivityMain) getActivity();
        Constants.getMyApplication(this.activity).getAppComponent().inject(this);
        mUtilBus.register(this);
    }

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public static Fragment instance(Bundle bundle) {
        Fragment fragment = new FragmentFunnyParty();
        fragment.setArguments(bundle);
        return fragment;
    }

    private View initializingView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_funny_party, container, false);
        mPagerSlidingTabStrip = (MySmartTabLayout) root.findViewById(R.id.id_0);
        mViewPager = (ViewPager) root.findViewById(R.id.ViewPager);
        mViewPager.setOffscreenPageLimit(5);
        mPagerSlidingTabStrip.setCustomTabView(R.layout.item_page_sliding_tab_strip_newtip, R.id.page_sliding_tab_text);
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getChildFragmentManager()));
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mUtilBus.post(new FragmentParty.EventParty());
                        if (mUtilUseShareProperty.hasNewtip("activity")) {
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "activity");
                        }
                        break;
                    case 1:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentFunnyPartyComment.class));
                        break;
                    case 2:
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentFunnyPartyComment.class));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPagerSlidingTabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tipNew = mPagerSlidingTabStrip.getTabAt(0).findViewById(R.id.page_sliding_tab_tip);
                // 检查未读提示
                activity.executeAsyncTask(new NewTipAsyncTask());
                activity.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "activity");
                    }
                }, 500);
            }
        });
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        return root;
    }

    View tipNew;

    public void initializingData() {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mUtilBus.post(new FragmentParty.EventParty());
            }
        });
    }

    public void myOnActivityResult(int requestCode, int responseCode, Intent intent) {
        mAdapter.onActivityResult(requestCode, responseCode, intent);
    }

    public void initializingFitterData() {
        mAdapter.initializingFitterData();
    }

    // ------------------------------------------------------------------------------------------------------

    // 更新未读
    class NewTipAsyncTask extends RequestAsyncTask {

        boolean tmine;

        @Override
        protected HttpResponse doInBackground(String... params) {
            tmine = mUtilUseShareProperty.hasNewtipCollection("activity");
            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse o) {
            tipNew.setVisibility(tmine ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe
    public void onEventNewTipChange(UtilBus.EventNewTipChange event) {
        if (mUtilUseShareProperty.containNewtipKey("activity", event.key)) {
            // 需延时加载
            activity.post(mViewPager, new Runnable() {
                @Override
                public void run() {
                    // 检测收取推送
                    activity.executeAsyncTask(new NewTipAsyncTask());
                }
            });
        }
    }

    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
        if (UtilBus.isCurrentFragmentEvent(this, event) && mViewPager != null) {
            activity.post(mViewPager, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    // ------------------------------------------------------------------------------------------------------
    class MyPageAdapter extends FragmentStatePagerAdapter {
        SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.dalvoro.framework.common.TYPE", FragmentParty.TYPE_PARTY);
                    fragment = FragmentParty.instance(bundle);
                    break;
                case 1:
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("com.dalvoro.framework.common.TYPE", FragmentParty.TYPE_PARTY_VIP);
                    fragment = FragmentParty.instance(bundle1);
                    break;
                case 2:
                    fragment = FragmentFunnyPartyComment.instance(FragmentFunnyParty.this.getArguments());
                    break;
            }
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
            switch (position) {
                case 0:
                    return "最新活动";
                case 1:
                    return "VIP活动";
                case 2:
                    return "精彩回顾";
            }
            return null;
        }

        public void initializingFitterData() {
            Fragment fragment0 = fragments.get(0);
            Fragment fragment1 = fragments.get(1);
            Fragment fragment2 = fragments.get(2);
            if (fragment0 != null && fragment0 instanceof FragmentParty) {
                ((FragmentParty) fragment0).initializingFitterData();
            }
            if (fragment1 != null && fragment1 instanceof FragmentParty) {
                ((FragmentParty) fragment1).initializingFitterData();
            }
            if (fragment2 != null && fragment2 instanceof FragmentFunnyPartyComment) {
                ((FragmentFunnyPartyComment) fragment2).initializingFitterData();
            }
        }

        public void onActivityResult(int requestCode, int responseCode, Intent intent) {
            Fragment fragment = fragments.get(mViewPager.getCurrentItem());
            if (fragment instanceof FragmentParty) {
                ((FragmentParty) fragment).myOnActivityResult(requestCode, responseCode, intent);
            }
        }
    }

}
