package com.evsavia.appointment.activity;

import android.os.Bundle;

import com.evsavia.appointment.R;

/** 服务保障: static page on the guarantees of a meal-package date. */
public class ActivityServiceAssurance extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_service_assurance);
    }
}
