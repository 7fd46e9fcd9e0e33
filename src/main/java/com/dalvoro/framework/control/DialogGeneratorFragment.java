package com.dalvoro.framework.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A DialogFragment that shows a dialog built beforehand. The fragment becomes the dialog's
 * dismiss listener, so a listener a DialogCustom had is called from onDismiss, and its cancelable
 * flag is carried over.
 */
public class DialogGeneratorFragment extends DialogFragment {
	private Dialog dialog;
	private DialogInterface.OnDismissListener dismissListener;

	public static DialogGeneratorFragment newInstance(Dialog dialog) {
		DialogGeneratorFragment fragment = new DialogGeneratorFragment();
		fragment.dialog = dialog;
		if (dialog instanceof DialogCustom) {
			fragment.dismissListener = ((DialogCustom) dialog).dismissListener;
			fragment.setCancelable(((DialogCustom) dialog).cancelable);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system without its dialog: nothing to show.
		if (dialog == null) {
			setShowsDialog(false);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return dialog != null ? dialog : super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialogInterface);
		}
	}
}
