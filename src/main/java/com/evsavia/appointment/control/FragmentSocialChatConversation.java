/*
 * Shows the chat client's conversations in a swipe list driven by ConversationAdapter. The
 * adapter's loadingPageData runs loadConversations in a RequestAsyncTask. That method makes one
 * Conversation for each chat-client conversation that has a last message, asks the server for each
 * group's pin status and for user info of one-to-one chats, and sorts the rows. onPostExecute then
 * hands the rows to onLoadingSuccess, or on failure shows a toast and calls onLoadingFail. The
 * fragment reloads on every onResume and empties the list on logout. A row swiped open shows pin
 * and delete buttons: pin calls the server, then re-sorts and posts a stick event; delete removes
 * the conversation at once and posts EventEMMessageChange.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityChatGroup;
import com.evsavia.appointment.activity.ActivityChatGroupInvite;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshSwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.util.DateUtils;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * The conversation list of the chat client: one row per conversation with messages, named through
 * user/getSimpleInfo (groups by their chat group), with the unread count, pinned rows first, then
 * newest first. A row swiped open offers pin/unpin and delete. Reloads whenever it resumes.
 * ConversationAdapter is also the list of FragmentMessage.
 */
public class FragmentSocialChatConversation extends Fragment {

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilBus mUtilBus;

    ActivityMain activity;
    View rootView;
    /**
     * The adapter receives this same list, so clearing it here also empties what the adapter
     * shows.
     */
    List<Conversation> listData = new ArrayList<>();
    ConversationAdapter mAdapter;

    public static Fragment instance(Bundle bundle) {
        FragmentSocialChatConversation fragment = new FragmentSocialChatConversation();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ActivityMain; another activity makes this cast throw.
        activity = (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_social_chat_conversation, container, false);
            // The adapter is created once, together with the kept view, and attaches itself to the
            // swipe list.
            mAdapter = new ConversationAdapter(activity, mUtilBus, mJSONSerializer,
                    (MyViewFrameLayoutPullRefreshSwipeListView) rootView.findViewById(R.id.ViewListViewPullRefresh), listData);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unread counts change while a chat is open, so coming back reloads.
        if (mAdapter != null) mAdapter.reload();
    }

    @Subscribe
    public void onAccountLogout(UtilBus.EvenLogout event) {
        // The rows are cleared in place without a new load; the next onResume loads for whichever
        // account is then logged in.
        listData.clear();
        if (mAdapter != null) mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with register in onCreate.
        mUtilBus.unregister(this);
    }

    /** One row: a chat conversation, or (conversation null) the group-invitation row. */
    static class Conversation {
        /**
         * A null here marks the group-invitation row, which open, the two buttons and getView each
         * treat separately.
         */
        EMConversation conversation;
        /**
         * This is the chat client's user name of the conversation, which for a group is the group
         * id passed to getGroup.
         */
        String id;
        boolean isGroup;
        String groupName;
        /**
         * This is null for groups, and for one-to-one rows the server did not match by imUserName.
         */
        User user;
        boolean isStick;
        /**
         * The last message's time, read once at load; getView and sort use this copy.
         */
        long time;
        /**
         * Only the invitation row uses this; it is the count shown as its unread badge.
         */
        int invites;
    }

