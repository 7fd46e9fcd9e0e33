package com.evsavia.appointment.activity;

import android.os.Bundle;

import com.evsavia.appointment.util.Util;

/** 服务条款: the user agreement page that registration links to. */
public class ActivityServiceProvision extends ActivityWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        url = Util.urlUserProtocol();
        title = "服务条款";
        super.onCreate(savedInstanceState);
    }
}
