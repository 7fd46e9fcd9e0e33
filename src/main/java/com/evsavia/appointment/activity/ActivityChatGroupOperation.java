/*
 * Shows and edits the settings of one chat group whose id comes from the launching intent's
 * extras. On creation, MyAsyncTask loads several things in order: the group's stick status from
 * the app server, the current user's profile, the group from the chat SDK's server, and the member
 * details. It then fills a grid with member tiles, an add tile and, for the owner, a delete tile,
 * and sets the header texts and two switches. Click handlers open member screens, rename the
 * group, clear its local messages, or dissolve or leave it. The stick switch sends a server
 * request and the mute switch writes a local preference. The screen listens on an event bus: it
 * reloads on update events for this group and shows an alert when the group is removed by someone
 * else.
 */
package com.evsavia.appointment.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.view.MyFontTextView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Both switches report to the single onCheckedChanged below, which tells them apart by comparing
 * the view.
 */
public class ActivityChatGroupOperation extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * These view fields are bound from the layout ids by Injector.injecting in initializingView,
     * so they are null before that call.
     */
    @InjectId(id = R.id.id_0)
    MyFontTextView textMore;
    @InjectId(id = R.id.id_1)
    MyFontTextView textGroupName;
    @InjectId(id = R.id.id_2)
    MyFontTextView textUserName;
    @InjectId(id = R.id.id_4)
    MyFontTextView textDescription;
    @InjectId(id = R.id.id_5)
    SwitchCompat switchStick;
    @InjectId(id = R.id.id_6)
    SwitchCompat switchNoAlarm;
    @InjectId(id = R.id.id_7)
    MyFontTextView buttonDelete;

    @InjectId(id = R.id.GridView)
    ViewGridViewExpandHeight gridView;

    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    MyFontTextView textTitle;

    /**
     * Filled by appComponent.inject(this) in inject(AppComponent).
     */
    @Inject UtilBus mUtilBus;
    @Inject UtilImageLoader mUtilImageLoader;
    @Inject MyUtilUseShareProperty mUtilUseShareProperty;
    @Inject JSONSerializer mJSONSerializer;

    /**
     * The adapter reads listData directly, so any change to listData has to be followed by
     * notifyDataSetChanged on the UI thread.
     */
    MyAdapter mAdapter;

    /**
     * Read from the "com.dalvoro.framework.common.ID" extra and stays null when the intent carries
     * no extras.
     */
    String groupId;
    /**
     * Current user, set by MyAsyncTask on a background thread when the profile response has a
     * userInfo object. Most click handlers treat null here as "not loaded yet" and ignore the
     * click.
     */
    Person mPerson;
    /**
     * Member entries in server order, followed by one add tile and, only for the owner, one delete
     * tile. For example, three members viewed by the owner give five entries.
     */
    List<FriendMessage> listData = new ArrayList<>();

    /**
     * Written from background threads by MyAsyncTask and the rename task, and read on the UI
     * thread.
     */
    EMGroup mEMGroup;
    /**
     * Set to true just before this screen posts its own EventGroupDelete.
     */
    boolean isLeavingGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            groupId = bundle.getString("com.dalvoro.framework.common.ID");

        // The views and the adapter have to exist before initializingData, because the load task's
        // onPostExecute writes to them.
        initializingView();
        initializingData();

        // Paired with unregister in onDestroy.
        mUtilBus.register(this);
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_chat_group_operation);
        Injector.injecting(this);

        gridView.setAdapter(mAdapter = new MyAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                postEnable(gridView);
                // Positions index listData directly. The add and delete tiles both open the member
                // screen with request code 17446 and differ only in the TYPE extra; any other tile
                // opens that member's profile.
                FriendMessage fm = listData.get(position);
                if(fm.isAdd){
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dalvoro.framework.common.ID",groupId);
                    bundle.putInt("com.dalvoro.framework.common.TYPE",ActivityChatGroupPersonMember.TYPE_ADD);
                    startActivity(ActivityChatGroupPersonMember.class,17446,bundle);
                }else if(fm.isDelete){
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dalvoro.framework.common.ID",groupId);
                    bundle.putInt("com.dalvoro.framework.common.TYPE",ActivityChatGroupPersonMember.TYPE_REMOVE);
                    startActivity(ActivityChatGroupPersonMember.class,17446,bundle);
                }else{
                    startActivityPersonInformation(fm.userId,fm.isVip(),17446,null);
                }
            }
        });
    }

    @Override
    protected void initializingData() {
        // Also re-run on EventGroupUpdate, so each update starts a fresh load task that replaces
        // listData when it succeeds.
        executeAsyncTask(new MyAsyncTask());
    }

    /**
     * 点击查看更多
     */
    public void onClickMorePerson(View view){
        // When mPerson is null, because the load has not finished or has failed, the click does
        // nothing.
        if(mPerson == null){
            //Ignore.
        }else{
            postEnable(view);
            Bundle bundle = new Bundle();
            bundle.putString("com.dalvoro.framework.common.ID",groupId);
            startActivity(ActivityChatGroupPerson.class,bundle);
        }
    }

    public void onClickGroupName(View view){
        if(mPerson == null){
            //Ignore.
        }else{
            postEnable(view);
            // Only the owner gets the rename dialog; for anyone else the click has no visible
            // effect.
            if(personIsTheOwner()){
                inputText("修改群名称", "请输入10个字以内名称", new DialogGenerator.DialogListenerInput() {
                    @Override
                    public boolean onClickInputNegative(DialogCustom dialog) {
                        return true;
                    }

                    @Override
                    public boolean onClickInputPositive(DialogCustom dialog, final Object... params) {
                        // Input is trimmed and accepted only at 1 to 10 characters. For example, "
                        // Team  " becomes "Team" (4) and passes, while 11 characters only shows
                        // the limit toast. The callback returns false for rejected input and true
                        // once the rename task is started.
                        final String groupName = ((String) params[0]).trim();
                        if(groupName.equals("")){
                            toast("群名称不能为空");
                        }else if(groupName.length() > 10){
                            toast("请输入10个字以内名称");
                        }else{
                            executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                                boolean failed;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        // Renames the group, then fetches it again so mEMGroup
                                        // carries the server's current name. Both are blocking SDK
                                        // calls, which is why they run in doInBackground.
                                        EMClient.getInstance().groupManager().changeGroupName(groupId,groupName);
                                        mEMGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                        failed = true;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    if(failed)
                                        toast("修改群名称失败");
                                    // The label is refreshed from mEMGroup whether or not the
                                    // calls failed.
                                    textGroupName.setText(mEMGroup.getGroupName());
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Once the profile is loaded, this handler only calls postEnable.
     */
    public void onClickNickName(View view){
        if(mPerson == null){
            //Ignore.
        }else{
            postEnable(view);
        }
    }

    public void onClickZxing(View view){
        if(mPerson == null){
            //Ignore.
        }else{
            ArrayList<String> list = new ArrayList<>();
            // Collects photo names from at most the first four entries, skipping add and delete
            // tiles and members without a photo. For example, entries [A with photo, B without, C
            // with photo, add] give [A, C].
            for(int i = 0; i < 4 && i < listData.size(); i++){
                FriendMessage fm = listData.get(i);
                if(!fm.isAdd && !fm.isDelete && fm.userHeader != null)
                    list.add(listData.get(i).userHeader);
            }

            Bundle bundle = new Bundle();
            bundle.putString("com.dalvoro.framework.common.ID",groupId);
            // The code screen receives the group id, the group name, up to four photo names and
            // the current user's id.
            bundle.putString("com.dalvoro.framework.common.PARAM_0",mEMGroup.getGroupName());
            bundle.putStringArrayList("com.dalvoro.framework.common.PARAM_1",list);
            bundle.putInt("com.dalvoro.framework.common.PARAM_2",mPerson.getUserId());

            startActivity(ActivityChartGroupZxingCode.class,bundle);
        }
    }

    public void onClickDescription(View view){
        // Group description editing is not offered; this always shows a toast.
        toast("暂不支持修改群公告!");
    }

    public void onClickStick(View view){
        if(mPerson == null){
            //Ignore.
        }else{
            // Flipping the switch fires onCheckedChanged, which does the actual work.
            switchStick.setChecked(!switchStick.isChecked());
        }
    }

    public void onClickAlarm(View view){
        if(mPerson == null){
            //Ignore.
        }else{
            switchNoAlarm.setChecked(!switchNoAlarm.isChecked());
        }
    }

    public void onClickClean(View view){
        // This handler is gated on groupId instead of mPerson, so clearing works before the
        // profile has loaded.
        if(groupId == null){

        }else{
            postEnable(view);
            confirmDialog(R.string.string_uyeo, R.string.confirm_clean_chat, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmNagetive(View view) {
                    return true;
                }

                @Override
                public boolean onClickConfirmPositive(View view) {
                    // The bus event is posted before the local messages are cleared. Passing true
                    // to getConversation makes the SDK create an empty conversation if none
                    // exists, rather than return nothing.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mUtilBus.post(new UtilBus.EventGroupCleanUp(groupId));
                            EMClient.getInstance().chatManager().getConversation(groupId, EaseCommonUtils.getConversationType(2), true).clearAllMessages();
                            toast("清空聊天记录完成.");
                        }
                    });
                    return true;
                }
            });
        }
    }

    public void onClickDelete(View view){
        if(mPerson == null){
            //Ignore.
        }else{
            // The confirm text depends on ownership, matching the destroy or leave call made
            // below.
            confirmDialog(R.string.string_uyeo, personIsTheOwner() ? R.string.confirm_delete_chat_group : R.string.confirm_exit_chat_group, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmNagetive(View view) {
                    return true;
                }

                @Override
                public boolean onClickConfirmPositive(View view) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Destroy and leave are blocking SDK calls, so they run in a
                            // background task that is wrapped in a loading indicator.
                            executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected void onPreExecute() {
                                    showLoading(false);
                                }

                                boolean failed;

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        // The owner dissolves the group for everyone; any other
                                        // member only leaves it. In both cases the bus event is
                                        // posted after the server call succeeds.
                                        if(personIsTheOwner()){
                                            EMClient.getInstance().groupManager().destroyGroup(groupId);
                                        }else {
                                            EMClient.getInstance().groupManager().leaveGroup(groupId);
                                        }
                                        // Set before the post, so this screen's own subscriber
                                        // already sees the flag when the event reaches it.
                                        isLeavingGroup = true;
                                        mUtilBus.post(new UtilBus.EventGroupDelete(groupId));
                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                        failed = true;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    dismissLoading();
                                    // RESULT_OK is set only when destroy or leave succeeded.
                                    if(failed){
                                        toast("操作失败,请重试");
                                        return;
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    });
                    return true;
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any button other than switchStick is handled as switchNoAlarm.
        if(buttonView == switchStick){
            if(mPerson == null){
                // Without loaded data the toggle is undone. The listener is detached during the
                // undo so that setChecked does not call back into this method.
                switchStick.setOnCheckedChangeListener(null);
                switchStick.setChecked(!isChecked);
                switchStick.setOnCheckedChangeListener(this);
            }else{
                // The requested state is passed along so the task can flip the switch back if the
                // request fails.
                executeAsyncTask(new RequestStick(isChecked));
            }
        }else{
            if(mPerson == null){
                switchNoAlarm.setOnCheckedChangeListener(null);
                switchNoAlarm.setChecked(!isChecked);
                switchNoAlarm.setOnCheckedChangeListener(this);
            }else{
                // The switch means "no alarm", so the preference stores the opposite value:
                // checking the switch stores false. MyAsyncTask negates it again when it sets the
                // switch.
                mMyUtilUseShareProperty.setNotificationAlarm(groupId,!isChecked);
            }
        }
    }

    /**
     * Finds the member entry whose chat user name equals the group owner, then compares that
     * entry's app user id with mPerson. Returns false while the group is not loaded, or when the
     * owner is not among the loaded entries, for example when the owner is past the first 50
     * members.
     */
    boolean personIsTheOwner(){
        if(mEMGroup != null){
            String groupOwner = mEMGroup.getOwner();
            for(FriendMessage fm : listData){
                if(fm.isAdd || fm.isDelete)
                    continue;
                if(fm.userNameEM.equals(groupOwner)){
                    if(fm.userId.equals(mPerson.getUserId())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One grid tile per listData entry; the item id is simply the position.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, but their child views are looked up again on every call.
            if(convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_chat_group_operation,parent,false);

            FriendMessage fm = listData.get(position);
            ImageView imageHeader = (ImageView) convertView.findViewById(R.id.id_0);
            ImageView imageVip = (ImageView) convertView.findViewById(R.id.id_1);
            TextView textName = (TextView) convertView.findViewById(R.id.id_2);
            if(fm.isAdd){
                // For add and delete tiles, any pending image load on the recycled view is
                // cancelled before the icon is set, so a member photo still loading for the view's
                // previous entry cannot replace the icon.
                imageHeader.post(new MyRunnable(imageHeader){
                    @Override
                    public void run() {
                        ImageView imageView = (ImageView) getInitParams(0);
                        mUtilImageLoader.getImageLoader().cancelDisplayTask(imageView);
                        imageView.setImageResource(R.drawable.status_chat_group_add);
                    }
                });
            }else if(fm.isDelete){
                imageHeader.post(new MyRunnable(imageHeader) {
                    @Override
                    public void run() {
                        ImageView imageView = (ImageView) getInitParams(0);
                        mUtilImageLoader.getImageLoader().cancelDisplayTask(imageView);
                        imageView.setImageResource(R.drawable.status_chat_group_remove);
                    }
                });
            }else {
                // The entry and the view are handed to MyRunnable and read back through
                // getInitParams. The view's measured height is read when the runnable runs and
                // passed to the display options. Members without a photo get a default picture
                // chosen by sex.
                imageHeader.post(new MyRunnable(fm,imageHeader) {
                    @Override
                    public void run() {
                        FriendMessage fm = (FriendMessage) getInitParams(0);
                        ImageView imageView = (ImageView) getInitParams(1);
                        if(fm.userHeader == null){
                            imageView.setImageResource(fm.getDefaultHeader());
                        }else{
                            mUtilImageLoader.getImageLoader().displayImage(Util.wrapImageUrlByFilename(fm.userHeader), imageView, mUtilUniversalImageLoader.getDisplayImageOptionsMine(imageView.getMeasuredHeight()));
                        }
                    }
                });
            }
            // VIP marker and name are set for every tile, including the add and delete tiles,
            // which have no vipLevel.
            Util.setVipImage(fm.vipLevel, imageVip);
            textName.setText(fm.userName);
            return convertView;
        }
    }

    /**
     * Sends a stick request for the group. On failure it flips the switch back to its previous
     * state; on success it announces the new state on the bus.
     */
    class RequestStick extends RequestAsyncTask{
        Boolean isStick;
        public RequestStick(Boolean isStick) {
            this.isStick = isStick;
        }
        @Override
        protected void onPreExecute() {
            showLoading(false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr = null;

            try {
                hr = new RequestCommon(getActivity()).setGroupStickStatus(getAccount().getUserId(), groupId);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception becomes an exception response, so onPostExecute always receives a
                // response object.
                hr = HttpResponse.createException(e);
            }

            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse hr) {
            dismissLoading();
            if(!hr.isSuccess()){
                alertToast(hr);
                // The switch is reverted with its listener detached, so the revert does not send
                // another request.
                switchStick.setOnCheckedChangeListener(null);
                switchStick.setChecked(!isStick);
                switchStick.setOnCheckedChangeListener(ActivityChatGroupOperation.this);
            }else{
                mUtilBus.post(new UtilBus.EventGroupStick(groupId,isStick));
            }
        }
    }

    /**discription: 获取当前用户 和当前群详细信息。*/
    class MyAsyncTask extends RequestAsyncTask{
        /**
         * Stays false if the stick-status request fails.
         */
        boolean isStickGroup;
        List<FriendMessage> pendingData;
        @Override
        protected void onPreExecute() {
            showLoading(true);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr = null;
            RequestPerson requestPerson = new RequestPerson(getActivity());
            RequestCommon requestCommon = new RequestCommon(getActivity());
            RequestMessage requestMessage = new RequestMessage(getActivity());
            try {
                // The requests run in sequence, each replacing hr, so only the last response
                // reaches onPostExecute. A failed stick-status request is therefore not reported.
                hr = requestCommon.getGroupStickStatus(getAccount().getUserId(), groupId);
                if(hr.isSuccess()){
                    isStickGroup = hr.getJsonResult().getBoolean("isStick");
                }
                // If the response has no userInfo, mPerson keeps its previous value, which is null
                // on the first load.
                hr = requestPerson.getCurrentPerson(getAccount().getUserId());
                if(hr.isSuccess()){
                    if(hr.getJsonData().has("userInfo")){
                        mPerson = getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"),Person.class);
                        if(hr.getJsonData().has("isVip")){
                            mPerson.setVip(hr.getJsonData().getBoolean("isVip"));
                        }
                    }
                    // A null group turns into an error response, so onPostExecute shows an alert
                    // instead of filling the screen.
                    mEMGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    if(mEMGroup == null){
                        hr = new HttpResponse("error","获取群信息失败 请重试.");
                    }else{
                        List<String> ids = mEMGroup.getMembers();
                        if(ids == null)
                            ids = new ArrayList<>();
                        // keep at most 50 members for the user lookup
                        if(ids.size() > 50){
                            // Removing from the end keeps the first 50 ids. For example, 73 ids
                            // lose indices 72 down to 50, leaving 0 to 49.
                            for(int i = ids.size() - 1; i >= 50; i--){
                                ids.remove(i);
                            }
                        }
                        hr = requestMessage.getHuanXinIMConversationUser(ids);
                        if(hr.isSuccess()){
                            // The old entries are replaced only once the member lookup succeeds, so
                            // a failed refresh keeps the previous grid. The new entries are moved
                            // into listData on the UI thread.
                            pendingData = new ArrayList<>();
                            List<FriendMessage> list = mJSONSerializer.deSerialize(hr.getJsonDataList(),FriendMessage.class);
                            // If deserialization yields null, listData ends up empty and no add or
                            // delete tile appears.
                            if(list != null){
                                pendingData.addAll(list);
                                FriendMessage fm;
                                // The add tile is appended after the members. The owner-only
                                // delete tile is added later on the UI thread, once ownership can
                                // be checked against the new entries.
                                fm = new FriendMessage();
                                fm.isAdd = true;
                                fm.userName = "添加";
                                pendingData.add(fm);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hr = HttpResponse.createException(e);
            }

            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse hr) {
            dismissLoading();
            // On failure only the alert is shown; the texts, grid and switches keep their previous
            // state.
            if(!hr.isSuccess()){
                alert(hr);
            }else{
                if(pendingData != null){
                    listData.clear();
                    listData.addAll(pendingData);
                    // Checked after listData has been refilled, because ownership is determined
                    // from the new member entries.
                    if(personIsTheOwner()){
                        FriendMessage fm = new FriendMessage();
                        fm.isDelete = true;
                        fm.userName = "删除";
                        listData.add(fm);
                    }
                }
                textUserName.setText(mPerson.getName());
                textGroupName.setText(mEMGroup.getGroupName());
                // The button text follows ownership: dissolve for the owner, delete and exit for
                // others.
                buttonDelete.setText(personIsTheOwner() ? "解散群聊" : "删除并退出");
                mAdapter.notifyDataSetChanged();
                // The title shows the group's full member count, while the grid holds at most 50
                // members.
                textTitle.setText(String.format("群聊设置 (%1$d人)",mEMGroup.getMemberCount()));
                textDescription.setText(mEMGroup.getDescription() == null ? "" : mEMGroup.getDescription());
                switchStick.setOnCheckedChangeListener(null);
                switchNoAlarm.setOnCheckedChangeListener(null);
                switchStick.setChecked(isStickGroup);
                // The stick state comes from the server; the mute state comes from the inverted
                // local preference.
                switchNoAlarm.setChecked(!mUtilUseShareProperty.isNotificationAlarm(groupId));
                // Listeners are detached while both switches get their loaded state and attached
                // after, so setting them here does not send a stick request or write the alarm
                // preference, on the first load or on a reload.
                switchStick.setOnCheckedChangeListener(ActivityChatGroupOperation.this);
                switchNoAlarm.setOnCheckedChangeListener(ActivityChatGroupOperation.this);
            }
        }
    }

    @JSONEntity
    public static class FriendMessage {

        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
        @JSONField(name = "userName")
        String userName;
        @JSONField(name = "userCode")
        String userCode;
        @JSONField(name = "imUserName")
        String userNameEM;
        @JSONField(name = "headPhotoName")
        String userHeader;
        @JSONField(name = "sex")
        String sex;
        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        Boolean isVip;
        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;
        @JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
        Integer idCardIsPass;
        @JSONField(name = "isStick", type = JSONField.TYPE_BOOLEAN)
        Boolean isStick;
        @JSONField(serialize = false)
        Boolean isHeader = false;
        @JSONField(serialize = false)
        Boolean isDelete = false;
        @JSONField(serialize = false)
        Boolean isAdd = false;
        @JSONField(serialize = false)
        EMConversation conversation;

        public int getDefaultHeader(){
            // Only "女" selects the female default; any other value, including null, gets the male
            // default.
            return sex == null ? R.drawable.head_default_male : (("女".equals(sex)) ? R.drawable.head_default_female : R.drawable.head_default_male);
        }

        public boolean isVip(){
            // A missing isVip value counts as not VIP.
            return isVip == null ? false : isVip;
        }
    }

    @Subscribe
    public void EventGroupUpdate(UtilBus.EventGroupUpdate eventGroupUpdate){
        // Only updates for this group trigger a reload, which is posted through gridView before it
        // runs.
        if(groupId.equals(eventGroupUpdate.groupId)){
            post(gridView, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    @Subscribe
    public void EventGroupDelete(UtilBus.EventGroupDelete eventGroupDelete){
        // Only events for the group shown here, not posted by this screen itself, are handled.
        // Pressing the alert's button finishes this screen.
        if(!isLeavingGroup && groupId.equals(eventGroupDelete.groupId)){
            post(gridView, new Runnable() {
                @Override
                public void run() {
                    // The alert's callback returns true after scheduling finish.
                    alert("你已经被移出群聊", new DialogGenerator.DialogListenerAlert() {
                        @Override
                        public boolean onClickAlterPositive(View view) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            return true;
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching the destroyed screen.
        mUtilBus.unregister(this);
    }
}
