/*
 * Shows the ID card and job verification status of the signed-in account, and lets the user start
 * either verification. onCreate reads an optional user id and a finish flag from the intent
 * extras, builds the two status rows, then runs MyAsyncTask. That task loads the current person
 * and both status codes into mPerson and paints each row. Tapping the ID card row opens a dialog
 * that offers two ActivityPersonIdCardMe modes, and tapping the job row opens ActivityPersonJobMe,
 * all with request code 17446. A successful result either reloads the statuses when the screen
 * resumes or, when the finish flag is set, closes the screen.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyUtilTextSpan;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * 账户认证: 身份证认证与职业认证
 */
public class ActivityAccountVerify extends BaseActivity{

    /**
     * Extras key for the finish flag; it equals ActivityAccountVerify.class.getName(), the key
     * onCreate reads.
     */
    public static final String SUCCESS_FINISH = ActivityAccountVerify.class.getName();

    @Inject
    MyUtilTextSpan mUtilTextSpan;
    
    /**
     * ID card status row; setupStatus expects child 0 to be the label and child 1 the value text.
     */
    LinearLayout containerName;

    /**
     * Job status row, with the same two-child layout as containerName.
     */
    LinearLayout containerAsset;

    /**
     * Written by MyAsyncTask on its background thread and read by the click handlers; it is null
     * until a load deserializes a person, and until then both taps do nothing.
     */
    Person mPerson;

    String userId;

    /**
     * When true, the first RESULT_OK from a child screen closes this screen instead of only
     * reloading it.
     */
    boolean successFinish;
    
    Integer checkName;

    Integer checkAsset;

