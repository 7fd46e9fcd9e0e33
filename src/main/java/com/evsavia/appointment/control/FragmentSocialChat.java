/*
 * Builds a nested three-page pager inside the first page of FragmentSocial. Tabs 0 and 2 carry tip
 * dots, and a "+" button opens a popup menu of activities. On the bus, a data-update event aimed
 * at this fragment is posted again naming the page shown, so a refresh travels from FragmentSocial
 * down to FragmentMessage, FragmentSocialChatFriend or FragmentSocialChatOperation. A chat-message
 * event also refreshes FragmentMessage directly. The dots are recomputed through postUpdateTips
 * after group, logout, message and "myDynamics" events, and the bus registration runs from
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityAddFriend;
import com.evsavia.appointment.activity.ActivityCreateChatGroup;
import com.evsavia.appointment.activity.ActivityGroupSendingHelper;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPhoneContact;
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
 * 聊天: the first page of FragmentSocial. Three pages, messages (FragmentMessage), friends and
 * friends' activity, with tip dots for unread messages and "myDynamics", and a "+" menu that starts
 * a group chat, adds a friend, lists phone contacts or opens the group-sending helper.
 */
public class FragmentSocialChat extends Fragment {
    public static final String TAG = "FragmentSocialChat";

    /**
     * Index i is pager position i; getCount returns a literal 3, so the two have to stay in step.
     */
    static final Class<?>[] PAGES = {FragmentMessage.class, FragmentSocialChatFriend.class, FragmentSocialChatOperation.class};
    /**
     * Child i of the popup layout starts MENU[i], so the layout needs at least four children in
     * this order.
     */
    static final Class<?>[] MENU = {ActivityCreateChatGroup.class, ActivityAddFriend.class, ActivityPhoneContact.class, ActivityGroupSendingHelper.class};

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilBus mUtilBus;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;

    /**
     * The host must be ActivityMain, which the cast in onCreate enforces.
     */
    ActivityMain activity;
    View rootView;
    ViewPager mViewPager;
    MySmartTabLayout mTabLayout;
    /**
     * Only tabs 0 and 2 have dots. Both fields stay null until the first global layout, and
     * updateTips checks tipMessage alone because both are set together.
     */
    View tipMessage;
    View tipOperation;
    /**
     * The popup is built on the first logged-in tap and reused after that.
     */
    PopupWindow menuWindow;

    public static Fragment instance(Bundle bundle) {
        FragmentSocialChat fragment = new FragmentSocialChat();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and kept, and onCreateView detaches it from any old parent before
        // returning it.
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    View initializingView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_social_chat, container, false);
        mTabLayout = (MySmartTabLayout) view.findViewById(R.id.id_0);
        mViewPager = (ViewPager) view.findViewById(R.id.ViewPager);
        mTabLayout.setCustomTabView(R.layout.item_page_sliding_tab_strip_newtip, R.id.page_sliding_tab_text);
        // A limit of 2 with three pages keeps all pages created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                return position == 0 ? FragmentMessage.instance(bundle)
                        : position == 1 ? FragmentSocialChatFriend.instance(bundle) : FragmentSocialChatOperation.instance(bundle);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return new String[]{"消息", "好友", "动态"}[position];
            }
        });
        mTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The event names the page class at the selected position, e.g. position 1 names
                // FragmentSocialChatFriend.class.
                mUtilBus.post(new UtilBus.EventFragmentDataUpdate(PAGES[position]));
            }
        });
        // The tab views exist after the first layout pass.
        mTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered; the null check makes the tab lookup run only on
                // the first layout pass.
                if (tipMessage == null) {
                    tipMessage = mTabLayout.getTabAt(0).findViewById(R.id.page_sliding_tab_tip);
                    tipOperation = mTabLayout.getTabAt(2).findViewById(R.id.page_sliding_tab_tip);
                    updateTips();
                }
            }
        });
        // Tabs are created here, before the first layout, so getTabAt finds them in the listener
        // above.
        mTabLayout.setViewPager(mViewPager);

        view.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        return view;
    }

    void showMenu(View anchor) {
        // A user who is not logged in gets the login flow instead, and the menu is not built.
        if (!activity.isLoginAccount()) {
            activity.loginAccount();
            return;
        }
        if (menuWindow == null) {
            ViewGroup menu = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.popup_social_chat_menu, new LinearLayout(activity), false);
            // The popup is focusable; with a background drawable set, a touch outside it dismisses
            // it.
            menuWindow = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            menuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_dialog_funny));
            // Item i starts MENU[i].
            for (int i = 0; i < MENU.length; i++) {
                // Each listener keeps its own copy of the target class; the loop variable itself
                // cannot be captured.
                final Class<?> target = MENU[i];
                menu.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes before the activity starts, so it is not left showing on
                        // return.
                        menuWindow.dismiss();
                        activity.startActivity(target);
                    }
                });
            }
        }
        // On later taps the existing window is shown again below the anchor.
        menuWindow.showAsDropDown(anchor);
    }

    void updateTips() {
        if (tipMessage == null) return;
        // The message dot shows when the chat client counts any unread message.
        Util.setNewTipVisibility(tipMessage, EMClient.getInstance().chatManager().getUnreadMsgsCount() > 0);
        // The dynamics dot follows the "myDynamics" new-tip flag.
        Util.setNewTipVisibility(tipOperation, mUtilUseShareProperty.hasNewtip("myDynamics"));
    }

    void postUpdateTips() {
        // Before the first onCreateView there is no view, and the event is dropped; the first
        // layout pass sets the dots anyway.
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
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
        // A refresh aimed at this page goes on to the page shown.
        if (UtilBus.isCurrentFragmentEvent(this, event) && mViewPager != null) {
            // The page classes in PAGES are not this class, so the event posted here is not caught
            // again by this handler.
            mUtilBus.post(new UtilBus.EventFragmentDataUpdate(PAGES[mViewPager.getCurrentItem()]));
        }
    }

    @Subscribe
    public void onEventEMMessageChange(UtilBus.EventEMMessageChange event) {
        postUpdateTips();
        // Besides the dots, the message page is asked to refresh whichever page is shown, because
        // its list depends on chat messages.
        mUtilBus.post(new UtilBus.EventFragmentDataUpdate(FragmentMessage.class));
    }

    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout event) {
        postUpdateTips();
    }

    @Subscribe
    public void onEventNewTip(UtilBus.EventNewTipChange event) {
        // Only the "myDynamics" key drives a dot here; other new-tip keys are ignored.
        if ("myDynamics".equals(event.key)) postUpdateTips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with register in onCreate, so events keep arriving while the view is
        // detached.
        mUtilBus.unregister(this);
    }
}
