package com.dalvoro.framework.control;

import android.view.View;

/**
 * Holds the listener interfaces of the generated dialogs. Each callback returns true when the
 * dialog may close.
 */
public class DialogGenerator {

	public interface DialogListenerAlert {
		boolean onClickAlterPositive(View view);
	}

	public interface DialogListenerConfirm {
		boolean onClickConfirmPositive(View view);

		boolean onClickConfirmNagetive(View view);
	}

	/**
	 * data[0] is the picked value: a Long in milliseconds for dates, a String for text, an
	 * Integer for numbers.
	 */
	public interface DialogListenerInput {
		boolean onClickInputPositive(DialogCustom dialog, Object... data);

		boolean onClickInputNegative(DialogCustom dialog);
	}
}
