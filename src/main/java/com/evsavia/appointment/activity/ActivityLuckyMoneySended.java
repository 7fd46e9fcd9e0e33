/*
 * Shows a paged, pull-to-refresh list of the account's lucky money records requested with type
 * "CONSUME", and opens a detail screen when a row is tapped. The adapter's loadingPageData starts
 * MyAsyncTask, which deserializes one page on a background thread and hands it back through
 * onLoadingSuccess or onLoadingFail. getView stores each row's record as a tag on the row view, so
 * the click listener attached once per inflated row reads the current record at click time. A tap
 * fetches the group or single order detail, depending on the record type, and starts the matching
 * detail activity with the order as a serializable extra.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.FellingSupport;
import com.evsavia.appointment.model.LuckyMoneyOrder;
import com.evsavia.appointment.model.LuckyMoneyRecorder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLuckyMoneySended extends BaseActivity {

    MyViewFrameLayoutPullRefreshSwipeListView mListViewPullRefresh;
    MyAdapter mAdapter;
    SwipeListView mListView;

    /**
     * Passed to the adapter's constructor; DeleteAsyncTask removes entries from this same list
     * before calling notifyDataSetChanged on the adapter.
     */
    List<LuckyMoneyRecorder> listData = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializingView must run first: initializingData calls mAdapter, which is only created
        // inside initializingView, so swapping the two calls would hit a null adapter.
        initializingView();
        initializingData();
    }

    @Override protected void initializingView() {
        setContentView(R.layout.activity_luckymoney_sended);

        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshSwipeListView) findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter<LuckyMoneyRecorder>(mListViewPullRefresh, listData);
        // Each MyAsyncTask asks the server for at most 50 records per page, through getPageSize.
        mAdapter.setPageSize(50);

        mListView = mListViewPullRefresh.getRefreshableView();
        mListView.setSwipeCloseAllItemsWhenMoveList(true);
        mListView.setSwipeOpenOnLongPress(false);
        mListView.setAnimationTime(200);
        // With swipe mode none, rows do not open by gesture; the closeOpenedItems calls below
        // close any row that is open.
        mListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        mListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            public void onClickFrontView(int position) {
                mListView.closeOpenedItems();
            }
        });

        // Attached only after the inner SwipeListView is fully configured.
        mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
    }

    @Override protected void initializingData() {
        mAdapter.initializingData();
    }

    /**
     * Deletes one support record on the server and, on success, shows a toast and removes it from
     * listData; the adapter is refreshed only when remove reports that the list changed.
     */
    @Deprecated class DeleteAsyncTask extends RequestAsyncTask {

        FellingSupport person;

        public DeleteAsyncTask(FellingSupport person) {
            this.person = person;
        }

        @Override protected HttpResponse doInBackground(String... params) {
            RequestFelling r = new RequestFelling(getActivity());
            HttpResponse response;
            try {
                response = r.deleteFellingSupport(person.getId(), person.getSupportType());

            } catch (Exception e) {
                e.printStackTrace();
                // Turning the exception into a response lets onPostExecute show it through alert
                // instead of the task failing.
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override protected void onPostExecute(HttpResponse result) {
            if (!result.isSuccess()) {
                alert(result);
            } else {
                toast(result);
                if (listData.remove(person)) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads one page; currentPage and pageSize come from the adapter through loadingPageData.
     */
    class MyAsyncTask extends RequestAsyncTask {

        /**
         * Each task starts with an empty list, filled on the background thread and read only in
         * onPostExecute after doInBackground has returned.
         */
        List<LuckyMoneyRecorder> receiveds = new ArrayList<>();

        public MyAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
        }

        @Override protected HttpResponse doInBackground(String... params) {
            RequestLuckyMoney r = new RequestLuckyMoney(getActivity());
            HttpResponse hr;
            try {
                hr = r.getLuckyMoneyRecorder(getAccount().getUserId(), "CONSUME", getCurrentPage(), getPageSize());
                // A failed response leaves receiveds empty; if any record fails to deserialize,
                // the catch replaces hr and the records already added are never delivered, because
                // onPostExecute takes the failure branch.
                if (hr.isSuccess()) {
                    for (int i = 0; i < hr.getJsonDataList().length(); i++) {
                        JSONObject data = hr.getJsonDataList().getJSONObject(i);
                        LuckyMoneyRecorder lmr = getJSONSerializer().deSerialize(data, LuckyMoneyRecorder.class);
                        receiveds.add(lmr);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override protected void onPostExecute(HttpResponse result) {
            if (result.isSuccess()) {
                mAdapter.onLoadingSuccess(receiveds);
            } else {
                mAdapter.onLoadingFail(result.getException());
                alert(result);
            }
        }
    }

    /**
     * T only types the list passed to the constructor; rows are read back from getItem as
     * LuckyMoneyRecorder.
     */
    class MyAdapter<T> extends PullRefreshAdapter {

        DisplayMetrics dm;

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<T> listData) {
            super(listView, listData);
            // Display metrics are read once; the screen width is used in every offset calculation
            // below.
            dm = getResources().getDisplayMetrics();
        }

        @Override public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override public View getView(final int position, View convertView, final ViewGroup parent) {
            // The result of the superclass call is ignored; the row view is built or reused below.
            super.getView(position, convertView, parent);

            CacheView cacheView;
            // Listeners are attached only when a row is first inflated; since they read the record
            // from the row's tag, a recycled row acts on whatever record it was last bound to.
            if (convertView == null) {
                cacheView = new CacheView();
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.item_listview_luckymoney_sended, parent, false);
                cacheView.textName = (TextView) convertView.findViewById(R.id.id_3);
                cacheView.textDate = (TextView) convertView.findViewById(R.id.id_4);
                cacheView.textPrice = (TextView) convertView.findViewById(R.id.id_5);

                MyFontButton bt = (MyFontButton) convertView.findViewById(R.id.id_0);
                bt.getViewTreeObserver().addOnGlobalLayoutListener(
                        new MyOnGlobalLayoutListener<View>(bt) {
                            @Override public void onGlobalLayout() {
                                // Each layout pass of the button sets the list's left offset to
                                // the screen width minus the button width, for example 1080 - 240
                                // = 840 px; setListViewOffSetLeft ignores repeated values.
                                setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
                            }
                        });

                bt.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override public void onClick(View v) {
                        mListView.closeOpenedItems();
                    }
                });

                MyOnClickListener<View> itemListener = new MyOnClickListener<View>(convertView) {
                    @Override public void onClick(final View v) {
                        mListView.closeOpenedItems();
                        // The record comes from the tag set on convertView at bind time, not from
                        // a position captured when the listener was created.
                        final LuckyMoneyRecorder trend = (LuckyMoneyRecorder) getInitParams(0).getTag(R.id.id_value);
                        // onPreExecute shows the loading indicator; onPostExecute dismisses it on
                        // success and on failure alike.
                        executeAsyncTask(new RequestAsyncTask() {
                            LuckyMoneyOrder luckyMoneyOrder;

                            @Override protected HttpResponse doInBackground(String... params) {
                                RequestLuckyMoney r = new RequestLuckyMoney(getActivity());
                                HttpResponse groupOrderDetail;
                                try {
                                    // The same "group" check in onPostExecute picks the detail
                                    // activity, so the endpoint and the target screen always
                                    // match.
                                    if ("group".equals(trend.getType())) {
                                        groupOrderDetail = r.getGroupOrderDetail(getAccount().getUserId(), trend.getTargetId());
                                    } else {
                                        groupOrderDetail = r.getOrderDetail(getAccount().getUserId(), trend.getTargetId());
                                    }

                                    if (groupOrderDetail.isSuccess()) {
                                        // The order is built from the top-level JSON first; the
                                        // nested sender, receiver and receiver list are attached
                                        // only when the order is non-null and the key is present.
                                        luckyMoneyOrder = getJSONSerializer().deSerialize(
                                                groupOrderDetail.getJsonData(), LuckyMoneyOrder.class);
                                        JSONObject data = groupOrderDetail.getJsonData();
                                        if (luckyMoneyOrder != null && data.has("fromUserInfoVO")) {
                                            LuckyMoneyOrder.Person person = getJSONSerializer().deSerialize(
                                                    data.getJSONObject("fromUserInfoVO"), LuckyMoneyOrder.Person.class);
                                            luckyMoneyOrder.setPersonFrom(person);
                                        }
                                        if (luckyMoneyOrder != null && data.has("toUserInfoVO")) {
                                            LuckyMoneyOrder.Person person = getJSONSerializer().deSerialize(
                                                    data.getJSONObject("toUserInfoVO"), LuckyMoneyOrder.Person.class);
                                            luckyMoneyOrder.setPersonTo(person);
                                        }

                                        if (luckyMoneyOrder != null && data.has("toUserInfoVOList")) {
                                            JSONArray array = data.getJSONArray("toUserInfoVOList");
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject data1 = array.getJSONObject(i);
                                                LuckyMoneyOrder.Person person = getJSONSerializer().deSerialize(
                                                        data1, LuckyMoneyOrder.Person.class);
                                                // A receiver's group packet is optional and is
                                                // attached only when the entry has one.
                                                if (data1.has("groupPacketVO")) {
                                                    LuckyMoneyOrder.GroupPacket groupPacket = getJSONSerializer().deSerialize(
                                                            data1.getJSONObject("groupPacketVO"), LuckyMoneyOrder.GroupPacket.class);
                                                    person.setGroupPacket(groupPacket);
                                                }
                                                luckyMoneyOrder.getPersonsTo().add(person);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception, including a JSON parse error, replaces the
                                    // response; a partly built luckyMoneyOrder is then never used,
                                    // because onPostExecute takes the failure branch.
                                    groupOrderDetail = HttpResponse.createException(e);
                                }
                                return groupOrderDetail;
                            }

                            @Override protected void onPostExecute(HttpResponse result) {
                                dismissLoading();
                                if (!result.isSuccess()){
                                    alertToast(result);
                                }else {
                                    if ("group".equals(trend.getType())) {
                                        Bundle extras = new Bundle();
                                        // The detail screens read the order back from the extras
                                        // under this same key.
                                        extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                                        startActivity(ActivityLuckyMoneyReceivedDetailGroup.class, extras);
                                    } else {
                                        Bundle extras = new Bundle();
                                        extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", luckyMoneyOrder);
                                        startActivity(ActivityLuckyMoneyReceivedDetail.class, extras);
                                    }
                                }
                            }

                            @Override protected void onPreExecute() {
                                showLoading(false);
                            }
                        });
                    }
                };
                // Taps are handled on the id_container child rather than on the whole row view.
                convertView.findViewById(R.id.id_container).setOnClickListener(itemListener);
                convertView.setTag(cacheView);

            } else {
                cacheView = (CacheView) convertView.getTag();
            }

            LuckyMoneyRecorder lmr = (LuckyMoneyRecorder) getItem(position);
            // Re-tagged on every bind so that the click listener attached earlier sees this
            // position's record.
            convertView.setTag(R.id.id_value, lmr);
            cacheView.textName.setText(getName(lmr));
            cacheView.textDate.setText(getUtilDate().formatDateFunny(lmr.getDate()));
            // Two decimals, so 12.5 is shown as "12.50" and -3 as "-3.00".
            cacheView.textPrice.setText(String.format("%1$.2f", lmr.getMoney()));
            cacheView.textPrice.setTextColor(getResources().getColor(
                    (lmr.getMoney().doubleValue() < 0) ? R.color.color_text_black : R.color.color_text_red));
            return convertView;
        }

        /**
         * Both branches return the record's node text wrapped as a SpannableString.
         */
        SpannableString getName(LuckyMoneyRecorder trend) {
            if ("group".equals(trend.getType())) {
                return new SpannableString(trend.getNode());
            }
            return new SpannableString(trend.getNode());
        }

        /**
         * Last offset applied to the list; it starts at 0, so a computed offset of 0 is treated as
         * already applied.
         */
        private int leftOffset;

        void setListViewOffSetLeft(int leftOffset) {
            if (this.leftOffset != leftOffset) {
                SwipeListView listView = mListViewPullRefresh.getRefreshableView();
                this.leftOffset = leftOffset;
                listView.setOffsetLeft(leftOffset);
            }
        }

        /**
         * Row view holder kept in the row's tag so that recycled rows skip findViewById.
         */
        class CacheView {
            TextView textName, textDate, textPrice;
        }
    }
}
