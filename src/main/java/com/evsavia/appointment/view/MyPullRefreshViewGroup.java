/*
 * A PullRefreshLayout subclass with no behavior of its own; both constructors pass straight to the
 * library's.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.widget.PullRefreshLayout;

public class MyPullRefreshViewGroup extends PullRefreshLayout {

    public MyPullRefreshViewGroup(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public MyPullRefreshViewGroup(Context c) {
        super(c);
    }

}
