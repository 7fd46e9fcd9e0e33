/*
 * Shows the settings screen for one chat partner, whose user id comes from the launching intent's
 * extras. A background load first looks up the partner's IM user name and then the profile; the
 * profile sets the pin-to-top and blacklist switches, and only after that is this activity
 * attached as their listener. Taps on a switch or its row go through onCheckedChanged, which
 * detaches the listener, disables the switch and starts a request task. That task's onPostExecute
 * sets the final checked state and reattaches the listener. Clearing history and deleting the
 * conversation act on the IM SDK and post bus events keyed by user id.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestBlacklist;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilBus;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.dalvoro.framework.control.DialogGenerator;

import javax.inject.Inject;

/**聊天操作*/
public class ActivityChatOperation extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Profile filled by MyAsyncTask; it stays null unless the profile query succeeds with a
     * userInfo object, and the profile, stick, blacklist and delete actions check it first.
     */
    Person mPerson;
    /**
     * Partner id from the extras, used for the IM account and profile lookups, the blacklist calls
     * and the stick event; it stays null when there are no extras.
     */
    Integer userId;
    /**
     * IM user name from the account lookup; null until that lookup succeeds, and the key used to
     * clear or delete the conversation.
     */
    String toChatUsername;

    /**
     * Filled in by the component's inject call; receives the clean-up, delete and stick events.
     */
    @Inject
    UtilBus mUtilBus;

    /**
     * Both switches start with no listener, so MyAsyncTask can set their states from the profile
     * without starting any request.
     */
    SwitchCompat switchStick;
    SwitchCompat switchBlackList;

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        component.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_chat_operation);
        switchStick = (SwitchCompat) findViewById(R.id.id_0);
        switchBlackList = (SwitchCompat) findViewById(R.id.id_1);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        // Bundle.getInt returns 0 when the key is missing, so in that case userId becomes 0 rather
        // than null.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            userId = args.getInt("com.dalvoro.framework.common.ID");
        }
        initializingView();
        initializingData();
    }

    public void onClickPerson(final View v) {
        // Does nothing until the profile has loaded, because the VIP flag passed on comes from it.
        if (mPerson != null) {
            postEnable(v);
            startActivityPersonInformation(userId, mPerson.isVip(), 17446, null);
        }
    }

    public void onClickStick(final View v) {
        if (mPerson != null) {
            postEnable(v);
            // Passes the opposite of the current state without flipping the switch; the task's
            // onPostExecute sets it, and on failure the revert to !isStick leaves it where it
            // already was.
            onCheckedChanged(switchStick, !switchStick.isChecked());
        }
    }

    public void onClickBlack(final View v) {
        if (mPerson != null) {
            postEnable(v);
            onCheckedChanged(switchBlackList, !switchBlackList.isChecked());
        }
    }

    public void onClickClean(final View v) {
        // Only the IM user name is needed here, so clearing works even when the profile failed to
        // load.
        if (toChatUsername != null) {
            postEnable(v);
            confirmDialog(R.string.string_uyeo, R.string.confirm_clean_chat, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmNagetive(View v) {
                    return true;
                }

                @Override
                public boolean onClickConfirmPositive(View v) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The clean-up event is keyed by the profile's user id, or by the
                            // extras' id when the profile did not load. The chat history is keyed
                            // by the IM user name from the initial load.
                            mUtilBus.post(new UtilBus.EventAccountCleanUp(mPerson != null ? mPerson.getUserId() : userId));
                            // The final true asks the SDK to create the conversation when none
                            // exists, so clearAllMessages always has an object to act on.
                            EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(1), true).clearAllMessages();
                            toast("清空聊天记录完成.");
                        }
                    });
                    return true;
                }
            });
        }
    }

    public void onClickDelete(final View v) {
        // Guarded by the profile, whose id keys the delete event; the conversation itself is keyed
        // by toChatUsername.
        if (mPerson != null) {
            confirmDialog(R.string.string_uyeo, R.string.confirm_delete_chat, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                @Override
                public boolean onClickConfirmNagetive(View v) {
                    return true;
                }

                @Override
                public boolean onClickConfirmPositive(View v) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The second argument also removes the stored messages; the result is
                            // set before finish so the calling screen receives RESULT_OK.
                            EMClient.getInstance().chatManager().deleteConversation(toChatUsername, true);
                            mUtilBus.post(new UtilBus.EventAccountDelete(mPerson.getUserId()));
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    return true;
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any button other than switchStick is handled as the blacklist switch.
        if (buttonView == switchStick) {
            // Detaching the listener first stops the later setChecked calls, here or in the task,
            // from calling back into this method.
            switchStick.setOnCheckedChangeListener(null);
            if (mPerson == null) {
                // Without a profile the change is undone: a tap has already moved the switch to
                // isChecked, so setting !isChecked restores it.
                switchStick.setChecked(!isChecked);
                switchStick.setOnCheckedChangeListener(this);
            } else {
                // The switch takes no further taps until the task's onPostExecute re-enables it.
                switchStick.setEnabled(false);
                executeAsyncTask(new RequestStick(isChecked));
            }
        } else {
            switchBlackList.setOnCheckedChangeListener(null);
            if (mPerson == null) {
                switchBlackList.setChecked(!isChecked);
                switchBlackList.setOnCheckedChangeListener(this);
            } else {
                switchBlackList.setEnabled(false);
                executeAsyncTask(new RequestBlack(isChecked));
            }
        }
    }

    /**置顶*/
    class RequestStick extends RequestAsyncTask {

        /**
         * The requested pin state, kept so onPostExecute can apply it on success or its opposite
         * on failure.
         */
        Boolean isStick;

        public RequestStick(Boolean isStick) {
            this.isStick = isStick;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            HttpResponse result = null;

            try {
                // Sends the signed-in account's id and the profile's id; any exception is turned
                // into a failed response for onPostExecute.
                result = new RequestPerson(getActivity()).setStickStatus(getAccount().getUserId(), mPerson.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
                result = HttpResponse.createException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            // Example: the switch was off and a tap sent isStick true; on failure
            // setChecked(false) puts it back off while the listener is detached, so no new request
            // starts.
            if (!result.isSuccess()) {
                alertToast(result);
                switchStick.setOnCheckedChangeListener(null);
                switchStick.setChecked(!isStick);
                switchStick.setOnCheckedChangeListener(ActivityChatOperation.this);
            } else {
                mUtilBus.post(new UtilBus.EventAccountStick(userId, isStick));
                switchStick.setChecked(isStick);
                switchStick.setOnCheckedChangeListener(ActivityChatOperation.this);
            }
            switchStick.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }
    }

    class RequestBlack extends RequestAsyncTask {

        Boolean isBlack;

        public RequestBlack(Boolean isBlack) {
            this.isBlack = isBlack;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            HttpResponse result = null;

            try {
                // Chooses the add call or the remove call from the requested state; in both the
                // partner is the extras' userId.
                result = isBlack ? new RequestBlacklist(getActivity()).addToBlacklist(getAccount().getUserId(), userId) : new RequestBlacklist(getActivity()).deleteBlacklistByUserId(getAccount().getUserId(), userId);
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
                switchBlackList.setOnCheckedChangeListener(null);
                switchBlackList.setChecked(!isBlack);
                switchBlackList.setOnCheckedChangeListener(ActivityChatOperation.this);
            } else {
                // Same pattern as RequestStick, except that success posts no bus event.
                switchBlackList.setChecked(isBlack);
                switchBlackList.setOnCheckedChangeListener(ActivityChatOperation.this);
            }
            switchBlackList.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            showLoading(false);
        }
    }

    class MyAsyncTask extends RequestAsyncTask {

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestPerson request = new RequestPerson(getActivity());
            RequestMessage requestMessage = new RequestMessage(getActivity());

            HttpResponse result = null;

            try {

                // The two calls depend on each other: the profile is queried only if the IM
                // account lookup succeeds, and the result returned is from whichever call ran
                // last, so a failure in either reaches onPostExecute.
                result = requestMessage.getHuanXinIMAccount(userId);
                if (result.isSuccess()) {
                    toChatUsername = result.getJsonData().getString("userName");
                    result = request.queryPersonByUserId(userId);
                    // A successful reply without userInfo leaves mPerson null, so the switches are
                    // not set and no listeners are attached.
                    if (result.isSuccess() && result.getJsonData().has("userInfo")) {
                        mPerson = getJSONSerializer().deSerialize(result.getJsonData().getJSONObject("userInfo"), Person.class);
                        // Each flag is copied only when its key is present; otherwise the
                        // deserialized value stays.
                        if (result.getJsonData().has("hadStick")) {
                            mPerson.setHadStick(result.getJsonData().getBoolean("hadStick"));
                        }
                        if (result.getJsonData().has("hadBlackList")) {
                            mPerson.setBlacklistType(result.getJsonData().getString("hadBlackList"));
                        }
                        if (result.getJsonData().has("isVip")) {
                            mPerson.setVip(result.getJsonData().getBoolean("isVip"));
                        }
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
            dismissLoading();
            if (!result.isSuccess()) {
                alert(result);
            } else if (mPerson != null) {
                // The blacklist counts as on only when the type string equals "1"; both states are
                // set before the listeners are attached, so they start no request.
                switchBlackList.setChecked("1".equals(mPerson.getBlacklistType()));
                switchStick.setChecked(mPerson.getHadStick());
                switchStick.setOnCheckedChangeListener(ActivityChatOperation.this);
                switchBlackList.setOnCheckedChangeListener(ActivityChatOperation.this);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }
    }
}
