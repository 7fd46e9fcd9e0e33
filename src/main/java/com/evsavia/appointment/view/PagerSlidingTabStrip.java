/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout, and listens to the
 * ViewPager so that the underline, the row's scroll and the tab colors follow paging. PageListener
 * writes currentPosition and currentPositionOffset as pages scroll, and onDraw reads them to place
 * the underline between the current tab and the next. setViewPager must come first, because it
 * stores the pager that notifyDataSetChanged and the tab clicks read. Page events go on to the
 * listener from setOnPageChangeListener after the strip has handled them.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle, with a line
 * under the current tab that follows the paging. Tapping a tab shows its page; tapping the tab of
 * the page already shown calls the OnTabReselectedListener. The tabs share the width when they
 * fit, else the row scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	LinearLayout tabsContainer;
	ViewPager pager;
	ViewPager.OnPageChangeListener delegatePageListener;
	OnTabReselectedListener tabReselectedListener;
	/**
	 * Page at the left of the current scroll and how far it is towards the next, from 0 to just
	 * under 1; set in onPageScrolled and read in onDraw.
	 */
	int currentPosition;
	float currentPositionOffset;
	Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int indicatorHeight;
	int textColor = Color.DKGRAY;
	int selectedTextColor = Color.parseColor("#3399ff");

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to the strip's width when the tabs are narrower,
		// so their equal weights share that width.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// ViewGroups skip onDraw by default, and the underline is drawn there.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(selectedTextColor);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		// Builds the tabs at once, so the pager needs its adapter before this call.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		this.tabReselectedListener = listener;
	}

	/**
	 * Rebuilds the tabs from the pager's adapter, e.g. after a page title changed.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		int padding = Math.round(12 * getResources().getDisplayMetrics().density);
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no reselect listener, tapping the current tab falls through to
					// setCurrentItem on the same page.
					if (pager.getCurrentItem() == position && tabReselectedListener != null) {
						tabReselectedListener.onTabReselected(position);
					} else {
						pager.setCurrentItem(position);
					}
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the row.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		updateTabColors();
	}

	/**
	 * Colors follow the pager's current item, not currentPosition, so they change on page
	 * selection rather than during a scroll.
	 */
	void updateTabColors() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before the tabs exist, or while the pager reports a page past them.
		if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Moves both edges linearly towards the next tab: at offset 0.25, with this tab at
			// 0..100 and the next at 100..220, the line spans 25..130.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls so the tab sits in the middle: a tab at left 300 and 100 wide, in a
				// 400-wide strip, gives scrollX 150.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The underline is moved by onPageScrolled; selection only recolors the tabs.
			updateTabColors();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
