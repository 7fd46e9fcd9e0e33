/*
 * Shows the account's group-sent helper messages in a pull-to-refresh swipe list. When the adapter
 * asks for a page, it starts MyAsyncTask, which fetches that page on a background thread. The task
 * turns each JSON entry into a Message with its targetList recipients and passes the page back to
 * the adapter, or reports the failure and shows an alert. onCreate builds the views and adapter,
 * starts loading and then registers on the bus, and onDestroy unregisters. An UPDATE event posted
 * on the bus reloads the list on the UI thread.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.DiamondRecord;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.hyphenate.util.DateUtils;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小助手-群发消息
 *
 */
public class ActivityGroupSendingHelper extends BaseActivity {

    /**
     * Empty event type; when it is posted on the bus, onUpdateData reloads the list.
     */
    public static class UPDATE {

    }

    /**
     * One group-sent record filled from a JSON object through these field mappings; targetUsers is
     * excluded from the mapping and set separately from the entry's targetList array.
     */
    @JSONEntity
    public static class Message {
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        /**
         * Later wrapped in java.util.Date, so the value is read as milliseconds since the epoch.
         */
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long date;
        @JSONField(name = "remark", type = JSONField.TYPE_STRING)
        String message;
        @JSONField(name = "type", type = JSONField.TYPE_STRING)
        String type;
        @JSONField(serialize = false)
        List<User> targetUsers;

        /**
         * Lazily stores an empty list, so recipient counting and iterating see zero entries
         * instead of null, and later calls return the same list.
         */
        public List<User> getUser() {
            return targetUsers != null ? targetUsers : (targetUsers = new ArrayList<>());
        }

        /**
         * Only the exact type string counts; any other value, including null, is labelled as an
         * activity invitation.
         */
        public boolean isLuckyMoney() {
            return "REQUEST_RED_PACKET".equals(type);
        }
    }

