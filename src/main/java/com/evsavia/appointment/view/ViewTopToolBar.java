package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;

/**
 * The app's top tool bar: the framework bar (back, title, right button; taps go to the
 * ViewTopToolBarOnclickEvent, by default the activity) with setters for the title and the text of
 * the right button. ViewTopToolBarText builds another content through constructContent.
 */
public class ViewTopToolBar extends com.dalvoro.framework.view.ViewTopToolBar {

	public ViewTopToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextViewTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
		textView.setText(title);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty text hides the right button, so it can't be tapped; any other text shows it.
	 */
	public void setTextViewRightTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
		textView.setText(title);
		textView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
