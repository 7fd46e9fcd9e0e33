/*
 * Lists the signed-in user's pending group-chat invitations and lets the user accept or decline
 * each one. A load reads invitation rows from a per-user local database and fetches each group
 * from the Hyphenate server. It then looks up the inviters' profiles and the user's own profile
 * from the app server and hands the combined Invite list to a pull-refresh adapter. If the chat
 * server reports error 201, the load logs the client in with credentials from the app server and
 * tries again. Accepting or declining runs GroupAsyncTask, which answers the invitation, stores
 * the new status, announces the change on the event bus and reloads; accepting also opens the
 * group chat.
 */
package com.evsavia.appointment.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.InviteMessage;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivityChatGroupInvite extends BaseActivity {
    /**
     * Profile of a chat user as returned by the app server, keyed by the JSON names in each
     * annotation; userNameEM holds the chat username that MyAsyncTask matches against each
     * invitation's inviter.
     */
    @JSONEntity
    public static class FriendMessage {
        @JSONField(name = "userName")
        String userName;
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "imUserName")
        String userNameEM;
        @JSONField(name = "headPhotoName")
        String userHeader;
        @JSONField(name = "userCode")
        String userCode;
        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        Boolean isVip;
        @JSONField(name = "isStick", type = JSONField.TYPE_BOOLEAN)
        Boolean isStick;
        @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
        Integer idCardIsPass;
        @JSONField(name = "sex", type = JSONField.TYPE_STRING)
        String sex;

        /**
         * The fields below are marked serialize = false and have no JSON name, unlike the server
         * fields above; the two flags start as false.
         */
        @JSONField(serialize = false)
        Boolean isServerFriend = false;

        @JSONField(serialize = false)
        Boolean isHeader = false;

        @JSONField(serialize = false)
        EMConversation conversation;

        /**
         * Only the value 1 counts as verified; null or any other number returns false, and the
         * null check comes first so the unboxing comparison cannot throw.
         */
        public boolean isVerifyIdCard() {
            return idCardIsPass != null && idCardIsPass == 1;
        }

        /**
         * Picks the female default avatar only when sex equals that exact literal; null or any
         * other value gets the male one.
         */
        public int getDefaultHeader() {
            return sex != null && "女".equals(sex)?
                    R.drawable.head_default_female : R.drawable.head_default_male;
        }

        /**
         * The boxed flag is null when the JSON lacked it; null reads as false, as in isStick
         * below.
         */
        public boolean isVip() {
            return isVip ==null?false:isVip;
        }

        public boolean isStick() {
            return isStick ==null?false:isStick;
        }
    }

    /**
     * One list row: the stored invitation, the group as fetched from the chat server, and the
     * inviter's profile, which stays null when no profile with a matching imUserName came back.
     */
    class Invite {
        InviteMessage inviteMessage;
        FriendMessage friendMessage;
        EMGroup emGroup;
    }

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilImageLoader mUtilImageLoader;
    @Inject
    MySQLPersister mSQLPersister;
    @Inject
    UtilBus mUtilBus;

    /**
     * The signed-in user's profile, filled in by MyAsyncTask; the accept button and the group
     * notice in GroupAsyncTask both read it.
     */
    Person mPerson;

    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    MyAdapter mAdapter;
    /**
     * Backing list handed to the adapter; this class never writes to it directly, and MyAsyncTask
     * passes its results to onLoadingSuccess.
     */
    List<Invite> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view must come first: initializingView creates mAdapter, which initializingData
        // uses.
        initializingView();
        initializingData();
        // Registered after the first load starts and unregistered in onDestroy, so onGroupInvite
        // only runs between the two.
        mUtilBus.register(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_chat_group_person);
        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView)
                findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // One page holds every invitation; MyAsyncTask ignores the page arguments and loads all
        // pending rows at once.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
        // Tapping a row does nothing; rows act only through their accept and decline buttons wired
        // in getView.
        pullRefreshListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                    }
                }
        );
    }

    @Override
    protected void initializingData() {
        // Also the reload entry point after accepting, declining, a chat re-login and each
        // group-invite event, not only at startup.
        mAdapter.initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Subscribe
    public void onGroupInvite(final UtilBus.EventGroupInvite event) {
        // The event's group id is ignored: any group-invite event reloads the whole list, through
        // a runnable handed to post with the list view rather than run inline.
        post(pullRefreshListView, new Runnable() {
            @Override
            public void run() {
                initializingData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    class MyAdapter extends PullRefreshAdapter<Invite> {
        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Invite> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // currentPage and pageSize only reach RequestAsyncTask's constructor; the task itself
            // loads every pending invitation.
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class's returned view is discarded; this method inflates and binds its own
            // row.
            super.getView(position, convertView, parent);
            // Listeners are attached only when a row is first inflated and stay on recycled rows,
            // so each click reads the row's current Invite from its tag instead of capturing one
            // here.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_chat_group_invite, parent, false);
                convertView.findViewById(R.id.id_2).setOnClickListener(
                        new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View view) {
                                // Accepting needs mPerson for the group notice, so until the
                                // profile has loaded this button does nothing; declining below has
                                // no such check because it does not use mPerson.
                                if (mPerson != null) {
                                    // getInitParams(0) is read as the view passed to the
                                    // listener's constructor, and its R.id.id_value tag is cast
                                    // back to the Invite set in getView.
                                    Invite invite = (Invite)
                                            getInitParams(0).getTag(R.id.id_value);
                                    executeAsyncTask(new GroupAsyncTask(invite, 0));
                                }
                            }
                        }
                );
                convertView.findViewById(R.id.id_3).setOnClickListener(
                        new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View view) {
                                Invite invite = (Invite)
                                        getInitParams(0).getTag(R.id.id_value);
                                executeAsyncTask(new GroupAsyncTask(invite, 1));
                            }
                        }
                );
            }
            MyFontTextView idValue1 = (MyFontTextView) convertView.findViewById(R.id.id_1);

            Invite invite = getItem(position);
            // Set on every bind, recycled rows included, so both buttons act on the invite now
            // shown at this position.
            convertView.setTag(R.id.id_value, invite);

            // Requires emGroup to be set for every listed invite. Without a matched profile, the
            // inviter's chat username is shown.
            idValue1.setText(String.format("%1$s邀请您加入\"%2$s\"",
                    invite.friendMessage != null ? invite.friendMessage.userName
                            : invite.inviteMessage.getGroupInviter(),
                    invite.emGroup.getGroupName()));
            return convertView;
        }

        class MyAsyncTask extends RequestAsyncTask {

            /**
             * Filled during doInBackground and passed on in onPostExecute; each load runs a new
             * task, so the results of two loads never share this list.
             */
            List<Invite> invites = new ArrayList<>();

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage rm = new RequestMessage(getActivity());
                try {
                    List<String> inviteIds = new ArrayList<>();

                    // The database file name embeds the user id, so each account reads its own
                    // invitations. The status column is compared with the GROUPINVITATION ordinal
                    // as text, so only pending invitations are listed, and an invite whose stored
                    // status GroupAsyncTask changes to AGREED or REFUSED drops out of the next
                    // load.
                    List<InviteMessage> inviteMessages = mSQLPersister.get(
                            InviteMessage.class,
                            String.format("hyphenate_invite_message_%1$s.db",
                                    getAccount().getUserId()), "status=?",
                            new String[]{
                                    String.valueOf(InviteMessage.InviteMesageStatus.GROUPINVITATION.ordinal())
                            });

                    for (int i = 0; inviteMessages != null && i < inviteMessages.size(); i++) {
                        try {
                            InviteMessage inviteMessage = inviteMessages.get(i);
                            // One server fetch per invitation. A HyphenateException drops only
                            // that invitation unless it is error 201 (not logged in), which
                            // aborts the load, and a null group aborts the whole load with an
                            // error.
                            EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer
                                    (inviteMessage.getGroupId());
                            if (group == null)
                                return new HttpResponse("error", "获取群信息失败 请重试.");
                            // invites and inviteIds grow together, one entry per group that was
                            // fetched; an invitation dropped by a HyphenateException adds to
                            // neither.
                            Invite invite = new Invite();
                            invite.emGroup = group;
                            invite.inviteMessage = inviteMessage;
                            invites.add(invite);
                            inviteIds.add(inviteMessage.getGroupInviter());
                        } catch (HyphenateException e) {
                            Mylog.printStackTrace(e);
                            if (e.getErrorCode() == 201)
                                return HttpResponse.createException(e);
                        }
                    }

                    // 通过环信 username 获取对应的人的信息
                    HttpResponse hr = rm.getHuanXinIMConversationUser(inviteIds);
                    // If this request fails, the invites keep friendMessage null, and the failure
                    // still becomes the task's result, either directly or as lookup below.
                    if (hr.isSuccess()) {
                        List<FriendMessage> friendMessages =
                                mJSONSerializer.deSerialize(hr.getJsonDataList(), FriendMessage.class);
                        // Every profile is compared with every invite, so an inviter who sent
                        // several invitations gets the same profile on each; if two profiles share
                        // one imUserName, the later one wins.
                        for (FriendMessage fm : friendMessages) {
                            for (Invite invite : invites) {
                                if (invite.inviteMessage.getGroupInviter().equals(fm.userNameEM)) {
                                    invite.friendMessage = fm;
                                }
                            }
                        }
                    }

                    // The current user's profile is fetched only once. When that fetch happens,
                    // its response becomes the result unless the profile lookup failed.
                    if (mPerson == null) {
                        HttpResponse lookup = hr;
                        hr = new RequestPerson(getActivity()).getCurrentPerson(
                                getAccount().getUserId());
                        if (hr.isSuccess()) {
                            // A successful response without userInfo leaves mPerson null, so the
                            // next load fetches the profile again and accept clicks do nothing
                            // until then.
                            if (hr.getJsonData().has("userInfo")) {
                                mPerson = getJSONSerializer().deSerialize(hr.getJsonData()
                                        .getJSONObject("userInfo"), Person.class);
                            }
                        }
                        // Example: lookup succeeds and the person fetch fails, so the person
                        // response is returned and the load fails even though the invites are
                        // ready; lookup fails, so its failure is returned whatever the person
                        // fetch did.
                        return lookup.isSuccess() ? hr : lookup;
                    }

                    return hr;
                } catch (Exception e) {
                    e.printStackTrace();
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (!result.isSuccess()) {
                    // Only Hyphenate error 201 is handled here; every other failure, including
                    // other Hyphenate codes, falls through to the toast below.
                    if (result.getException() instanceof HyphenateException) {
                        HyphenateException e = (HyphenateException) result.getException();
                        switch (e.getErrorCode()) {
                            // log in to the chat server again, then reload
                            case 201:
                                // The credential request and the login run in a separate
                                // background task, and its outcome reaches the list only through
                                // the runnables it posts.
                                executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... v) {
                                        try {
                                            // Chat credentials for the current account come from
                                            // the app server. If that request fails, no login is
                                            // attempted and the load fails.
                                            HttpResponse hr = new RequestMessage(getActivity()).getHuanXinIMAccount(getAccount().getUserId());
                                            if (hr.isSuccess()) {
                                                // The login call takes a callback; both outcomes are
                                                // moved back with post before touching the list,
                                                // with success reloading and error failing the load.
                                                EMClient.getInstance().login(hr.getJsonData().getString("userName"), hr
                                                        .getJsonData().getString("password"), new EMCallBack() {
                                                    @Override
                                                    public void onSuccess() {
                                                        Mylog.info("登陆环信聊天服务器成功！");
                                                        EMClient.getInstance().groupManager().loadAllGroups();
                                                        EMClient.getInstance().chatManager().loadAllConversations();
                                                        post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                initializingData();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onProgress(int progress, String status) {

                                                    }

                                                    @Override
                                                    public void onError(int code, String message) {
                                                        Mylog.info("登陆环信聊天服务器失败！ErrorCode=" + code + " Message=" + message);
                                                        post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                onLoadingFail(new HttpNetworkException("网络连接失败 请重试！"));
                                                            }
                                                        });

                                                    }
                                                });
                                                // Returning here skips the failure post below; once
                                                // the login has been requested, only the callback
                                                // reports the outcome.
                                                return null;
                                            }
                                        } catch (Exception e) {
                                            Mylog.printStackTrace(e);
                                        }
                                        // Also reached when reading the credentials or starting
                                        // the login throws, not only when the request fails.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onLoadingFail(new HttpNetworkException("网络连接失败 请重试！"));
                                            }
                                        });
                                        return null;
                                    }
                                });
                                // Skips alertToast and onLoadingFail; the re-login task ends the
                                // load itself, with a reload or a failure.
                                return;
                        }
                    }
                    alertToast(result);
                    onLoadingFail(result.getException());
                } else {
                    // The gathered invites are handed to onLoadingSuccess only on success; a
                    // failed load passes none of them.
                    onLoadingSuccess(invites);
                }
            }
        }

    }

    /**
     * Answers one invitation, where type 0 accepts and 1 declines. Both store the new status
     * locally; only accepting sends a notice to the group.
     */
    class GroupAsyncTask extends RequestAsyncTask {
        int type = 0;
        Invite invite;

        /**
         * @param type 0同意  1拒绝
         */
        public GroupAsyncTask(Invite invite, int type) {
            this.invite = invite;
            this.type = type;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            try {
                // A type other than 0 or 1 matches no case and still returns success; the click
                // handlers only pass those two.
                switch (type) {
                    case 0:
                        // Listed invites were loaded with status GROUPINVITATION, so for them the
                        // third branch is the one taken; the first two cover statuses that
                        // MyAsyncTask does not load.
                        if (invite.inviteMessage.getStatus() ==
                                InviteMessage.InviteMesageStatus.BEINVITEED) { // 好友邀请
                            EMClient.getInstance().contactManager().acceptInvitation(invite.inviteMessage.getFrom());
                        } else if (invite.inviteMessage.getStatus() ==
                                InviteMessage.InviteMesageStatus.BEAPPLYED) { // 被人申请入群
                            EMClient.getInstance().groupManager().acceptApplication(invite.inviteMessage.getFrom(),
                                    invite.inviteMessage.getGroupId());
                        } else if (invite.inviteMessage.getStatus() ==
                                InviteMessage.InviteMesageStatus.GROUPINVITATION) { // 邀请入群
                            EMClient.getInstance().groupManager().acceptInvitation(invite.inviteMessage.getGroupId(),
                                    invite.inviteMessage.getGroupInviter());
                        }
                        // After accepting, a text notice is sent to the group. It needs mPerson,
                        // which the click handler checks. Without a matched profile, the notice
                        // names the inviter by chat username.
                        EMMessage message = EMMessage.createTxtSendMessage("[群聊提醒]", invite.inviteMessage.getGroupId());
                        message.setChatType(EMMessage.ChatType.GroupChat);
                        message.setAttribute("userName", mPerson.getName());
                        message.setAttribute("groupName", invite.inviteMessage.getGroupName());
                        //扩展字段--自己加入群聊
                        message.setAttribute("ext_group_headerIcon", mPerson.getHeader());
                        message.setAttribute("ext_group_userName", mPerson.getName());
                        message.setAttribute("ext_group_isVip", mPerson.isVip());
                        message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().intValue());
                        message.setAttribute("ext_group_userId", mPerson.getUserId().intValue());
                        message.setAttribute("ext_GroupTip", "ext_GroupTip");
                        message.setAttribute("inviterName", invite.friendMessage != null
                                ? invite.friendMessage.userName : invite.inviteMessage.getGroupInviter());

                        message.setAttribute("type", 0);

                        EMClient.getInstance().chatManager().sendMessage(message);

                        // The status is changed and persisted only after the accept and send calls
                        // return; if any earlier call throws, the stored row keeps GROUPINVITATION
                        // and the invite stays listed.
                        invite.inviteMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                        mSQLPersister.persistGroupInviteMessage(invite.inviteMessage, getAccount().getUserId());
                        break;
                    case 1:
                        if (invite.inviteMessage.getStatus() ==
                                InviteMessage.InviteMesageStatus.BEINVITEED) { // 好友邀请
                            EMClient.getInstance().contactManager().declineInvitation(invite.inviteMessage.getFrom());
                        } else if (invite.inviteMessage.getStatus() ==
                                InviteMessage.InviteMesageStatus.BEAPPLYED) { // 被人申请入群
                            EMClient.getInstance().groupManager().declineApplication(invite.inviteMessage.getFrom(),
                                    invite.inviteMessage.getGroupId(), "");
                        } else if (invite.inviteMessage.getStatus() ==
                                InviteMessage.InviteMesageStatus.GROUPINVITATION) { // 邀请入群
                            EMClient.getInstance().groupManager().declineInvitation(invite.inviteMessage.getGroupId(),
                                    invite.inviteMessage.getGroupInviter(), "");
                        }
                        // As with accepting, REFUSED is stored only after the decline call
                        // returns, so a thrown exception leaves the invite pending.
                        invite.inviteMessage.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
                        mSQLPersister.persistGroupInviteMessage(invite.inviteMessage, getAccount().getUserId());
                        break;
                }
                return new HttpResponse("success", "");
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                return HttpResponse.createException(e);
            }

        }

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                // Announces the handled group to EventGroupInvite subscribers, onGroupInvite in
                // this activity among them while it is registered; the delayed reload below
                // refreshes the list as well.
                mUtilBus.post(new UtilBus.EventGroupInvite(invite.emGroup.getGroupId()));
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initializingData();
                    }
                });
                switch (type) {
                    case 0:
                        Bundle bundle = new Bundle();
                        // Accepting opens the group chat, passing the group id under this bundle
                        // key.
                        bundle.putString("com.dalvoro.framework.common.ID", invite.emGroup.getGroupId());
                        startActivity(ActivityChatGroup.class, bundle);
                        break;
                    case 1:
                        // Declining only confirms to the user; the row leaves the list once the
                        // reload sees the stored REFUSED status.
                        alert("已经拒绝");
                        break;
                }
            }
        }
    }

}
