/*
 * Shows a pull-to-refresh list of exchange items inside an ActivityYiyuanShop and opens the detail
 * screen when an item is tapped. onCreateView builds the view once and keeps it, and
 * initializingData starts the first load through MyPullRefreshAdapter only while listData is
 * empty. The adapter's loadingPageData launches a MyRequestAsyncTask. That task fetches and
 * deserializes a page in the background, then reports success or failure back to the adapter on
 * the UI thread. Clicks route through a login check before starting ActivityPartyDetail with the
 * exchange id.
 */
package com.evsavia.appointment.control;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityYiyuanShop;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.model.Exchange;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestExchange;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshPinnedSectionListView;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FragmentExchange extends Fragment {

    public final static String TAG = "FragmentExchange";
    /**
     * Arguments go through setArguments, so Android keeps and restores them if the fragment is
     * recreated.
     */
    public static FragmentExchange instance(Bundle extras) {
        FragmentExchange fragment = new FragmentExchange();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Cached across onCreateView calls, so the inflated views and adapter survive the fragment's
     * view being torn down and rebuilt.
     */
    View rootView;
    ViewFrameLayoutPullRefreshPinnedSectionListView pinnedListView;

    /**
     * The same list object is handed to the adapter, so its emptiness tells initializingData
     * whether anything has been loaded yet.
     */
    List<MyExchange> listData = new ArrayList<MyExchange>();
    ActivityYiyuanShop activity;
    MyPullRefreshAdapter mAdapter;
    @Inject JSONSerializer mJSONSerializer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityYiyuanShop; any other activity makes this cast throw
        // ClassCastException.
        activity = (ActivityYiyuanShop) getActivity();
        // Injection must happen here, before any view work, so injected fields are set by the time
        // onCreateView runs.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires the adapter; later calls reuse the cached
        // rootView but still try to load data.
        if (rootView == null) {
            rootView = initializingView(inflater);
            initializingData();
        } else {
            initializingData();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned; re-adding it otherwise throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    protected View initializingView(LayoutInflater inflater) {
        // Because a non-null root is passed, inflate attaches the layout to this new LinearLayout
        // and returns the LinearLayout itself, which becomes rootView.
        View root = inflater.inflate(R.layout.activity_exchange, new LinearLayout(activity));
        pinnedListView = (ViewFrameLayoutPullRefreshPinnedSectionListView)
                root.findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyPullRefreshAdapter(pinnedListView, listData);
        // A page size of Integer.MAX_VALUE makes one page request ask for every item at once.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pinnedListView.setPullRefreshAdapter(mAdapter);
        return root;
    }

    /**
     * Loads only while listData is empty, so returning to an already filled list does not refetch
     * it.
     */
    public void initializingData() {
        // 初始化商品数据
        if (listData.isEmpty())
            mAdapter.initializingData();
    }

    /**
     * Extends Exchange with priceDescription, read from the JSON key "priceDescription"; getView
     * shows an empty string when the key is absent.
     */
    @JSONEntity
    public static class MyExchange extends Exchange {
        @JSONField(name = "priceDescription")
        String priceDescription;
    }

    /**
     * Plain string adapter that inflates item_listview_dialog_chose rows, reuses convertView, and
     * writes each string into the id_0 text view.
     */
    class MyAdapterSelector extends BaseAdapter {
        List<String> listData;

        public MyAdapterSelector(List<String> listData) {
            this.listData = listData;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.item_listview_dialog_chose, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.id_0);
            String item = (String) getItem(position);
            textView.setText(item);
            return convertView;
        }

    }

    /**
     * Connects the pull-refresh list to the network: it turns page requests into
     * MyRequestAsyncTask runs and binds MyExchange items to recycled rows.
     */
    class MyPullRefreshAdapter
            extends ViewFrameLayoutPullRefreshPinnedSectionListView.PullRefreshAdapterPinnedSection {

        public MyPullRefreshAdapter(
                ViewFrameLayoutPullRefreshPinnedSectionListView listView, List listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // The task calls back onLoadingSuccess or onLoadingFail on this adapter when it
            // finishes.
            activity.executeAsyncTask(new MyRequestAsyncTask(currentPage, pageSize));
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Returning false for every type means no row is ever pinned as a sticky section
            // header.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            final ViewHolder viewHolder;
            // View-holder pattern: children are looked up once per new row and kept in the tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_exchange, parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.id_0);
                viewHolder.textTitle = (TextView) convertView.findViewById(R.id.id_1);
                viewHolder.textDate = (TextView) convertView.findViewById(R.id.id_2);
                viewHolder.textStatus = (TextView) convertView.findViewById(R.id.id_3);
                viewHolder.textPrice = (TextView) convertView.findViewById(R.id.id_4);
                viewHolder.viewCover = convertView.findViewById(R.id.id_5);
                // One listener per row view; the item is read through the R.id.id_value tag at
                // click time, which getView refreshes on every bind, so recycled rows open what
                // they currently show.
                convertView.setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View view) {
                        // Not logged in sends the user to login instead of opening the item.
                        if (!activity.isLoginAccount()) {
                            activity.loginAccount();
                        } else {
                            Exchange exchange = (Exchange) getInitParams(0).getTag(R.id.id_value);
                            onClickItem(exchange);
                        }
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MyExchange exchange = (MyExchange) getItem(position);
            // Re-tagging on every bind keeps the click target in step with the displayed exchange.
            convertView.setTag(R.id.id_value, exchange);
            viewHolder.textTitle.setText(activity.getUtilTextSpan().
                    genStyleSpan(exchange.getTitle(), exchange.getTitle(), Typeface.BOLD));
            // %1$tY.%<tm.%<td gives a four-digit year, two-digit month and two-digit day separated
            // by dots; %< reuses the same argument for each part.
            viewHolder.textDate.setText(String.format("%1$s",activity.getUtilDate().formatDate("%1$tY.%<tm.%<td", exchange.getDateTimeStart())));
            viewHolder.textStatus.setText(activity.getUtilTextSpan()
                    .genStyleSpan(exchange.getStatusName(), Typeface.BOLD));
            // The cover overlay is shown only for exchanges whose date has passed and hidden
            // otherwise, so recycled rows never keep a stale overlay.
            viewHolder.viewCover.setVisibility(exchange.isDateOut() ? View.VISIBLE : View.GONE);
            // A null price becomes an empty string, so a recycled row never keeps the previous
            // item's price.
            viewHolder.textPrice.setText(exchange.priceDescription == null ? "" : exchange.priceDescription);
            activity.getUtilImageLoader().displayImageName(exchange.getImageName(), viewHolder.image);
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView textTitle;
            TextView textDate;
            TextView textStatus;
            TextView textPrice;
            View viewCover;
        }
    }

    /**
     * doInBackground runs the request off the UI thread and leaves the parsed list in exchanges;
     * onPostExecute then hands it to the adapter on the UI thread.
     */
    class MyRequestAsyncTask extends RequestAsyncTask {
        List<MyExchange> exchanges;

        public MyRequestAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
        }
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestExchange rp = new RequestExchange(FragmentExchange.this.activity);
            HttpResponse result;
            try {
                // Page and size are the values passed to the constructor by loadingPageData.
                result = rp.getAllExchange(getCurrentPage(), getPageSize());
                // 请求成功
                if (result.isSuccess()) {
                    exchanges = FragmentExchange.this.activity.getJSONSerializer().
                            deSerialize(result.getJsonDataList(), MyExchange.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = HttpResponse.createException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // The adapter is always told the outcome; a toast is added only when the failure
            // response carries a message.
            if (result.isSuccess()) {
                mAdapter.onLoadingSuccess(exchanges);
            } else {
                mAdapter.onLoadingFail(result.getException());
                if (result.getMessage() != null)
                    UtilToastBroadcast.sendPublicToast(activity, result.getMessage());
            }
        }
    }

    /**
     * 点击了某间派对，跳转
     */
    public void onClickItem(Exchange exchange) {
        // Builds extras with the exchange id and TYPE_EXCHANGE, so ActivityPartyDetail treats the
        // id as an exchange; users who are not logged in go to login instead.
        if (!activity.isLoginAccount()) {
            activity.loginAccount();
        } else {
            Bundle extras = new Bundle();
            extras.putInt("com.dalvoro.framework.common.ID", exchange.getId());
            extras.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_EXCHANGE);
            activity.startActivity(ActivityPartyDetail.class, extras);
        }
    }
}
