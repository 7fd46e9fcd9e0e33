/*
 * Screen with one switch for the chat gift setting. On creation MyAsyncTask loads the user's
 * notification settings, deserializes them into Setting, sets the switch, and only then attaches
 * the change listener, so that initial setChecked sends no request. After that each change runs
 * SettingAsyncTask with the new state as 1 or 0, and a failed save puts the switch back. Every
 * programmatic revert detaches the listener first, so it does not trigger another save.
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
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

public class ActivitySocialChatSetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    SwitchCompat switchGift;
    /**
     * Written on the background thread by MyAsyncTask and null until a load succeeds;
     * onCheckedChanged checks it before saving.
     */
    Setting mSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_social_chat_setting);
        switchGift = (SwitchCompat) findViewById(R.id.id_0);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask());
    }

    public void onClickGift(View view) {
        // Flips the switch, which calls onCheckedChanged only if the listener is already attached.
        switchGift.setChecked(!switchGift.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean result) {
        // With no loaded setting the change is undone; the listener is detached around setChecked
        // so the reversal does not call this method again.
        if (mSetting == null) {
            compoundButton.setOnCheckedChangeListener(null);
            compoundButton.setChecked(!compoundButton.isChecked());
            compoundButton.setOnCheckedChangeListener(this);
        } else {
            // result is the switch's new state and becomes the value that is sent.
            executeAsyncTask(new SettingAsyncTask(result));
        }
    }

    class SettingAsyncTask extends RequestAsyncTask {

        boolean status;

        public SettingAsyncTask(boolean status) {
            this.status = status;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCommon r = new RequestCommon(ActivitySocialChatSetting.this.getActivity());
            HttpResponse response = null;
            try {
                // Sends key "CHAT_NEED_GIFT" with 1 or 0; a missing account or a network error is
                // caught and turned into an error response.
                response = r.setNotification(getAccount().getUserId(), "CHAT_NEED_GIFT", getStatusName());
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
                // Reverts to the old state, e.g. turning the switch on (status true) with a failed
                // save sets it back to off without sending a new request.
                switchGift.setOnCheckedChangeListener(null);
                switchGift.setChecked(!status);
                switchGift.setOnCheckedChangeListener(ActivitySocialChatSetting.this);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }

        /**
         * Maps the state to the value the server expects: true gives 1, false gives 0.
         */
        int getStatusName() {
            return status ? 1 : 0;
        }
    }

    class MyAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCommon r = new RequestCommon(ActivitySocialChatSetting.this.getActivity());
            HttpResponse response = null;
            try {
                response = r.getNotificationSetting(getAccount().getUserId());
                if (response.isSuccess()) {
                    mSetting = getJSONSerializer().deSerialize(response.getJsonData(), Setting.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alertToast(result);
            } else {
                // setChecked runs before the listener is attached, so showing the loaded value
                // sends nothing; after a failed load no listener is attached.
                switchGift.setChecked(mSetting.sendGiftOn());
                switchGift.setOnCheckedChangeListener(ActivitySocialChatSetting.this);
            }

        }

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }
    }

    /**
     * JSON entity read from the notification settings response; only the chatNeedGift integer is
     * mapped.
     */
    @JSONEntity
    public static class Setting {


        public boolean sendGiftOn() {
            // Only exactly 1 counts as on; null, 0 or any other number is off.
            return sendGift != null && 1 == sendGift;
        }

        @JSONField(name = "chatNeedGift", type = JSONField.TYPE_INTEGER)
        Integer sendGift;
    }
}
