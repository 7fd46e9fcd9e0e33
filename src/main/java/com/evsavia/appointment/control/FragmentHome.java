/*
 * Hosts a three-page pager of child fragments (favourite, square, leaderboard) under three tab
 * labels and a search button. onCreate injects dependencies from the application component and
 * registers with both the shared-preference store and the event bus, and onDestroy undoes both.
 * Selecting a page, by swipe or by tapping a label whose tag holds the page index, updates the
 * labels' selected state and posts a data-update event naming that page's class. The inner adapter
 * records its pages by position so the host can forward activity results and filter reloads to
 * them.
 */
package com.evsavia.appointment.control;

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

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivitySearch;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilLocalBroadcast;
import com.evsavia.appointment.view.MyFontTextView;
import com.squareup.otto.Subscribe;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class FragmentHome extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    //region 常量字段
    public static final String TAG = "FragmentHome";
    //endregion

    //region 注入字段
    @Inject
    UtilBus mUtilBus;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    @Inject
    UtilLocalBroadcast mUtilLocalBroadcast;
    //endregion

    //region 自有字段
    ActivityMain activity;
    View rootView;
    ViewPager mViewPager;
    MyPageAdapter mAdapter;
    MyFontTextView textPage0;
    View tipCircle;
    MyFontTextView textPage1;
    MyFontTextView textPage2;
    //endregion

    //region 外部字段
    String filterSex;
    //endregion

    //region 工厂方法
    public static Fragment instance(Bundle args){
        FragmentHome fragment = new FragmentHome();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region 覆盖方法

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityMain, or this cast throws ClassCastException. Injection has
        // to run before the two register calls below, since both use injected fields.
        activity= (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built once and kept across view recreations; on later calls the same
        // tree is returned, first detached from its old parent because a view can have only one
        // parent.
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
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        textPage0= (MyFontTextView) view.findViewById(R.id.id_0);
        tipCircle=view.findViewById(R.id.id_new_tip);
        textPage1= (MyFontTextView) view.findViewById(R.id.id_1);
        textPage2=(MyFontTextView) view.findViewById(R.id.id_2);

        mViewPager= (ViewPager) view.findViewById(R.id.ViewPager);

        View btn_search=view.findViewById(R.id.id_3);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(ActivitySearch.class);
            }
        });

        // Five is more than the three pages, so once created every page stays alive instead of
        // being torn down when off screen.
        mViewPager.setOffscreenPageLimit(5);
        // Page 0 is the pager's starting item, so its label is marked here; the page-change
        // listener is attached only afterward and does not set it.
        textPage0.setSelected(true);
        mViewPager.setAdapter(mAdapter=new MyPageAdapter(getChildFragmentManager()));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Exactly one label ends up selected per page, and the event names the page's
                // class; for example selecting index 1 marks textPage1 and posts an update for
                // FragmentHomeSquare. Indexes outside 0 to 2 do nothing, matching getCount of 3.
                switch (i){
                    case 0:
                        textPage0.setSelected(true);
                        textPage1.setSelected(false);
                        textPage2.setSelected(false);
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentHomeFavourite.class));
                        break;
                    case 1:
                        textPage0.setSelected(false);
                        textPage1.setSelected(true);
                        textPage2.setSelected(false);
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentHomeSquare.class));
                        break;
                    case 2:
                        textPage0.setSelected(false);
                        textPage1.setSelected(false);
                        textPage2.setSelected(true);
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentHomeLeaderBoard.class));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked label's tag is read as the page index text, e.g. "2" moves to the
                // leaderboard; a missing tag throws NullPointerException and a non-numeric one
                // NumberFormatException.
                int i=Integer.parseInt(view.getTag().toString());
                mViewPager.setCurrentItem(i);
            }
        };

        textPage0.setOnClickListener(listener);
        textPage1.setOnClickListener(listener);
        textPage2.setOnClickListener(listener);
        return view;
    }
    //endregion

    //region 外部方法
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs mAdapter, which exists only after onCreateView has built the view.
        mAdapter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Acts only when the changed key maps to the "happyCircle" new-tip; the dot is then shown
        // or hidden from the stored flag. tipCircle is null until the view is built, so changes
        // that arrive earlier are not applied.
        if ("happyCircle".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {
            if (tipCircle!=null) {
                boolean hasCircle = mMyUtilUseShareProperty.hasNewtip("happyCircle");
                tipCircle.setVisibility(hasCircle ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Subscribe
    public void onEventTabSelected(UtilBus.EventTabSelected event) {
        // Only events whose title equals this fragment's TAG count, and they always refresh the
        // favourite page whatever page is showing. Posting through the pager's queue sends the
        // update after the current message has finished.
        if (TAG.equals(event.title)) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentHomeFavourite.class));
                }
            });
        }
    }

    @Subscribe
    public void onEventPublicFelling(UtilBus.EventPublicFelling event) {
        // Any such event switches smoothly to page 1; if the pager was elsewhere, this fires
        // onPageSelected, which posts the square page's update event.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(1,true);
            }
        });
    }
    //endregion

    //region 自定义方法
    public String getFilterSex() {
        return filterSex;
    }

    /**
     * The switch is queued on the pager rather than run at once, so it happens after the current
     * message on the main thread.
     */
    public void setFavouritePage() {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(0,true);
            }
        });
    }

    /**
     * Reads the current item directly, so a pending setFavouritePage is reflected only after its
     * queued runnable has run.
     */
    public boolean isFavouritePage() {
        return mViewPager.getCurrentItem()==0;
    }

    public void initializingFitterData() {
        mAdapter.initializingFitterData();
    }
    //endregion

    //region 重写方法

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations from onCreate are released here, so they span the fragment's whole
        // life rather than only the time its view exists.
        mUtilBus.unregister(this);
        mMyUtilUseShareProperty.unregisterOnSharedPreferenceChangeListener(this);
    }

    //endregion

    class MyPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds pages by position, recorded when getItem builds them or the pager restores them.
         * A position not yet built reads as null, which every caller checks.
         */
        SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new page for positions 0 to 2, each given this host fragment's arguments; any
         * other position yields null. The page is also recorded in fragments, and instantiateItem
         * later stores the same entry again.
         */
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = FragmentHomeFavourite.instance(getArguments());
                    break;
                case 1:
                    fragment = FragmentHomeSquare.instance(getArguments());
                    break;
                case 2:
                    fragment = FragmentHomeLeaderBoard.instance(getArguments());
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
            // Fixed count; getItem, getPageTitle and the page-change switch all cover exactly
            // positions 0 to 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 2 gets a null title.
            String title=null;
            switch (position){
                case 0:
                    title= "精选";
                    break;
                case 1:
                    title= "广场";
                    break;
                case 2:
                    title= "排行";
                    break;
            }
            return title;
        }

        public void initializingFitterData() {
            // Pages not yet built read as null and are skipped, so only existing pages reload; the
            // type checks make a page of an unexpected class a no-op.
            Fragment fragment0 = fragments.get(0);
            Fragment fragment1 = fragments.get(1);
            Fragment fragment2 = fragments.get(2);
            if (fragment0 != null && FragmentHomeFavourite.class.isInstance(fragment0)) {
                ((FragmentHomeFavourite) fragment0).initializingFitterData();
            }
            if (fragment1 != null && FragmentHomeSquare.class.isInstance(fragment1)) {
                ((FragmentHomeSquare) fragment1).initializingFitterData();
            }
            if (fragment2 != null && FragmentHomeLeaderBoard.class.isInstance(fragment2)) {
                ((FragmentHomeLeaderBoard) fragment2).initializingFitterData();
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the page now shown receives the call. Favourite and square pages get the full
            // result, while a leaderboard page ignores it and reloads its filter data instead; an
            // unbuilt page reads as null and nothing runs.
            Fragment fragment = fragments.get(mViewPager.getCurrentItem());
            if (fragment instanceof FragmentHomeFavourite) {
                ((FragmentHomeFavourite)fragment).myOnActivityResult(requestCode,resultCode,data);
            }
            if (fragment instanceof FragmentHomeSquare) {
                ((FragmentHomeSquare)fragment).myOnActivityResult(requestCode,resultCode,data);
            }
            if (fragment != null && FragmentHomeLeaderBoard.class.isInstance(fragment)) {
                ((FragmentHomeLeaderBoard)fragment).initializingFitterData();
            }
        }
    }
}
