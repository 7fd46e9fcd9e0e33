/*
 * Shows the account's friend activity feed as a pull-to-refresh list loaded 50 entries a page. A
 * background task fetches a page, decodes each entry and its nested user object, and hands the
 * list to the adapter. The adapter binds avatar, VIP badge, a name-plus-message line and the
 * linked party's image, title and start date through a view holder. Tapping a row opens the party
 * detail screen for that entry's party.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFriendOperation extends BaseActivity {

    MyViewFrameLayoutPullRefreshListView pullRefreshListView;

    List<FriendTrends> listData = new ArrayList<FriendTrends>();
    MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_friend_operation);

        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // currentPage and this size arrive in loadingPageData and are sent with each feed request.
        mAdapter.setPageSize(50);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);

        pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the clicked position as an index into listData and opens the entry's party
                // by partyId, marked as the party type.
                FriendTrends trend = listData.get(position);
                Bundle extras = new Bundle();
                extras.putInt("com.dalvoro.framework.common.ID", trend.partyId);
                extras.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
                startActivity(ActivityPartyDetail.class, 17446, extras);
            }
        });
    }

    @Override
    protected void initializingData() {
        // Loads on every call, with no check for rows already held.
        mAdapter.initializingData();
    }

    /**
     * One feed entry decoded from a top-level JSON object; the user who acted is decoded
     * separately into person.
     */
    @JSONEntity
    public static class FriendTrends {

        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "type")
        String type;
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long date;
        @JSONField(name = "messageContent")
        String content;
        @JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
        Integer attentionType;

        @JSONField(name = "activityId", type = JSONField.TYPE_INTEGER)
        Integer partyId;
        @JSONField(name = "activityTitle")
        String title;
        @JSONField(name = "activityRunTime", type = JSONField.TYPE_LONG)
        Long startDate;
        @JSONField(name = "activityImageName")
        String imageName;

        /**
         * Starts as an empty Person, so entries without a "simpleUserInfoVO" object still have a
         * non-null person with name "" when the row is bound.
         */
        Person person = new Person();

        @JSONEntity
        public static class Person {
            @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
            Integer userId;
            @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
            Integer vipLevel;
            @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
            Boolean isVip;
            @JSONField(name = "userName")
            String name = "";
            @JSONField(name = "userCode")
            String number;
            @JSONField(name = "constellation")
            String constellation;
            @JSONField(name = "age", type = JSONField.TYPE_INTEGER)
            Integer age;
            @JSONField(name = "industry")
            String industry;
            @JSONField(name = "phone")
            String phone;
            @JSONField(name = "imageName")
            String header;
            @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
            Integer verifyIdCard;
            @JSONField(name = "jobIsPass", type = JSONField.TYPE_INTEGER)
            Integer verifyJob;
        }
    }

    class MyAdapter extends PullRefreshAdapter<FriendTrends> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<FriendTrends> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base call's return value is discarded; the row inflated or recycled below is
            // what gets returned.
            super.getView(position, convertView, parent);

            ViewHolder viewHolder;

            // First use inflates the row and lets Injector fill the ViewHolder fields from their
            // @InjectId ids; the holder is stored as the tag so recycled rows skip the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_friend_operation, parent, false);
                Injector.injecting(viewHolder, convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FriendTrends friendTrends = listData.get(position);
            mUtilImageLoader.displayCornerImageName(friendTrends.person.header, viewHolder.imageHeader, R.dimen.dimen_image_header_small);
            Util.setVipImage(friendTrends.person.vipLevel, viewHolder.imageHeaderVip);
            viewHolder.textName.setText(getFriendTrendsName(friendTrends));
            // In Formatter syntax %< reuses the previous argument, so one timestamp gives
            // month-day hour:minute, e.g. 03-07 14:05.
            viewHolder.textDate.setText(mMyUtilDateTime.formatDate("%1$tm-%<td %<tH:%<tM", friendTrends.date));
            mUtilImageLoader.displayImageName(friendTrends.imageName, viewHolder.imageParty, R.drawable.bg_image_loading);
            viewHolder.textNameParty.setText(friendTrends.title);
            viewHolder.textDateParty.setText(mMyUtilDateTime.formatDateFunny(friendTrends.startDate));
            return convertView;
        }

        /**
         * Builds the name followed by the message text and colours only the name red; e.g. name
         * "Ann" and content " liked" give a span over characters 0 to 3.
         */
        SpannableString getFriendTrendsName(FriendTrends trend) {
            SpannableString style;
            if ("LIKE".equals(trend.type)) {
                String str = String.format("%1$s%2$s", trend.person.name, trend.content);
                style = new SpannableString(str);
                ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the
                // colour; an empty name gives a zero-length span, leaving only uncoloured content.
                style.setSpan(sps, 0, trend.person.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String str = String.format("%1$s%2$s", trend.person.name, trend.content);
                style = new SpannableString(str);
                ForegroundColorSpan sps = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
                style.setSpan(sps, 0, trend.person.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return style;
        }

        /**
         * Each id must exist in item_friend_operation so that Injector can fill the annotated
         * field.
         */
        class ViewHolder {
            @InjectId(id = R.id.id_0)
            ImageView imageHeader;
            @InjectId(id = R.id.id_1)
            ImageView imageHeaderVip;
            @InjectId(id = R.id.id_2)
            MyFontTextView textName;

            @InjectId(id = R.id.id_3)
            MyFontTextView textDate;

            @InjectId(id = R.id.id_4)
            ImageView imageParty;

            @InjectId(id = R.id.id_5)
            MyFontTextView textNameParty;
            @InjectId(id = R.id.id_6)
            MyFontTextView textDateParty;
        }

        class MyAsyncTask extends RequestAsyncTask {
            List<FriendTrends> trends;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestFelling r = new RequestFelling(getActivity());

                HttpResponse response;
                try {
                    response = r.getFriendTrends(getAccount().getUserId(), getCurrentPage(), getPageSize());
                    if (response.isSuccess()) {
                        // trends stays null unless the response succeeded, and onPostExecute then
                        // takes the failure branch.
                        trends = new ArrayList<FriendTrends>();
                        JSONArray array = response.getJsonDataList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            FriendTrends trend = getJSONSerializer().deSerialize(data, FriendTrends.class);
                            // When the entry holds "simpleUserInfoVO", that nested object replaces
                            // the default Person; otherwise the empty one stays.
                            if (data.has("simpleUserInfoVO")) {
                                trend.person = getJSONSerializer().deSerialize(data.getJSONObject("simpleUserInfoVO"), FriendTrends.Person.class);
                            }
                            trends.add(trend);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any thrown exception, including a decoding error on a single entry, drops
                    // the whole page and becomes a failed response.
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (!result.isSuccess()) {
                    alertToast(result);
                    // Toasts the error and lets the adapter record the failed page load.
                    MyAdapter.this.onLoadingFail(result.getException());
                } else {
                    MyAdapter.this.onLoadingSuccess(trends);
                }
            }
        }
    }
}
