/* Stand-in for the WeChat open SDK (not served): a response handed back through IWXAPI.handleIntent. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	/**
	 * Writes this stub's own keys, not the WeChat SDK's, so only bundles made here read back.
	 */
	public void toBundle(Bundle bundle) {
		bundle.putInt("stub_wx_command_type", getType());
		bundle.putInt("stub_wx_errcode", errCode);
		bundle.putString("stub_wx_errstr", errStr);
		bundle.putString("stub_wx_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("stub_wx_errcode");
		errStr = bundle.getString("stub_wx_errstr");
		transaction = bundle.getString("stub_wx_transaction");
	}
}
