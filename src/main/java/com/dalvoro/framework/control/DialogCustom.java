package com.dalvoro.framework.control;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * A themed dialog whose window size is set by the caller. DialogGeneratorFragment reads back the
 * cancelable flag and the dismiss listener set here, because the fragment takes both over.
 */
public class DialogCustom extends Dialog {
	private int dialogId;
	boolean cancelable = true;
	OnDismissListener dismissListener;

	public DialogCustom(Context context, int themeResId) {
		super(context, themeResId);
	}

	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}

	public int getDialogId() {
		return dialogId;
	}

	/**
	 * Pixels, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT.
	 */
	public void setWidth(int width) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = width;
		getWindow().setAttributes(lp);
	}

	public void setHeight(int height) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = height;
		getWindow().setAttributes(lp);
	}

	/**
	 * A height or gravity of 0 leaves the window's current value in place.
	 */
	public void setSize(int width, float height, int gravity) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = width;
		if (height != 0) {
			lp.height = (int) height;
		}
		if (gravity != 0) {
			lp.gravity = gravity;
		}
		getWindow().setAttributes(lp);
	}

	@Override
	public void setCancelable(boolean flag) {
		cancelable = flag;
		super.setCancelable(flag);
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		if (!(listener instanceof DialogGeneratorFragment)) {
			dismissListener = listener;
		}
		super.setOnDismissListener(listener);
	}
}
