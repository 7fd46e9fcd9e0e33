/*
 * Hosts a three-page swipeable screen with one tab text view per page, a city label shown only on
 * the first page, and new-content markers beside the tabs. Every page change, whether by swipe or
 * tab tap, goes through onPageSelected, which updates tab selection, posts a bus event for the
 * page shown and clears that page's marker in the background. NewTipAsyncTask reads marker flags
 * off the UI thread and applies them on it, and it reruns whenever the bus reports a matching
 * marker change. The city label opens a picker dialog that loads cities from the server and posts
 * the choice on the bus. Bus delivery runs from onCreate until onDestroy.
 */
package com.evsavia.appointment.control;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshGridView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;

/*
 * 描述:有 三页，派对，交换，指定。
 */
public class FragmentFunny extends Fragment {

    /**
     * Also compared with the title of tab-selection events in onEventTabSelected to decide whether
     * this screen has become the selected tab.
     */
    public static final String TAG="FragmentFunny";
    ActivityMain activity;
    MyPageAdapter mAdapter;

    /**
     * These are filled by the app component in onCreate and stay null until then, so nothing here
     * may run before onCreate.
     */
    @Inject JSONSerializer mJSONSerializer;
    @Inject UtilBus mUtilBus;
    @Inject MyUtilUseShareProperty mUtilUseShareProperty;

