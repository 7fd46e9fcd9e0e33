/*
 * Shows a pull-to-refresh list of the specials a user follows, opens a special's detail screen
 * when a row is tapped, and lets the viewer clear their own followed list from the toolbar.
 * onCreate reads the optional user id, builds the views, then asks the adapter to load. Each page
 * the adapter asks for is fetched on a background thread by MyAsyncTask and handed back through
 * onLoadingSuccess or onLoadingFail. isShowMySpecial decides whether the list is the viewer's own;
 * it controls the toolbar button's visibility, guards the clear action and picks the id the list
 * request sends. CleanAsyncTask clears the list on the server and, on success, finishes with
 * RESULT_OK. listData is the one list shared by the adapter and the row click handler.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Special;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.service.BroadcastLogout;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 关注专题
 */
public class ActivityAttentionSpecial extends BaseActivity {

    /**
     * 可不填（当前用户）
     */
    Integer userId;

    MyViewFrameLayoutPullRefreshListView pinnedListView;
    MyAdapter mAdapter;
    /**
     * The same list object is given to the adapter, so the click handler reads the tapped item
     * from it by position.
     */
    List<Special> listData = new ArrayList<Special>();

    BroadcastLogout mBroadcastLogout;

    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras, userId stays null, which isShowMySpecial treats as the viewer's own
        // list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getInt("com.dalvoro.framework.common.ID");
        }

        // initializingView must run first because initializingData uses mAdapter, which is only
        // created there; reversing the calls would throw a NullPointerException.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        // Fills this class's @Inject fields after the base class has injected its own.
        appComponent.inject(this);
    }

    @Override
    public void initializingView() {
        setContentView(R.layout.acitivity_attention_special);

        pinnedListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(pinnedListView, listData);
        // With a page size of Integer.MAX_VALUE, one page can hold every item.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pinnedListView.setPullRefreshAdapter(mAdapter);
        pinnedListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Special item = listData.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("com.dalvoro.framework.common.ID", item.getId());
                startActivity(ActivitySpecialDetail.class, bundle);
            }
        });

        // 工具栏右侧按钮，仅自己的专题显示
        MyFontTextView textRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
        // Visibility is set once, when the view is built, so a later change of account does not
        // update it.
        textRight.setVisibility(isShowMySpecial() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initializingData() {
        mAdapter.initializingData();
    }

    /**
     * Returns true for a null userId. Otherwise it compares the signed-in account's id with
     * userId, so userId 42 with account 42 gives true and account 7 gives false. If getAccount
     * throws ExceptionAccount, the result is false.
     */
    public boolean isShowMySpecial() {
        if (userId == null) {
            return true;
        } else {
            try {
                return getAccount().getUserId().equals(userId);
            } catch (ExceptionAccount e) {
                return false;
            }
        }
    }

    @Override
    public void toolbarForwardOnclick(final View v) {
        // The button is hidden for other users' lists, but this check also stops the clear request
        // from running for them.
        if (isShowMySpecial() == false) {
            // 非我的专题，不显示menu，也不处理
            return;
        }

        confirmDialog(R.string.string_uyeo, R.string.string_confirm_clean, R.string.string_negative, R.string.string_positive,
                new DialogGenerator.DialogListenerConfirm() {

                    @Override
                    public boolean onClickConfirmPositive(View view) {

                        // The clean task is started from a posted Runnable rather than directly
                        // inside the dialog callback.
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                executeAsyncTask(new CleanAsyncTask());
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onClickConfirmNagetive(View view) {
                        return true;
                    }
                });
    }

    /**
     * 列表
     */
    class MyAdapter extends PullRefreshAdapter<Special> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Special> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Each page the adapter asks for starts a new task carrying that page number and size.
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base result is ignored; the row view is built or reused below.
            super.getView(position, convertView, parent);
            final ViewHolder viewHolder;
            // Recycled rows keep their child views in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ActivityAttentionSpecial.this.getActivity()).inflate(R.layout.item_listview_attention_special, parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.id_0);
                viewHolder.viewCover = convertView.findViewById(R.id.id_1);
                viewHolder.textTitle = (TextView) convertView.findViewById(R.id.id_2);
                viewHolder.textDate = (TextView) convertView.findViewById(R.id.id_3);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Special item = getItem(position);

            // 1.加载图片
            getUtilImageLoader().displayImageName(item.getImage(), viewHolder.image, R.drawable.shape_color_image_loading);

            // 2.标题
            viewHolder.textTitle.setText(item.getTitle());

            // 3.城市和截止日期
            viewHolder.textDate.setText(String.format("%1$s ", item.getCity() == null ? "" : item.getCity()));
            viewHolder.textDate.append(item.getDateEndString());

            // 4.已截止时显示封面
            viewHolder.viewCover.setVisibility("已截止".equals(item.getStatus()) ? View.VISIBLE : View.GONE);

            return convertView;
        }

        class ViewHolder {
            ImageView image;
            View viewCover;
            TextView textTitle;
            TextView textDate;
        }

        class MyAsyncTask extends RequestAsyncTask {

            /**
             * Set on the background thread and read in onPostExecute; it stays null when the
             * response is not successful.
             */
            List<Special> special;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestSpecial request = new RequestSpecial(ActivityAttentionSpecial.this.getActivity());
                HttpResponse response;
                try {
                    // The own-list request sends getAccount().getUserId(), the id isShowMySpecial
                    // compares. If userId is null and there is no account, getAccount
                    // throws and the catch below handles it.
                    response = request.getPersonAttentionSpecial(isShowMySpecial() ? getAccount().getUserId() : userId, getCurrentPage(), getPageSize());
                    if (response.isSuccess()) {
                        special = getJSONSerializer().deSerialize(response.getJsonDataList(), Special.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed account lookup, becomes a failed response,
                    // so onPostExecute always gets a result to inspect.
                    response = HttpResponse.createException(e);
                }

                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (result.isSuccess()) {
                    // Reports to the activity's adapter, the one that started this task.
                    mAdapter.onLoadingSuccess(special);
                } else {
                    mAdapter.onLoadingFail(result.getException());
                }
            }
        }
    }

    class CleanAsyncTask extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestSpecial request = new RequestSpecial(ActivityAttentionSpecial.this.getActivity());
            HttpResponse response;
            try {
                // Always clears the signed-in account's list, never the one for userId; it is only
                // reached after isShowMySpecial passed.
                response = request.cleanMySpecial(getAccount().getUserId());
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // The loading indicator is dismissed and a toast shown for both success and failure.
            dismissLoading();
            MyToast.toast(ActivityAttentionSpecial.this.getActivity(), result);
            if (result.isSuccess()) {
                // On success the caller gets RESULT_OK and this screen closes; on failure it stays
                // open.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
