/*
 * Hosts a ViewPager with one page, a FragmentExchange built from this activity's Intent extras,
 * and records each page fragment by position so the activity can reach it later. onCreate lays out
 * the pager in initializingView and then asks the adapter to initialise page 0 through
 * initializingData.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.control.FragmentExchange;
import com.evsavia.appointment.control.FragmentLeaderBoard;

public class ActivityYiyuanShop extends BaseActivity {
    View rootView;
    MyPageAdapter mAdapter;
    ViewPager mViewPager;


    //创建
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//调用父类的方法
        initializingView();
        initializingData();
    }

    //初始化视图
    @Override
    public void initializingView() {
        setContentView(R.layout.activity_activity_yiyuan_shop);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getSupportFragmentManager()));
    }

    //初始化数据
    @Override
    public void initializingData() {
        mAdapter.initializingData(0);
    }


    //适配器类
    class MyPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Position-to-fragment map filled only by getItem; appending a position that is already
         * present replaces its entry.
         */
        SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        public MyPageAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int index) {
            Fragment fragment = FragmentExchange.instance(getIntent().getExtras());
            fragments.append(index,fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // A single page, so the only position ever used is 0.
            return 1;
        }

        /**
         * Calls initializingData on the recorded fragment only when one exists for the position
         * and it is a FragmentExchange; a position with nothing recorded is ignored.
         */
        public void initializingData(final int currentItem) {
            Fragment fragment =  fragments.get(currentItem);
            if (fragment != null && FragmentExchange.class.isInstance(fragment))
                   ((FragmentExchange)fragment).initializingData();
        }

        public void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
            Fragment fragment = fragments.get(mViewPager.getCurrentItem());
            if (fragment instanceof FragmentExchange)
                ((FragmentLeaderBoard)fragment).myOnActivityResult(requestCode,resultCode,data);
        }
    }
}