    MyFontTextView textPage0,textPage1,textPage2;
    ViewPager mViewPager;
    View rootView;
    View tipCircle;
    MyFontTextView textCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ActivityMain; any other host makes this cast throw ClassCastException.
        activity= (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        // Registers the @Subscribe methods below, paired with unregister in onDestroy.
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built once and reused whenever the view is recreated, so the pager,
        // tabs, adapter and the fields set in initializingView all keep pointing at the same tree.
        if (rootView==null){
            rootView=initializingView(inflater,container);
        }
        // A view can have only one parent, so it is detached from its previous container before
        // being returned; otherwise adding it again would throw IllegalStateException.
        ViewGroup parent= (ViewGroup) rootView.getParent();
        if (parent!=null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View initializingView(LayoutInflater inflater, ViewGroup container) {
        View root=inflater.inflate(R.layout.fragment_funny,container,false);
        textPage0= (MyFontTextView) root.findViewById(R.id.id_0);
        tipCircle=textPage0.findViewById(R.id.id_new_tip);
        textPage1= (MyFontTextView) root.findViewById(R.id.id_1);
        textPage2= (MyFontTextView) root.findViewById(R.id.id_2);
        textCity= (MyFontTextView) root.findViewById(R.id.id_3);
        mViewPager= (ViewPager) root.findViewById(R.id.ViewPager);
        // A limit of 5 exceeds the 3 pages, so from any page the other two stay instantiated and
        // all three fragments remain reachable through the adapter's map.
        mViewPager.setOffscreenPageLimit(5);
        // onPageSelected does not fire for the initial page 0, so its tab is marked selected here.
        textPage0.setSelected(true);
        // The child fragment manager ties the page fragments to this fragment's lifecycle; the
        // adapter is kept in mAdapter for forwarding activity results and filter refreshes.
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getChildFragmentManager()));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        textPage0.setSelected(true);
                        textPage1.setSelected(false);
                        textPage2.setSelected(false);
                        textCity.setVisibility(View.VISIBLE);
                        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentFunnyParty.class));
                        break;
                    case 1:
                        textPage0.setSelected(false);
                        textPage1.setSelected(true);
                        textPage2.setSelected(false);
                        textCity.setVisibility(View.GONE);
                        mUtilBus.post(new FragmentParty.EventExchange());
                        if (mUtilUseShareProperty.hasNewtip("exchange")){
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity,mUtilBus),"exchange");
                        }
                        break;
                    case 2:
                        textPage0.setSelected(false);
                        textPage1.setSelected(false);
                        textPage2.setSelected(true);
                        textCity.setVisibility(View.GONE);
                        mUtilBus.post(new FragmentParty.EventSpecial());
                        if (mUtilUseShareProperty.hasNewtip("choose")){
                            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity,mUtilBus),"choose");
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        View.OnClickListener tabListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab's tag holds its page index as text, so a tag of "2" selects the third
                // page; a null or non-numeric tag throws.
                int position= Integer.parseInt(v.getTag().toString());
                mViewPager.setCurrentItem(position);//触发 onPageSelected()
            }
        };
        textPage0.setOnClickListener(tabListener);
        textPage1.setOnClickListener(tabListener);
        textPage2.setOnClickListener(tabListener);
        textCity.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // A new dialog is built on every tap, so its city list starts empty and
                // loadingPageData fetches from the server each time it opens.
                DialogCustom mDialog=new MyDialogCustom(activity,R.style.styleDialog_pushup);
                mDialog.setDialogId(R.id.id_dialog_input_custom);
                mDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                // The dialog is wrapped in a DialogGeneratorFragment and shown through the host
                // activity under a fixed tag.
                activity.showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(mDialog));
            }
        });
        return root;
    }

    /**
     * Runs when this tab is selected: it refreshes all three markers and asks the first page to
     * reload, whichever page is current.
     */
    public void initializingData() {
        activity.executeAsyncTask(new NewTipAsyncTask());
        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentFunnyParty.class));
    }

    /**
     * Makes no request: doInBackground reads the three flags and returns null, and onPostExecute
     * ignores its argument and applies the flags on the UI thread.
     */
    class NewTipAsyncTask extends RequestAsyncTask{
        boolean tipParty,tipExchange,tipSpecial;
        @Override
        protected HttpResponse doInBackground(String... params) {
            tipParty=mUtilUseShareProperty.hasNewtipCollection("activity");
            //交换
            tipExchange=mUtilUseShareProperty.hasNewtipCollection("exchange");
            //指定
            tipSpecial=mUtilUseShareProperty.hasNewtipCollection("choose");
            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            setNewTip(textPage0,tipParty);
            setNewTip(textPage1,tipExchange);
            setNewTip(textPage2,tipSpecial);
        }

        void setNewTip(TextView textView,boolean hasTip){
            // The marker is looked up in the tab's parent, so each tab and its marker must share
            // one parent container.
            View tip= ((ViewGroup)textView.getParent()).findViewById(R.id.id_new_tip);
            tip.setVisibility(hasTip?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Only the page currently shown receives the result.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        mAdapter.onActivityResult(requestCode,resultCode,data);
    }

    class MyPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to its live fragment so the host can call into pages directly.
         */
        SparseArray<Fragment> fragments=new SparseArray<>();
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
            switch (position){
                case 0:
                    fragment=FragmentFunnyParty.instance(getArguments());
                    break;
                case 1:
                    Bundle bundle=new Bundle();
                    bundle.putInt("com.dalvoro.framework.common.TYPE",FragmentParty.TYPE_EXCHANGE);
                    fragment=FragmentParty.instance(bundle);
                    break;
                case 2:
                    bundle=new Bundle();
                    bundle.putInt("com.dalvoro.framework.common.TYPE",FragmentParty.TYPE_SPECIAL);
                    fragment=FragmentParty.instance(bundle);
                    break;
            }
            fragments.append(position,fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After state restoration the pager can return a restored fragment without calling
            // getItem; put records the fragment actually returned and replaces any entry appended
            // in getItem.
            Fragment fragment= (Fragment) super.instantiateItem(container,position);
            fragments.put(position,fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Forwards a filter refresh to each page that exists; the null and type checks skip pages
         * not yet created or of another type.
         */
        public void initializingFitterData() {
            Fragment fragment0=fragments.get(0);
            Fragment fragment1=fragments.get(1);
            Fragment fragment2=fragments.get(2);
            if (fragment0!=null&& FragmentFunnyParty.class.isInstance(fragment0)){
                ((FragmentFunnyParty) fragment0).initializingFitterData();
            }
            if (fragment1!=null&&FragmentParty.class.isInstance(fragment1)){
                ((FragmentParty) fragment1).initializingFitterData();
            }
            if (fragment2!=null&&FragmentParty.class.isInstance(fragment2)){
                ((FragmentParty) fragment2).initializingFitterData();
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Fragment fragment=fragments.get(mViewPager.getCurrentItem());
            if (fragment instanceof FragmentFunnyParty){
                ((FragmentFunnyParty) fragment).myOnActivityResult(requestCode,resultCode,data);
            }
            if (fragment instanceof FragmentParty){
                ((FragmentParty) fragment).myOnActivityResult(requestCode,resultCode,data);
            }
        }
    }

    class MyDialogCustom extends DialogCustom{
        /**
         * Stays null until a grid item is tapped; the confirm button posts the change event even
         * when it is null.
         */
        String selectedCity;
        /**
         * The backing list, shared with MyAdapter and read by the item click handler.
         */
        List<String> citys=new ArrayList<>();
        MyViewFrameLayoutPullRefreshGridView refreshGridView;
        MyAdapter mAdapter;
        public MyDialogCustom(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.dialog_fragment_funny_city);

            refreshGridView= (MyViewFrameLayoutPullRefreshGridView) findViewById(R.id.GridView);
            mAdapter=new MyAdapter(refreshGridView, citys);
            refreshGridView.setPullRefreshAdapter(mAdapter);
            refreshGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // i indexes the shared list; notifyDataSetChanged redraws the rows so getView
                    // moves the highlight.
                    selectedCity=citys.get(i);
                    mAdapter.notifyDataSetChanged();
                }
            });
            findViewById(R.id.view_model_toptoolbar_title_dalvoro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (selectedCity!=null){
                        // For example, a chosen city "Paris" shows as "Paris v"; the label stays
                        // unchanged when nothing was chosen.
                        textCity.setText(String.format("%1$s v",selectedCity));
                    }
                    mUtilBus.post(new UtilBus.EventFragmentFunnyCityChange(selectedCity));
                    dismiss();
                }
            });

            // Starts the first load once the adapter is attached to the grid.
            mAdapter.initializingData();
        }

        class MyAdapter extends PullRefreshAdapter<String> {
            public MyAdapter(ViewFrameLayoutPullRefresh listView, List<String > listData)
            {
                super(listView, listData);
            }

            @Override
            public void loadingPageData(int currentPage, int pageSize) {
                // An empty list means nothing has been loaded, so the cities are fetched from the
                // server; otherwise the current entries are copied on a background thread, held
                // for two seconds and handed back as the result.
                if (citys.isEmpty()){
                    activity.executeAsyncTask(new MyAsyncTask());
                }else {
                    activity.executeAsyncTask(new RequestAsyncTask() {
                        List<String> cs=new ArrayList<>();
                        @Override
                        protected HttpResponse doInBackground(String... params) {
                            try {
                                for(String city:citys){
                                    cs.add(city);
                                }
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return super.doInBackground(params);
                        }

                        @Override
                        protected void onPostExecute(HttpResponse result) {
                            mAdapter.onLoadingSuccess(cs);
                        }
                    });
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView == null){
                    convertView= LayoutInflater.from(activity).inflate(R.layout.item_gridview_city,parent,false);
                }

                String city= getItem(position);
                // The row view carries its city value and position as tags.
                convertView.setTag(R.id.id_value,city);
                convertView.setTag(R.id.id_position,position);

                TextView textView= (TextView) convertView.findViewById(R.id.id_0);
                textView.setText(getItem(position));
                // Highlights the row whose string is the same object as selectedCity.
                textView.setSelected(selectedCity==city);
                return convertView;
            }
        }

        class MyAsyncTask extends RequestAsyncTask {
            /**
             * Shadows the dialog's citys; results reach the adapter only through onLoadingSuccess.
             */
            List<String> citys=new ArrayList<>();
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse httpResponse;
                try {
                    httpResponse=new RequestParty(activity).getPartyLocation();
                    if (httpResponse.isSuccess()){
                        // Reads the "ingList" array from the JSON result, one city string per
                        // entry.
                        JSONArray array=httpResponse.getJsonResult().getJSONArray("ingList");
                        for(int i=0;i<array.length();i++){
                            citys.add(array.getString(i));
                        }
                        // Only on success, a fixed label goes in at index 0, ahead of the server's
                        // cities.
                        citys.add(0,"全国");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a parse error after a partial fill, becomes an
                    // exception response, so onPostExecute reports it through onLoadingFail.
                    httpResponse=HttpResponse.createException(e);
                }
                return httpResponse;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if(result.isSuccess()){
                    mAdapter.onLoadingSuccess(citys);
                }else {
                    mAdapter.onLoadingFail(result.getException());
                }
            }
        }
    }

    @Subscribe public void onAccountLogin(UtilBus.EventLogin login){
    }
    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout logout){
    }

    @Subscribe public void onEventNewTipChange(UtilBus.EventNewTipChange newTipChange){
        //派对，交换，指定
        if (mUtilUseShareProperty.containNewtipKey("activity|exchange|choose",newTipChange.key)){
            // Posting to the pager's queue starts the task on the UI thread after any pending view
            // work.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    activity.executeAsyncTask(new NewTipAsyncTask());
                }
            });
        }
    }
    @Subscribe
    public void onEventTabSelected(UtilBus.EventTabSelected eventTabSelected){
        // Only an event titled with this fragment's TAG triggers a refresh.
        if (FragmentFunny.TAG.equals(eventTabSelected.title)){
            activity.post(mViewPager, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }


    /**
     * mAdapter is set only once the view has been created, so calling this earlier throws
     * NullPointerException.
     */
    public void initializingFitterData() {
        mAdapter.initializingFitterData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from calling into this destroyed fragment.
        mUtilBus.unregister(this);
    }
}
