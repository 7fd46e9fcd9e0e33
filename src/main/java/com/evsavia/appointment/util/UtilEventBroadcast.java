/*
 * Holds the Activity given to its constructor and has no other members.
 */
package com.evsavia.appointment.util;

import android.app.Activity;

public class UtilEventBroadcast {
    private Activity mActivity;


    public UtilEventBroadcast(Activity activity) {
        this.mActivity = activity;
    }



}
