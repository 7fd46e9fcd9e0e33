/*
 * Shows a paged, pull-to-refresh list of friends' activity items, each item pairing a person with
 * an event they liked or signed up for. The fragment registers on the event bus in onCreate, and a
 * data-update event aimed at it posts initializingData. That call fetches the first page only
 * while the shared listData is empty. MyAdapter pages through MyAsyncTask, which parses the
 * server's JSON into FriendTrends objects in the background and hands them back to the adapter.
 * Tapping a row opens the event's detail screen, and tapping a row's avatar opens the person's
 * profile.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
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

public class FragmentSocialChatOperation extends Fragment {
    public final static String TAG = "FragmentHomeFavourite";

    /**
     * These fields are filled by the app component's inject call in onCreate, so they are null
     * before that call runs.
     */
    @Inject JSONSerializer mJSONSerializer;
    @Inject MyUtilUseShareProperty mUtilUseShareProperty;
    @Inject UtilBus mUtilBus;
    @Inject UtilImageLoader mUtilImageLoader;
    @Inject MyUtilDateTime mMyUtilDateTime;

    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    ActivityMain activity;
    FragmentSocial fragmentSocial;

    View rootView;

    /**
     * The adapter is built around this same list, so clearing it or reading it by position always
     * reflects what the list view shows.
     */
    List<FriendTrends> listData = new ArrayList<>();

    MyAdapter mAdapter;

    public static Fragment instance(Bundle bundle) {
        FragmentSocialChatOperation frag = new FragmentSocialChatOperation();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * The order matters: injection must run before mUtilBus.register, because register is called
     * on an injected field. The cast to ActivityMain fails for any other host activity.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();

        Constants.getMyApplication(activity).getAppComponent().inject(this);

        fragmentSocial = (FragmentSocial) activity.getSupportFragmentManager().findFragmentByTag("FragmentSocial");
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused across view re-creations, so the adapter and
        // the loaded rows survive.
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }
        // A reused root view may still be attached to its previous container, and adding a view
        // that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    View initializingView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View mainView = inflater.inflate(R.layout.fragment_social_chat_operation, container, false);
        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) mainView.findViewById(R.id.ViewListViewPullRefresh);

        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // Each request asks for 50 rows, and this size is passed to loadingPageData as pageSize.
        mAdapter.setPageSize(50);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);

        pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes listData directly, so row i opens the event whose id
                // is in listData[i].partyId.
                FriendTrends trend = listData.get(i);

                Bundle bundle = new Bundle();
                bundle.putInt("com.dalvoro.framework.common.ID", trend.partyId);
                bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);

                activity.startActivity(ActivityPartyDetail.class, 17446, bundle);
            }
        });

        return mainView;
    }

    /**
     * This is safe to call repeatedly: when rows are already loaded, it only clears the pending
     * new-tip marker and skips the network fetch.
     */
    protected void initializingData() {
        // 清空动态
        if (mUtilUseShareProperty.hasNewtip("myDynamics")) {
            activity.executeAsyncTask(new CleanNewtipAsyncTask(activity, mUtilBus), "myDynamics");
        }

        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    /**
     * Emptying the list lets the next initializingData call reload from the first page for
     * whichever account logs in next.
     */
    @Subscribe public void onAccountLogout(UtilBus.EvenLogout even) {
        if (!listData.isEmpty()) {
            listData.clear();
            mAdapter.notifyDataSetInvalidated();
        }
    }

    @Subscribe public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate even) {
        // The event is ignored unless it targets this fragment. It is also ignored before
        // onCreateView has built the list view, because posting needs that view.
        if (UtilBus.isCurrentFragmentEvent(this, even)) {
            if (pullRefreshListView != null) {
                activity.post(pullRefreshListView, new Runnable() {
                    @Override
                    public void run() {
                        FragmentSocialChatOperation.this.initializingData();
                    }
                });
            }
        }
    }

    /**
     * This pairs with the register call in onCreate, so the bus stops delivering events to a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    class MyAdapter extends PullRefreshAdapter<FriendTrends> {

        public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshLayout, List<FriendTrends> listData) {
            super(pullRefreshLayout, listData);
        }

        @Override
        public void loadingPageData(int pageIndex, int pageSize) {
            // Each page request starts a new MyAsyncTask carrying the requested page index and
            // size. The results come back through onLoadingSuccess or onLoadingFail.
            activity.executeAsyncTask(new MyAsyncTask(pageIndex, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_friend_operation, parent, false);
                Injector.injecting(viewHolder, convertView);

                // The avatar listener is attached only when the row view is first inflated. It
                // reads the trend from the row's id_value tag at click time, so a recycled row
                // opens the person it currently shows.
                viewHolder.imageHeader.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        FriendTrends trend = (FriendTrends) getInitParams(0).getTag(R.id.id_value);

                        activity.startActivityPersonInformation(trend.person.userId,trend.person.isVip,
                                17446, new Bundle());
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FriendTrends trend = listData.get(position);
            // The tag is set on every bind, not just on inflation. This keeps the avatar click
            // handler pointing at this position's trend.
            convertView.setTag(R.id.id_value, trend);
            mUtilImageLoader.displayCornerImageName(trend.person.header, viewHolder.imageHeader, R.dimen.dimen_image_header_small);
            Util.setVipImage(trend.person.vipLevel, viewHolder.imageHeaderVip);
            viewHolder.textName.setText(getFriendTrendsName(trend));
            // This pattern formats the creation time as month-day hour:minute, for example 03-07
            // 14:05.
            viewHolder.textDate.setText(mMyUtilDateTime.formatDate("%1$tm-%<td %<tH:%<tM", trend.date));

            mUtilImageLoader.displayImageName(trend.imageName, viewHolder.imageParty, R.drawable.bg_image_loading);

            viewHolder.textNameParty.setText(trend.title);
            // The event's start time uses a year-month-day pattern, for example 2015-03-07.
            viewHolder.textDateParty.setText(mMyUtilDateTime.formatDate("%1$tY-%<tm-%<td", trend.startDate));

            return convertView;
        }

        /**
         * A type of exactly "LIKE" gets the like suffix. Any other type, including null, gets the
         * sign-up suffix. Only the person's name is colored: for a name of length 3, the span
         * covers characters 0 to 3. Because Person.name defaults to "", a trend without person
         * data gets an empty span.
         */
        SpannableString getFriendTrendsName(FriendTrends trend) {
            SpannableString spannableString;
            if ("LIKE".equals(trend.type)) {
                String showText = String.format("%1$s%2$s", trend.person.name, "喜欢了活动");
                spannableString = new SpannableString(showText);
                ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
                spannableString.setSpan(sps, 0, trend.person.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String showText = String.format("%1$s%2$s", trend.person.name, "报名了活动");
                spannableString = new SpannableString(showText);
                ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
                spannableString.setSpan(sps, 0, trend.person.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }


        /**
         * Each field is bound by Injector.injecting to the child view with the matching id in
         * item_friend_operation.
         */
        class ViewHolder {
            @InjectId(id = R.id.id_0) ImageView imageHeader;
            @InjectId(id = R.id.id_1) ImageView imageHeaderVip;
            @InjectId(id = R.id.id_2) MyFontTextView textName;
            @InjectId(id = R.id.id_3) MyFontTextView textDate;
            @InjectId(id = R.id.id_4) ImageView imageParty;
            @InjectId(id = R.id.id_5) MyFontTextView textNameParty;
            @InjectId(id = R.id.id_6) MyFontTextView textDateParty;
        }

        class MyAsyncTask extends RequestAsyncTask {
            /**
             * This list is filled only when the response succeeds. onPostExecute reads it only on
             * that path.
             */
            List<FriendTrends> trends;

            public MyAsyncTask(int pageIndex, int pageSize) {
                super(pageIndex, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... strings) {
                HttpResponse response;
                RequestFelling r = new RequestFelling(activity);
                try {
                    // The page and size are read from the RequestAsyncTask base state that the
                    // constructor arguments set up.
                    response = r.getFriendTrends(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());

                    if (response.isSuccess()) {
                        trends = new ArrayList<>();
                        JSONArray a = response.getJsonDataList();
                        for (int i = 0; i < a.length(); i++) {
                            JSONObject object = a.getJSONObject(i);
                            FriendTrends trend = mJSONSerializer.deSerialize(object, FriendTrends.class);

                            // Without this nested object, the trend keeps the empty Person set by
                            // its field initializer. getView can then still read person fields
                            // without a null check.
                            if (object.has("simpleUserInfoVO")) {
                                JSONObject person = object.getJSONObject("simpleUserInfoVO");
                                trend.person = mJSONSerializer.deSerialize(person, FriendTrends.Person.class);
                            }

                            trends.add(trend);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                // On failure, the user sees a toast and the adapter is told the load failed. On
                // success, the parsed page is handed to the adapter to merge into listData.
                if (!response.isSuccess()) {
                    activity.alertToast(response);
                    onLoadingFail(response.getException());
                } else {
                    onLoadingSuccess(trends);
                }
            }
        }
    }

    @JSONEntity
    public static class FriendTrends {
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER) Integer id;
        @JSONField(name = "activityImageName") String imageName;
        @JSONField(name = "activityTitle") String title;
        @JSONField(name = "activityRunTime", type = JSONField.TYPE_LONG) Long startDate;
        @JSONField(name = "activityId", type = JSONField.TYPE_INTEGER) Integer partyId;
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER) Integer userId;
        @JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER) Integer attentionType;
        @JSONField(name = "messageContent") String content;
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG) Long date;
        @JSONField(name = "type") String type;

        /**
         * This starts as a non-null default so rows render even when the server omits user info.
         */
        Person person = new Person();

        @JSONEntity
        public static class Person {
            @JSONField(name = "userName") String name = "";
            @JSONField(name = "imageName") String header;
            @JSONField(name = "userId", type = JSONField.TYPE_INTEGER) Integer userId;
            @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER) Integer verifyIdCard;

            @JSONField(name = "jobIsPass", type = JSONField.TYPE_INTEGER) Integer verifyJob;
            @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN) Boolean isVip;
            @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER) Integer vipLevel;
            @JSONField(name = "age", type = JSONField.TYPE_INTEGER) Integer age;
            @JSONField(name = "constellation") String constellation;
            @JSONField(name = "phone") String phone;
            @JSONField(name = "industry") String industry;
            @JSONField(name = "userCode") String number;
        }
    }

}
