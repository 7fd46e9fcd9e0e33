/*
 * onCreate injects the fields through the app component and registers on the bus, and onDestroy
 * unregisters, so events arrive for the fragment's whole life, even while its view is gone.
 * onCreateView builds the view and adapter once and reuses them afterwards. listData is the very
 * list handed to the adapter, so subscribers either edit it and notify the adapter or call reload.
 * Most events lead to reload; logout and account deletion change the list in place instead.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.control.FragmentSocialChatConversation.Conversation;
import com.evsavia.appointment.model.InviteMessage;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * 消息: the first page of FragmentSocialChat. The conversation list of FragmentSocialChatConversation
 * with a "群聊邀请" row on top while group invitations wait in the invite database, kept up to date by
 * the chat, group and account events.
 */
public class FragmentMessage extends Fragment {

    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    @Inject
    UtilBus mUtilBus;
    @Inject
    MySQLPersister mSQLPersister;

    ActivityMain activity;
    View rootView;
    List<Conversation> listData = new ArrayList<>();
    FragmentSocialChatConversation.ConversationAdapter mAdapter;

    public static Fragment instance(Bundle bundle) {
        FragmentMessage fragment = new FragmentMessage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by ActivityMain; any other host throws
        // ClassCastException here.
        activity = (ActivityMain) getActivity();
        // Injection must come before register, because mUtilBus is null until the component fills
        // it.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and adapter survive view recreation, so the adapter and its list are built only
        // on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_social_chat_conversation, container, false);
            mAdapter = new FragmentSocialChatConversation.ConversationAdapter(activity, mUtilBus, activity.getJSONSerializer(),
                    (MyViewFrameLayoutPullRefreshSwipeListView) rootView.findViewById(R.id.ViewListViewPullRefresh), listData) {
                @Override
                HttpResponse load(List<Conversation> out) throws Exception {
                    // The conversations come from the parent load first. The invite row is added
                    // on top of that result.
                    HttpResponse hr = super.load(out);
                    // Invites are read from a separate database file per user, named by putting
                    // the user id into the format (user id 42 gives a name ending "_42.db").
                    // Status is matched as the enum ordinal, so reordering InviteMesageStatus
                    // changes which rows match.
                    List<InviteMessage> invites = mSQLPersister.get(InviteMessage.class,
                            String.format("hyphenate_invite_message_%1$s.db", activity.getAccount().getUserId()), "status=?",
                            new String[]{String.valueOf(InviteMessage.InviteMesageStatus.GROUPINVITATION.ordinal())});
                    // The row is added only when the parent load succeeded and at least one
                    // invitation waits. For example, three waiting invitations give one row at
                    // index 0 with invites set to 3.
                    if (hr.isSuccess() && invites != null && !invites.isEmpty()) {
                        Conversation row = new Conversation();
                        row.invites = invites.size();
                        out.add(0, row);
                    }
                    return hr;
                }
            };
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused rootView may still be attached to the old container, and adding a view that
        // already has a parent throws IllegalStateException.
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading a chat changes the unread counts without an event.
        if (mAdapter != null) mAdapter.reload();
    }

    void reload() {
        // Events can arrive before the first onCreateView; they are skipped then, since building
        // the adapter loads the data anyway.
        if (rootView != null) {
            activity.post(rootView, new Runnable() {
                @Override
                public void run() {
                    mAdapter.reload();
                }
            });
        }
    }

    @Subscribe
    public void onAccountClean(UtilBus.EventAccountCleanUp event) {
        reload();
    }

    @Subscribe
    public void onAccountDelete(UtilBus.EventAccountDelete event) {
        // Goes through the iterator so rows can be removed while looping. Rows with a null user,
        // or an event with a null userId, are kept.
        for (Iterator<Conversation> i = listData.iterator(); i.hasNext(); ) {
            Conversation c = i.next();
            if (c.user != null && event.userId != null && event.userId.equals(c.user.userId)) i.remove();
        }
        // Removal needs no new load; the adapter just redraws the shortened list.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onGroupDelete(UtilBus.EventGroupDelete event) {
        reload();
    }

    @Subscribe
    public void onAccountLogin(UtilBus.EventLogin event) {
        reload();
    }

    @Subscribe
    public void onGroupInviteMessage(UtilBus.EventGroupInvite event) {
        reload();
    }

    @Subscribe
    public void onAccountStickChange(UtilBus.EventAccountStick event) {
        reload();
    }

    @Subscribe
    public void onGroupStickChange(UtilBus.EventGroupStick event) {
        reload();
    }

    @Subscribe
    public void onGroupClean(UtilBus.EventGroupCleanUp event) {
        reload();
    }

    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
        // Ignores data-update events meant for other fragments, as decided by
        // UtilBus.isCurrentFragmentEvent.
        if (UtilBus.isCurrentFragmentEvent(this, event)) reload();
    }

    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout event) {
        // Empties the list at once rather than reloading, so a logged-out user sees no
        // conversations. notifyDataSetInvalidated tells the list view the old rows are gone.
        listData.clear();
        if (mAdapter != null) mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it the bus would keep calling this
        // destroyed fragment.
        mUtilBus.unregister(this);
    }
}
