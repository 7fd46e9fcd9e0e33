/*
 * Shows the signed-in user's own business card. On create it binds the views, wires two click
 * handlers and starts GetMyCard, which in the background loads the account record and then the
 * card record into the shared fields mPerson, businessCard, zhimaName and collectMeNum.
 * onPostExecute then fills the text views from those fields, choosing per field between the card
 * value, a value stored in preferences and a fallback. The card-detail row opens
 * ActivityChatBusinessCardNew for a result, and a RESULT_OK reply with the same request code
 * reruns the load.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.BusinessCard;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.PreferencesUtils;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.ViewTopToolBar;
import com.dalvoro.framework.util.view.inject.Injector;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityBusinessCardHome extends BaseActivity{

    private  RelativeLayout rLayout_collect; //收藏我的
    private MyFontTextView tv_name;
    private MyFontTextView tv_job;
    private MyFontTextView tv_status;
    private MyFontTextView tv_phone;
    private MyFontTextView tv_company;
    private MyFontTextView tv_email;
    private MyFontTextView tv_address;
    private MyFontTextView tv_collect;
    private MyFontTextView tv_number;  //收藏我的人数
    private MyFontTextView tv_hint;
    private ViewTopToolBar vtb;
    private LinearLayout lLayout_card_info; // 查看名片
    private LinearLayout lLayout_card;
    @Inject
    MyUtilUseShareProperty mUtilUseShareProperty;
    private Bundle extras;
    /**
     * Request code used when opening the card detail screen; onActivityResult reloads only when
     * the reply carries this same value.
     */
    private int requestCode = 1;
    /**
     * Read with optInt, so a missing key leaves 0 and the label shows "0".
     */
    private int collectMeNum;
    private Person mPerson; //为获取验职状态，修改姓名、工作用
    private BusinessCard businessCard;  //名片实体对象
    private String zhimaName ;  //芝麻信用中的姓名


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first so the @Inject field is filled before views and data are set up.
        Injector.injecting(this);
        initializingView();
        // Must follow initializingView because the listeners are attached to views found there.
        initEvent();
        initializingData();
    }

    private void initEvent(){

        lLayout_card_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are set by GetMyCard, so taps before a load has filled them do
                // nothing.
                if(businessCard!=null && mPerson!=null) {
                    extras = new Bundle();
                    extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
                    extras.putString("mingpianjia","mingpianjia");
                    extras.putBoolean("trips",true);
                    ActivityBusinessCardHome.this.startActivity(ActivityChatBusinessCardNew.class,requestCode, extras);

                }
            }
        });

        rLayout_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // mPerson stays null until an account request succeeds; without this guard
                // getUserId would throw.
                if(mPerson == null) {
                    return;
                }
                extras = new Bundle();
                extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
                ActivityBusinessCardHome.this.startActivity(ActivityCollectionMeList.class,extras);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){

        // The parameter shadows the field, hence this.requestCode; only a successful reply from
        // the card detail screen triggers a reload.
        if(resultCode == RESULT_OK&&requestCode==this.requestCode){
            initializingData();
        }
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_businesscardhome);

        vtb = (ViewTopToolBar) findViewById(R.id.id_0);
        tv_name=(MyFontTextView)findViewById(R.id.tv_name);
        tv_job=(MyFontTextView)findViewById(R.id.tv_job);
        tv_status=(MyFontTextView)findViewById(R.id.tv_status);
        tv_phone=(MyFontTextView)findViewById(R.id.tv_phone);
        tv_company =(MyFontTextView)findViewById(R.id.tv_company);
        tv_email =(MyFontTextView)findViewById(R.id.tv_email);
        tv_address =(MyFontTextView)findViewById(R.id.tv_address);

        lLayout_card_info=(LinearLayout)findViewById(R.id.lLayout_card_info);

        tv_collect =(MyFontTextView)findViewById(R.id.tv_collect);
        tv_number =(MyFontTextView)findViewById(R.id.tv_number);
        rLayout_collect =(RelativeLayout)findViewById(R.id.rLayout_collect);

        tv_hint = (MyFontTextView)findViewById(R.id.tv_hint);
        lLayout_card = (LinearLayout)findViewById(R.id.lLayout_card);

        vtb.setTextViewRightTitle("");
        vtb.setTextViewTitle("名片夹");
    }

    @Override
    protected void initializingData() {
        // Each call starts a new GetMyCard; earlier results stay in the fields until the task
        // overwrites them.
        executeAsyncTask(new GetMyCard());
    }

    /**
     * Returns the placeholder "暂无" for null or empty strings and the string unchanged otherwise,
     * so empty contact fields still show text.
     */
    private String check(String s) {
        if(TextUtils.isEmpty(s)) {
            return "暂无";
        }
        return s;
    }

    private class GetMyCard extends RequestAsyncTask{

        @Override
        protected HttpResponse doInBackground(String... params) {

            RequestAccount r = new RequestAccount(getActivity());
            HttpResponse hr;
            try {
                // First request loads the account; its failure is not returned, it only leaves
                // mPerson as it was.
                hr = r.getCurrentAccountInfo(getAccount().getUserId());
                if(hr.isSuccess()) {
                    mPerson = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
                    // userFire carries the check statuses; onPostExecute treats a value of 1 as
                    // passed for both the ID card and the job check.
                    if(hr.getJsonData().has("userFire")) {
                        JSONObject dataCheck = hr.getJsonData().getJSONObject("userFire");
                        if(dataCheck.has("jobStatus")) {
                            mPerson.setCheckJob(dataCheck.getInt("jobStatus"));
                        }
                        if(dataCheck.has("idcardStatus")) {
                            mPerson.setCheckIDCard(dataCheck.getInt("idcardStatus"));
                        }
                    }
                    // certName is kept in zhimaName and shown as the name only when the card has
                    // no name and the ID check is 1.
                    if(hr.getJsonData().has("userCertificationDatum")) {
                        JSONObject dataCheckCertificationDatum = hr.getJsonData().getJSONObject("userCertificationDatum");
                        if(dataCheckCertificationDatum.has("certName")) {
                            zhimaName = dataCheckCertificationDatum.getString("certName");
                        }
                    }

                }

                // 获取名片信息
                hr =r.getMyCardInfo(getAccount().getUserId());
                if(hr.isSuccess()){
                    Log.d("mycard",hr.getJsonResult().toString());
                    JSONObject tmpJson = hr.getJsonResult();
                    // collectMeNum sits on the top-level result, outside data.
                    collectMeNum = tmpJson.optInt("collectMeNum");
                    // The card is replaced only when the result has a data key; otherwise any
                    // earlier businessCard is kept.
                    if(tmpJson.has("data")){

                        businessCard = getJSONSerializer().deSerialize(hr.getJsonData(),BusinessCard.class);

                        Log.d("mycard",businessCard.toString());

                    }
                }
            }catch(Exception e){
                Mylog.printStackTrace(e);
                // An exception in either request becomes an exception response, which
                // onPostExecute shows as a toast.
                hr = HttpResponse.createException(e);
            }
            // The card request's response is returned, so it alone decides whether the views are
            // filled or a toast is shown.
            return hr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("正在获取名片信息", false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            ActivityBusinessCardHome.this.dismissLoading();
            // On failure only a toast is shown; views keep whatever an earlier load put there.
            if(!result.isSuccess()){
                alertToast(result);
            }else if(mPerson != null){
                // With a card name and a status other than the card_status_pass resource, the card
                // name shows only if the ID check is 1; otherwise the value stored under the plain
                // user id key wins, falling back to the card name. With the pass status the card
                // name shows directly.
                if(businessCard != null&& !TextUtils.isEmpty(businessCard.getName())) {
                    if(!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
                        if(mPerson.getCheckIDCard() !=null && mPerson.getCheckIDCard() == 1) {
                            tv_name.setText(businessCard.getName());
                        } else {
                            tv_name.setText(PreferencesUtils.getString(ActivityBusinessCardHome.this,mPerson.getUserId().toString(),businessCard.getName()));
                        }
                    } else {
                        tv_name.setText(businessCard.getName());
                    }

                } else {

                    // Without a card name, the name is filled only when the ID check is 1:
                    // zhimaName first, then the stored value or an empty string; otherwise tv_name
                    // is left unchanged.
                    if(mPerson.getCheckIDCard() != null && mPerson.getCheckIDCard() == 1) {
                        if(!TextUtils.isEmpty(zhimaName)) {
                            tv_name.setText(zhimaName);
                        } else {
                            tv_name.setText(PreferencesUtils.getString(ActivityBusinessCardHome.this, mPerson.getUserId().toString(), ""));
                        }
                        Log.d("perference","获取SP中的内容"+PreferencesUtils.getString(ActivityBusinessCardHome.this, mPerson.getUserId().toString(), ""));
                    }
                }
                // Job follows the name rules but is gated on the job check and uses key userId +
                // "job_value", e.g. user 42 reads "42job_value".
                if(businessCard != null&&!TextUtils.isEmpty(businessCard.getJob())) {
                    if(!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
                        if(mPerson.getCheckJob() !=null && mPerson.getCheckJob() == 1) {
                            tv_job.setText(businessCard.getJob());
                        } else {
                            tv_job.setText(PreferencesUtils.getString(ActivityBusinessCardHome.this, mPerson.getUserId().toString()+"job_value",businessCard.getJob()));
                        }
                    } else {
                        tv_job.setText(businessCard.getJob());
                    }

                } else {

                    // Without a card job the stored job shows whatever the job check is,
                    // defaulting to empty.
                    tv_job.setText(PreferencesUtils.getString(ActivityBusinessCardHome.this, mPerson.getUserId().toString()+"job_value", ""));
                    Log.d("perference","获取SP中的内容"+PreferencesUtils.getString(ActivityBusinessCardHome.this, mPerson.getUserId().toString()+"job_value", ""));
                }
                // Company mirrors the job logic, also gated on the job check, with key userId +
                // "company_value".
                if(businessCard != null&&!TextUtils.isEmpty(businessCard.getCompany())) {
                    if(!businessCard.getCardStatus().equals(getString(R.string.card_status_pass))) {
                        if(mPerson.getCheckJob() !=null && mPerson.getCheckJob() == 1) {
                            tv_company.setText(businessCard.getCompany());
                        } else {
                            tv_company.setText(PreferencesUtils.getString(ActivityBusinessCardHome.this, mPerson.getUserId().toString()+"company_value",businessCard.getCompany()));
                        }
                    } else {
                        tv_company.setText(businessCard.getCompany());
                    }
                } else {

                    tv_company.setText(PreferencesUtils.getString(ActivityBusinessCardHome.this, mPerson.getUserId().toString()+"company_value", ""));
                    Log.d("perference","获取SP中的内容"+PreferencesUtils.getString(ActivityBusinessCardHome.this, mPerson.getUserId().toString()+"company_value", ""));
                }
                if(businessCard != null) {
                    tv_phone.setText(check(businessCard.getMobile()));
                    tv_email.setText(check(businessCard.getEmail()));
                    tv_address.setText(check(businessCard.getAddr()));


                    // Statuses are compared as literal strings; any status other than these three
                    // leaves tv_status and tv_hint unchanged.
                    if(businessCard.getCardStatus().equals("PASS")){
                        tv_status.setText("");
                        tv_hint.setText("您的名片已通过审核，快给好友递名片吧！");
                    }else if(businessCard.getCardStatus().equals("REJECT")){
                        tv_status.setText("已拒绝，重新提交");
                        tv_hint.setText("您的名片未能通过审核，请重新提交，才能领取名片哦！");
                    }else if (businessCard.getCardStatus().equals("CHECKING")){
                        tv_status.setText("审核中");
                        tv_hint.setText("您的名片正在审核中，暂时不能给好友递名片哦！");
                    }
                }

                // Concatenating with "" turns the int into text, e.g. 3 becomes "3"; passing the
                // int alone to setText would be read as a resource id.
                tv_number.setText(""+collectMeNum);


            }
        }
    }
}
