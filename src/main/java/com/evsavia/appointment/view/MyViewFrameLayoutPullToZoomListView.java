/*
 * Provides a pull-to-refresh frame whose content is a PullToZoomListView inside a
 * ViewLinearLayoutPullRefresh subclass, and styles its labels and status texts.
 * createRefreshableView gives the frame the inner wrapper. The wrapper in turn builds an
 * InternalListView with id R.id.ListView and routes empty-view calls between the list and itself.
 * initializingView sets the header, footer and message texts, including an "END" finish text. When
 * a header exists, it registers one MyOnScrollChangedListener, which drives the header progress
 * bar and sends refreshes to the adapter's first-page, next-page or reload methods.
 * showLoadingContent uses that stored listener to switch off pull tracking.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.evsavia.appointment.R;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilView;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.ViewLinearLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.util.UtilColor;

/**
 * 扩展放大ListView控件
 */
public class MyViewFrameLayoutPullToZoomListView extends
		ViewFrameLayoutPullRefreshListView {

	/**
	 * Wrapper typed to PullToZoomListView, so the pull logic works on the zoom list. It is a
	 * non-static inner class, so each instance needs an enclosing frame, which
	 * createRefreshableView supplies.
	 */
	public class ViewListViewPullRefresh extends
			ViewLinearLayoutPullRefresh<PullToZoomListView> {

		RelativeLayout loadFinishView;

		/***
		 * 创建COntent视图-构造函数
		 * 
		 * @param context
		 */
		public ViewListViewPullRefresh(Context context) {
			super(context);
		}

		/***
		 * 创建新的内容视图-刷新模式
		 * 
		 * @param context
		 * @param srollRefreshMode
		 */
		public ViewListViewPullRefresh(Context context, int srollRefreshMode) {
			super(context, srollRefreshMode);
		}

		/***
		 * 创建新的内容视图-布局文件
		 * 
		 * @param context
		 * @param attrs
		 */
		public ViewListViewPullRefresh(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected PullToZoomListView createRefreshableView(Context context,
				AttributeSet attrs) {
			// The list is built from the attributes the wrapper received and gets the fixed id
			// R.id.ListView before it is handed back.
			PullToZoomListView listView = new InternalListView(context, attrs);
			listView.setId(R.id.ListView);

			return listView;
		}

		/**
		 * setAdapter and getAdapter both pass through to the list from getRefreshableView, so the
		 * wrapper and the list always share one adapter.
		 */
		public void setAdapter(BaseAdapter adapter) {
			getRefreshableView().setAdapter(adapter);
		}

		public ListAdapter getAdapter() {
			return getRefreshableView().getAdapter();
		}

		/**
		 * The list subclass has two empty-view entry points. The public setEmptyView goes to the
		 * wrapper, and setEmptyViewInternal, from EmptyViewMethodAccessor, reaches ListView's own
		 * method through super.
		 */
		class InternalListView extends PullToZoomListView implements
				ViewLinearLayoutPullRefresh.EmptyViewMethodAccessor {

			public InternalListView(Context context, AttributeSet attrs) {
				super(context, attrs);
			}

			/***
			 * ContextMenu.ContextMenuInfo
			 */
			@Override
			public ContextMenu.ContextMenuInfo getContextMenuInfo() {
				// The inherited protected method is widened to public so that code outside the
				// list can read the context-menu info; the result of super is returned unchanged.
				return super.getContextMenuInfo();
			}

			@Override
			public void setEmptyView(View emptyView) {
				ViewListViewPullRefresh.this.setEmptyView(emptyView);
			}

			@Override
			public void setEmptyViewInternal(View emptyView) {
				super.setEmptyView(emptyView);
			}
		}
	}

	@Override
	protected ViewLinearLayoutPullRefresh createRefreshableView(
			Context context, AttributeSet attrs) {
		// Gives the frame the zoom-list wrapper, built with this frame as its enclosing instance
		// and with the frame's layout attributes.
		return new ViewListViewPullRefresh(context, attrs);
	}

	/***
	 * 创建Frame视图-构造函数
	 * 
	 * @param context
	 */
	public MyViewFrameLayoutPullToZoomListView(Context context) {
		super(context);
	}

	/***
	 * 创建新的内容视图-布局文件
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyViewFrameLayoutPullToZoomListView(Context context,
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
	public MyViewFrameLayoutPullToZoomListView(Context context,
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
		// The superclass setup runs first, so the header, footer and status views are styled after
		// it has finished.
		super.initializingView(context, attrs, defStyle);
		UtilView utilView = new UtilView();
		UtilTextSpan utilTextSpan = new UtilTextSpan();
		// Each sp resource becomes a whole pixel count for the current density and font scale.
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
		// The header may be null, so its labels and style are guarded; the same check later
		// controls whether the scroll listener is created.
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
		// The footer is optional like the header, so its settings run only when it exists.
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
		utilTextSpan.setText(getTextErrorMessage(), getNetworkErrorMessage());
		utilTextSpan.setTextSize(getTextErrorMessage(), ts14sp);
		utilTextSpan.setTextColor(getTextErrorMessage(),
				UtilColor.parse("#bdbdbd"));

		// 初始化-无网络连接文本
		utilTextSpan.setText(getTextErrorConnect(),
				"无网络访问 检查网络设置");
		utilTextSpan.setTextSize(getTextErrorConnect(), ts14sp);
		utilTextSpan.setTextColor(getTextErrorConnect(), colorWhite);
		// The no-connection text is white on the translucent message background given to its
		// container.
		utilView.setBackgroundColor(getLinearErrorConnect(), colorBgMsg);

		// 初始化-加载完成文本
		utilTextSpan.setText(getTextLoadingFinish(), "END");
		utilTextSpan.setTextSize(getTextLoadingFinish(), ts14sp);
		utilTextSpan.setTextColor(getTextLoadingFinish(), colorGray);

		// 其他
		if (pullHeaderLayout != null) {
			// The observer is shared by the window's whole view tree, so this callback also fires
			// when other views in that window scroll.
			getPullRefreshView()
					.getRefreshableView()
					.getViewTreeObserver()
					.addOnScrollChangedListener(
							mListener = new MyOnScrollChangedListener());
		}
	}

	/***
	 * 初始化网络错误信息
	 * 
	 * @return
	 */
	CharSequence getNetworkErrorMessage() {
		// The first line, "网络请求失败", is six characters long, so the range 0 to 6 covers exactly
		// that line, and the later lines keep the view's style.
		SpannableString spannableString = new SpannableString("网络请求失败\n"
				+ "请检查您的网络重\n" + "新加载吧");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.color_text_black));
		spannableString.setSpan(colorSpan, 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The false flag makes the size a pixel value, which matches getDimensionPixelSize;
		// EXCLUSIVE_EXCLUSIVE stops the spans from growing over text inserted at their edges.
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
	 * Links the pull wrapper's scroll offset to the header's MyViewProgressBar and installs the
	 * refresh callback; it exists only when a header exists.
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
			// pull_to_refresh_progress_me, because the callbacks below use it without a null
			// check.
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
				// While refreshing, pull tracking stays off so that scrolling cannot disturb the
				// spinner.
				progressBar.setPullUpAble(false);
			} else {
				//没有滚动
				int scrollY = pullRefresh.getScrollY();
				// At rest, getLocalVisibleRect replaces the header hit rectangle in rect with the
				// wrapper's visible area and returns true if any of it shows; only then is pull
				// tracking switched back on.
				if (scrollY == 0) {
					Rect rect = new Rect();
					headerLayout.getHitRect(rect);
					if (pullRefresh.getLocalVisibleRect(rect)) {
						progressBar.setPullUpAble(true);
					}
				}else{
					// For a 100 px header, scrollY -40 gives top 60 and a fraction of 0.6; at
					// scrollY -100 or lower, top is below 1 and 0 is passed instead.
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
		// mListener stays null without a header; otherwise pull tracking is switched off before
		// the superclass shows the loading state.
		if (mListener != null) {
			mListener.progressBar.setPullUpAble(false);
		}
		super.showLoadingContent();
	}

}
