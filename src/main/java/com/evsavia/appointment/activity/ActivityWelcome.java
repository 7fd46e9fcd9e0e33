/*
 * Runs a three-page welcome pager in which each page is a PlaceholderFragment showing one image
 * from viewImageRes, with a page indicator and a skip label that is hidden on the last page. The
 * three click handlers each first mark the app as initialised through the injected shared-property
 * helper, then open the main, registration or login screen. The page count and the last-page
 * checks for the skip label and the page button all derive from viewImageRes.length, so adding an
 * image changes them together.
 */
package com.evsavia.appointment.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.UtilSecurity;
import com.viewpagerindicator.PageIndicator;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import javax.inject.Inject;

public class ActivityWelcome extends BaseActivity {
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    PageIndicator mIndicator;
    TextView textSkip;
    /**
     * 要加载的图片
     */
    int[] viewImageRes = {R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3};

    //依赖
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    @Inject
    MySQLPersister mSQLPersister;
    @Inject
    UtilSecurity mUtilSecurity;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilEnvironment mUtilEnvironment;
    @Inject
    UtilPatternMatcher mUtilPatternMatcher;

    // UI references.
    EditText editPhone;
    EditText editPassword;
    String phoneNumber;
    String password;


    //创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which return null otherwise.
        setContentView(R.layout.activity_wellcom);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        textSkip = (TextView) findViewById(R.id.id_0);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        mIndicator = (PageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        // The indicator registered itself with the pager in setViewPager, so page changes reach
        // this listener through the indicator rather than through the pager directly.
        mIndicator.setCurrentItem(0);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 images, positions 0 and 1 show the skip label and position 2 (3 - 1)
                // hides it; until the first page change the label keeps its layout visibility.
                textSkip.setVisibility((position < viewImageRes.length - 1) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        component.inject(this);
    }

    //使用按钮
    public void onClickUse(final View view) {
        //设置到主页Activity到初始化完成
        mUtilUseShareProperty.setInitApplication();
        startActivity(ActivityMain.class);
        // Only this handler finishes the welcome screen, so Back from the main screen does not
        // return here; the transition override follows finish.
        finish();
        overridePendingTransition(R.anim.set_push_left_in, R.anim.set_push_left_out);
    }

    //注册按钮
    public void onClickRejiste(final View view) {
        //设置到主页Activity到初始化完成
        mUtilUseShareProperty.setInitApplication();
        startActivity(ActivityRegister.class);
    }

    //登录按钮
    public void onClickLogin(final View view) {
        //设置到主页Activity到初始化完成
        mUtilUseShareProperty.setInitApplication();
        startActivity(ActivityLogin.class);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        View mView;
        ImageView mImageView;
        ActivityWelcome activity;
        boolean showButton;
        int pageCount;

        /**
         * Returns a new instance of this fragment for the given page
         * position.
         */
        public static PlaceholderFragment newInstance(int position, int[] imageRes) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putIntArray("IMAGES", imageRes);
            args.putInt("POSITION", position);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * The public no-argument constructor lets the framework re-create the fragment; its page
         * data then comes only from the arguments.
         */
        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity = (ActivityWelcome) getActivity();
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            int[] res = getArguments().getIntArray("IMAGES");
            int position = getArguments().getInt("POSITION");

            View rootView = inflater.inflate(R.layout.fragment_wellcom, container, false);

            mImageView = (ImageView) rootView.findViewById(R.id.id_0);
            // position must index into res; with the three-image array the adapter asks only for 0
            // to 2.
            mImageView.setImageResource(res[position]);

            // button only shown on the last page
            final Button ib = (Button) rootView.findViewById(R.id.id_1);
            ib.setVisibility((position < res.length - 1) ? View.GONE : View.VISIBLE);

            return rootView;
        }

        public void setShowButton(boolean showButton) {
            this.showButton = showButton;
        }
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * only the first time a position is needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            PlaceholderFragment fragment = PlaceholderFragment.newInstance(position, viewImageRes);
            fragment.setShowButton(position == viewImageRes.length - 1);

            return fragment;
        }

        @Override
        public int getCount() {
            return viewImageRes.length;
        }
    }
}
