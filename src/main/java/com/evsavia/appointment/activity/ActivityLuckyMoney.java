/*
 * Shows the user's red-packet balance, the number of packets received and a switch for whether the
 * balance is shown on a board. MyAsyncTask loads these from the account-info request on a
 * background thread, and its onPostExecute draws them. Only after that does it attach this
 * activity as the switch listener, so restoring the server's value sends no settings request.
 * Every click handler and the switch check mPerson first, so nothing acts before the account has
 * loaded. The activity reloads whenever a UtilBus.EventLuckyMoney is posted.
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
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.squareup.otto.Subscribe;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityLuckyMoney extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    @Inject UtilBus mUtilBus;
    @Inject JSONSerializer mJSONSerializer;

    MyFontTextView textMoney,textMoneyHint;
    SwitchCompat switchBoard;
    /**
     * MyAsyncTask writes these on its background thread and onPostExecute reads them on the UI
     * thread; each one keeps its old value (null or false at first) when the response lacks the
     * matching key.
     */
    Double luckyMoney;
    Integer luckyBagCount;
    boolean luckyBagIsShowInBoard;

    /**
     * Non-null only after a successful account request; the click handlers and onCheckedChanged
     * use it as the sign that data has loaded.
     */
    Person mPerson;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();

        // Registration lets onLuckyMoneyChangeEvent reload the data; onDestroy unregisters to
        // match.
        mUtilBus.register(this);
    }

    @Override protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @Override protected void initializingView() {
        setContentView(R.layout.activity_lucky_money);
        textMoney = (MyFontTextView)findViewById(R.id.id_0);
        textMoneyHint = (MyFontTextView)findViewById(R.id.id_1);
        switchBoard = (SwitchCompat)findViewById(R.id.id_6);
    }

    @Override protected void initializingData() {

        executeAsyncTask(new MyAsyncTask());
    }

    public void onClickReceived(View view) {
        if(mPerson != null)
            startActivity(ActivityLuckyMoneyReceived.class);
    }

    public void onClickSend(View view) {
        if(mPerson != null)
            startActivity(ActivityLuckyMoneySended.class);
    }

    public void onClickRecharge(View view) {
        if(mPerson != null)
            startActivity(ActivityLuckyRecharge.class);
    }

    public void onClickCash(View view) {
        if(mPerson != null)
            startActivity(ActivityLuckyMoneyCash.class);
    }

    public void onClickBoard(View view) {
        if(mPerson != null)
            switchBoard.setChecked(!switchBoard.isChecked());
    }

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // without loaded account data the switch is reverted silently
        if(mPerson == null){
            // The listener is detached around setChecked so that this reversal does not re-enter
            // onCheckedChanged; a tap to on is set back to off with no request.
            switchBoard.setOnCheckedChangeListener(null);
            switchBoard.setChecked(compoundButton.isChecked() ? false : true);
            switchBoard.setOnCheckedChangeListener(this);
        }
        else
            executeAsyncTask(new SettingAsyncTask(isChecked));

    }

    @Override public void toolbarForwardOnclick(View view) {
        if(mPerson != null)
            startActivity(ActivityLuckyMoneyRecord.class);
    }

    class MyAsyncTask extends RequestAsyncTask {

        @Override protected void onPreExecute() {
            showLoading(false);
        }

        @Override protected HttpResponse doInBackground(String... strings) {

            RequestAccount client = new RequestAccount(getActivity());
            HttpResponse response = null;

            try{

                // The balance fields come from getJsonResult, while getJsonData of the same
                // response is deserialized into Person.
                response = client.getCurrentAccountInfo(getAccount().getUserId());

                if(response.isSuccess()){

                    JSONObject result = response.getJsonResult();

                    if(result.has("redPacket"))
                        luckyMoney = result.getDouble("redPacket");

                    if(result.has("redPacketNum"))
                        luckyBagCount = result.getInt("redPacketNum");

                    if(result.has("showStatus"))
                        luckyBagIsShowInBoard = (result.getInt("showStatus") == 1);

                    mPerson = getJSONSerializer().deSerialize(response.getJsonData(),Person.class);
                }
            }
            catch (Exception e){e.printStackTrace();response = HttpResponse.createException(e);}
            // Any exception is turned into a failed HttpResponse, so onPostExecute reports it
            // through alertToast and does not crash.
            return response;
        }

        @Override protected void onPostExecute(HttpResponse response) {

            dismissLoading();

            if(!response.isSuccess())
                alertToast(response);
            else{

                if(mPerson != null){
                    // Two decimals: a balance of 12.5 is shown as ¥ 12.50; the hint gives the
                    // packet count.
                    textMoney.setText(String.format("¥ %1$.2f",luckyMoney));
                    textMoneyHint.setText(String.format("你共收到%1$d个红包",luckyBagCount));
                }

                // The checked state is restored before the listener is attached, so loading the
                // server value does not trigger SettingAsyncTask.
                switchBoard.setChecked(luckyBagIsShowInBoard);
                switchBoard.setOnCheckedChangeListener(ActivityLuckyMoney.this);
            }
        }
    }

    class SettingAsyncTask extends RequestAsyncTask {

        /**
         * The state the user chose; on failure the switch is set to its opposite.
         */
        boolean on;

        public SettingAsyncTask(boolean on) {
            this.on = on;
        }

        @Override protected void onPreExecute() {
            showLoading(false);
        }

        @Override protected HttpResponse doInBackground(String... strings) {

            RequestLuckyMoney client = new RequestLuckyMoney(getActivity());
            HttpResponse response = null;

            try{
                response = client.setLuckyMoneyShowInBoard(getAccount().getUserId());

            }
            catch (Exception e){e.printStackTrace();response = HttpResponse.createException(e);}
            return response;
        }

        @Override protected void onPostExecute(HttpResponse response) {

            dismissLoading();

            if(!response.isSuccess()){

                alertToast(response);
                // With the listener detached, the switch goes back to its previous state without
                // sending another request.
                switchBoard.setOnCheckedChangeListener(null);
                switchBoard.setChecked(on ? false : true);
                switchBoard.setOnCheckedChangeListener(ActivityLuckyMoney.this);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    /**
     * ActivityLuckyMoneyCash posts this after a successful withdrawal; rerunning MyAsyncTask
     * refreshes the balance and count.
     */
    @Subscribe public void onLuckyMoneyChangeEvent(UtilBus.EventLuckyMoney event){
        initializingData();
    }
}
