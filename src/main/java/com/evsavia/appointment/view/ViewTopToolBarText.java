/*
 * A top toolbar with text buttons. constructContent inflates the toolbar layout into this view and
 * walks the styled attributes to set the background, the title and the left and right button
 * icons. It then reads textLeft and textRight from the custom namespace to give those buttons
 * text. A button can end up with both an icon and text, and its padding is adjusted at each step.
 */
package com.evsavia.appointment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;

/**
 * 顶部工具条类，文字按钮
 * 
 * */
public class ViewTopToolBarText extends ViewTopToolBar {

	public ViewTopToolBarText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("WrongViewCast")
	@Override
	protected void constructContent(Context context, AttributeSet attrs) {

		// paddingTextH uses dimen_10 for horizontal gaps, and paddingTextV uses dimen_5 for
		// vertical gaps and icon-only buttons.
		int paddingTextH = getResources().getDimensionPixelSize(
				R.dimen.dimen_10);// 顶部按钮间隙
		int paddingTextV = getResources().getDimensionPixelSize(
				R.dimen.dimen_5);// 顶部按钮间隙

		// 读取属性,并对部件配置
		View view = LayoutInflater.from(context).inflate(
				R.layout.model_view_toptoolbar_textview, this);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.model_view_toptoolbar_dalvoro);
		// getIndexCount counts only the attributes actually set, so unset ones are never visited
		// and keep their layout defaults.
		int attrsCount = a.getIndexCount();

		for (int i = 0; i < attrsCount; i++) {
			int attr = a.getIndex(i);
			int id_res;
			// The case numbers are positions in the model_view_toptoolbar_dalvoro styleable array.
			switch (attr) {
			case 0:
				// 背景
				id_res = a.getResourceId(attr, 0);
				view.findViewById(R.id.view_model_toptoolbar_root_dalvoro)
						.setBackgroundResource(id_res);
				break;
			case 1:
				// 读取标题资源
				id_res = a.getResourceId(attr, R.string.content_notfound_dalvoro);
				TextView textView = (TextView) view
						.findViewById(R.id.view_model_toptoolbar_title_dalvoro);
				if (textView.getVisibility() != View.VISIBLE) {
					textView.setVisibility(View.VISIBLE);
				}
				textView.setText(id_res);
				textView.setPadding(paddingTextH, paddingTextV, paddingTextH,
						paddingTextV);
				break;
			case 2:
				// 左侧按钮
				id_res = a.getResourceId(attr, 0);
				TextView tvLeft = (TextView) view
						.findViewById(R.id.view_model_toptoolbar_button_left_dalvoro);
				// The icon is drawn to the left of the button text; an id of 0 draws no icon.
				tvLeft.setCompoundDrawablesWithIntrinsicBounds(id_res, 0, 0, 0);
				if (tvLeft.getVisibility() != View.VISIBLE) {
					tvLeft.setVisibility(View.VISIBLE);
				}
				tvLeft.setCompoundDrawablePadding(0);
				tvLeft.setPadding(paddingTextV, paddingTextV, paddingTextV,
						paddingTextV);
				break;
			case 3:
				// 右侧按钮
				id_res = a.getResourceId(attr, 0);
				TextView tvRight = (TextView) view
						.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
				// The right button's icon is also placed on the left side of its text.
				tvRight.setCompoundDrawablesWithIntrinsicBounds(id_res, 0, 0, 0);

				if (tvRight.getVisibility() != View.VISIBLE) {
					tvRight.setVisibility(View.VISIBLE);
				}
				tvRight.setCompoundDrawablePadding(0);
				tvRight.setPadding(paddingTextV, paddingTextV, paddingTextV,
						paddingTextV);
				break;
			}
		}
		a.recycle();
		String DALVORO_NS = getResources().getString(R.string.DALVORO_NS);
		int leftTextId = attrs.getAttributeResourceValue(DALVORO_NS,
				"textLeft", -1);
		int rightTextId = attrs.getAttributeResourceValue(DALVORO_NS,
				"textRight", -1);
		// 判断是否含有内容
		if (leftTextId != -1) {
			TextView tvLeft = (TextView) view
					.findViewById(R.id.view_model_toptoolbar_button_left_dalvoro);
			tvLeft.setText(leftTextId);
			if (tvLeft.getVisibility() != View.VISIBLE) {
				tvLeft.setVisibility(View.VISIBLE);
			}
			// The left padding set by the icon step is kept and right padding is widened; with an
			// icon this gives dimen_5 on the left and dimen_10 on the right.
			tvLeft.setPadding(tvLeft.getPaddingLeft(), paddingTextV,
					paddingTextH, paddingTextV);
		}
		if (rightTextId != -1) {
			TextView tvRight = (TextView) view
					.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
			tvRight.setText(rightTextId);
			if (tvRight.getVisibility() != View.VISIBLE) {
				tvRight.setVisibility(View.VISIBLE);
			}
			tvRight.setPadding(tvRight.getPaddingLeft(), paddingTextV,
					paddingTextH, paddingTextV);
		}
	}

}
