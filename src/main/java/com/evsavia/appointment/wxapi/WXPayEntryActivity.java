package com.evsavia.appointment.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands the result of a payment to this activity. It keeps the result for the paying
 * screen, which reads it with getRespShareProperty when it is back in front, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String SHARE_NAME = "com.gmdate.appointment.wxapi.PAY_RESULT";
    public static final String ERR_CODE = "errCode";
    public static final String ERR_STR = "errStr";

    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(ERR_CODE, resp.errCode)
                    .putString(ERR_STR, resp.errStr)
                    .commit();
        }
        finish();
    }

    /**
     * The last payment result, or null when WeChat has reported none yet.
     */
    public static MyBaseResp getRespShareProperty(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        if (!sp.contains(ERR_CODE)) {
            return null;
        }
        MyBaseResp resp = new MyBaseResp();
        resp.errCode = sp.getInt(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = sp.getString(ERR_STR, null);
        return resp;
    }

    /**
     * errCode: 0 paid, -2 cancelled by the user, anything else failed.
     */
    public static class MyBaseResp {
        public int errCode;
        public String errStr;
    }
}
