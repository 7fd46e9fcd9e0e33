/*
 * onMeasure and onLayout each walk the visible children with the same wrap rule: a child moves to
 * a new row when it would pass the inner width, unless it is first in its row. The two passes must
 * stay in step, or the measured height will not match where the children are placed.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lays its children out left to right and wraps to a new row when one no longer fits (tags).
 * setFlowLayout fills it with one rounded tag per text.
 */
public class FlowLayout extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(String str);
	}

	/**
	 * Gap in pixels both between neighbours in a row and between rows.
	 */
	int spacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = dp(8);
	}

	/**
	 * Converts dp to pixels and rounds; at density 2.0, dp(8) gives 16.
	 */
	int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Replaces the tags with one per text; tapping a tag passes its text to the listener.
	 */
	public void setFlowLayout(ArrayList<String> texts, final OnItemClickListener listener) {
		removeAllViews();
		for (final String text : texts) {
			TextView tag = new TextView(getContext());
			tag.setText(text);
			tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tag.setTextColor(Color.DKGRAY);
			tag.setPadding(dp(10), dp(4), dp(10), dp(4));
			GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(dp(12));
			// The stroke width is in raw pixels, so the border stays one pixel wide at any
			// density.
			background.setStroke(1, Color.LTGRAY);
			tag.setBackground(background);
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(text);
					}
				}
			});
			addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width nothing wraps: all children form one row, and the measured
		// width is that row's width.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test always places the first child of a row, even one wider than maxWidth,
			// so a wide tag cannot start an empty row forever.
			if (!unbounded && x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			// x includes a trailing gap, which widest takes off again. Two 40px tags with 16px
			// spacing give x = 112 and widest = 96.
			x += w + spacing;
			widest = Math.max(widest, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = unbounded ? widest : MeasureSpec.getSize(widthMeasureSpec);
		if (unbounded) {
			width += getPaddingLeft() + getPaddingRight();
		}
		// resolveSize keeps the summed row height within any limit the parent's height spec sets.
		setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Here the real width is always known, so wrapping always applies; this differs from
			// the measure pass only in the unbounded case.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
