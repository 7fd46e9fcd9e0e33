/*
 * Lets the user pick people for a chat group, either friends to add or current members to remove,
 * from a swipeable list that can be indexed by letter and searched. Loading runs in MyAsyncTask.
 * It fills mPerson and mEMGroup, then hands sorted FriendMessage rows to MyAdapter, and in add
 * mode it also fills friendMembers with the people already in the group. Taps on rows toggle
 * entries in friendSelected. The toolbar action then sends the whole selection to the IM SDK's
 * group manager and posts a group-update event on mUtilBus. The toolbar action depends on the load
 * having filled mPerson and mEMGroup first.
 */
package com.evsavia.appointment.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshIndexableSwipeableListView;
import com.evsavia.appointment.view.MyViewToggleButton;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群成员界面
 */
public class ActivityChatGroupPersonMember extends BaseActivity {
    /**
     * The caller passes this mode value as an extra. The mode picks the title, the tap rules, the
     * loading branch and the toolbar action.
     */
    public static final int TYPE_ADD = 1;  // 添加群成员
    public static final int TYPE_REMOVE = 2;   // 删除群成员

    @Inject
    UtilBus mUtilBus;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilImageLoader mUtilImageLoader;

    MyViewFrameLayoutPullRefreshIndexableSwipeableListView mPullRefreshView;
    SwipeListView mSwipeListView;
    MyAdapter mAdapter;
    MyFontTextView textRight;
    MyFontEditText editSearch;

    /**
     * Comes from the launching intent's extras and is used in every call to the group manager. It
     * is also the receiver of the notice message sent after a removal.
     */
    String groupId; // 群ID
    /**
     * Left null until the loading task fetches the group from the server. personIsTheOwner and the
     * removal notice read it, so they depend on a load having finished.
     */
    EMGroup mEMGroup = null;
    /**
     * The logged-in user's profile. It is fetched at most once per activity because the task skips
     * the request when this is already set. The removal loop reads its id, name, header and VIP
     * fields.
     */
    Person mPerson;
    /**
     * Stays TYPE_ADD when the intent carries no extras bundle.
     */
    int type = TYPE_ADD;