    boolean isVideoPlaying;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The finish flag is read only inside this branch, so it stays false when the id key
            // is absent, even if the flag key is present.
            if(bundle.containsKey("com.dalvoro.framework.common.ID")){
                userId = bundle.getString("com.dalvoro.framework.common.ID");
                if(bundle.containsKey(ActivityAccountVerify.class.getName())){
                    successFinish = bundle.getBoolean(ActivityAccountVerify.class.getName());
                }
            }
        }
        // The views must exist before the task starts, because its onPostExecute writes into
        // containerName and containerAsset.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }
    
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_account_verify);
        containerName = (LinearLayout) findViewById(R.id.id_0);
        containerAsset = (LinearLayout) findViewById(R.id.id_1);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask());
    }

    /**
     * 身份证认证
     */
    public void onClickIDCard(View v){
        // The dialog opens only after a load that supplied idcardStatus. If that status was
        // missing the row reads "未提交", but the tap is still ignored.
        if(mPerson != null && mPerson.getCheckIDCard() != null){
            DialogCustom mDialog = new MyDialogCustom(getActivity(), R.style.styleDialog_pushup);
            mDialog.setDialogId(R.id.id_dialog_input_custom);
            // The dialog fills the whole window in both directions.
            mDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            showDialogIfActive("com.dalvoro.framework.common.DIALOG", DialogGeneratorFragment.newInstance(mDialog));
        }
    }

    /**
     * 职业信息
     */
    public void onClickJob(View v){
        // Same gate as the ID card row, but on jobStatus.
        if(mPerson != null && mPerson.getCheckJob() != null){
            Bundle bundle = new Bundle();
            bundle.putString("com.dalvoro.framework.common.ID", String.valueOf(mPerson.getUserId()));
            // Request code 17446 is shared with both ID card modes, so onActivityResult treats all
            // three child screens alike.
            startActivity(ActivityPersonJobMe.class, 17446, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled child leaves the statuses and this screen
        // unchanged.
        if(resultCode == Activity.RESULT_OK){
            // Passes success on to whoever started this screen, whether or not it then finishes.
            setResult(Activity.RESULT_OK);
            switch (requestCode){
                case 17446:
                    // Android delivers onActivityResult just before onResume, so this marker makes
                    // onPostResume reload the statuses when the screen comes back.
                    setResumeUpdateTypeCode(17427);
                    break;
            }
            // Applies to any successful request code, not only 17446.
            if(successFinish){
                finish();
            }
        }
    }

    @Override
    protected void onPostResume() {
        // Example: after a child returns OK for 17446, the code is 17427 and MyAsyncTask runs
        // again. Any other code skips the reload.
        switch (resumeUpdateTypeCode()){
            case 17427:
                executeAsyncTask(new MyAsyncTask());
                break;
        }
        super.onPostResume();
    }

    /**
     * Full-screen chooser with two options: id_0 opens ActivityPersonIdCardMe as TYPE_SYSTEM and
     * id_1 as TYPE_ALI, both with request code 17446.
     */
    class MyDialogCustom extends DialogCustom{
        public MyDialogCustom(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.dialog_account_verify);
            // The no-op handler only makes the title clickable.
            findViewById(R.id.view_model_toptoolbar_title_dalvoro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left toolbar button closes the chooser without opening anything.
                    dismiss();
                }
            });

            findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The user id is read from mPerson as it stands when the option is tapped.
                    bundle.putString("com.dalvoro.framework.common.ID", String.valueOf(mPerson.getUserId()));
                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPersonIdCardMe.TYPE_SYSTEM);
                    startActivity(ActivityPersonIdCardMe.class, 17446, bundle);
                }
            });

            findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("com.dalvoro.framework.common.ID", String.valueOf(mPerson.getUserId()));
                    bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPersonIdCardMe.TYPE_ALI);
                    startActivity(ActivityPersonIdCardMe.class, 17446, bundle);
                }
            });
        }
    }
    
    /**
     * Loads the current person and the two verification codes, then repaints both rows. It is run
     * from initializingData and again from onPostResume after a successful child result.
     */
    class MyAsyncTask extends RequestAsyncTask{

        /**
         * The colours are resolved when the task is constructed, which happens on the UI thread
         * before execution.
         */
        int colorGray = getResources().getColor(R.color.color_text_gray);

        int colorRed = getResources().getColor(R.color.color_text_red);

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse response;
            RequestPerson r = new RequestPerson(ActivityAccountVerify.this);
            try {
                // The lookup uses the signed-in account's id, not the userId taken from the
                // extras.
                response = r.getCurrentPerson(getAccount().getUserId());
                if(response.isSuccess()){
                    JSONObject data = response.getJsonData();
                    // When userInfo is absent the response stays successful and mPerson keeps its
                    // earlier value, so onPostExecute repaints from that value, or skips painting
                    // if it is null.
                    if(data.has("userInfo")) {
                        mPerson = getJSONSerializer().deSerialize(data.getJSONObject("userInfo"), Person.class);

                        Log.d("mPersonName", mPerson == null ? "null" : String.valueOf(mPerson.getName()));

                        // A person that fails to deserialize turns a successful response into an
                        // error, which onPostExecute shows with alert.
                        if (mPerson == null) {
                            return new HttpResponse("error", "数据格式错误,请联系管理员.");
                        }else if(data.has("userFire")){
                            JSONObject dataCheck =  data.getJSONObject("userFire");
                            Log.d("mPersonName",dataCheck.toString());
                            if(dataCheck.has("jobStatus")){
                                mPerson.setCheckJob(dataCheck.getInt("jobStatus"));
                            }
                            if(dataCheck.has("idcardStatus")) {
                                mPerson.setCheckIDCard(dataCheck.getInt("idcardStatus"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                // Any failure, including a JSON lookup error, becomes an error response instead of
                // an exception on the UI thread.
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // Closes the loading indicator shown in onPreExecute on both success and error.
            dismissLoading();
            if (result.isSuccess()) {
                if (mPerson != null) {
                    setupStatus(containerName, mPerson.getCheckIDCard());
                    setupStatus(containerAsset, mPerson.getCheckJob());
                }
            } else {
                alert(result);
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }

        /**
         * Maps a status code to its label, colour and enabled state. 1 is shown grey and disables
         * the row; 0, 2 and 3 are shown red and leave it enabled. Example: 3 shows "审核中" in red.
         * null is treated like 0, and any other value leaves the row as it was.
         */
        void setupStatus(LinearLayout container, Integer checkType){
            TextView textName = (TextView) container.getChildAt(0);
            TextView textValue = (TextView) container.getChildAt(1);
            if(checkType != null) {
                switch (checkType) {
                    case 0:
                        textValue.setText("未提交");
                        textValue.setTextColor(colorRed);
                        container.setEnabled(true);
                        break;
                    case 1:
                        textValue.setText("已通过");
                        textValue.setTextColor(colorGray);
                        container.setEnabled(false);
                        break;
                    case 2:
                        textValue.setText("未通过");
                        textValue.setTextColor(colorRed);
                        container.setEnabled(true);
                        break;
                    case 3:
                        textValue.setText("审核中");
                        textValue.setTextColor(colorRed);
                        container.setEnabled(true);
                        break;
                }
            }else{
                textValue.setText("未提交");
                textValue.setTextColor(colorRed);
                container.setEnabled(true);
            }
        }
    }
}
