package com.dalvoro.framework.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Top bar with a back button on the left, a title and a forward button on the right: the views
 * with the ids view_model_toptoolbar_button_left_dalvoro, view_model_toptoolbar_title_dalvoro and
 * view_model_toptoolbar_button_right_dalvoro, given as children in the layout, built by a subclass
 * in constructContent, or else made here as plain text buttons. Taps go to the
 * ViewTopToolBarOnclickEvent: the one set, or else the activity holding the bar when it implements
 * the interface.
 */
public class ViewTopToolBar extends RelativeLayout {

	public static final String ID_TITLE = "view_model_toptoolbar_title_dalvoro";
	public static final String ID_BUTTON_LEFT = "view_model_toptoolbar_button_left_dalvoro";
	public static final String ID_BUTTON_RIGHT = "view_model_toptoolbar_button_right_dalvoro";

	private static final String[] PART_IDS = { ID_BUTTON_LEFT, ID_TITLE, ID_BUTTON_RIGHT };

	/** Taps on the bar's parts. */
	public interface ViewTopToolBarOnclickEvent {
		void toolbarBackOnclick(View view);

		void toolbarTitleOnclick(View view);

		void toolbarForwardOnclick(View view);
	}

	private ViewTopToolBarOnclickEvent mOnclickEvent;
	/** Texts and icons of left button, title and right button read from the layout. */
	private final CharSequence[] mPartTexts = new CharSequence[3];
	private final int[] mPartIcons = new int[3];

	public ViewTopToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Context c = context;
		while (!(c instanceof ViewTopToolBarOnclickEvent) && c instanceof ContextWrapper
				&& ((ContextWrapper) c).getBaseContext() != c) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		if (c instanceof ViewTopToolBarOnclickEvent) {
			mOnclickEvent = (ViewTopToolBarOnclickEvent) c;
		}
		constructContent(context, attrs);
	}

	public void setViewTopToolBarOnclickEvent(ViewTopToolBarOnclickEvent onclickEvent) {
		mOnclickEvent = onclickEvent;
	}

	/**
	 * Reads the layout attributes toolbarBackground, toolbarCaption (title), toolbarIconLeft,
	 * toolbarIconRight, textLeft and textRight (any namespace). Subclasses may instead add the
	 * parts themselves.
	 */
	protected void constructContent(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String name = attrs.getAttributeName(i);
			int res = attrs.getAttributeResourceValue(i, 0);
			CharSequence text = res != 0 ? null : attrs.getAttributeValue(i);
			if ("toolbarBackground".equals(name) && res != 0) {
				setBackgroundResource(res);
			} else if ("toolbarCaption".equals(name)) {
				mPartTexts[1] = res != 0 ? getResources().getText(res) : text;
			} else if ("toolbarIconLeft".equals(name)) {
				mPartIcons[0] = res;
			} else if ("toolbarIconRight".equals(name)) {
				mPartIcons[2] = res;
			} else if ("textLeft".equals(name)) {
				mPartTexts[0] = res != 0 ? getResources().getText(res) : text;
			} else if ("textRight".equals(name)) {
				mPartTexts[2] = res != 0 ? getResources().getText(res) : text;
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() == 0) {
			addDefaultParts();
		}
		for (int i = 0; i < PART_IDS.length; i++) {
			int id = getIdByName(PART_IDS[i]);
			View part = id == 0 ? null : findViewById(id);
			if (part == null) {
				continue;
			}
			if (part instanceof TextView && (mPartTexts[i] != null || mPartIcons[i] != 0)) {
				TextView textPart = (TextView) part;
				if (mPartTexts[i] != null) {
					textPart.setText(mPartTexts[i]);
				}
				if (mPartIcons[i] != 0) {
					textPart.setCompoundDrawablesWithIntrinsicBounds(mPartIcons[i], 0, 0, 0);
				}
				textPart.setVisibility(VISIBLE);
			}
			bindClick(part, i);
		}
	}

	private int getIdByName(String name) {
		return getResources().getIdentifier(name, "id", getContext().getPackageName());
	}

	/** Plain parts: "<" on the left, the title in the middle, the right button hidden until set. */
	private void addDefaultParts() {
		int padding = Math.round(10 * getResources().getDisplayMetrics().density);
		int[] rules = { ALIGN_PARENT_LEFT, CENTER_IN_PARENT, ALIGN_PARENT_RIGHT };
		for (int i = 0; i < PART_IDS.length; i++) {
			TextView part = new TextView(getContext());
			int id = getIdByName(PART_IDS[i]);
			if (id != 0) {
				part.setId(id);
			}
			part.setGravity(Gravity.CENTER);
			part.setPadding(padding, 0, padding, 0);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.addRule(rules[i]);
			addView(part, lp);
		}
		TextView left = (TextView) getChildAt(0);
		left.setText("<");
		((TextView) getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		getChildAt(2).setVisibility(GONE);
	}

	private void bindClick(View view, final int part) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnclickEvent == null) {
					return;
				}
				switch (part) {
				case 0:
					mOnclickEvent.toolbarBackOnclick(v);
					break;
				case 1:
					mOnclickEvent.toolbarTitleOnclick(v);
					break;
				default:
					mOnclickEvent.toolbarForwardOnclick(v);
					break;
				}
			}
		});
	}
}
