/*
 * Wraps a Dialog that is already built in a BlurDialog subclass, so it can be shown as a fragment.
 * newInstance stores the dialog and dims the window behind it, and onCreateDialog returns that
 * same dialog.
 */
package com.evsavia.appointment.control;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

public class MyBlurDialogGeneratorFragment extends BlurDialog {

    private static final Object LOCK = new Object();

    private Dialog mDialog;

    public static MyBlurDialogGeneratorFragment newInstance(Dialog dialog) {

        // All callers synchronize on one static lock, so instances are set up one at a time.
        synchronized (LOCK) {
            MyBlurDialogGeneratorFragment dialogGeneratorFragment = new MyBlurDialogGeneratorFragment();
            dialogGeneratorFragment.mDialog = dialog;
            // dim the content behind the dialog slightly
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // dimAmount runs from 0 (no dimming) to 1 (fully dark).
            lp.dimAmount = 0.2F;
            dialog.getWindow().setAttributes(lp);

            return dialogGeneratorFragment;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the parent's dialog when mDialog is null, for example when the fragment
        // was created through the no-argument constructor instead of newInstance.
        return mDialog != null ? mDialog : super.onCreateDialog(savedInstanceState);
    }

}
