/*
 * Shows a paged, pull-to-refresh list of face-score notifications for the current account's user
 * id, and opens a person's profile when a row is tapped. In onCreate the fragment is injected and
 * registered on the bus. A data-update event aimed at this fragment posts initializingData, which
 * asks the adapter for a first page only while listData is empty. The adapter's loadingPageData
 * starts a MyAsyncTask, which fetches one page, turns each record into a Face with a nested
 * Person, and then hands the list to the adapter or reports the failure. getView binds each Face
 * to a recycled row, including a star count taken from the score.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSocialNotificationPageFace extends Fragment{
    static final String TAG = "FragmentSocialNotificationPageFace";

    /**
     * Builds the fragment with the given bundle as its arguments; setArguments keeps the bundle
     * when the system recreates the fragment.
     */
    public static Fragment instance(Bundle bundle) {
        Fragment fragment = new FragmentSocialNotificationPageFace();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Host activity captured in onCreate; the cast requires the fragment to be attached to
     * ActivityMain, and the adapter, the task and the click listener all call back through it.
     */
    ActivityMain activity;

    /**
     * These fields stay null until the app component's inject call in onCreate fills them.
     */
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    @Inject
    UtilBus mUtilBus;
    @Inject
    UtilImageLoader mUtilImageLoader;
    @Inject
    MyUtilDateTime mUtilDateTime;

    MyViewFrameLayoutPullRefreshSwipeListView mListViewPullRefresh;
    MyAdapter mAdapter;
    /**
     * Cached root view, kept across onCreateView calls so the inflated list and its loaded rows
     * survive view recreation.
     */
    View rootView;
    /**
     * Backing list handed to the adapter in initializingView; its emptiness decides whether
     * initializingData requests a first page.
     */
    List<Face> listData = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        // Injection must come before register, because mUtilBus is null until the component fills
        // it; registering lets onEventFragmentDataUpdate receive events.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        mUtilBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls reuse the same view.
        if(rootView == null)
            rootView = initializingView(inflater, container);
        // A reused root may still be attached to the previous container, and Android throws when a
        // view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    View initializingView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View inflate = inflater.inflate(R.layout.fragment_social_notification_page, container, false);
        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) inflate.findViewById(R.id.ViewListViewPullRefresh);
        SwipeListView mListView = mListViewPullRefresh.getRefreshableView();
        // Swiping is turned off here (no long-press opening, SWIPE_MODE_NONE), so rows act as
        // plain tappable items.
        mListView.setSwipeCloseAllItemsWhenMoveList(false);
        mListView.setSwipeOpenOnLongPress(false);
        mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);

        mAdapter = new MyAdapter(mListViewPullRefresh, listData);
        mAdapter.setPageSize(50);
        mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
        return inflate;
    }

    /**
     * Starts a load only when no rows are held yet, so update events that arrive after data has
     * loaded do not reload the list.
     */
    void initializingData(){
        if(listData.isEmpty()){
            mAdapter.initializingData();
        }
    }

    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate eventFragmentDataUpdate){
        // Both mListViewPullRefresh and mAdapter are null before onCreateView has run, so the
        // event is ignored until the view exists, and also when it targets another fragment.
        if(UtilBus.isCurrentFragmentEvent(this, eventFragmentDataUpdate) && mListViewPullRefresh != null){
            // The load is deferred through activity.post with the list view instead of running
            // inside the bus callback.
            activity.post(mListViewPullRefresh, new Runnable() {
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
        // Balances the register in onCreate, so the bus stops delivering events to a destroyed
        // fragment.
        mUtilBus.unregister(this);
    }

    /**
     * Paging adapter over listData; loadingPageData is the hook that fetches a page, and
     * MyAsyncTask reports back through onLoadingSuccess or onLoadingFail.
     */
    class MyAdapter<T> extends PullRefreshAdapter{
        public MyAdapter(ViewFrameLayoutPullRefresh viewPullRefresh, List<T> listData) {
            super(viewPullRefresh, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Each page request runs as a new MyAsyncTask through the activity; the empty String
            // array fills the task's params, which doInBackground does not read.
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize), new String[0]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            CacheView cacheView;
            // Inflation, view lookups and listeners happen only for a new row; a recycled row
            // reuses the CacheView stored as its tag.
            if(convertView == null){
                cacheView = new CacheView();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_social_notification_pageface, parent, false);
                Injector.injecting(cacheView, convertView);
                // One listener serves both the header image and the container. It reads the Face
                // from the row's tag when clicked, so a recycled row opens the person it currently
                // shows, not the one it was first built for.
                MyOnClickListener myOnClickListener = new MyOnClickListener<View>(new View[]{convertView}) {
                    @Override
                    public void onClick(View v) {
                        Face face = (Face) getInitParams(0).getTag(R.id.id_value);
                        activity.startActivityPersonInformation(face.person.userId, face.person.isVip(), 17446, null);
                    }
                };
                cacheView.imageView.setOnClickListener(myOnClickListener);
                convertView.findViewById(R.id.id_container).setOnClickListener(myOnClickListener);
                convertView.setTag(cacheView);
            }else{
                cacheView = (CacheView)convertView.getTag();
            }

            Face item = (Face) getItem(position);
            // Rebinding this tag on every call keeps the click listener pointing at the current
            // item.
            convertView.setTag(R.id.id_value, item);
            Util.setVipImage(item.person.vipLevel, cacheView.imageVIP);
            mUtilImageLoader.displayCornerImageName(item.person.header, cacheView.imageView, R.dimen.dimen_image_header_meddle);
            cacheView.textDate.setText(getDate(item));
            cacheView.textName.setText(getSupportName(item));
            cacheView.textScore.setText(getScoreText(item));

            // All stars are hidden first because a recycled row may still show the previous item's
            // stars; a score outside 1 to 5 leaves all five hidden.
            cacheView.star4.setVisibility(View.GONE);
            cacheView.star3.setVisibility(View.GONE);
            cacheView.star2.setVisibility(View.GONE);
            cacheView.star1.setVisibility(View.GONE);
            cacheView.star0.setVisibility(View.GONE);
            // Fall through so that a score of n shows the first n stars
            switch(item.score){
                case 5: cacheView.star4.setVisibility(View.VISIBLE);
                case 4: cacheView.star3.setVisibility(View.VISIBLE);
                case 3: cacheView.star2.setVisibility(View.VISIBLE);
                case 2: cacheView.star1.setVisibility(View.VISIBLE);
                case 1: cacheView.star0.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        SpannableString getSupportName(Face data){
            // The person's name leads the formatted text, so a color span from index 0 to the
            // name's length highlights just the name.
            String text = String.format("%1$s对你的颜值评分", data.person.name);
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
            spannableString.setSpan(sps, 0, data.person.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }


        SpannableString getScoreText(Face data) {
            // The stored score is multiplied by 20, so a score of 4 renders as "80" followed by a
            // one-character suffix; the size span covers every character except that suffix, which
            // enlarges only the number.
            String text = String.format("%1$d分", data.score * 20);
            SpannableString spannableString = new SpannableString(text);
            AbsoluteSizeSpan sps = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.sp_18));
            spannableString.setSpan(sps, 0, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        /**
         * Returns an empty string when the record had no createTime. Otherwise it formats
         * month-day hour:minute with a trailing space, following the Formatter conversions in the
         * pattern.
         */
        String getDate(Face data){
            StringBuffer sb = new StringBuffer();
            if(data.date != null)
                sb.append(mUtilDateTime.formatDate("%1$Tm-%<Td %<TH:%<TM ", data.date));
            return sb.toString();
        }

        /**
         * Row view holder; Injector.injecting binds each field from the row view using the id in
         * its annotation, and star0 to star4 are revealed in that order as the score rises.
         */
        class CacheView{
            @InjectId(id = R.id.id_1)
            ImageView imageView;
            @InjectId(id = R.id.id_2)
            ImageView imageVIP;
            @InjectId(id = R.id.id_3)
            TextView textName;
            @InjectId(id = R.id.id_4)
            TextView textDate;
            @InjectId(id = R.id.id_5)
            TextView textScore;
            @InjectId(id = R.id.id_6)
            ImageView star0;
            @InjectId(id = R.id.id_7)
            ImageView star1;
            @InjectId(id = R.id.id_8)
            ImageView star2;
            @InjectId(id = R.id.id_9)
            ImageView star3;
            @InjectId(id = R.id.id_10)
            ImageView star4;
        }
    }

    class MyAsyncTask extends RequestAsyncTask {
        /**
         * Holds the records parsed in doInBackground for onPostExecute; each task has its own
         * list, so each page starts empty.
         */
        List<Face> faces = new ArrayList<>();

        public MyAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestMessage r = new RequestMessage(activity);
            HttpResponse hr;
            try {
                // Uses the page number and size fixed when the task was built, together with the
                // current account's user id.
                hr = r.getFaceScore(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
                if(hr.isSuccess()){
                    JSONArray dataArray = hr.getJsonDataList();
                    for(int i = 0; i < dataArray.length(); i++) {
                        JSONObject recordJSON = dataArray.getJSONObject(i);
                        Face face = mJSONSerializer.deSerialize(recordJSON, Face.class);
                        // A record that does not deserialize is skipped instead of failing the
                        // whole page.
                        if(face == null)
                            continue;
                        // The nested user object is parsed separately. If it is absent or does not
                        // parse, the Face keeps its default Person, whose name is empty.
                        if(recordJSON.has("simpleUserInfoVO")) {
                            Face.Person person = mJSONSerializer.deSerialize(recordJSON.getJSONObject("simpleUserInfoVO"), Face.Person.class);
                            if(person != null)
                                face.person = person;
                        }
                        faces.add(face);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including JSON errors, is wrapped into the returned response
                // instead of escaping the task.
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // On success the adapter receives this task's faces; otherwise the adapter gets the
            // failure's exception and the response is passed to activity.alert.
            if(result.isSuccess()){
                mAdapter.onLoadingSuccess(faces);
            }else{
                mAdapter.onLoadingFail(result.getException());
                activity.alert(result);
            }
        }
    }

    /**
     * JSON mapping for one notification record: each annotation names the server key, and the
     * field holds the parsed value.
     */
    @JSONEntity
    public static class Face{
        @JSONField(name="createTime", type=JSONField.TYPE_LONG)
        Long date;
        @JSONField(name="fromUid", type=JSONField.TYPE_INTEGER)
        Integer userIdFrom;
        @JSONField(name="amount", type=JSONField.TYPE_INTEGER)
        Integer score;
        @JSONField(name="simpleUserInfoVO", serialize=false)
        Person person = new Person();

        @JSONEntity
        public static class Person{
            @JSONField(name="userId", type=JSONField.TYPE_INTEGER)
            Integer userId;
            @JSONField(name="userName")
            String name = "";
            @JSONField(name="userCode")
            String number;
            /**头像*/
            @JSONField(name="imageName")
            String header;
            @JSONField(name="isVip", type=JSONField.TYPE_BOOLEAN)
            Boolean isVip;
            @JSONField(name="vipLevelNum", type = JSONField.TYPE_INTEGER)
            Integer vipLevel;
            @JSONField(name="age", type=JSONField.TYPE_INTEGER)
            Integer age;
            @JSONField(name="constellation")
            String constellation;
            @JSONField(name="phone")
            String phone;
            @JSONField(name="jobIsPass", type=JSONField.TYPE_INTEGER)
            Integer verifyJob;
            @JSONField(name="idCardIsPass", type=JSONField.TYPE_INTEGER)
            Integer verifyIdCard;
            @JSONField(name="industry")
            String industry;

            /**
             * Treats a missing isVip value as false so callers get a plain boolean.
             */
            boolean isVip(){
                return isVip == null ? false : isVip;
            }
        }
    }
}