    /** An entry of user/getSimpleInfo's dataList. */
    @JSONEntity
    public static class User {
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "userName", type = JSONField.TYPE_STRING)
        String name;
        @JSONField(name = "imUserName", type = JSONField.TYPE_STRING)
        String imUserName;
        @JSONField(name = "headPhotoName", type = JSONField.TYPE_STRING)
        String header;
        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        Boolean isVip;
        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;
        /**
         * A null or false value counts as not pinned once loadConversations applies it.
         */
        @JSONField(name = "isStick", type = JSONField.TYPE_BOOLEAN)
        Boolean isStick;
    }

    /**
     * Reads the current account's conversations from the chat client into out, sorted, with names
     * from the server. Runs off the main thread.
     */
    static HttpResponse loadConversations(BaseActivity activity, JSONSerializer serializer, List<Conversation> out) throws Exception {
        List<String> names = new ArrayList<>();
        // Conversations with no last message are skipped, so an emptied conversation drops out of
        // the list.
        for (EMConversation ec : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage last = ec.getLastMessage();
            if (last == null) continue;
            Conversation c = new Conversation();
            c.conversation = ec;
            c.id = ec.getUserName();
            c.time = last.getMsgTime();
            // Every chat type other than ChatType.Chat counts as a group.
            c.isGroup = last.getChatType() != EMMessage.ChatType.Chat;
            if (c.isGroup) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(c.id);
                // A group the chat client does not know is shown under its id.
                c.groupName = group != null ? group.getGroupName() : c.id;
                // One request per group, made in turn; a failed request leaves the row unpinned
                // instead of failing the load.
                HttpResponse hr = new RequestCommon(activity).getGroupStickStatus(activity.getAccount().getUserId(), c.id);
                c.isStick = hr.isSuccess() && hr.getJsonResult().optBoolean("isStick");
            } else {
                names.add(c.id);
            }
            out.add(c);
        }
        if (!names.isEmpty()) {
            // A single request covers all one-to-one names at once.
            HttpResponse hr = new RequestMessage(activity).getHuanXinIMConversationUser(names);
            // On failure, out already holds the group rows, but the caller passes them on only
            // after a success, so they are dropped.
            if (!hr.isSuccess()) return hr;
            List<User> users = serializer.deSerialize(hr.getJsonDataList(), User.class);
            // Each returned user is matched against every one-to-one row by imUserName; a null
            // list matches nothing, and rows left unmatched keep user null and isStick false.
            for (int i = 0; users != null && i < users.size(); i++) {
                for (Conversation c : out) {
                    if (!c.isGroup && c.id.equals(users.get(i).imUserName)) {
                        c.user = users.get(i);
                        c.isStick = Boolean.TRUE.equals(c.user.isStick);
                    }
                }
            }
        }
        // Sorting happens once here, after every pin status is known.
        sort(out);
        // The rows are returned through out, and this response only signals success.
        return new HttpResponse("success", "success");
    }

    /** Pinned rows first, then the newest last message first. */
    static void sort(List<Conversation> list) {
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                // A pinned row goes before an unpinned one whatever their times, e.g. a pinned row
                // at time 100 comes before an unpinned one at 200.
                if (a.isStick != b.isStick) return a.isStick ? -1 : 1;
                // Among rows of equal pin state, newer goes first: times 200, 100 and 300 order as
                // 300, 200, 100. The comparison avoids subtracting longs.
                return a.time == b.time ? 0 : (a.time > b.time ? -1 : 1);
            }
        });
    }

    /**
     * Text messages keep their emoji through EaseSmileUtils. Other types get a fixed label, and
     * any type not listed gets the file label.
     */
    static CharSequence digest(BaseActivity activity, EMMessage message) {
        switch (message.getType()) {
            case TXT:
                return EaseSmileUtils.getSmiledText(activity, ((EMTextMessageBody) message.getBody()).getMessage());
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            default:
                return "[文件]";
        }
    }

    /**
     * The list of conversation rows; it sets itself on the given swipe list. All rows come as one
     * page from load(), which FragmentMessage extends with the invitation row.
     */
    static class ConversationAdapter extends PullRefreshAdapter<Conversation> {
        final BaseActivity activity;
        final UtilBus bus;
        final JSONSerializer serializer;
        final SwipeListView listView;
        final List<Conversation> data;
        final DisplayMetrics dm;
        /**
         * This is the last offset given to the swipe list, cached so that layouts with an
         * unchanged width do not set it again.
         */
        int leftOffset;

        ConversationAdapter(BaseActivity activity, UtilBus bus, JSONSerializer serializer,
                            MyViewFrameLayoutPullRefreshSwipeListView view, List<Conversation> data) {
            super(view, data);
            this.activity = activity;
            this.bus = bus;
            this.serializer = serializer;
            this.data = data;
            dm = activity.getResources().getDisplayMetrics();
            // The largest page size makes one load return every row as a single page.
            setPageSize(Integer.MAX_VALUE);
            listView = view.getRefreshableView();
            // Scrolling closes rows that are swiped open, and a long press does not open them.
            listView.setSwipeCloseAllItemsWhenMoveList(true);
            listView.setSwipeOpenOnLongPress(false);
            listView.setAnimationTime(200);
            listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
                @Override
                public void onClickFrontView(int position) {
                    // Any open row closes before the tapped conversation opens.
                    listView.closeOpenedItems();
                    open(getItem(position));
                }
            });
            view.setPullRefreshAdapter(this);
        }

        /** Loads again: with the loading view while empty, quietly otherwise. */
        void reload() {
            if (data.isEmpty()) initializingData();
            else loadingFirstPageData();
        }

        /**
         * FragmentMessage extends this hook to add the invitation row, and loadingPageData calls
         * this hook rather than loadConversations directly.
         */
        HttpResponse load(List<Conversation> out) throws Exception {
            return loadConversations(activity, serializer, out);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            activity.executeAsyncTask(new RequestAsyncTask() {
                // Each task fills its own list on the background thread and reads it in
                // onPostExecute, which runs after doInBackground.
                List<Conversation> rows = new ArrayList<>();

                @Override
                protected HttpResponse doInBackground(String... params) {
                    try {
                        // Nobody logged in: an empty list, no request.
                        return activity.isLoginAccount() ? load(rows) : new HttpResponse("success", "success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return HttpResponse.createException(e);
                    }
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    if (result.isSuccess()) {
                        // All rows arrive together as a single page.
                        onLoadingSuccess(rows);
                    } else {
                        activity.alertToast(result);
                        // The toast shows the response, and the adapter receives the response's
                        // exception.
                        onLoadingFail(result.getException());
                    }
                }
            });
        }

        /**
         * A null row does nothing. The invitation row opens the invite list, and a group opens its
         * group chat by id. A one-to-one row sends the server userId as an int when known, and
         * otherwise the chat id as a string under "userId".
         */
        void open(Conversation c) {
            if (c == null) return;
            Bundle extras = new Bundle();
            if (c.conversation == null) {
                activity.startActivity(ActivityChatGroupInvite.class);
            } else if (c.isGroup) {
                extras.putString("com.dalvoro.framework.common.ID", c.id);
                activity.startActivity(ActivityChatGroup.class, extras);
            } else {
                if (c.user != null && c.user.userId != null) {
                    extras.putInt("com.dalvoro.framework.common.ID", c.user.userId);
                } else {
                    extras.putString("userId", c.id);
                }
                activity.startActivity(ActivityChat.class, extras);
            }
        }

        /** Toggles the pin on the server, then here, and tells the other lists. */
        void stick(final Conversation c) {
            // A one-to-one row without a server userId cannot be pinned, so nothing is sent.
            if (!c.isGroup && (c.user == null || c.user.userId == null)) return;
            activity.executeAsyncTask(new RequestAsyncTask() {
                @Override
                protected HttpResponse doInBackground(String... params) {
                    try {
                        Integer me = activity.getAccount().getUserId();
                        return c.isGroup ? new RequestCommon(activity).setGroupStickStatus(me, c.id)
                                : new RequestPerson(activity).setStickStatus(me, c.user.userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return HttpResponse.createException(e);
                    }
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    if (!result.isSuccess()) {
                        activity.alert(result);
                        return;
                    }
                    // The local flag flips only after the server succeeds. Re-sorting then moves
                    // the row: pinning an old row brings it to the top.
                    c.isStick = !c.isStick;
                    sort(data);
                    notifyDataSetChanged();
                    if (c.isGroup) bus.post(new UtilBus.EventGroupStick(c.id, c.isStick));
                    else bus.post(new UtilBus.EventAccountStick(c.user.userId, c.isStick));
                }
            });
        }

        void delete(Conversation c) {
            EMClient.getInstance().chatManager().deleteConversation(c.id, true);
            // The row goes at once, without waiting for a reload.
            data.remove(c);
            notifyDataSetChanged();
            // The unread badges count again.
            bus.post(new UtilBus.EventEMMessageChange());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The result of super.getView is discarded; the row is built here.
            super.getView(position, convertView, parent);
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_social_chat_conversation, parent, false);
                View buttons = convertView.findViewById(R.id.id_8);
                // Every new row view adds this listener, which the cached leftOffset keeps from
                // setting the same value again.
                buttons.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(buttons) {
                    @Override
                    public void onGlobalLayout() {
                        // An opened row shows exactly its two buttons.
                        int value = dm.widthPixels - getInitParams(0).getWidth();
                        // On a 1080px-wide screen with 300px of buttons, the offset is 780, so an
                        // opened row keeps 780px of its front and shows both buttons.
                        if (leftOffset != value) listView.setOffsetLeft(leftOffset = value);
                        // The listener is removed only once the buttons have a measured width, so
                        // a zero-width first pass keeps it for the next one.
                        if (getInitParams(0).getWidth() > 0) getInitParams(0).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
                convertView.findViewById(R.id.id_0).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        listView.closeOpenedItems();
                        // The row is read from the tag when the button is tapped, because recycled
                        // views show different positions over time.
                        Conversation c = (Conversation) getInitParams(0).getTag(R.id.id_value);
                        // The invitation row has neither a pin nor a delete action.
                        if (c.conversation != null) stick(c);
                    }
                });
                convertView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View v) {
                        listView.closeOpenedItems();
                        Conversation c = (Conversation) getInitParams(0).getTag(R.id.id_value);
                        // As with pin, delete does nothing for the invitation row.
                        if (c.conversation != null) delete(c);
                    }
                });
            }
            Conversation c = getItem(position);
            // The tag is set on every bind so that both buttons always see the row currently
            // shown.
            convertView.setTag(R.id.id_value, c);

            ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_2);
            ImageView imageVip = (ImageView) convertView.findViewById(R.id.id_3);
            TextView textName = (TextView) convertView.findViewById(R.id.id_4);
            TextView textMessage = (TextView) convertView.findViewById(R.id.id_5);
            TextView textTime = (TextView) convertView.findViewById(R.id.id_6);
            TextView textUnread = (TextView) convertView.findViewById(R.id.id_7);
            ((TextView) convertView.findViewById(R.id.id_0)).setText(c.isStick ? "取消置顶" : "置顶");

            int unread;
            // The invitation row uses the default head, no VIP mark and its invite count as the
            // unread badge.
            if (c.conversation == null) {
                imageHeader.setImageResource(R.drawable.head_default_male);
                Util.setVipImage((Integer) null, imageVip);
                textName.setText("群聊邀请");
                textMessage.setText(String.format("您有%1$d条群聊邀请", c.invites));
                textTime.setText("");
                unread = c.invites;
            } else {
                if (c.user != null) {
                    activity.getUtilImageLoader().displayCornerImageName(c.user.header, imageHeader,
                            R.dimen.dimen_image_header_small, R.drawable.head_default_male);
                    textName.setText(c.user.name);
                    Util.setVipImage(c.user.vipLevel, imageVip);
                } else {
                    imageHeader.setImageResource(R.drawable.head_default_male);
                    // Without server info, a group shows its name and a one-to-one row shows its
                    // chat id.
                    textName.setText(c.isGroup ? c.groupName : c.id);
                    Util.setVipImage((Integer) null, imageVip);
                }
                EMMessage last = c.conversation.getLastMessage();
                // If the conversation has since lost its last message, the digest is left blank.
                textMessage.setText(last == null ? "" : digest(activity, last));
                textTime.setText(DateUtils.getTimestampString(new Date(c.time)));
                unread = c.conversation.getUnreadMsgCount();
            }
            textUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // The badge is capped: 150 unread shows "99+", and 0 hides the badge.
            textUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            return convertView;
        }
    }
}