    /**
     * Recipient entry deserialized from targetList; the row rendering reads only userName.
     */
    @JSONEntity
    public static class User {
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "userName", type = JSONField.TYPE_STRING)
        String userName;
        @JSONField(name = "imUserName", type = JSONField.TYPE_STRING)
        String userNameIM;
        @JSONField(name = "imageName", type = JSONField.TYPE_STRING)
        String userHeader;
    }

    class MyAdapter extends PullRefreshAdapter<Message> {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Message> listData) {
            super(listView, listData);
        }

        /**
         * Each page request starts a new MyAsyncTask with the page number and size, and its
         * onPostExecute reports back through onLoadingSuccess or onLoadingFail.
         */
        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize), new String[0]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base call's return value is ignored; the row is built below.
            super.getView(position, convertView, parent);

            // The first inflation caches the five TextViews in the view tag, so recycled rows
            // reuse them without calling findViewById again.
            CacheView cacheView;
            if (convertView == null) {
                cacheView = new CacheView();
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_group_sending_helper, parent, false);
                cacheView.textDate = (TextView) convertView.findViewById(R.id.id_0);
                cacheView.textCount = (TextView) convertView.findViewById(R.id.id_1);
                cacheView.textName = (TextView) convertView.findViewById(R.id.id_2);
                cacheView.textDetail = (TextView) convertView.findViewById(R.id.id_3);
                cacheView.textType = (TextView) convertView.findViewById(R.id.id_4);
                convertView.setTag(cacheView);
            } else {
                cacheView = (CacheView) convertView.getTag();
            }

            Message message = getItem(position);
            cacheView.textDate.setText(DateUtils.getTimestampString(new Date(message.date)));
            // Three recipients, for example, give "3位收信人".
            cacheView.textCount.setText(String.format("%1$d位收信人", message.getUser().size()));
            cacheView.textName.setText(formatNames(message));
            cacheView.textDetail.setText(getMessage(message));
            cacheView.textType.setText(message.isLuckyMoney() ? "讨红包" : "活动邀请");
            return convertView;
        }

        /**
         * The separator goes only before names after the first, so recipients A, B, C give
         * "A、B、C", and no recipients give an empty string.
         */
        private String formatNames(Message message) {
            StringBuffer sb = new StringBuffer();
            for (User user : message.getUser()) {
                if (sb.length() > 0) sb.append("、");
                sb.append(user.userName);
            }
            return sb.toString();
        }

        /**
         * Returns an empty string when the record has no date, otherwise month-day hour:minute
         * followed by a space.
         */
        String getDate(DiamondRecord dr) {
            StringBuffer sb = new StringBuffer();
            if (dr.getDate() != null) {
                sb.append(getUtilDate().formatDate("%1$Tm-%<Td %<TH:%<TM ", dr.getDate()));
            }
            return sb.toString();
        }

        /**
         * Both null and empty text fall back to the invitation label.
         */
        String getMessage(Message message) {
            return message.message == null ? "活动邀请" : "".equals(message.message) ? "活动邀请" : message.message;
        }

        /**
         * Last offset applied; equal values are not pushed to the SwipeListView again, and since
         * it starts at 0, a first call with 0 does nothing.
         */
        int leftOffset;

        void setListViewOffSetLeft(int leftOffset) {
            if (this.leftOffset != leftOffset) {
                SwipeListView listView = mListViewPullRefresh.getRefreshableView();
                this.leftOffset = leftOffset;
                listView.setOffsetLeft(leftOffset);
            }
        }

        class CacheView {
            TextView textDate;
            TextView textCount;
            TextView textName;
            TextView textDetail;
            TextView textType;
        }
    }

    /**
     * Loads a single page; messages is filled on the background thread and read in onPostExecute
     * on the UI thread.
     */
    class MyAsyncTask extends RequestAsyncTask {

        public MyAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
        }

        /**
         * A new list per task, so each result holds only this task's page.
         */
        List<Message> messages = new ArrayList<>();

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestMessage r = new RequestMessage(getActivity());
            HttpResponse hr;
            try {
                hr = r.getGroupSendingMessage(getAccount().getUserId(), getCurrentPage(), getPageSize());
                if (hr.isSuccess()) {
                    JSONArray jsonArray = hr.getJsonDataList();

                    // A successful response without a data list yields an empty page.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        // Entries the serializer returns null for are skipped, so a page can be
                        // shorter than pageSize.
                        Message message = getJSONSerializer().deSerialize(data, Message.class);
                        if (message != null) {
                            // getJSONArray throws when targetList is absent, which sends the whole
                            // page to the catch block as a failure.
                            message.targetUsers = getJSONSerializer().deSerialize(data.getJSONArray("targetList"), User.class);
                            messages.add(message);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether from the request or from parsing, becomes an exception
                // response, so onPostExecute handles a single result type.
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            if (result.isSuccess()) {
                mAdapter.onLoadingSuccess(messages);
            } else {
                mAdapter.onLoadingFail(result.getException());
                alert(result);
            }
        }
    }

    SwipeListView mListView;
    MyViewFrameLayoutPullRefreshSwipeListView mListViewPullRefresh;
    MyAdapter mAdapter;
    /**
     * Backing list handed to the adapter in initializingView.
     */
    List<Message> listData = new ArrayList<>();
    @Inject
    UtilBus mUtilBus;

    /**
     * The views and adapter must exist before loading starts and before bus registration, because
     * onUpdateData uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
        mUtilBus.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops UPDATE events from reaching a finishing activity.
        mUtilBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        // Fills this class's @Inject fields such as mUtilBus after the base injection.
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_group_sending_helper);
        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(mListViewPullRefresh, listData);
        // Pages are requested fifty rows at a time.
        mAdapter.setPageSize(50);
        mListView = mListViewPullRefresh.getRefreshableView();
        // Swiping is disabled, and tapping a row's front view closes any opened items.
        mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        mListView.setSwipeCloseAllItemsWhenMoveList(true);
        mListView.setSwipeOpenOnLongPress(false);
        mListView.setAnimationTime(200);
        mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                mListView.closeOpenedItems();
            }
        });
        mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
    }

    /**
     * Opens the screen for sending a lucky-money request.
     */
    public void onClickSendLuckyMoney(View view) {
        startActivity(ActivityGroupSendingHelperLuckyMoney.class);
    }

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    /**
     * Posting to the list view's queue runs the reload on the UI thread, whatever thread the event
     * arrived on.
     */
    @Subscribe
    public void onUpdateData(UPDATE event) {
        mListViewPullRefresh.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.initializingData();
            }
        });
    }
}