    /**
     * The rows shown by the adapter. Taps and the search box look rows up in this list by
     * position.
     */
    List<FriendMessage> listData = new ArrayList<>();
    /**
     * Filled only by an add-mode load. In remove mode it stays empty, so no row is locked or drawn
     * as an existing member.
     */
    List<FriendMessage> friendMembers = new ArrayList<>();  // 群好友列表
    /**
     * Compared by userId, so the same person is never listed twice: a second tap removes the entry
     * instead of adding it again.
     */
    List<FriendMessage> friendSelected = new ArrayList<>(); // 选中的列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read before initializingView, because the title text there depends on
        // type.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("com.dalvoro.framework.common.ID");
            type = bundle.getInt("com.dalvoro.framework.common.TYPE");
        }

        // The view setup must run first, because it creates mAdapter, which initializingData then
        // uses to start the first load.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_chat_group_person_member);

        mPullRefreshView = (MyViewFrameLayoutPullRefreshIndexableSwipeableListView) findViewById(R.id.ViewListViewPullRefresh);
        editSearch = (MyFontEditText) findViewById(R.id.id_0);

        mAdapter = new MyAdapter(mPullRefreshView, listData);
        // With this page size the friend request asks for every friend at once, so the list is not
        // paged.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        mPullRefreshView.setPullRefreshAdapter(mAdapter);

        mSwipeListView = mPullRefreshView.getRefreshableView();
        // Open swipe rows close when the list scrolls, and long presses do not open them. A row is
        // only opened by swiping or through the offset set in setListViewOffSetLeft.
        mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
        mSwipeListView.setSwipeOpenOnLongPress(false);
        mSwipeListView.setAnimationTime(200);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // The tapped position is taken as an index into listData, so the adapter rows and
                // listData must stay in the same order.
                FriendMessage fm = listData.get(position);

                switch (type) {
                    case TYPE_ADD:
                        // In add mode, people already in the group are shown checked and cannot be
                        // unchecked. Any other friend toggles in and out of friendSelected.
                        if (containInMember(fm)) {
                            alert("不能取消选中群成员");
                        } else if (containInSelected(fm)) {
                            // 删除
                            removeSelected(fm);
                        } else {
                            // 添加
                            friendSelected.add(fm);
                        }

                        mAdapter.notifyDataSetChanged();
                        break;

                    // In remove mode every listed member toggles freely. The current user may be
                    // selected here, but the removal task skips them.
                    case TYPE_REMOVE:
                        if (containInSelected(fm)) {
                            // 删除
                            removeSelected(fm);
                        } else {
                            // 添加
                            friendSelected.add(fm);
                        }

                        mAdapter.notifyDataSetChanged();
                        break;
                }

                // The label shows the selection count. For example, three picks give "确定(3)". The
                // button is disabled again when the selection is empty.
                textRight.setText(friendSelected.size() == 0 ? "确定" : String.format("确定(%1$d)", friendSelected.size()));
                textRight.setEnabled(!friendSelected.isEmpty());
            }

            /** 群成员列表中包含 */
            boolean containInMember(FriendMessage fmg) {
                // Matches on userId with equals, so two rows are the same person exactly when
                // their ids are equal.
                for (FriendMessage fm : friendMembers) {
                    if (fm.userId.equals(fmg.userId)) {
                        return true;
                    }
                }

                return false;
            }

            private void removeSelected(FriendMessage fmg) {
                // Removes only the first entry with a matching userId. This is enough because the
                // tap handler never adds a second copy of anyone.
                for (int i = 0; i < friendSelected.size(); i++) {
                    if (friendSelected.get(i).userId.equals(fmg.userId)) {
                        friendSelected.remove(i);
                        return;
                    }
                }
            }

            /** 选中的列表中包含 */
            boolean containInSelected(FriendMessage fmg) {
                for (FriendMessage fm : friendSelected) {
                    if (fm.userId.equals(fmg.userId)) {
                        return true;
                    }
                }

                return false;
            }
        });

        MyFontTextView textTitle = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
        textTitle.setText(type == TYPE_ADD ? "添加群成员" : "删除群成员");

        textRight = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
        // The button starts disabled and uses a colour selector so its disabled look differs from
        // its enabled look. It is enabled only once something has been picked.
        textRight.setTextColor(getUtilResource().getColorStateList(R.drawable.selector_color_while_disable_gray));
        textRight.setEnabled(false);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A key that is empty after trimming does nothing, so clearing the box leaves the
                // list where it was.
                String key = s.toString().trim();
                if ("".equals(key)) {
                    return;
                }

                // 从列表中搜索
                for (int i = 0; i < listData.size(); i++) {
                    FriendMessage fm = listData.get(i);

                    // Jumps to the first row, in list order, whose name or pingyin contains the
                    // key. The check is case-sensitive. For example, the key "zh" matches a row
                    // whose pingyin is "zhang1" and scrolls to it.
                    if (fm.userName != null && fm.userName.contains(key)) {
                        mSwipeListView.smoothScrollToPosition(i);
                        break;
                    } else if (fm.pingyin != null && fm.pingyin.contains(key)) {
                        mSwipeListView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);

        appComponent.inject(this);
    }

    @Override
    public void toolbarForwardOnclick(View v) {
        // With nothing selected, the button closes the screen without setting a result.
        if (friendSelected.isEmpty()) {
            finish();
        } else {
            switch (type) {
                case TYPE_ADD:
                    // 添加成员到群中
                    executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            boolean result = false;

                            // The IM SDK works with IM user names, not app user ids, so the
                            // selection is turned into an array of userNameEM values.
                            String[] newmembers = new String[friendSelected.size()];
                            for (int i = 0; i < friendSelected.size(); i++) {
                                FriendMessage fm = friendSelected.get(i);

                                newmembers[i] = fm.userNameEM;
                            }

                            try {
                                // The group owner adds people directly. Anyone else sends an
                                // invitation, with the current user's name passed along as the
                                // reason text.
                                if (personIsTheOwner()) {
                                    EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
                                } else {
                                    EMClient.getInstance().groupManager().inviteUser(groupId, newmembers, mPerson.getName());
                                }
                                result = true;
                            } catch (Exception e) {
                                Mylog.printStackTrace(e);
                            }

                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // On success, the event posted on the bus carries the group id. The
                            // screen closes with RESULT_OK only after the user confirms the alert.
                            if (result) {
                                // 发出群信息更新广播
                                mUtilBus.post(new UtilBus.EventGroupUpdate(groupId));

                                alert("添加群成员成功", new DialogGenerator.DialogListenerAlert() {
                                    @Override
                                    public boolean onClickAlterPositive(View viewClick) {
                                        setResult(RESULT_OK);
                                        finish();
                                        return true;
                                    }
                                });
                            } else {
                                alert("添加群成员失败 请重试");
                            }
                        }
                    });
                    break;

                case TYPE_REMOVE:
                    // 把成员从群中移除
                    executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Starts as true and becomes false only when something throws. The
                            // first exception ends the loop, so people removed before it stay
                            // removed, and the rest of the selection is not processed.
                            boolean result = true;

                            try {
                                for (int i = 0; i < friendSelected.size(); i++) {
                                    FriendMessage fm = friendSelected.get(i);
                                    // The current user's own entry is skipped, so a selection that
                                    // includes oneself removes only the others.
                                    if (fm.userId != null && fm.userId.equals(mPerson.getUserId())) { // 不能移除自己
                                        continue;
                                    }

                                    // Each removal is followed by a text message to the group that
                                    // carries the removed name, the group name and the remover's
                                    // profile. The ext_GroupTip attribute marks it as a group
                                    // notice.
                                    EMClient.getInstance().groupManager().removeUserFromGroup(groupId, fm.userNameEM);

                                    // 发送即时群提示消息
                                    EMMessage message = EMMessage.createTxtSendMessage("[群聊提醒]", groupId);
                                    message.setChatType(EMMessage.ChatType.GroupChat);
                                    message.setAttribute("groupName", mEMGroup.getGroupName());
                                    message.setAttribute("userName", fm.userName);
                                    message.setAttribute("ext_group_userId", mPerson.getUserId().intValue());
                                    message.setAttribute("ext_group_headerIcon", mPerson.getHeader());
                                    message.setAttribute("ext_group_userName", mPerson.getName());
                                    message.setAttribute("ext_group_isVip", mPerson.isVip());
                                    message.setAttribute("ext_group_vipLevelNum", mPerson.getVipLevel().intValue());
                                    message.setAttribute("inviterName", mPerson.getName());
                                    message.setAttribute("ext_GroupTip", "ext_GroupTip");
                                    message.setAttribute("type", 1);
                                    // Sending is asynchronous in the SDK and no callback is set,
                                    // so a failed notice does not change result.
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                }

                            } catch (Exception e) {
                                result = false;
                            }

                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            if (result) {
                                // 发出群信息更新广播
                                mUtilBus.post(new UtilBus.EventGroupUpdate(groupId));

                                // Unlike the add branch, removal closes at once with RESULT_OK and
                                // shows no confirmation dialog.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                alert("移除群成员失败 请重试");
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 当前用户是否为群主
     */
    boolean personIsTheOwner() {
        // This returns true only when the group owner's IM name is the logged-in IM user.
        // Otherwise adding falls back to inviting.
        boolean result = false;

        // If no group has been loaded yet, the owner check cannot succeed and the method returns
        // false.
        if (mEMGroup != null) {
            String owner = mEMGroup.getOwner();
            if (owner != null && owner.equals(EMClient.getInstance().getCurrentUser())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * One person row, filled by the JSON serializer from the annotated fields. The add-mode loader
     * then overwrites several fields from the friend list's own keys.
     */
    @JSONEntity
    public static class FriendMessage {
        @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
        Integer idCardIsPass;
        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        Boolean isVip;
        @JSONField(name = "sex")
        String sex;
        @JSONField(name = "headPhotoName")
        String userHeader;
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "userName")
        String userName;
        @JSONField(name = "imUserName")
        String userNameEM; // 环信用户名
        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;
        /**
         * Defaults to "#". If the JSON gives a pingyin, the loader keeps it; if the value is null,
         * the loader derives one from the first character of userName.
         */
        @JSONField(name = "friendUserFirstName", type = JSONField.TYPE_STRING)
        String pingyin = "#";

        public boolean isVerifyIdCard() {
            // Only an id-card status of exactly 1 counts as verified. A missing value or any other
            // number does not.
            return idCardIsPass != null && idCardIsPass == 1;
        }

        public int getDefaultHeader() {
            // Only the string "女" selects the female placeholder. A null or any other value gets
            // the male one.
            return sex != null && "女".equals(sex) ? R.drawable.head_default_female : R.drawable.head_default_male;
        }

        public boolean isVip() {
            // A missing VIP flag is treated as not VIP.
            return isVip == null ? false : isVip;
        }
    }

    /**
     * Binds FriendMessage rows to the pull-refresh list and gives it the letter index. It also
     * starts MyAsyncTask whenever the base adapter asks for a page.
     */
    class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<FriendMessage> {
        /**
         * 27 sections: A to Z, then '#' at index 26. '#' is last to match the loader, which places
         * rows whose pingyin is not a letter after the lettered rows.
         */
        private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        DisplayMetrics dm = getResources().getDisplayMetrics();
        /**
         * Starts at 0, which is also the value passed on, and is stored so the swipe list is only
         * told when the value changes.
         */
        int leftOffset;  // 整个item左移的坐标值

        public MyAdapter(MyViewFrameLayoutPullRefreshIndexableSwipeableListView view, List<FriendMessage> data) {
            super(view, data);
        }

        @Override
        public void loadingPageData(int page, int pageSize) {
            // The page and page size come from the base adapter. Here they are always the first
            // page and Integer.MAX_VALUE.
            executeAsyncTask(new MyAsyncTask(page, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The super call's return value is ignored. This class inflates and binds its own row.
            super.getView(position, convertView, parent);

            // Listeners are attached only when a row is created. A recycled row keeps them, and
            // they read the current person from the row's tag instead of holding one.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_create_chat_group, parent, false);

                MyFontButton bt = (MyFontButton) convertView.findViewById(R.id.id_0);
                bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
                    @Override
                    public void onGlobalLayout() {
                        // The open distance is the screen width minus the button's width. For
                        // example, a 1080 px screen and a 270 px button give 810.
                        setListViewOffSetLeft(MyAdapter.this.dm.widthPixels - getInitParams(0).getWidth());
                    }
                });

                convertView.findViewById(R.id.id_1).setOnClickListener(new MyOnClickListener<View>(convertView) {
                    @Override
                    public void onClick(View viewClick) {
                        mSwipeListView.closeOpenedItems();

                        // The tag is refreshed on every bind, so a reused row opens the profile of
                        // whoever it shows now. A row with no userId opens nothing.
                        FriendMessage fm = (FriendMessage) getInitParams(0).getTag(R.id.id_value);
                        if (fm.userId != null) {
                            startActivityPersonInformation(fm.userId, fm.isVip(), 17446, null);
                        }
                    }
                });
            }

            // Stores the bound person on the row, so the header click handler can read it back
            // later.
            FriendMessage person = getItem(position);
            // 设置缓存
            convertView.setTag(R.id.id_value, person);

            ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_1);
            ImageView imageHeaderVip = (ImageView) convertView.findViewById(R.id.id_2);
            MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_3);
            MyViewToggleButton vtb = (MyViewToggleButton) convertView.findViewById(R.id.id_4);

            getUtilImageLoader().displayCornerImageName(person.userHeader, imageHeader, R.dimen.dimen_image_header_small, R.drawable.head_default_male);
            Util.setVipImage(person.vipLevel, imageHeaderVip);
            textName.setText(person.userName);
            textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, person.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);

            // A row is drawn checked if it is picked or is already a group member.
            vtb.setChecked(isCheckMember(person));
            // The selected state marks existing members. In remove mode friendMembers is empty, so
            // this is never set there.
            vtb.setSelected(hasContainedMember(person));

            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            // Gives the first row for the requested section. If that section has no rows, it steps
            // back to earlier letters. For example, asking for C (index 2) when no pingyin starts
            // with C tries B, then A, and falls back to row 0.
            Mylog.info(Integer.valueOf(section));

            // 从当前section往前查找第一个有数据的section位置
            for (int j = section; j >= 0; j--) {
                for (int i = 0; i < getCount(); i++) {
                    FriendMessage fm = getItem(i);
                    // A missing item ends the search at the top of the list.
                    if (fm == null) {
                        return 0;
                    }

                    // Only the first character of pingyin is compared, upper-cased. So "li3" and
                    // "Li" both fall under the L section.
                    String char1 = String.valueOf(fm.pingyin.charAt(0)).toUpperCase();
                    if (match(char1, String.valueOf(mSections.charAt(j)))) {
                        return i;
                    }
                }
            }

            // Returned when no section at or before the requested one has any rows.
            return 0;
        }

        @Override
        public Object[] getSections() {
            // Turns each character of mSections into a one-letter string for the index bar.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        /**
         * 是否选中的成员
         */
        boolean isCheckMember(FriendMessage fm) {
            // Checks the picks first and then the existing members, both by userId, so either one
            // makes the row show as checked.
            for (FriendMessage fmg : friendSelected) {
                if (fmg.userId.equals(fm.userId)) {
                    return true;
                }
            }

            for (FriendMessage fmg : friendMembers) {
                if (fmg.userId.equals(fm.userId)) {
                    return true;
                }
            }

            return false;
        }

        /** 是否包含在群成员中的ID */
        boolean hasContainedMember(FriendMessage fm) {
            for (FriendMessage fmg : friendMembers) {
                if (fmg.userId.equals(fm.userId)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * 设置front左移的坐标
         */
        void setListViewOffSetLeft(int offleft) {
            // Skips the call when the value has not changed, because the layout listener fires on
            // every layout pass.
            if (leftOffset != offleft) {
                mSwipeListView.setOffsetLeft(leftOffset = offleft);
            }
        }

        /**
         * Loads everything one screen needs, off the UI thread. Results are kept in fields and
         * only applied to the activity in onPostExecute.
         */
        class MyAsyncTask extends RequestAsyncTask {
            /**
             * Holds the rows for the adapter: lettered rows sorted first, then all the others.
             */
            List<FriendMessage> friends = new ArrayList<>();
            /**
             * Stays null unless an add-mode member lookup succeeds. That tells onPostExecute
             * whether friendMembers should be replaced.
             */
            List<FriendMessage> members = null;
            /**
             * One matcher is shared by both loading branches for all the pingyin checks.
             */
            UtilPatternMatcher matcher = new UtilPatternMatcher();

            public MyAsyncTask(int page, int pageSize) {
                super(page, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr = null;

                RequestPerson rp = new RequestPerson(getActivity());
                RequestMessage rm = new RequestMessage(getActivity());

                try {
                    // The profile is requested only when it is missing. A failed request is
                    // returned right away, and no group lookup is made.
                    if (mPerson == null) {
                        hr = rp.getCurrentPerson(getAccount().getUserId());
                        if (!hr.isSuccess()) {
                            return hr;
                        }
                        if (hr.getJsonData().has("userInfo")) {
                            mPerson = getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
                            // The isVip value sits next to userInfo in the response, not inside
                            // it, so it is copied onto the Person separately.
                            if (hr.getJsonData().has("isVip")) {
                                mPerson.setVip(hr.getJsonData().getBoolean("isVip"));
                            }
                        }
                    }

                    // Every exception from the SDK or the network, in either branch, is caught
                    // below and turned into an HttpResponse. onPostExecute can then check for IM
                    // errors.
                    switch (type) {
                        case TYPE_ADD:
                            // The group is fetched from the server rather than read from a local
                            // copy, so the member list is current. A null group gives an error
                            // response and stops this branch.
                            mEMGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                            if (mEMGroup == null) {
                                hr = new HttpResponse("error", "获取群信息失败 请重试.");
                                break;
                            }

                            // A null member list becomes an empty one, so the member lookup
                            // request always gets a list.
                            List<String> listEM = mEMGroup.getMembers();
                            if (listEM == null) {
                                listEM = new ArrayList<String>();
                            }

                            // 获取所有群成员
                            hr = rm.getHuanXinIMConversationUser(listEM);

                            // The member lookup sets hr first, but hr is then replaced by the
                            // friend-list response. So the screen's success or failure depends
                            // only on the friend list.
                            if (hr.isSuccess()) {
                                // The list is replaced only on success, so a reload does not
                                // duplicate members.
                                members = new ArrayList<>();

                                List<FriendMessage> list = mJSONSerializer.deSerialize(hr.getJsonDataList(), FriendMessage.class);
                                if (list != null) {
                                    members.addAll(list);
                                }
                            }

                            // 获取所有好友列表
                            hr = rm.getMessageFriend(getAccount().getUserId(), getCurrentPage(), getPageSize()); // 好友列表
                            // Friends are loaded whatever the member lookup returned, so existing
                            // members show up only if they are also friends.
                            if (hr.isSuccess()) {
                                String[] pingyins;

                                JSONArray jsonList = hr.getJsonDataList();
                                // An empty or missing list leaves friends empty, and the screen
                                // then shows no rows.
                                if (jsonList != null && jsonList.length() > 0) {
                                    Mylog.info("后台返回的人员数量: " + jsonList.length());
                                    List<FriendMessage> f = new ArrayList<>();   // 非字母开头
                                    for (int i = 0; i < jsonList.length(); i++) {
                                        JSONObject json = jsonList.getJSONObject(i);

                                        FriendMessage fm = mJSONSerializer.deSerialize(json, FriendMessage.class);
                                        // friendId is read with getInt and always overwrites
                                        // userId. A row without it throws, and the whole load then
                                        // fails through the catch below.
                                        fm.userId = json.getInt("friendId");

                                        if (json.has("friendUserName")) {
                                            fm.userName = json.getString("friendUserName");
                                        }

                                        if (json.has("friendUserImg")) {
                                            fm.userHeader = json.getString("friendUserImg");
                                        }

                                        if (json.has("conversationUserID")) {
                                            fm.userNameEM = json.getString("conversationUserID");
                                        }

                                        if (json.has("friendUserIdCardStatus")) {
                                            fm.idCardIsPass = json.getInt("friendUserIdCardStatus");
                                        }

                                        // A server pingyin replaces the "#" default. Without one,
                                        // the field keeps whatever the serializer set.
                                        if (json.has("friendUserFirstName")) {
                                            fm.pingyin = json.getString("friendUserFirstName");
                                        }

                                        // A pingyin that starts with a letter goes to friends.
                                        // Anything else, such as "#", goes to the second list,
                                        // which is added at the end.
                                        if (fm.pingyin != null) {
                                            if (matcher.match("^[A-Za-z]+", fm.pingyin)) {
                                                // 符合
                                                friends.add(fm);
                                            } else {
                                                f.add(fm);
                                            }
                                        } else {
                                            // pinyin4j returns readings with a tone digit, for
                                            // example "li3". It gives null for a character that is
                                            // not Chinese, and pingyin then stays null.
                                            pingyins = PinyinHelper.toHanyuPinyinStringArray(fm.userName.charAt(0));
                                            if (pingyins != null) {
                                                fm.pingyin = pingyins[0];
                                            }
                                            if (fm.pingyin != null && matcher.match("^[A-Za-z]+", fm.pingyin)) {
                                                // 符合
                                                friends.add(fm);
                                            } else {
                                                f.add(fm);
                                            }
                                        }
                                    }

                                    // 比较大小
                                    Collections.sort(friends, new Comparator<FriendMessage>() {
                                        @Override
                                        public int compare(FriendMessage lhs, FriendMessage rhs) {
                                            return lhs.pingyin.toUpperCase().compareTo(rhs.pingyin.toUpperCase());
                                        }
                                    });
                                    // Both lists are sorted by upper-cased pingyin using
                                    // String.compareTo. Appending the second list afterwards keeps
                                    // non-letter rows last, matching the '#' section.
                                    Collections.sort(f, new Comparator<FriendMessage>() {
                                        @Override
                                        public int compare(FriendMessage lhs, FriendMessage rhs) {
                                            return lhs.pingyin.toUpperCase().compareTo(rhs.pingyin.toUpperCase());
                                        }
                                    });
                                    friends.addAll(f);

                                    Mylog.info("排序后的人员数量: " + jsonList.length());
                                }
                            }
                            break;

                        case TYPE_REMOVE:
                            // 删除群成员
                            mEMGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                            // Remove mode shows the current group members instead of friends. The
                            // same null checks on the group and its member list apply.
                            if (mEMGroup == null) {
                                hr = new HttpResponse("error", "获取群信息失败 请重试.");
                                break;
                            }

                            List<String> data = mEMGroup.getMembers();
                            if (data == null) {
                                data = new ArrayList<String>();
                            }
                            // Here the member lookup decides the result by itself, and members
                            // stays null, so friendMembers is left unchanged.
                            hr = rm.getHuanXinIMConversationUser(data);
                            if (hr.isSuccess()) {
                                List<FriendMessage> list = mJSONSerializer.deSerialize(hr.getJsonDataList(), FriendMessage.class);
                                if (list != null) {
                                    String[] pingyins;

                                    List<FriendMessage> f = new ArrayList<FriendMessage>();

                                    for (FriendMessage fm : list) {
                                        // This splits rows the same way as the add branch, with
                                        // one difference: a pingyin derived from the name is
                                        // checked with matchCharacter, not with the letter
                                        // pattern.
                                        if (fm.pingyin != null) {
                                            if (matcher.match("^[A-Za-z]+", fm.pingyin)) {
                                                // 符合
                                                friends.add(fm);
                                            } else {
                                                f.add(fm);
                                            }
                                        } else {
                                            pingyins = PinyinHelper.toHanyuPinyinStringArray(fm.userName.charAt(0));
                                            if (pingyins != null) {
                                                fm.pingyin = pingyins[0];
                                            }
                                            if (fm.pingyin != null && matcher.matchCharacter(fm.pingyin)) {
                                                // 符合
                                                friends.add(fm);
                                            } else {
                                                f.add(fm);
                                            }
                                        }
                                    }

                                    // 比较大小
                                    Collections.sort(friends, new Comparator<FriendMessage>() {
                                        @Override
                                        public int compare(FriendMessage lhs, FriendMessage rhs) {
                                            return lhs.pingyin.toUpperCase().compareTo(rhs.pingyin.toUpperCase());
                                        }
                                    });
                                    Collections.sort(f, new Comparator<FriendMessage>() {
                                        @Override
                                        public int compare(FriendMessage lhs, FriendMessage rhs) {
                                            return lhs.pingyin.toUpperCase().compareTo(rhs.pingyin.toUpperCase());
                                        }
                                    });
                                    // Appending after the sort puts the rows with non-letter
                                    // pingyin last, as in the add branch.
                                    friends.addAll(f);
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Any failure along the way, including parsing, becomes an exception response,
                    // so onPostExecute can look at its type.
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // On any failure, friendMembers and the rows already shown stay as they were.
                if (!result.isSuccess()) {
                    if (result.getException() instanceof HyphenateException) {
                        HyphenateException he = (HyphenateException) result.getException();
                        // Only error code 201 triggers the re-login path below. Every other IM
                        // error code, and every other kind of failure, goes to the toast below.
                        switch (he.getErrorCode()) {
                            case 201:
                                // 环信未登录 重新登录...
                                ActivityChatGroupPersonMember.this.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                                    // Gets IM credentials from the app server and logs in again. A
                                    // successful login starts a fresh load.
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            RequestMessage rm = new RequestMessage(getActivity());

                                            // This runs on the background thread, so the network
                                            // call and the start of the login happen off the UI
                                            // thread.
                                            HttpResponse hr = rm.getHuanXinIMAccount(getAccount().getUserId());

                                            if (hr.isSuccess()) {
                                                // login reports back through the callback, so this
                                                // branch returns at once. The later fail handler
                                                // runs only when the credential request fails or
                                                // throws.
                                                EMClient.getInstance().login(hr.getJsonData().getString("userName"), hr.getJsonData().getString("password"), new EMCallBack() {

                                                    @Override
                                                    public void onSuccess() {
                                                        Mylog.info("登陆环信聊天服务器成功！");
                                                        // Groups and conversations are loaded before the
                                                        // retry, so the SDK has its local state again.
                                                        EMClient.getInstance().groupManager().loadAllGroups();
                                                        EMClient.getInstance().chatManager().loadAllConversations();
                                                        // Both the retry and the failure report are posted
                                                        // through the activity, not run inside the login
                                                        // callback.
                                                        ActivityChatGroupPersonMember.this.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyAdapter.this.initializingData();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onProgress(int progress, String status) {
                                                    }

                                                    @Override
                                                    public void onError(int code, String message) {
                                                        Mylog.info("登陆环信聊天服务器失败！ErrorCode=" + code + " Message=" + message);
                                                        ActivityChatGroupPersonMember.this.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyAdapter.this.onLoadingFail(new HttpNetworkException("网络连接失败 请重试！"));
                                                            }
                                                        });
                                                    }
                                                });
                                                // Returning here skips the failure post below,
                                                // because the login callback will report the result.
                                                return null;
                                            }
                                        } catch (Exception e) {
                                            Mylog.printStackTrace(e);
                                        }

                                        // Reached when the credential request fails or throws.
                                        // Either way, the adapter is told the load failed.
                                        ActivityChatGroupPersonMember.this.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyAdapter.this.onLoadingFail(new HttpNetworkException("网络连接失败 请重试！"));
                                            }
                                        });
                                        return null;
                                    }
                                });
                                // Skips the toast and the failure report here, because the
                                // re-login task will report the result itself.
                                return;
                        }
                    }

                    // Shows the error to the user first, then lets the adapter update its
                    // pull-refresh state.
                    ActivityChatGroupPersonMember.this.alertToast(result);

                    MyAdapter.this.onLoadingFail(result.getException());
                } else {
                    // members is set only by a successful add-mode lookup, so remove mode and
                    // failed lookups keep the earlier friendMembers.
                    if (members != null) {
                        friendMembers = members;
                    }
                    // friendMembers is updated before the rows are handed over, so the rows'
                    // checked and selected states use the new member list when they are drawn.
                    MyAdapter.this.onLoadingSuccess(friends);
                }
            }
        }
    }
}
