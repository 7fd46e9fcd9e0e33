package com.evsavia.appointment.activity;

import android.os.Bundle;

import com.evsavia.appointment.util.Util;

/** 关于: the about page, opened from the settings. */
public class ActivityAbout extends ActivityWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        url = Util.urlAbout();
        title = "关于";
        super.onCreate(savedInstanceState);
    }
}
