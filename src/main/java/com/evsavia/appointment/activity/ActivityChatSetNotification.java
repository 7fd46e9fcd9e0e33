/*
 * Lets the signed-in user turn four kinds of message notification on or off; the setting is stored
 * on the server. MyAsyncTask fetches the setting into mSetting, sets each switch from it and then
 * attaches this activity as the listener on all four. A change goes through onCheckedChanged,
 * which maps the switch to a type number from 0 to 3 and starts a SettingAsyncTask. That number
 * selects the server type name, the local alarm key and the switch to revert on failure. If the
 * fetch fails the listeners are still attached, but mSetting stays null and every change is
 * undone.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.evsavia.appointment.R;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**接收消息提示*/
public class ActivityChatSetNotification extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Null until the fetch succeeds; onCheckedChanged reads null as "not loaded" and refuses
     * changes.
     */
    Setting mSetting;

    /**
     * Bound from these annotations by Injector.injecting; each id's digit matches the type number
     * that onCheckedChanged gives the switch.
     */
    @InjectId(id = R.id.id_1)
    SwitchCompat switchCommentReply;//评测回复
    @InjectId(id = R.id.id_2)
    SwitchCompat switchViewMe;//有人看我
    @InjectId(id = R.id.id_3)
    SwitchCompat switchChatMessage;//心动消息
    @InjectId(id = R.id.id_0)
    SwitchCompat switchSayGood;//赞一个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_chat_set_notification);
        // Runs after setContentView, which supplies the views the annotated ids point to.
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask( new MyAsyncTask() );
    }

    public void onClickSupport(final View v) {
        // Flips the switch. Once listeners are attached this reaches onCheckedChanged; before that
        // it only changes the switch.
        switchSayGood.setChecked(!switchSayGood.isChecked());
    }

    public void onClickReply(final View v) {
        switchCommentReply.setChecked(!switchCommentReply.isChecked());
    }

    public void onClickVisitor(final View v) {
        switchViewMe.setChecked(!switchViewMe.isChecked());
    }

    public void onClickChat(final View v) {
        switchChatMessage.setChecked(!switchChatMessage.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch has already moved, so setting the opposite of its current state undoes the
        // change; the listener is detached around this so the undo does not call back into this
        // method.
        if (mSetting == null) {
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!buttonView.isChecked());
            buttonView.setOnCheckedChangeListener(this);
        } else {
            if (buttonView == switchSayGood) {
                // Type numbers 0 to 3 are shared with SettingAsyncTask's getTypeName, its alarm
                // keys and its revert switch; a button outside these four starts nothing.
                executeAsyncTask(new SettingAsyncTask( 0, isChecked ));
            } else if (buttonView == switchCommentReply) {
                executeAsyncTask(new SettingAsyncTask( 1, isChecked ));
            } else if (buttonView == switchViewMe) {
                executeAsyncTask(new SettingAsyncTask( 2, isChecked ));
            } else if (buttonView == switchChatMessage) {
                executeAsyncTask(new SettingAsyncTask( 3, isChecked ));
            }
        }
    }

    /**
     * Server notification setting, parsed from the fetch reply by field name; each value is an
     * integer and 1 means on. receivedGift is parsed but has no switch here.
     */
    @JSONEntity
    public static class Setting {

        /**赞我*/
        @JSONField(type = JSONField.TYPE_INTEGER, name = "sayGood")
        Integer sayGood;
        /**收到礼物*/
        @JSONField(type = JSONField.TYPE_INTEGER, name = "receivedGift")
        Integer receivedGift;
        /**评测回复*/
        @JSONField(type = JSONField.TYPE_INTEGER, name = "commentReply")
        Integer commentReply;
        /**有人看我*/
        @JSONField(type = JSONField.TYPE_INTEGER, name = "viewMe")
        Integer viewMe;
        /**心动消息*/
        @JSONField(type = JSONField.TYPE_INTEGER, name = "chatMessage")
        Integer chatMessage;

        /**
         * Null and any value other than 1 count as off: 1 gives true, while 0, 2 or a missing
         * field give false.
         */
        boolean sayGoodOn() {
            return sayGood == null ? false : sayGood.equals(1);
        }

        boolean receivedGiftOn() {
            return receivedGift == null ? false : receivedGift.equals(1);
        }

        boolean commentReplyOn() {
            return commentReply == null ? false : commentReply.equals(1);
        }

        boolean viewMeOn() {
            return viewMe == null ? false : viewMe.equals(1);
        }

        boolean chatMessageOn() {
            return chatMessage == null ? false : chatMessage.equals(1);
        }
    }

    class MyAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestCommon request = new RequestCommon(getActivity());

            HttpResponse result = null;

            try {

                // mSetting is assigned only on success, so a failed fetch leaves it null.
                result = request.getNotificationSetting(getAccount().getUserId());
                if (result.isSuccess()) {
                    mSetting = getJSONSerializer().deSerialize(result.getJsonData(), Setting.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = HttpResponse.createException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
                // Listeners are attached even after a failure, so later changes still reach
                // onCheckedChanged, which then reverts them because mSetting is null.
                switchViewMe.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                switchSayGood.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                switchChatMessage.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                switchCommentReply.setOnCheckedChangeListener(ActivityChatSetNotification.this);
            } else {
                // States are set before the listeners are attached, so setting them starts no
                // update requests.
                switchViewMe.setChecked(mSetting.viewMeOn());
                switchSayGood.setChecked(mSetting.sayGoodOn());
                switchChatMessage.setChecked(mSetting.chatMessageOn());
                switchCommentReply.setChecked(mSetting.commentReplyOn());
                switchViewMe.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                switchSayGood.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                switchChatMessage.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                switchCommentReply.setOnCheckedChangeListener(ActivityChatSetNotification.this);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }
    }

    class SettingAsyncTask extends RequestAsyncTask {

        /**
         * type picks one notification (0 say good, 1 comment reply, 2 view me, 3 chat message);
         * status is the requested on/off state.
         */
        int     type;
        boolean status;

        public SettingAsyncTask(int type, boolean status) {
            this.type = type;
            this.status = status;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestCommon request = new RequestCommon(getActivity());
            HttpResponse result = null;

            try {

                // The local alarm flag is written only after the server accepts the change, so
                // local and server state agree on success.
                result = request.setNotification(getAccount().getUserId(), getTypeName(), getStatusName());
                if (result.isSuccess()) {
                    switch (type) {
                        case 0:
                            getUtilUserShareProperty().setNotificationAlarm("com.gmdate.appointment.common.ALARM_NOTIFICATION_TYPE_SUPPORT", status);
                            break;
                        case 1:
                            getUtilUserShareProperty().setNotificationAlarm("com.gmdate.appointment.common.ALARM_NOTIFICATION_TYPE_REPLY",   status);
                            break;
                        case 2:
                            getUtilUserShareProperty().setNotificationAlarm("com.gmdate.appointment.common.ALARM_NOTIFICATION_TYPE_VISITOR", status);
                            break;
                        case 3:
                            getUtilUserShareProperty().setNotificationAlarm("com.gmdate.appointment.common.ALARM_NOTIFICATION_TYPE_CHAT_SINGLE", status);
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = HttpResponse.createException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            dismissLoading();
            // On success nothing more is needed, because the switch already shows the requested
            // state. On failure the switch for this type goes back to !status with its listener
            // detached, so the revert starts no new request.
            if (!result.isSuccess()) {
                alertToast(result);
                switch (type) {
                    case 0:
                        switchSayGood.setOnCheckedChangeListener(null);
                        switchSayGood.setChecked(!status);
                        switchSayGood.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                        break;
                    case 1:
                        switchCommentReply.setOnCheckedChangeListener(null);
                        switchCommentReply.setChecked(!status);
                        switchCommentReply.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                        break;
                    case 2:
                        switchViewMe.setOnCheckedChangeListener(null);
                        switchViewMe.setChecked(!status);
                        switchViewMe.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                        break;
                    case 3:
                        switchChatMessage.setOnCheckedChangeListener(null);
                        switchChatMessage.setChecked(!status);
                        switchChatMessage.setOnCheckedChangeListener(ActivityChatSetNotification.this);
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }

        /**
         * Server name for the type; returns null for any number outside 0 to 3, which
         * onCheckedChanged never passes.
         */
        String getTypeName() {
            switch (type) {
                case 0:
                    return "SAY_GOOD";
                case 1:
                    return "COMMENT_REPLY";
                case 2:
                    return "VIEW_ME";
                case 3:
                    return "CHAT_MESSAGE";
            }
            return null;
        }

        /**
         * Encodes the state the way Setting reads it: true sends 1, false sends 0.
         */
        int getStatusName() {
            return status ? 1 : 0;
        }
    }
}
