package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.dalvoro.framework.util.UtilAnimation;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import javax.inject.Inject;

/**
 * Launcher. Drops the logo in, then opens the welcome pages on the first run of this version
 * and the initializing screen on every other run.
 */
public class ActivityStart extends BaseActivity {

    public static final int DURATION_ANIMATION = 800;
    public static final int DURATION_SPLASH = 1500;

    @InjectId(id = R.id.id_0)
    ViewGroup viewLogo;

    @Inject
    UtilAnimation mUtilAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_start);
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
        mUtilAnimation.startPushDownShow(viewLogo, DURATION_ANIMATION, null);
        // Routed after a fixed delay, so the next screen opens whether or not the animation runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int versionCode = new UtilEnvironment(getActivity()).getCurrentVersionCode();
                if (getUtilUserShareProperty().showWellcomPage(versionCode)) {
                    startActivity(ActivityWelcome.class);
                } else {
                    startActivity(ActivityInitializing.class);
                }
                finish();
                overridePendingTransition(0, 0);
            }
        }, DURATION_SPLASH);
    }
}
