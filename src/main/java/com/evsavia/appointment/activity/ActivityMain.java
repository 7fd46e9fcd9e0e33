/*
 * Hosts the four main tabs as fragments in one container. It keeps the tab bar, the unread chat
 * badge and the account tip in step with bus events. initializingView wires each tab view to
 * selectTab, which adds a fragment on first use, shows it, hides the others and then posts
 * EventTabSelected. The activity registers on UtilBus after the first tab is chosen and
 * unregisters in onDestroy. Chat and group events refresh the badge, logout returns to the home
 * tab, and moment and ad events switch tabs or open screens.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.control.FragmentAccount;
import com.evsavia.appointment.control.FragmentFunny;
import com.evsavia.appointment.control.FragmentHome;
import com.evsavia.appointment.control.FragmentSocial;
import com.evsavia.appointment.util.UtilBus;
import com.hyphenate.chat.EMClient;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import javax.inject.Inject;

/**
 * Main screen: four tabs (home, funny, social, me) under their class names as fragment tags, and
 * a centre button that publishes a moment. The social tab carries the unread chat count.
 */
public class ActivityMain extends BaseActivity {

    /**
     * Index-aligned with TAB_IDS and newTab: position i gives the fragment tag, the tab view and
     * the fragment class together.
     */
    public static final String[] TAGS = {FragmentHome.TAG, FragmentFunny.TAG, "FragmentSocial", FragmentAccount.TAG};
    public static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_funny, R.id.main_tab_social, R.id.main_tab_account};

    @Inject
    UtilBus mUtilBus;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    @InjectId(id = R.id.main_unread)
    TextView textUnread;
    @InjectId(id = R.id.main_tip_account)
    View tipAccount;
    /**
     * tabs[i] holds the view found for TAB_IDS[i]. currentTab stays -1 until the first selectTab.
     */
    View[] tabs = new View[TAB_IDS.length];
    int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
        // Registered after initializingData, so the first EventTabSelected, posted later, finds
        // the tabs already created.
        mUtilBus.register(this);
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_main);
        Injector.injecting(this);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            tabs[i] = findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
    }

    @Override
    protected void initializingData() {
        selectTab(0);
        updateUnread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so tips set or cleared on other screens show when the user
        // returns.
        tipAccount.setVisibility(mMyUtilUseShareProperty.hasNewtip() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        mUtilBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the tab's fragment (added on first use), hides the others and tells the tabs which one
     * was chosen.
     */
    public void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    // Fragments are looked up by tag, so one the manager already holds is shown
                    // rather than added a second time.
                    ft.add(R.id.main_content, newTab(i), TAGS[i]);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
            // Exactly one tab view ends up selected, matching the fragment being shown.
            tabs[i].setSelected(i == index);
        }
        // Allowing state loss keeps a tab switch triggered by a bus event after state saving from
        // throwing. Such a transaction is not kept in the saved state.
        ft.commitAllowingStateLoss();
        currentTab = index;
        // Posted after the transaction has run, so a newly added tab is created and listening.
        final String tag = TAGS[index];
        post(new Runnable() {
            @Override
            public void run() {
                mUtilBus.post(new UtilBus.EventTabSelected(tag));
            }
        });
    }

    Fragment newTab(int index) {
        switch (index) {
            case 0:
                return FragmentHome.instance(null);
            case 1:
                return new FragmentFunny();
            case 2:
                return new FragmentSocial();
            // Any index other than 0, 1 or 2 yields the account tab.
            default:
                return FragmentAccount.instance(null);
        }
    }

    public void onClickPublic(View view) {
        postEnable(view);
        // Publishing needs a logged-in account first, then a complete profile. Each missing step
        // opens its own screen instead.
        if (!isLoginAccount()) {
            loginAccount();
        } else if (!isPerfectAccountInfo()) {
            perfectAccountInfo();
        } else {
            startActivity(ActivityFellingPublic.class, new Bundle());
        }
    }

    void updateUnread() {
        int count = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        // Counts over 99 are capped: 120 shows "99+", 42 shows "42", and 0 hides the badge.
        textUnread.setText(count > 99 ? "99+" : String.valueOf(count));
        textUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public UtilUniversalImageLoader getUtilUniversalImageLoader() {
        return mUtilUniversalImageLoader;
    }

    public void startActivityPersonInformation(Integer userId, int requestCode, Bundle extras) {
        startActivityPersonInformation(userId, false, requestCode, extras);
    }

    @Subscribe
    public void onEventGroupAutoAcceptInvite(UtilBus.EventGroupAutoAcceptInvite event) {
        updateUnread();
    }

    @Subscribe
    public void onEventGroupDelete(UtilBus.EventGroupDelete event) {
        updateUnread();
    }

    @Subscribe
    public void onEventGroupInvite(UtilBus.EventGroupInvite event) {
        updateUnread();
    }

    @Subscribe
    public void onEventGroupCleanUp(UtilBus.EventGroupCleanUp event) {
        updateUnread();
    }

    @Subscribe
    public void onEventEMMessageChange(UtilBus.EventEMMessageChange event) {
        updateUnread();
    }

    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout event) {
        // After logout the badge is recomputed, the account tip is hidden and the home tab is
        // shown.
        updateUnread();
        tipAccount.setVisibility(View.GONE);
        selectTab(0);
    }

    /**
     * A new moment shows on the home tab (FragmentHome turns to its square page itself).
     */
    @Subscribe
    public void onEventPublicFelling(UtilBus.EventPublicFelling event) {
        // Checking currentTab avoids re-posting EventTabSelected when the home tab is already
        // shown.
        if (currentTab != 0) {
            selectTab(0);
        }
    }

    /**
     * Opens the ad's target, as the splash ad does.
     */
    @Subscribe
    public void onEventAD(UtilBus.EventAD event) {
        ActivityInitializing.AD ad = event.ad;
        Bundle bundle = new Bundle();
        if ("VIP".equals(ad.type)) {
            startActivity(ActivityVIP.class, bundle);
        } else if ("URL".equals(ad.type)) {
            bundle.putString("com.dalvoro.framework.common.URL", ad.url);
            bundle.putString("com.dalvoro.framework.common.TITLE", ad.title);
            startActivity(ActivityWebView.class, bundle);
        } else if ("商品".equals(ad.type) || "活动".equals(ad.type)) {
            bundle.putInt("com.dalvoro.framework.common.ID", ad.targetId);
            // Goods use TYPE 2 and activities use TYPE 1 on the same detail screen. A type
            // matching none of the branches opens nothing.
            bundle.putInt("com.dalvoro.framework.common.TYPE", "商品".equals(ad.type) ? 2 : 1);
            startActivity(ActivityPartyDetail.class, bundle);
        } else if ("专题".equals(ad.type)) {
            bundle.putInt("com.dalvoro.framework.common.ID", ad.targetId);
            startActivity(ActivitySpecialDetail.class, bundle);
        }
    }
}
