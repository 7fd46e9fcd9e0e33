/*
 * Customizes the framework's pull-to-refresh indexable list with the same header, footer and
 * message styling as the grid variant. It also enables fast scrolling and an always-shown index
 * view, both at setup and again whenever an adapter is set. A scroll listener, attached only when
 * a pull header exists, tracks the container offset to update a custom progress bar in the header.
 * The same listener wires refresh events to adapter calls for the first page, the next page or a
 * reload. The listener is kept in mListener so showLoadingContent can disable the bar's pull state
 * first; mListener is null when there is no header.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.evsavia.appointment.R;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.util.UtilColor;

public class MyViewFrameLayoutPullRefreshIndexableListView extends
        ViewFrameLayoutPullRefreshIndexableListView {
    /**
     * Non-null only after initializingView found a pull header; showLoadingContent relies on the
     * null check.
     */
    MyOnScrollChangedListener mListener;

    public MyViewFrameLayoutPullRefreshIndexableListView(Context context) {
        super(context);
    }

    public MyViewFrameLayoutPullRefreshIndexableListView(Context context,
                                                         AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewFrameLayoutPullRefreshIndexableListView(Context context,
                                                         AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializingView(Context context, AttributeSet attrs,
                                    int defStyle) {
        // The base setup comes first so the pull view and text views read below are reachable
        // through its getters.
        super.initializingView(context, attrs, defStyle);

        UtilView utilView = new UtilView();
        UtilTextSpan utilTextSpan = new UtilTextSpan();

        // getDimensionPixelSize yields integer pixels, stored as float for the text-size setters.
        float ts14sp = getResources().getDimensionPixelSize(R.dimen.sp_14);
        float ts12sp = getResources().getDimensionPixelSize(R.dimen.sp_12);
        float ts10sp = getResources().getDimensionPixelSize(R.dimen.sp_10);
        int colorGray = getResources().getColor(R.color.color_text_gray);
        int colorWhite = getResources().getColor(R.color.color_text_white);
        int colorBgMsg = getResources().getColor(R.color.color_backgroup_black_transparent_msg);

        // Header and footer are each styled only when non-null; the header result is reused later
        // to gate the scroll listener.
        ViewLinearLayoutPullRefresh.LoadingLayoutHeader header = getPullRefreshView().getPullHeader();
        if (header != null) {
            header.setPullLabel("下拉刷新");
            header.setRefreshingLabel("加载中");
            header.setReleasedLabel("释放刷新");
            header.setTextLabelColor(colorGray);
            header.setTextLabelSize(ts12sp);
            // A Formatter pattern reading one date argument through %<: hour 9, minute 5 on month
            // 11, day 2 prints 11-02 09:05 after the label prefix.
            header.setRefreshedDatePattern("最后更新时间:%1Tm-%<Td %<TH:%<TM");
            header.setTextDateColor(colorGray);
            header.setTextDateSize(ts10sp);
        }

        ViewLinearLayoutPullRefresh.LoadingLayoutFooter footer = getPullRefreshView().getPullFooter();
        if (footer != null) {
            footer.setPullLabel("上拉加载更多");
            footer.setRefreshingLabel("加载中");
            footer.setReleasedLabel("释放加载");
            footer.setTextLabelColor(colorGray);
            footer.setTextLabelSize(ts12sp);
        }

        utilTextSpan.setText(getTextLoading(), "正在加载,请稍后...");
        utilTextSpan.setTextSize(getTextLoading(), ts14sp);
        utilTextSpan.setTextColor(getTextLoading(), colorGray);

        utilTextSpan.setText(getTextLoadingMore(), "加载更多数据...");
        utilTextSpan.setTextSize(getTextLoadingMore(), ts12sp);
        utilTextSpan.setTextColor(getTextLoadingMore(), colorGray);

        utilTextSpan.setText(getTextEmpty(), "没有数据");
        utilTextSpan.setTextSize(getTextEmpty(), ts14sp);
        utilTextSpan.setTextColor(getTextEmpty(), colorGray);

        // The message's first line keeps its own color and size spans from getNetworkErrorMessage,
        // and the helper calls apply the rest of the styling.
        utilTextSpan.setText(getTextErrorMessage(), getNetworkErrorMessage());
        utilTextSpan.setTextSize(getTextErrorMessage(), ts14sp);
        utilTextSpan.setTextColor(getTextErrorMessage(),
                UtilColor.parse("#bdbdbd"));

        utilTextSpan.setText(getTextErrorConnect(), "无网络访问 检查网络设置");
        utilTextSpan.setTextSize(getTextErrorConnect(), ts14sp);
        utilTextSpan.setTextColor(getTextErrorConnect(), colorWhite);
        utilView.setBackgroundColor(getLinearErrorConnect(), colorBgMsg);

        // The index view and fast scrolling are enabled at setup; setPullRefreshAdapter sets both
        // again each time an adapter arrives.
        setAlwaysShowIndexView(true);
        setFastScrollEnabled(true);
        // Without a header there is no progress bar to drive, so neither the scroll nor the
        // refresh listener is installed.
        if (header != null) {
            getPullRefreshView().getRefreshableView().getViewTreeObserver()
                    .addOnScrollChangedListener(
                            mListener = new MyOnScrollChangedListener());
        }
    }

    /**
     * Spans cover indices 0 to 6, the characters before the first newline, giving them the black
     * text color and the sp_16 size in raw pixels (false means not dips). The two following lines
     * stay unstyled.
     */
    CharSequence getNetworkErrorMessage() {
        SpannableString spannableString = new SpannableString("网络请求失败\n请检查您的网络重\n新加载吧");
        ForegroundColorSpan sp = new ForegroundColorSpan(getResources().getColor(R.color.color_text_black));
        spannableString.setSpan(sp, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sps = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.sp_16), false);
        spannableString.setSpan(sps, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void showLoadingContent() {
        // The header bar's pull state is turned off before the base switches to loading content.
        // There is nothing to do when the view has no header and thus no listener.
        if (mListener != null) {
            mListener.progressBar.setPullUpAble(false);
        }
        super.showLoadingContent();
    }

    @Override
    public void setPullRefreshAdapter(PullRefreshAdapter pullRefreshAdapter) {
        // Fast scroll and the always-shown index are set before each adapter is passed to the
        // base, in addition to the identical calls made during initialization.
        setFastScrollEnabled(true);
        setAlwaysShowIndexView(true);
        super.setPullRefreshAdapter(pullRefreshAdapter);
    }

    /**
     * Reacts to scroll changes on the refreshable view by switching the header bar's pull state or
     * feeding it a pull fraction, and owns the refresh callback.
     */
    class MyOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        ViewLinearLayoutPullRefresh pullRefresh;
        ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout;
        MyViewProgressBar progressBar;

        public MyOnScrollChangedListener() {
            pullRefresh = getPullRefreshView();
            headerLayout = pullRefresh.getPullHeader();
            // The header must hold a MyViewProgressBar under this id; every bar call in this class
            // goes through the result of this cast.
            progressBar = (MyViewProgressBar) headerLayout
                    .findViewById(R.id.pull_to_refresh_progress_me);
            // The refresh callback lives in this constructor, so a list without a header gets no
            // adapter calls from this class on refresh.
            pullRefresh
                    .setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The bar stops reacting to pulls and starts rotating before the
                            // adapter is asked for data. A null adapter leaves the bar rotating
                            // with no load started.
                            progressBar.setPullUpAble(false);
                            progressBar.startRotateAnimation();
                            switch (pullRefresh.getRefreshType()) {
                                case ViewLinearLayoutPullRefresh.MODE_PULL_DOWN_TO_REFRESH:
                                    if (getPullRefreshAdapter() != null)
                                        getPullRefreshAdapter()
                                                .loadingFirstPageData();
                                    break;
                                case ViewLinearLayoutPullRefresh.MODE_PULL_UP_TO_REFRESH:
                                    if (getPullRefreshAdapter() != null)
                                        getPullRefreshAdapter()
                                                .loadingNextPageData();
                                    break;
                                // Refresh types other than the two pull modes map to a reload of
                                // the page data.
                                default:
                                    if (getPullRefreshAdapter() != null)
                                        getPullRefreshAdapter()
                                                .reLoadingPageData();
                                    break;
                            }
                        }
                    });
        }

        @Override
        public void onScrollChanged() {
            // During a refresh only the pull state is forced off; no degree updates reach the bar.
            if (pullRefresh.isRefreshing()) {
                progressBar.setPullUpAble(false);
            } else {
                int scrolledY = pullRefresh.getScrollY();
                // With zero offset the bar is enabled only when getLocalVisibleRect on the
                // container reports a visible area; otherwise its state is not touched.
                if (scrolledY == 0) {
                    Rect rect = new Rect();
                    headerLayout.getHitRect(rect);
                    if (pullRefresh.getLocalVisibleRect(rect)) {
                        progressBar.setPullUpAble(true);
                    }
                } else {
                    // The pull fraction is (header height + offset) / header height. With a 120 px
                    // header: offset -30 gives 90 and 0.75; offset -120 gives 0, which is below 1,
                    // so 0 is sent; offset 60 gives 1.5.
                    int degree = headerLayout.getMeasuredHeight()
                            + pullRefresh.getScrollY();
                    if (degree < 1) {
                        progressBar.pullUpDegrees(0);
                    } else {
                        progressBar
                                .pullUpDegrees((float) degree
                                        / (float) headerLayout.getMeasuredHeight());
                    }
                }
            }
        }
    }
}
