/* Stand-in for the WeChat open SDK (not served): the answer to a PayReq, handed to the app's wxapi.WXPayEntryActivity. */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
	public String returnKey;
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("stub_wx_pay_prepayid", prepayId);
		bundle.putString("stub_wx_pay_returnkey", returnKey);
		bundle.putString("stub_wx_pay_extdata", extData);
	}

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		prepayId = bundle.getString("stub_wx_pay_prepayid");
		returnKey = bundle.getString("stub_wx_pay_returnkey");
		extData = bundle.getString("stub_wx_pay_extdata");
	}
}
