/*
 * Gives a framework pull-to-refresh pinned-section list view fixed labels, sizes and colors, and
 * connects pull gestures to page loading. initializingView first lets the superclass build its
 * parts, then styles the header, footer and loading, empty and error texts. If a pull header
 * exists, it registers a MyOnScrollChangedListener on the refreshable view's tree observer. That
 * listener's constructor installs the refresh callback, and its scroll handler drives the header
 * progress bar's pull-up state and rotation fraction. showLoadingContent reaches into the same
 * progress bar to switch pull-up mode off.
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
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshPinnedSectionListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.util.UtilColor;

public class MyViewFrameLayoutPullRefreshPinnedSectionListView extends ViewFrameLayoutPullRefreshPinnedSectionListView {
	/**
	 * Null when there is no pull header, which is why showLoadingContent guards it.
	 */
	MyOnScrollChangedListener mListener;

	public MyViewFrameLayoutPullRefreshPinnedSectionListView(Context context) {
		super(context);
	}

	public MyViewFrameLayoutPullRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewFrameLayoutPullRefreshPinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The superclass setup runs before any of the getters below are styled.
	 */
	@Override
	protected void initializingView(Context context, AttributeSet attrs, int defStyle) {
		super.initializingView(context, attrs, defStyle);

		UtilView uView = new UtilView();
		UtilTextSpan textSpan = new UtilTextSpan();

		/** 文字大小 */
		float textSize_14_dp = getResources().getDimensionPixelSize(R.dimen.sp_14);
		// getDimensionPixelSize returns whole pixels; they are stored as float for the size
		// setters.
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
			// Each %< reuses the argument of the first conversion, so one time value yields
			// month-day hour:minute, for example 03-07 14:05.
			headerLayout.setRefreshedDatePattern("最后更新时间:%1Tm-%<Td %<TH:%<TM");
			headerLayout.setTextDateColor(textColorGrey);
			headerLayout.setTextDateSize(textSize_10_dp);
		}

		// The footer gets pull, refreshing and released labels plus color and size, with no date
		// line.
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

		// The grey color is applied both before and after the styled text is set, and the later
		// call is the last one on this view.
		textSpan.setTextColor(getTextErrorMessage(), UtilColor.parse("#bdbdbd"));
		textSpan.setText(getTextErrorMessage(), getNetworkErrorMessage());
		textSpan.setTextSize(getTextErrorMessage(), textSize_14_dp);
		textSpan.setTextColor(getTextErrorMessage(), UtilColor.parse("#bdbdbd"));

		textSpan.setText(getTextErrorConnect(), "无网络访问 检查网络设置");
		textSpan.setTextSize(getTextErrorConnect(), textSize_14_dp);
		textSpan.setTextColor(getTextErrorConnect(), textColorWhite);
		// The connection-error container alone gets the translucent background, behind its white
		// text.
		uView.setBackgroundColor(getLinearErrorConnect(), layoutBgColor);

		// The listener looks up the progress bar inside the header, so it is built only when a
		// header exists.
		if (headerLayout != null) { // 下拉刷新
			mListener = new MyOnScrollChangedListener();
			getPullRefreshView().getRefreshableView().getViewTreeObserver().addOnScrollChangedListener(mListener);
		}
	}

	/**
	 * Only the first six characters, which end at the first newline, carry the black color and the
	 * sp_16 size; the other two lines have no span.
	 */
	CharSequence getNetworkErrorMessage() { // 错误提示
		SpannableString ssb = new SpannableString("网络请求失败\n请检查您的网络重\n新加载吧");
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_text_black));
		ssb.setSpan(fcs, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// false marks the size as pixels, matching getDimensionPixelSize.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.sp_16), false);
		ssb.setSpan(ass, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * Switches the header progress bar out of pull-up mode before the superclass shows the loading
	 * view; with no listener, only the superclass call runs.
	 */
	@Override
	public void showLoadingContent() {
		if (mListener != null) {
			mListener.progressBar.setPullUpAble(false);
		}

		super.showLoadingContent();
	}

	/**
	 * Its fields are initialised before the constructor body runs, so the refresh callback can use
	 * pullRefresh and progressBar at once.
	 */
	class MyOnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
		ViewLinearLayoutPullRefresh pullRefresh = getPullRefreshView();
		ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout = pullRefresh.getPullHeader();
		/**
		 * The cast requires the header's view with this id to be a MyViewProgressBar.
		 */
		MyViewProgressBar progressBar = (MyViewProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress_me);

		public MyOnScrollChangedListener() {
			pullRefresh.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
				@Override
				public void onRefresh() {
					progressBar.setPullUpAble(false);
					progressBar.startRotateAnimation();
					// Pull-down requests the first page, pull-up the next page, and any other type
					// a reload; a null adapter skips the request.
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
			// During a refresh, every scroll event keeps pull-up mode off and leaves the rotation
			// alone.
			if (pullRefresh.isRefreshing()) {
				progressBar.setPullUpAble(false);
			} else {
				int scrollHeight = pullRefresh.getScrollY();
				// At scrollY 0, pull-up mode is enabled only when the header's hit rectangle is at
				// least partly visible inside pullRefresh, then the method returns.
				if (scrollHeight == 0) {
					Rect rect = new Rect();
					headerLayout.getHitRect(rect);
					if (pullRefresh.getLocalVisibleRect(rect)) {
						progressBar.setPullUpAble(true);
					}
					return;
				}
				int headerHeight = headerLayout.getMeasuredHeight();
				// With headerHeight 100 and scrollY -40, scroll is 60 and the bar gets 0.6; with
				// scrollY -100, scroll is 0, below 1, so it gets 0.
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
