package com.evsavia.appointment.activity;

/**
 * 小助手
 *
 */
public class ActivityHelper extends BaseActivity {
}
