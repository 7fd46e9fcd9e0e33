/* Stand-in for the WeChat open SDK (not served): the WeChat sign-in request and its answer. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		/**
		 * Stores code and state under this stub's own keys, not those of the WeChat SDK.
		 */
		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("stub_wx_auth_code", code);
			bundle.putString("stub_wx_auth_state", state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("stub_wx_auth_code");
			state = bundle.getString("stub_wx_auth_state");
		}
	}
}
