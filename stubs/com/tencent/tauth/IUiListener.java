/* Stand-in for the QQ connect SDK (not served): what the app implements to hear how a share ended. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
