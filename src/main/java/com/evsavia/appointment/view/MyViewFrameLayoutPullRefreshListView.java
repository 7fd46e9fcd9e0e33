/*
 * Styles a framework pull-to-refresh list view with fixed labels, sizes and colors for its header,
 * footer and status texts, and links pull gestures to paging. initializingView restyles everything
 * after the superclass setup. When a pull header exists, it then registers a
 * MyOnScrollChangedListener on the refreshable view's tree observer. That listener installs the
 * refresh callback, which starts the header progress animation and asks the adapter for the first,
 * next or reloaded page. The listener's progress bar is shared with showLoadingContent, which
 * switches its pull-up mode off.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.evsavia.appointment.R;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.util.UtilColor;

public class MyViewFrameLayoutPullRefreshListView extends ViewFrameLayoutPullRefreshListView {
	/**
	 * Set only when a pull header exists and null otherwise, so showLoadingContent checks it
	 * before use.
	 */
	MyOnScrollChangedListener mListener;

	public MyViewFrameLayoutPullRefreshListView(Context context) {
		super(context);
	}

	public MyViewFrameLayoutPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewFrameLayoutPullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Calls the superclass setup first, then restyles the header, footer and status texts it
	 * exposes.
	 */
	@Override
	protected void initializingView(Context context, AttributeSet attrs, int defStyle) {
		super.initializingView(context, attrs, defStyle);

		UtilView uView = new UtilView();
		UtilTextSpan textSpan = new UtilTextSpan();

		/** 文字大小 */
		float textSize_14_dp = getResources().getDimensionPixelSize(R.dimen.sp_14);
		// Pixel sizes from dimension resources, widened from int to float for the size setters.
		float textSize_12_dp = getResources().getDimensionPixelSize(R.dimen.sp_12);
		float textSize_10_dp = getResources().getDimensionPixelSize(R.dimen.sp_10);
		/** 文字颜色 */
		int textColorGrey = getResources().getColor(R.color.color_text_gray);
		int textColorWhite = getResources().getColor(R.color.color_text_white);

		int layoutBgColor = getResources().getColor(R.color.color_backgroup_black_transparent_msg);

		ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout = getPullRefreshView().getPullHeader();
		if (headerLayout != null) {
			headerLayout.setPullLabel("下拉刷新");
			headerLayout.setRefreshingLabel("加载中");
			headerLayout.setReleasedLabel("释放刷新");
			headerLayout.setTextLabelColor(textColorGrey);
			headerLayout.setTextLabelSize(textSize_12_dp);
			// Formatter pattern: the first conversion prints the month, and each %< reuses that
			// same argument for day, hour and minute, so 7 March 14:05 shows as 03-07 14:05 after
			// the prefix.
			headerLayout.setRefreshedDatePattern("最后更新时间:%1Tm-%<Td %<TH:%<TM");
			headerLayout.setTextDateColor(textColorGrey);
			headerLayout.setTextDateSize(textSize_10_dp);
		}

		// The footer gets labels, color and size but no date settings, unlike the header.
		ViewLinearLayoutPullRefresh.LoadingLayoutFooter footerLayout = getPullRefreshView().getPullFooter();
		if (footerLayout != null) {
			footerLayout.setPullLabel("上拉加载更多");
			footerLayout.setRefreshingLabel("加载中");
			footerLayout.setReleasedLabel("释放加载");
			footerLayout.setTextLabelColor(textColorGrey);
			footerLayout.setTextLabelSize(textSize_12_dp);
		}

		/** 文字信息 */
		textSpan.setText(getTextLoading(), "正在加载,请稍后...");
		textSpan.setTextSize(getTextLoading(), textSize_14_dp);
		textSpan.setTextColor(getTextLoading(), textColorGrey);

		textSpan.setText(getTextLoadingMore(), "加载更多数据...");
		textSpan.setTextSize(getTextLoadingMore(), textSize_12_dp);
		textSpan.setTextColor(getTextLoadingMore(), textColorGrey);

		textSpan.setText(getTextEmpty(), "没有数据");
		textSpan.setTextSize(getTextEmpty(), textSize_14_dp);
		textSpan.setTextColor(getTextEmpty(), textColorGrey);

		textSpan.setText(getTextErrorMessage(), getNetworkErrorMessage());
		textSpan.setTextSize(getTextErrorMessage(), textSize_14_dp);
		textSpan.setTextColor(getTextErrorMessage(), UtilColor.parse("#bdbdbd"));

		textSpan.setText(getTextErrorConnect(), "无网络访问 检查网络设置");
		textSpan.setTextSize(getTextErrorConnect(), textSize_14_dp);
		textSpan.setTextColor(getTextErrorConnect(), textColorWhite);
		// Only the connection-error container gets a background, the translucent layoutBgColor
		// behind its white text.
		uView.setBackgroundColor(getLinearErrorConnect(), layoutBgColor);

		textSpan.setText(getTextLoadingFinish(), "END");
		textSpan.setTextSize(getTextLoadingFinish(), textSize_14_dp);
		textSpan.setTextColor(getTextLoadingFinish(), textColorGrey);

		// The listener needs the header's progress bar, so it is only created when a header
		// exists.
		if (headerLayout != null) { // 下拉刷新
			mListener= new MyOnScrollChangedListener();
			getPullRefreshView().getRefreshableView().getViewTreeObserver().addOnScrollChangedListener(mListener);
		}
	}

	/**
	 * Builds a three-line message; only the first six characters, the text before the first
	 * newline, get a black color and the sp_16 size, and the other lines carry no span.
	 */
	CharSequence getNetworkErrorMessage() { // 错误提示
		SpannableString ssb = new SpannableString("网络请求失败\n请检查您的网络重\n新加载吧");
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_text_black));
		ssb.setSpan(fcs, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// false means the size argument is in pixels, which matches getDimensionPixelSize.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.sp_16), false);
		ssb.setSpan(ass, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * Turns pull-up mode off before the superclass shows the loading view; with no header there is
	 * no listener, and only the superclass runs.
	 */
	@Override
	public void showLoadingContent() {
		if (mListener != null) {
			mListener.progressBar.setPullUpAble(false);
		}

		super.showLoadingContent();
	}

	/**
	 * Field initializers run before the constructor body, so pullRefresh, headerLayout and
	 * progressBar are resolved from the outer view before the refresh callback is installed.
	 */
	class MyOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
		ViewLinearLayoutPullRefresh pullRefresh = getPullRefreshView();
		ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout = pullRefresh.getPullHeader();
		/**
		 * The header must contain a view with this id that is a MyViewProgressBar, or the cast
		 * fails.
		 */
		MyViewProgressBar progressBar = (MyViewProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress_me);

		public MyOnScrollChangedListener() {
			pullRefresh.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
				@Override
				public void onRefresh() {
					progressBar.setPullUpAble(false);
					progressBar.startRotateAnimation();
					// Pull-down loads the first page, pull-up the next page, and any other type
					// reloads; each path is skipped when no adapter is set.
					switch (pullRefresh.getRefreshType()) {
					case ViewLinearLayoutPullRefresh.MODE_PULL_DOWN_TO_REFRESH: // 下拉刷新
						if (getPullRefreshAdapter() != null) {
							getPullRefreshAdapter().loadingFirstPageData();
						}
						break;
					case ViewLinearLayoutPullRefresh.MODE_PULL_UP_TO_REFRESH: // 上拉加载更多
						if (getPullRefreshAdapter() != null) {
							getPullRefreshAdapter().loadingNextPageData();
						}
						break;
					default:
						if (getPullRefreshAdapter() != null) {
							getPullRefreshAdapter().reLoadingPageData();
						}
						break;
					}
				}
			});
		}

		@Override
		public void onScrollChanged() {
			// While refreshing, pull-up mode is forced off on every scroll event and no degrees
			// are set.
			if (pullRefresh.isRefreshing()) {
				progressBar.setPullUpAble(false);
			} else {
				int scrollHeight = pullRefresh.getScrollY();
				// At scrollY 0, pull-up mode is switched on only if the header's hit rectangle is
				// partly visible inside pullRefresh; either way the method returns here.
				if (scrollHeight == 0) {
					Rect rect = new Rect();
					headerLayout.getHitRect(rect);
					if (pullRefresh.getLocalVisibleRect(rect)) {
						progressBar.setPullUpAble(true);
					}
					return;
				}
				int headerHeight = headerLayout.getMeasuredHeight();
				// With headerHeight 120 and scrollY -30, scroll is 90 and the bar gets 0.75; with
				// scrollY -150, scroll is -30, below 1, so it gets 0.
				int scroll = headerHeight + pullRefresh.getScrollY();
				if (scroll < 1) {
					progressBar.pullUpDegrees(0);
				} else {
					progressBar.pullUpDegrees((float) scroll / headerHeight);
				}
			}
		}
	}
}
