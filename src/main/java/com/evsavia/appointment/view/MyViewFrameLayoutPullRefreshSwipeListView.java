/*
 * Sets up a pull-to-refresh swipe list frame with Chinese labels, text sizes and colors for its
 * header, footer and status texts. It then ties the header's progress bar to scrolling and refresh
 * events. initializingView styles these views after the superclass has run. When a pull header
 * exists, it creates one MyOnScrollChangedListener, which also installs the refresh listener that
 * sends first-page, next-page or reload requests to the adapter. The listener is kept in mListener
 * so that showLoadingContent can switch off the bar's pull tracking while content loads.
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
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshSwipeListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.util.UtilColor;

/**
 * 扩展侧滑ListView控件
 */
public class MyViewFrameLayoutPullRefreshSwipeListView extends
		ViewFrameLayoutPullRefreshSwipeListView {


	/***
	 * 创建Frame视图-构造函数
	 * 
	 * @param context
	 */
	public MyViewFrameLayoutPullRefreshSwipeListView(Context context) {
		super(context);
	}

	/***
	 * 创建新的内容视图-布局文件
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyViewFrameLayoutPullRefreshSwipeListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	/***
	 * 创建新的内容视图-布局文件和样式
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyViewFrameLayoutPullRefreshSwipeListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/***
	 * 初始化视图
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	@Override
	protected void initializingView(Context context, AttributeSet attrs,
			int defStyle) {
		// The superclass setup runs first, so the header, footer and text views read below are
		// fetched after it has finished.
		super.initializingView(context, attrs, defStyle);
		UtilView utilView = new UtilView();
		UtilTextSpan utilTextSpan = new UtilTextSpan();
		// getDimensionPixelSize turns each sp resource into a whole pixel count for the current
		// screen density and font scale.
		float ts14sp = getResources().getDimensionPixelSize(R.dimen.sp_14);
		float ts12sp = getResources().getDimensionPixelSize(R.dimen.sp_12);
		float ts10sp = getResources().getDimensionPixelSize(R.dimen.sp_10);
		int colorGray = getResources().getColor(R.color.color_text_gray);
		int colorWhite = getResources().getColor(R.color.color_text_white);
		int colorBgMsg = getResources().getColor(
				R.color.color_backgroup_black_transparent_msg);
		// 初始化下拉刷新标题
		ViewLinearLayoutPullRefresh.LoadingLayoutHeader pullHeaderLayout = getPullRefreshView()
				.getPullHeader();
		// Every header setting is guarded because the header can be null; the same check near the
		// end decides whether the scroll listener is built at all.
		if (pullHeaderLayout != null) {
			// 释放刷新
			pullHeaderLayout.setPullLabel("下拉刷新");
			pullHeaderLayout.setRefreshingLabel("加载中");
			pullHeaderLayout.setReleasedLabel("释放刷新");
			// 标签样式
			pullHeaderLayout.setTextLabelColor(colorGray);
			pullHeaderLayout.setTextLabelSize(ts12sp);
			// 时间类型
			pullHeaderLayout.setRefreshedDatePattern("最后更新时间:%1Tm-%<Td %<TH:%<TM");
			pullHeaderLayout.setTextDateColor(colorGray);
			pullHeaderLayout.setTextDateSize(ts10sp);
		}

		// 初始化上拉加载标题
		ViewLinearLayoutPullRefresh.LoadingLayoutFooter pullFooterLayout = getPullRefreshView()
				.getPullFooter();
		// The footer is optional in the same way as the header, so its labels and style are set
		// only when it exists.
		if (pullFooterLayout != null) {
			pullFooterLayout.setPullLabel("上拉加载更多");
			pullFooterLayout.setRefreshingLabel("加载中");
			pullFooterLayout.setReleasedLabel("释放加载");
			// 标签样式
			pullFooterLayout.setTextLabelColor(colorGray);
			pullFooterLayout.setTextLabelSize(ts12sp);
		}
		// 初始化-正在加载文本
		utilTextSpan.setText(getTextLoading(), "正在加载,请稍后...");
		utilTextSpan.setTextSize(getTextLoading(), ts14sp);
		utilTextSpan.setTextColor(getTextLoading(), colorGray);

		// 初始化-正在加载更多文本
		utilTextSpan.setText(getTextLoadingMore(), "加载更多数据...");
		utilTextSpan.setTextSize(getTextLoadingMore(), ts12sp);
		utilTextSpan.setTextColor(getTextLoadingMore(), colorGray);

		// 初始化-没有数据文本
		utilTextSpan.setText(getTextEmpty(), "没有数据");
		utilTextSpan.setTextSize(getTextEmpty(), ts14sp);
		utilTextSpan.setTextColor(getTextEmpty(), colorGray);

		// 初始化-错误消息文本
		utilTextSpan.setTextColor(getTextErrorMessage(),
				UtilColor.parse("#bdbdbd"));
		utilTextSpan.setText(getTextErrorMessage(), getNetworkErrorMessage());
		utilTextSpan.setTextSize(getTextErrorMessage(), ts14sp);
		utilTextSpan.setTextColor(getTextErrorMessage(), colorGray);
		// 初始化-无网络连接文本
		utilTextSpan.setText(getTextErrorConnect(),
				"无网络访问 检查网络设置");
		utilTextSpan.setTextSize(getTextErrorConnect(), ts14sp);
		utilTextSpan.setTextColor(getTextErrorConnect(), colorWhite);
		// The no-connection message is white text on the translucent message background given to
		// its container.
		utilView.setBackgroundColor(getLinearErrorConnect(), colorBgMsg);
		// 其他
		if (pullHeaderLayout != null) {
			// A ViewTreeObserver is shared by the whole view tree of the window, so
			// onScrollChanged also runs when other views in that window scroll.
			getPullRefreshView()
					.getRefreshableView()
					.getViewTreeObserver()
					.addOnScrollChangedListener(
							mListener = new MyOnScrollChangedListener());
		}
	};

	/***
	 * 初始化网络错误信息
	 * 
	 * @return
	 */
	CharSequence getNetworkErrorMessage() {
		// Builds a three-line message whose first line, "网络请求失败", is exactly six characters long,
		// so the span range 0 to 6 styles that line alone and leaves the newline and the later
		// lines in the view's own style.
		SpannableString spannableString = new SpannableString("网络请求失败\n"
				+ "请检查您的网络重\n" + "新加载吧");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.color_text_black));
		spannableString.setSpan(colorSpan, 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The false flag makes AbsoluteSizeSpan read the value as pixels, which matches the pixel
		// count from getDimensionPixelSize; EXCLUSIVE_EXCLUSIVE keeps the spans from spreading
		// over text inserted at their edges.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources()
				.getDimensionPixelSize(R.dimen.sp_16), false);
		spannableString.setSpan(sizeSpan, 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/***
	 * 下拉刷新和加载状态变化监听器
	 */
	MyOnScrollChangedListener mListener;

	/**
	 * Drives MyViewProgressBar from the pull wrapper's scroll offset and owns the refresh
	 * callback; it exists only when a pull header exists.
	 */
	class MyOnScrollChangedListener implements
			ViewTreeObserver.OnScrollChangedListener {

		ViewLinearLayoutPullRefresh pullRefresh;
		ViewLinearLayoutPullRefresh.LoadingLayoutHeader headerLayout;
		MyViewProgressBar progressBar;

		/***
		 * 初始化
		 */
		public MyOnScrollChangedListener() {
			// 界面控件初始化
			pullRefresh = getPullRefreshView();
			headerLayout = pullRefresh.getPullHeader();
			// The header layout must contain a MyViewProgressBar with id
			// pull_to_refresh_progress_me, since both callbacks below use it without a null check.
			progressBar = (MyViewProgressBar) headerLayout
					.findViewById(R.id.pull_to_refresh_progress_me);
			// 刷新事件
			pullRefresh
					.setOnRefreshListener(new ViewLinearLayoutPullRefresh.OnRefreshListener() {
						@Override
						public void onRefresh() {
							progressBar.setPullUpAble(false);
							progressBar.startRotateAnimation();
							switch (pullRefresh.getRefreshType()) {
							//下拉加载
							case ViewLinearLayoutPullRefresh.MODE_PULL_DOWN_TO_REFRESH:
								if (getPullRefreshAdapter() != null) {
									getPullRefreshAdapter()
											.loadingFirstPageData();
								}
								break;
							//上拉加载
							case ViewLinearLayoutPullRefresh.MODE_PULL_UP_TO_REFRESH:
								if (getPullRefreshAdapter() != null) {
									getPullRefreshAdapter()
											.loadingNextPageData();
								}
								break;
							//默认刷新
							default:
								if (getPullRefreshAdapter() != null) {
									getPullRefreshAdapter().reLoadingPageData();
								}
								break;
							}
						};
					});
		}

		/***
		 * 滚动事件;刷新事件
		 */
		@Override
		public void onScrollChanged() {
			//正在刷新
			if (pullRefresh.isRefreshing()) {
				// While a refresh runs, pull tracking stays off so that scroll events do not move
				// the spinning bar.
				progressBar.setPullUpAble(false);
			} else {
				//没有滚动
				int scrollY = pullRefresh.getScrollY();
				// At rest, rect first gets the header's hit rectangle. getLocalVisibleRect then
				// overwrites rect with the wrapper's visible area and returns true when any of it
				// is on screen; only then is pull tracking switched back on.
				if (scrollY == 0) {
					Rect rect = new Rect();
					headerLayout.getHitRect(rect);
					if (pullRefresh.getLocalVisibleRect(rect)) {
						progressBar.setPullUpAble(true);
					}
				}else{
					// top is the header height plus the scroll offset. With a 100 px header and
					// scrollY -30, top is 70 and 0.7 is passed; at scrollY -100 or lower, top is
					// below 1 and 0 is passed.
					int top = headerLayout.getMeasuredHeight()
							+ pullRefresh.getScrollY();
					if (top < 1) {
						progressBar.pullUpDegrees(0f);
					} else {
						progressBar.pullUpDegrees(top
								/ (float) headerLayout.getMeasuredHeight());
					}

				}

			}
		}
	}

	/***
	 * 如果此时正在刷新 不在改变进度条状态
	 */
	@Override
	public void showLoadingContent() {
		// mListener is null when no header existed; otherwise pull tracking is switched off before
		// the superclass shows the loading state.
		if(mListener!=null){
			mListener.progressBar.setPullUpAble(false);
		}
		super.showLoadingContent();
	}

}
