/*
 * Shows the user's meeting discounts in a pull-to-refresh list that switches between unused and
 * expired ones. A network load fills two cached lists, listDescountUnUse and listDescountOutDate.
 * setType then copies one of them into listData, the list the adapter was built on, so switching
 * views needs no new request. The adapter's type field decides which requests loadingPageData
 * sends, which cached list onPostExecute hands back, and which view onClickTimeout switches to
 * next. Type 0 means no switch has happened yet: it requests the expired list and then the unused
 * one, and it is treated like NORMAL when showing and toggling.
 */
package com.evsavia.appointment.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Discount;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ActivityMyDiscountSingle extends BaseActivity {
    /**
     * Backing list given to MyAdapter. setType clears and refills this same instance in place, so
     * the adapter keeps seeing the list it was built on.
     */
    List<Discount> listData = new ArrayList<>();
    /**
     * Cache of discounts fetched with status "未用", filled by loadingPageData and copied into
     * listData for NORMAL.
     */
    List<Discount> listDescountUnUse = new ArrayList<>();
    /**
     * Cache of discounts fetched with status "过期", filled for type 0 and OUTDATE and copied into
     * listData for OUTDATE.
     */
    List<Discount> listDescountOutDate = new ArrayList<>();
    TextView mTextView;
    MyViewFrameLayoutPullRefreshListView mViewListViewPullRefresh;
    ListView mListView;
    MyAdapter mAdapter;

    @Inject
    UtilTextSpan mUtilTextSpan;

    @Inject
    JSONSerializer mJSONSerializer;

    /**
     * MyAdapter declares its own NORMAL and OUTDATE with the same values, and those shadow these
     * inside the adapter. Both pairs must stay equal for the switches in onClickTimeout and
     * MyAdapter to agree.
     */
    final static public int NORMAL = 1, OUTDATE = 2;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);

        // Sets mUtilTextSpan and mJSONSerializer, which must be in place before getView draws a
        // row or the load task parses a response.
        appComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View setup must come first, because initializingData uses mAdapter, which
        // initializingView creates.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_my_discount_single);
        mTextView = (TextView) findViewById(R.id.id_0);
        mViewListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        mListView = mViewListViewPullRefresh.getRefreshableView();
        mAdapter = new MyAdapter(mViewListViewPullRefresh, listData);
        // One page holds everything, and the requests also pass 0 and Integer.MAX_VALUE, so paging
        // never splits the list.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        mViewListViewPullRefresh.setPullRefreshAdapter(mAdapter);
    }

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    /**
     * The label text set here names the view that the next tap will show. For example, from type 0
     * or NORMAL it switches to OUTDATE and the label offers the unexpired view again. Any other
     * type value does nothing.
     */
    public void onClickTimeout(View v) {
        switch (mAdapter.type) {
            case NORMAL:
            case 0:
                mTextView.setText("查看未过期");
                mAdapter.setType(OUTDATE);
                break;
            case OUTDATE:
                mTextView.setText("查看过期");
                mAdapter.setType(NORMAL);
                break;
        }
    }

    /**
     * Adapter over listData whose type picks both the requests to send and the cached list to
     * show. Rows are built from Discount items and styled by status.
     */
    class MyAdapter extends PullRefreshAdapter<Discount> {
        public final int NORMAL = 1, OUTDATE = 2;
        /**
         * Stays 0 until the first toggle. loadingPageData and onPostExecute each read it at the
         * moment they run, not when the load started.
         */
        public int type = 0;

        public MyAdapter(ViewFrameLayoutPullRefresh viewPullRefresh, List<Discount> data) {
            super(viewPullRefresh, data);
        }

        /**
         * Switches the view from the caches alone, without a request. A type other than NORMAL or
         * OUTDATE leaves listData empty.
         */
        public void setType(int type) {
            this.type = type;

            if (!listData.isEmpty()) {
                listData.clear();
            }

            switch (type) {
                case NORMAL:
                    listData.addAll(listDescountUnUse);
                    break;
                case OUTDATE:
                    listData.addAll(listDescountOutDate);
                    break;
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CacheView cache;

            // A new row is inflated and its child views are looked up once and kept in its tag. A
            // recycled row takes them back from the tag instead of searching again.
            if (convertView == null) {
                cache = new CacheView();
                convertView = LayoutInflater.from(ActivityMyDiscountSingle.this).inflate(R.layout.item_listview_my_discount, parent, false);
                cache.root = convertView.findViewById(R.id.id_container);
                cache.textTitle = (TextView) convertView.findViewById(R.id.id_0);
                cache.textDate = (TextView) convertView.findViewById(R.id.id_1);
                cache.textStatus = (TextView) convertView.findViewById(R.id.id_2);
                cache.textMoney = (TextView) convertView.findViewById(R.id.id_3);

                convertView.setTag(cache);
            } else {
                cache = (CacheView) convertView.getTag();
            }

            Discount descount = getItem(position);
            cache.textTitle.setText(mUtilTextSpan.genStyleSpan(descount.getNode(), Typeface.BOLD));
            cache.textDate.setText(String.format("有效期至%1$s", getFormatDate(descount.getOutDateTime())));
            // The price is shown with no decimals and Formatter rounds half up, so 12.5 becomes
            // ¥13.
            cache.textMoney.setText(String.format("¥%1$.0f", descount.getPrice()));
            cache.textStatus.setText(descount.getStatus());

            // Styling follows the status text: expired and used rows share the gray background and
            // gray text, while unused rows get black text with the amount in red.
            if ("过期".equals(descount.getStatus())) {
                cache.root.setBackgroundResource(R.drawable.bg_descount_used);
                cache.textMoney.setTextColor(getResources().getColor(R.color.color_text_gray));
                cache.textTitle.setTextColor(getResources().getColor(R.color.color_text_gray));
                cache.textDate.setTextColor(getResources().getColor(R.color.color_text_gray));
                cache.textStatus.setTextColor(getResources().getColor(R.color.color_text_gray));
            } else if ("未用".equals(descount.getStatus())) {
                cache.root.setBackgroundResource(R.drawable.bg_descount_unuse);
                cache.textMoney.setTextColor(getResources().getColor(R.color.color_text_red));
                cache.textTitle.setTextColor(getResources().getColor(R.color.color_text_black));
                cache.textDate.setTextColor(getResources().getColor(R.color.color_text_black));
                cache.textStatus.setTextColor(getResources().getColor(R.color.color_text_black));
            } else if ("已用".equals(descount.getStatus())) {
                cache.root.setBackgroundResource(R.drawable.bg_descount_used);
                cache.textMoney.setTextColor(getResources().getColor(R.color.color_text_gray));
                cache.textTitle.setTextColor(getResources().getColor(R.color.color_text_gray));
                cache.textDate.setTextColor(getResources().getColor(R.color.color_text_gray));

                cache.textStatus.setTextColor(getResources().getColor(R.color.color_text_gray));
            }

            return convertView;
        }

        /**
         * Treats the long as epoch milliseconds and prints a four-digit year, two-digit month and
         * two-digit day joined by dots. Locale.CHINA fixes the locale instead of using the device
         * default.
         */
        String getFormatDate(long date) {
            return String.format(Locale.CHINA, "%1$tY.%1$tm.%1$td", date);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new RequestAsyncTask() {
                // Holds the latest deserialized list, reused by each branch below.
                List<Discount> discount;

                @Override
                protected HttpResponse doInBackground(String... params) {
                    RequestMeeting r = new RequestMeeting(ActivityMyDiscountSingle.this);

                    HttpResponse hr;

                    try {
                        switch (type) {
                            // For type 0 a failed expired-list request returns at once, so the
                            // unused list is not requested either.
                            case 0:
                                hr = r.getMettingComboDescount(getAccount().getUserId(), "过期", 0, Integer.MAX_VALUE);

                                if (!hr.isSuccess()) {
                                    return hr;
                                }

                                discount = mJSONSerializer.deSerialize(hr.getJsonDataList(), Discount.class);

                                if (discount != null) {
                                    if (getCurrentPage() == 1 && !listDescountOutDate.isEmpty()) {
                                        listDescountOutDate.clear();
                                    }

                                    listDescountOutDate.addAll(discount);
                                }
                                // the first load also fetches the unused discounts
                            case NORMAL:
                                hr = r.getMettingComboDescount(getAccount().getUserId(), "未用", 0, Integer.MAX_VALUE);

                                // A failed response skips parsing and is returned after the break,
                                // so onPostExecute reports it.
                                if (hr.isSuccess()) {
                                    discount = mJSONSerializer.deSerialize(hr.getJsonDataList(), Discount.class);

                                    if (discount != null) {
                                        if (getCurrentPage() == 1 && !listDescountUnUse.isEmpty()) {
                                            listDescountUnUse.clear();
                                        }

                                        listDescountUnUse.addAll(discount);
                                    }
                                }
                                break;
                            case OUTDATE:
                                hr = r.getMettingComboDescount(getAccount().getUserId(), "过期", 0, Integer.MAX_VALUE);

                                if (hr.isSuccess()) {
                                    discount = mJSONSerializer.deSerialize(hr.getJsonDataList(), Discount.class);

                                    if (discount != null) {
                                        if (getCurrentPage() == 1 && !listDescountOutDate.isEmpty()) {
                                            listDescountOutDate.clear();
                                        }

                                        listDescountOutDate.addAll(discount);
                                    }
                                }
                                break;
                            default:
                                // Any other type falls back to the base task's doInBackground.
                                hr = super.doInBackground();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hr = HttpResponse.createException(e);
                    }

                    return hr;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    if (result.isSuccess()) {
                        switch (type) {
                            case NORMAL:
                            // Type 0 delivers the unused cache like NORMAL, so the first load
                            // shows unused discounts even though expired ones were fetched too.
                            case 0:
                                mAdapter.onLoadingSuccess(listDescountUnUse);
                                break;
                            case OUTDATE:
                                mAdapter.onLoadingSuccess(listDescountOutDate);
                                break;
                        }
                    } else {
                        // On failure the user is alerted and the adapter is told the load failed,
                        // with the exception the response carries.
                        alert(result);
                        mAdapter.onLoadingFail(result.getException());
                    }
                }
            });
        }

        /**
         * Child views of one row, stored in the row's tag by getView.
         */
        class CacheView {
            View root;
            TextView textTitle;
            TextView textDate;
            TextView textStatus;
            TextView textMoney;
        }
    }
}
