package com.evsavia.appointment.control;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialog fragments that dim what lies behind them (MyBlurDialogGeneratorFragment
 * sets the dim on the dialog it wraps). Everything else is the plain DialogFragment.
 */
public class BlurDialog extends DialogFragment {

	public BlurDialog() {
	}
}
