/*
 * Lets the user withdraw part of the red-packet balance to a weixin number. MyAsyncTask first
 * loads the account balance and mPerson. Only if that succeeds does it fetch the withdrawal
 * settings, whose fee and service name are put into hint texts. onClickPositive checks the input
 * against the loaded balance before CommitAsyncTask submits it. On success the task posts
 * UtilBus.EventLuckyMoney so ActivityLuckyMoney reloads, then finishes with RESULT_OK. The
 * underlined help text opens a chat with the first customer-service entry that carries a code.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.util.UtilTextSpan;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLuckyMoneyCash extends BaseActivity {

    MyFontTextView textMoney,textHintChange,textHintHelp,textHintWeixinService;

    MyFontEditText editMoney,editWeixin;

    /**
     * MyAsyncTask writes luckyMoney, change and weixinService on a background thread;
     * onClickPositive stores cashMoney and weixinNumber for CommitAsyncTask to send.
     */
    Double luckyMoney;
    String change,weixinService,weixinNumber,cashMoney;

    /**
     * Non-null only after the account request succeeds; onClickPositive does nothing until then.
     */
    Person mPerson;

    @Inject UtilBus mUtilBus;
    /**
     * Used in initializingView during onCreate, so it must be injected before initializingView
     * runs.
     */
    @Inject UtilTextSpan mUtilTextSpan;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();
    }

    @Override protected void initializingView() {
        setContentView(R.layout.activity_luckymoney_cash);
        textMoney = (MyFontTextView)findViewById(R.id.id_0);
        editMoney = (MyFontEditText)findViewById(R.id.id_1);
        editWeixin = (MyFontEditText)findViewById(R.id.id_2);
        textHintChange = (MyFontTextView)findViewById(R.id.id_a);
        textHintWeixinService = (MyFontTextView)findViewById(R.id.id_b);
        textHintHelp = (MyFontTextView)findViewById(R.id.id_c);
        // Underlines the 联系客服 part of the layout's help text in the red colour; the whole view
        // still takes the click.
        textHintHelp.setText(mUtilTextSpan.genUnderlineSpan(textHintHelp.getText(),"联系客服", getResources().getColor(R.color.color_red_loucky)));
        textHintHelp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // look up the default customer service account and open a chat with it
                executeAsyncTask(new RequestAsyncTask(){
                    // Stays null when no entry has a code, and then a successful response opens
                    // nothing.
                    Integer userId;
                    @Override protected HttpResponse doInBackground(String... strings) {

                        RequestCommon client = new RequestCommon(getActivity());
                        HttpResponse response = null;

                        try {
                            response = client.getBaseDefaultCustomerServer();
                            if(response.isSuccess()){
                                JSONArray array = response.getJsonDataList();
                                for(int i =0;i<array.length();i++){
                                    JSONObject item = array.getJSONObject(i);
                                    if(item.has("code")){
                                        // A non-numeric code makes Integer.valueOf throw, and the
                                        // catch turns that into a failed response.
                                        userId = Integer.valueOf(item.getString("code"));
                                        // Only the first entry that has a code is used.
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {e.printStackTrace();response = HttpResponse.createException(e);}
                        return response;
                    }

                    @Override protected void onPreExecute() {
                        showLoading(R.string.string_dialog_requesting, false);
                    }

                    @Override protected void onPostExecute(HttpResponse response) {

                        dismissLoading();

                        if(!response.isSuccess())
                            alert(response);
                        else {

                            if(userId != null){

                                Bundle args = new Bundle();
                                // ActivityChat receives the customer-service user id under this
                                // key.
                                args.putInt("com.dalvoro.framework.common.ID",userId);

                                startActivity(ActivityChat.class,args);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override protected void initializingData() {
        executeAsyncTask(new MyAsyncTask());
    }

    @Override protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    public void onClickPositive(View view) {
        if(mPerson != null){
            cashMoney = editMoney.getText().toString().trim();
            weixinNumber = editWeixin.getText().toString().trim();

            // The checks run after trim, so input made only of spaces counts as missing.
            if("".equals(cashMoney)){
                alert("请输入要提现的金额");
            }
            else if("".equals(weixinNumber)){
                alert("请输入要提现的微信号");
            }
            else{

                double amount;
                try {
                    // Parsing here means the later Double.valueOf(cashMoney) in CommitAsyncTask
                    // gets a number; input such as 12a gets the amount prompt again.
                    amount = Double.parseDouble(cashMoney);
                } catch (NumberFormatException e) {
                    alert("请输入要提现的金额");
                    return;
                }
                // A missing balance blocks any withdrawal. With a balance of 50, an amount of 50.5
                // is refused and 50 is allowed.
                if(luckyMoney == null || luckyMoney < amount)
                    alert("输入提现的金额大于红包总额");
                else
                    executeAsyncTask(new CommitAsyncTask());
            }
        }
    }

    class CommitAsyncTask extends RequestAsyncTask {

        @Override protected void onPreExecute() {
            showLoading(false);
        }

        @Override protected HttpResponse doInBackground(String... strings) {

            RequestLuckyMoney client = new RequestLuckyMoney(getActivity());
            HttpResponse response = null;

            try{
                response = client.transformLuckyMoneyToCash(getAccount().getUserId(),weixinNumber,Double.valueOf(cashMoney));
            }
            catch (Exception e){e.printStackTrace();response = HttpResponse.createException(e);}
            return response;
        }

        @Override protected void onPostExecute(HttpResponse response) {

            dismissLoading();

            if(!response.isSuccess())
                alertToast(response);
            else{

                // Falls back to a fixed success text when the server sends no message.
                toast(response.getMessage() == null ? "申请提现成功" : response.getMessage());
                // After 200 ms, posts the event so ActivityLuckyMoney reloads its balance, then
                // closes this screen with RESULT_OK.
                postDelayed(new Runnable() {
                    @Override public void run() {
                        mUtilBus.post(new UtilBus.EventLuckyMoney());
                        setResult(RESULT_OK);
                        finish();
                    }
                },200);
            }
        }
    }

    class MyAsyncTask extends RequestAsyncTask {

        @Override protected void onPreExecute() {
            showLoading(false);
        }

        @Override protected HttpResponse doInBackground(String... strings) {

            RequestAccount client = new RequestAccount(getActivity());
            RequestLuckyMoney client2 = new RequestLuckyMoney(getActivity());
            HttpResponse response = null;

            try{

                response = client.getCurrentAccountInfo(getAccount().getUserId());

                if(response.isSuccess()){

                    JSONObject result = response.getJsonResult();

                    if(result.has("redPacket"))
                        luckyMoney = result.getDouble("redPacket");

                    mPerson = getJSONSerializer().deSerialize(response.getJsonData(),Person.class);
                }
                else
                    return response;

                // This replaces the account response, so onPostExecute reports only the outcome of
                // this request. It runs only if the account request succeeded.
                response = client2.getCashBaseInformation();
                // This response replaces the account one, so a failure here is what onPostExecute
                // reports, even though mPerson and luckyMoney were already set.
                if(response.isSuccess()){

                    if(response.getJsonResult().has("weixinName"))
                        weixinService = response.getJsonResult().getString("weixinName");
                    if(response.getJsonResult().has("withdrawCost"))
                        change = response.getJsonResult().getString("withdrawCost");
                }
            }
            catch (Exception e){e.printStackTrace();response = HttpResponse.createException(e);}
            return response;
        }

        @Override protected void onPostExecute(HttpResponse response) {

            dismissLoading();

            if(!response.isSuccess())
                alertToast(response);
            else{

                if(mPerson != null && luckyMoney != null){
                    // No decimals, with rounding: a balance of 12.6 is shown as ¥ 13.
                    textMoney.setText(String.format("¥ %1$.0f",luckyMoney));
                }

                // Replaces the literal 10% in the hint with the server's fee text; a hint without
                // that literal stays as it is.
                if(change != null)
                    textHintChange.setText(textHintChange.getText().toString().replace("10%",change));

                // Puts the server's service name in place of the literal edateapp in the hint;
                // otherwise the text stays as it is.
                if(weixinService != null)
                    textHintWeixinService.setText(textHintWeixinService.getText().toString().replace("edateapp",weixinService));
            }
        }
    }
}
