/*
 * Hosts three child pages in a ViewPager under a tab strip, and each tab carries a tip dot.
 * onCreate injects the dependencies and registers on the bus. onCreateView builds the view once
 * and hands back the same view on later calls. A page change, or the bus's tab-selected event
 * naming this TAG, posts an EventFragmentDataUpdate naming the class of the page shown, so that
 * page can refresh itself. The dots are found after the first layout pass and recomputed through
 * activity.post after chat, group, logout and new-tip events. The bus registration lasts from
 * onCreate to onDestroy.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MySmartTabLayout;
import com.hyphenate.chat.EMClient;
import com.squareup.otto.Subscribe;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

/**
 * The social tab of ActivityMain (tag "FragmentSocial"): chat, follows and notifications pages, each
 * with a tip dot. Selecting the tab or a page asks the page shown to refresh.
 */
public class FragmentSocial extends Fragment {
    public static final String TAG = "FragmentSocial";

    /**
     * Index i is pager position i: getItem, getCount, the tips array and initializingData all rely
     * on this order, so position 1 maps to FragmentSocialAttention.class.
     */
    static final Class<?>[] PAGES = {FragmentSocialChat.class, FragmentSocialAttention.class, FragmentSocialNotification.class};

    /**
     * The three injected fields are null until inject(this) runs in onCreate, so nothing may use
     * them earlier.
     */
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilBus mUtilBus;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;

    ActivityMain activity;
    View rootView;
    ViewPager mViewPager;
    MySmartTabLayout mTabLayout;
    /**
     * One dot view per tab, indexed like PAGES; it stays null until the first global layout finds
     * the tab views, and updateTips does nothing while it is null.
     */
    View[] tips;

    public static Fragment instance(Bundle bundle) {
        FragmentSocial fragment = new FragmentSocial();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ActivityMain; any other activity makes this cast throw
        // ClassCastException.
        activity = (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        // Registering must follow inject, because mUtilBus is null before it.
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives the fragment's view, so the pager, adapter and listeners are built
        // only on the first call.
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A kept view may still be attached to the previous container, and adding a view that
        // already has a parent throws IllegalStateException.
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    View initializingView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        mTabLayout = (MySmartTabLayout) view.findViewById(R.id.id_0);
        mViewPager = (ViewPager) view.findViewById(R.id.ViewPager);
        mTabLayout.setCustomTabView(R.layout.item_page_sliding_tab_strip_newtip, R.id.page_sliding_tab_text);
        // With three pages, a limit of 2 keeps every page alive: from page 0, pages 1 and 2 stay
        // created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                // Each call returns a new page with an empty bundle; any position other than 0 or
                // 1 gives the notifications page.
                return position == 0 ? FragmentSocialChat.instance(bundle)
                        : position == 1 ? FragmentSocialAttention.instance(bundle) : FragmentSocialNotification.instance(bundle);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The position indexes a three-element array, which is safe because getCount is
                // PAGES.length, 3.
                return new String[]{"聊天", "关注", "通知"}[position];
            }
        });
        mTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // By this callback the current item is already the new position, so the event
                // names the page just selected.
                initializingData();
            }
        });
        // The tab views exist after the first layout pass.
        mTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered and runs on every layout pass; the null check
                // makes the tab lookup and the first updateTips happen once.
                if (tips == null) {
                    tips = new View[PAGES.length];
                    for (int i = 0; i < tips.length; i++) {
                        // getTabAt works here because setViewPager, called before any layout pass,
                        // has already created one tab per page.
                        tips[i] = mTabLayout.getTabAt(i).findViewById(R.id.page_sliding_tab_tip);
                    }
                    updateTips();
                }
            }
        });
        mTabLayout.setViewPager(mViewPager);
        return view;
    }

    /** Asks the page shown to refresh. */
    public void initializingData() {
        // For example, with page 0 shown the event names FragmentSocialChat.class, and
        // FragmentSocialChat passes it on to its own current page.
        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(PAGES[mViewPager.getCurrentItem()]));
    }

    void updateTips() {
        if (tips == null) return;
        // The chat dot is on when the chat client reports any unread message or the "myDynamics"
        // flag is set.
        Util.setNewTipVisibility(tips[0], EMClient.getInstance().chatManager().getUnreadMsgsCount() > 0
                || mUtilUseShareProperty.hasNewtip("myDynamics"));
        Util.setNewTipVisibility(tips[1], mUtilUseShareProperty.hasNewtip("beFocus"));
        // Four keys joined by "|" go to hasNewtipCollection for the third dot.
        Util.setNewTipVisibility(tips[2], mUtilUseShareProperty.hasNewtipCollection("visitor|momentMessage|giftMessage|commentReply"));
    }

    /**
     * Before the first onCreateView there is no view and nothing is posted; when the dots are not
     * found yet, updateTips returns early and the first layout fills them in later.
     */
    void postUpdateTips() {
        if (rootView != null) {
            activity.post(rootView, new Runnable() {
                @Override
                public void run() {
                    updateTips();
                }
            });
        }
    }

    @Subscribe
    public void onEventTabSelected(UtilBus.EventTabSelected event) {
        // Only the tab named with this TAG counts, and mViewPager is null until the view is first
        // built.
        if (TAG.equals(event.title) && mViewPager != null) {
            // Refresh and dots run through activity.post against the pager rather than inline in
            // the bus callback.
            activity.post(mViewPager, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                    updateTips();
                }
            });
        }
    }

    /**
     * The group, logout, message and new-tip events below only recompute the dots.
     */
    @Subscribe
    public void onEventGroupDelete(UtilBus.EventGroupDelete event) {
        postUpdateTips();
    }

    @Subscribe
    public void onEventGroupInvite(UtilBus.EventGroupInvite event) {
        postUpdateTips();
    }

    @Subscribe
    public void onEventGroupCleanUp(UtilBus.EventGroupCleanUp event) {
        postUpdateTips();
    }

    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout event) {
        postUpdateTips();
    }

    @Subscribe
    public void onEventEMMessageChange(UtilBus.EventEMMessageChange event) {
        postUpdateTips();
    }

    @Subscribe
    public void onEventNewTipChange(UtilBus.EventNewTipChange event) {
        postUpdateTips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with register in onCreate, not with the view's lifecycle, so events still
        // arrive while the view is detached; postUpdateTips then works on the kept rootView.
        mUtilBus.unregister(this);
    }
}
