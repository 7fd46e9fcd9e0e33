/*
 * Lets the signed-in user verify identity, either by uploading an ID-card or work photo with their
 * name and 18-character ID number, or by getting a certification URL from the server and handing
 * off to the Alipay app. onCreate reads an optional message and the verify type from the intent,
 * registers on the event bus, shows the controls for that type, and loads the current profile into
 * mPerson. Picked images flow through onActivityResult, which stores a resume code, to
 * onPostResume, which compresses the file and keeps it as a file URI in imageIdcard or imageWork
 * for onClickSubmit to upload. The Alipay path saves the server's bizNo in aliVerifyBizNo, and
 * when the screen resumes it asks the server for the certification status.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.EntityFile;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.PreferencesUtils;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilChinese;
import com.evsavia.appointment.util.UtilSecurity;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import it.sauronsoftware.base64.Base64;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityPersonIdCardMe extends BaseActivity{
    /**
     * Filled by component.inject(this) in inject. onCreate registers this activity on it,
     * onDestroy unregisters it, and the success paths post verification events through it.
     */
    @Inject
    UtilBus mUtilBus;

    @Inject
    UtilSecurity mUtilSecurity;


    LinearLayout containerAli;
    MyFontEditText editName;
    MyFontEditText editNumber;

    /**
     * 0 for the ID-card image and 1 for the work image. The capture handlers set it, and
     * onPostResume reads it after the picker returns, so it must not change between the pick and
     * the resume.
     */
    int selectType;
    ImageView imageViewID;
    MyFontTextView textUploadStatus;
    MyFontTextView textViewMessage;
    /**
     * File-scheme URIs of compressed picks, or null until an image is chosen. onClickSubmit
     * uploads a value only when its scheme is neither http nor https.
     */
    String imageIdcard;
    String imageWork;
    Person mPerson;
    /**
     * Gets every userDatum entry that MyAsyncTask receives, including types it does not sort into
     * the person's lists. Each run appends to it.
     */
    List<EntityFile> verifyImages = new ArrayList<EntityFile>();
    String message;
    /**
     * Holds TYPE_SYSTEM or TYPE_ALI from the extras. It stays 0 when the extras lack it, and then
     * neither case in initializingView runs, so the layout's default visibility remains.
     */
    int verifyType;
    String birthday;
    String name;
    String sex;
    /**
     * Set by onClickAli's background task when the response has a bizNo. ConfirmAliVerify sends it
     * to the server, and it stays null if no such response arrived.
     */
    String aliVerifyBizNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initializingView because that method decides what to show
        // from message and verifyType.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message = bundle.getString("com.dalvoro.framework.common.MESSAGE");
            verifyType = bundle.getInt("com.dalvoro.framework.common.TYPE");
        }

        // Registering subscribes onLuckyMoneyChangeEvent. The matching unregister is in onDestroy.
        mUtilBus.register(this);
        // The views must exist before initializingData, because MyAsyncTask's onPostExecute writes
        // into imageViewID.
        initializingView();
        initializingData();
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void initializingView() {
        setContentView(R.layout.activity_person_idcard_me);


        // Each cast assumes the layout's generic ids hold these exact view types. The method's
        // WrongViewCast suppression covers that.
        containerAli = (LinearLayout) findViewById(R.id.id_root);
        editName = (MyFontEditText) findViewById(R.id.id_0);
        editNumber = (MyFontEditText) findViewById(R.id.id_1);
        imageViewID = (ImageView) findViewById(R.id.id_2);
        textUploadStatus = (MyFontTextView) findViewById(R.id.id_3);
        textViewMessage = (MyFontTextView) findViewById(R.id.id_4);
        textPositive0 = (MyFontTextView) findViewById(R.id.id_5);
        textPositive1 = (MyFontTextView) findViewById(R.id.id_6);
        containerSystem = (LinearLayout) findViewById(R.id.id_7);

        // The message view appears only when the caller passed a message.
        if (message != null){
            textViewMessage.setText(message);
            textViewMessage.setVisibility(View.VISIBLE);
        }
        // For example, verifyType 2 (TYPE_ALI) hides the photo container and the first action text
        // and shows the second. Type 1 does the reverse.
        switch (verifyType){
            case TYPE_SYSTEM:
                containerSystem.setVisibility(View.VISIBLE);
                textPositive0.setVisibility(View.VISIBLE);
                textPositive1.setVisibility(View.GONE);
                break;
            case TYPE_ALI:
                containerSystem.setVisibility(View.GONE);
                textPositive0.setVisibility(View.GONE);
                textPositive1.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Declared here but assigned in initializingView, together with the other views.
     */
    MyFontTextView textPositive0;
    MyFontTextView textPositive1;
    LinearLayout containerSystem;

    @Override
    protected void initializingData() {
        // Loads mPerson. onClickSubmit and onClickAli read it only when this task has loaded it.
        executeAsyncTask(new MyAsyncTask(), new String[]{});
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        component.inject(this);
    }

    /**
     * 选择身份证照片
     */
    public void onClickCaptureID(View view) {
        // selectType is recorded before the permission check. If requestStore returns false, no
        // prompt opens now, but the type stays set for a later pick.
        selectType = 0;
        if (getUtilPermission().requestStore()) {
            confirmSelectImageButtonBlur();
        }
    }

    /**
     * Same flow as onClickCaptureID, except selectType 1 sends the result to imageWork.
     */
    public void onClickCaptureWork(View view) {
        selectType = 1;
        if (getUtilPermission().requestStore()) {
            confirmSelectImageButtonBlur();
        }
    }

    /**
     * date_text is still null when it is checked, so the picker opens at 1990.01.01 each time,
     * parsed with the yyyy.MM.dd pattern.
     */
    public void onClickBirthday(View view){
        String date_text = null;
        if (TextUtils.isEmpty(date_text)){
            date_text = "1990.01.01";
        }
        inputDate("请选择出生年日", getUtilDate().parseDate("yyyy.MM.dd", date_text), new DialogGenerator.DialogListenerInput() {

            @Override
            public boolean onClickInputNegative(DialogCustom dialog) {
                return false;
            }

            @Override
            public boolean onClickInputPositive(DialogCustom dialog, Object... params) {
                // The picker returns the chosen date as a Long in the first parameter.
                long date = (Long) params[0];
                return true;
            }
        });
    }

    public void onClickSex(View view){
       // The earlier fragment under the same tag is removed in the same transaction, so only one
       // such dialog is ever attached. The back-stack entry lets Back undo the transaction.
       final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final Fragment prev = getSupportFragmentManager().findFragmentByTag("com.dalvoro.framework.common.DIALOG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogCustom mDialog = new DialogCustom(this, R.style.style_dialog_theme_base_dalvoro);
        // With attachToRoot true, inflate returns the throwaway LinearLayout parent, so root is
        // that wrapper and the lookups below search its descendants.
        final View root = LayoutInflater.from(this).inflate(R.layout.my_dialog_select_image, new LinearLayout(this), true);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);
        // The dialog takes nine tenths of the screen width. For example, a 1080px-wide display
        // gives 1080 * 9 / 10 = 972px.
        mDialog.setWidth(getResources().getDisplayMetrics().widthPixels * 9 / 10);
        final DialogFragment dialog = DialogGeneratorFragment.newInstance(mDialog);
        ViewGroup viewGroup = (ViewGroup) root.findViewById(R.id.id_root);
        // The first child of the layout's id_root group serves as the title.
        TextView tv = (TextView) viewGroup.getChildAt(0);
        tv.setText("请选择性别:");

        TextView bt = (TextView) root.findViewById(R.id.id_0);
        bt.setText("男");
        // Each of the three option listeners is built with the dialog fragment and only dismisses
        // it.
        bt.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });

        TextView bt1 = (TextView) root.findViewById(R.id.id_1);
        bt1.setText("女");
        bt1.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });

        TextView bt2 = (TextView) root.findViewById(R.id.id_2);
        bt2.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });
        dialog.show(ft, "com.dalvoro.framework.common.DIALOG");
    }

    /**
     * Otto calls this for each EventLuckyMoney posted while the activity is registered, including
     * the one onClickSubmit posts on success.
     */
    @Subscribe
    public void onLuckyMoneyChangeEvent(UtilBus.EventLuckyMoney event) {

    }

    public void onClickSubmit(View view){
        // Both inputs are trimmed first, so "  张三 " is checked as "张三" and whitespace-only input
        // counts as empty.
        final String name_value = editName.getText().toString().trim();
        final String number_value = editNumber.getText().toString().trim();
        if (TextUtils.isEmpty(name_value) || TextUtils.isEmpty(number_value)){
            alert("姓名跟身份证都不能少哦");
            return;
        }
        // The name must pass the Chinese-name check. On failure the name field is cleared, and the
        // ID number is not checked.
        if (!UtilChinese.checkNameChese(name_value)) {
            alert("请输入中文姓名.");
            editName.setText("");
            return;
        }else if(number_value.length()!=18){
            alert("请确认您的身份证号码并不是18位");
            return;
        }
        // Submission needs at least one newly chosen image unless the person already has a
        // verified ID card. A profile that MyAsyncTask did not load counts as not verified.
        if (imageIdcard == null && imageWork == null && (mPerson == null || !mPerson.verifyedIdCard())){
            alert("请重新选择资料相片!");
            return;
        }
        // Uploads run in order, ID card first, and the first failure returns at once, so a failed
        // ID upload means the work image is never sent. The name goes Base64-encoded as UTF-8, and
        // the trimmed ID number goes with both uploads.
        executeAsyncTask(new RequestAsyncTask(ActivityPersonIdCardMe.this) {
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr = null;
                RequestAccount r = new RequestAccount(ActivityPersonIdCardMe.this);
                RequestPerson rp = new RequestPerson(ActivityPersonIdCardMe.this);
                try {
                    if (imageIdcard != null) {
                        switch (UtilUriMatcher.ResourcesScheme.ofUri(imageIdcard)) {
                            case HTTP:
                            case HTTPS:
                                break;
                            default:
                                // The upload is tagged "IDCARD". The same tag is one of the types
                                // that MyAsyncTask sorts back into the person's ID-card list.
                                hr = r.uploadIDCardImage(getAccount().getUserId(), imageIdcard, "IDCARD", number_value, Base64.encode(name_value, "UTF-8"));
                                if (!hr.isSuccess()) return hr;
                                break;
                        }
                    }

                    if (imageWork != null) {
                        switch (UtilUriMatcher.ResourcesScheme.ofUri(imageWork)) {
                            case HTTP:
                            case HTTPS:
                                break;
                            default:
                                hr = r.uploadIDCardImage(getAccount().getUserId(),
                                        imageWork, "JOB", number_value,Base64.encode(name_value, "UTF-8"));
                                if (!hr.isSuccess()) return hr;
                                break;
                        }
                    }
                    // After the uploads the profile is fetched again and written to the local
                    // store. Any error here is only printed and does not change the upload result
                    // in hr.
                    try {
                        HttpResponse hrPerson = rp.getCurrentPerson(getAccount().getUserId());
                        if (hrPerson.isSuccess()) {
                            JSONObject dataPerson = hrPerson.getJsonData();
                            if (dataPerson.has("userInfo")) {
                                Person person = getJSONSerializer().deSerialize(dataPerson.getJSONObject("userInfo"), Person.class);
                                if (person != null) {
                                    List<Person> persons = getSQLPersister().get(Person.class, "user_id=?", new String[]{String.valueOf(person.getUserId())}, new long[]{});
                                    if (persons != null && persons.size() > 0) {
                                        // Copying the id of an existing local row with the same
                                        // user_id keeps that row's identity on the record handed
                                        // to the persister.
                                        person.setId(persons.get(0).getId());
                                    }

                                    getSQLPersister().persister(person);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // hr is null only when no upload ran. For example, with imageIdcard an https
                    // URL and imageWork null, a success response with a local message is made
                    // instead.
                    hr = hr == null ? new HttpResponse("success", "上传文件为空,上传完成.") : hr;
                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                super.onPostExecute(result);
                if (!result.isSuccess()) {
                    alert(result);
                } else {
                    // On success the cached image files are cleared, both bus events are posted,
                    // the trimmed name is stored under the user id once the profile has loaded,
                    // and the screen closes with RESULT_OK.
                    clearCacheImagePoolFile();
                    if (result.getMessage() != null) {
                        toast(result.getMessage());
                    }
                    mUtilBus.post(new ActivityVIP.EventVerifySuccess());
                    mUtilBus.post(new UtilBus.EventLuckyMoney());
                    // mPerson is null when the initial profile load failed. Then the name is not
                    // saved, but the screen still finishes.
                    if (mPerson != null) {
                        PreferencesUtils.putString(ActivityPersonIdCardMe.this, mPerson.getUserId().toString(), editName.getText().toString().trim());
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_commiting, false);
            }
        }, new String[]{});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    /**
     * These are the verifyType values that initializingView switches on.
     */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_ALI    = 2;
    /**
     * Unlike onClickSubmit, this path only rejects empty input. The name and number go to the task
     * as params[0] and params[1].
     */
    public void onClickAli(View view){
        final String name = editName.getText().toString().trim();
        final String number = editNumber.getText().toString().trim();
        if ("".equals(name)){
            alert("请输入姓名");
            return;
        }
        if ("".equals(number)){
            alert("请输入身份证号");
            return;
        }
        // verifyUrl belongs to this task instance. It is written in doInBackground and read in
        // onPostExecute, which AsyncTask runs on the main thread after the work finishes.
        executeAsyncTask(new AsyncTask<String, Integer, HttpResponse>() {
            String verifyUrl;
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse hr = null;
                try {
                    RequestAccount r = new RequestAccount(getActivity());
                    hr = r.getAliVerifyUrl(getAccount().getUserId(), params[0], params[1]);
                    if (hr.isSuccess()){
                        // Each key is read only when present. A success response missing
                        // certifyUrl makes onPostExecute do nothing more than dismiss the loading
                        // dialog.
                        if (hr.getJsonData().has("bizNo")){
                            aliVerifyBizNo = hr.getJsonData().getString("bizNo");
                        }
                        if (hr.getJsonData().has("certifyUrl")){
                            verifyUrl = hr.getJsonData().getString("certifyUrl");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                if (!result.isSuccess()){
                    alertToast(result);
                }else {
                    if (mPerson != null) {
                        // The trimmed name is stored under the user id before the hand-off, using
                        // the same key onClickSubmit uses.
                        PreferencesUtils.putString(ActivityPersonIdCardMe.this, mPerson.getUserId().toString(), editName.getText().toString().trim());
                    }
                    if (verifyUrl != null){
                        doVerify(verifyUrl);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(true);
            }
        }, new String[]{name,number});

    }

    private void doVerify( String url) {
        if (hasApplication()) {
            // Open the certification page inside the Alipay app
            Intent action = new Intent(Intent.ACTION_VIEW);
            StringBuilder builder = new StringBuilder();
            builder.append("alipays://platformapi/startapp?appId=");
            builder.append("20000067");
            builder.append("&url=");
            builder.append(URLEncoder.encode(url));
            action.setData(Uri.parse(builder.toString()));
            startActivityForResult(action, 20);
            // Setting resume code 17428 right after launching means onPostResume runs
            // ConfirmAliVerify when the user returns, whatever result the app delivers.
            setResumeUpdateTypeCode(17428);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("是否下载并安装支付宝完成认证?")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent action = new Intent(Intent.ACTION_VIEW);
                            action.setData(Uri
                                    .parse("https://m.alipay.com"));
                            startActivity(action);
                        }
                    })
                    .setNegativeButton("算了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private boolean hasApplication() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action,
                PackageManager.GET_RESOLVED_FILTER);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer switch is on resultCode. Under RESULT_OK the image requests and request 20 are
        // handled, and any other result handles only request 20.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 17417:
                        // The picked content URI is turned into a file path. A null path shows an
                        // invalid-image toast and sets no resume code, so nothing is compressed.
                        String contentPath = getConfirmSelectedImageFilePath(data.getData());
                        setImageNameCapture(contentPath);
                        if (getImageNameCapture() == null) {
                            sendBroadcastToast(R.string.string_dialog_error_file_image_invalid);
                        } else {
                            setResumeUpdateTypeCode(17427);
                        }
                        break;

                    case REQUEST_IMAGE_CAPTURE:
                        // No path is read here, so the capture name set earlier is used as is when
                        // onPostResume compresses it.
                        setResumeUpdateTypeCode(17427);
                        break;

                    // returned from Alipay verification
                    case 20:{
                        setResumeUpdateTypeCode(17428);
                    }
                    break;
                }
                break;

            default:
                switch (requestCode) {
                    case 20:{
                        // Even a cancelled or failed return from Alipay schedules the status
                        // check, so the server is asked either way.
                        setResumeUpdateTypeCode(17428);
                    }
                    break;
                }
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The code that onActivityResult or doVerify stored picks the work. 17427 compresses and
        // shows the picked image, and 17428 checks the Alipay result.
        switch (resumeUpdateTypeCode()) {
            // compress the selected image and show it
            case 17427: {
                executeAsyncTask(new RequestAsyncTask() {

                    @Override
                    protected HttpResponse doInBackground(String... params) {
                        // The file is compressed before it is wrapped as a file URI, so any later
                        // upload sends the compressed version.
                        compressImageFile(getImageNameCapture());

                        switch (selectType) {
                            case 0:
                                imageIdcard = UtilUriMatcher.ResourcesScheme.FILE.wrap(getImageNameCapture());
                                break;
                            case 1:
                                imageWork = UtilUriMatcher.ResourcesScheme.FILE.wrap(getImageNameCapture());
                                break;
                        }

                        // No response is produced, and onPostExecute never reads its argument.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(HttpResponse result) {
                        // Only selectType 0 updates the screen: a placeholder first, then the
                        // loaded image and an uploaded-status label. For selectType 1, only
                        // imageWork is set.
                        switch (selectType) {
                            case 0:
                                imageViewID.setImageResource(R.drawable.shape_rectangle_solidgray_image);
                                getUtilImageLoader().displayImage(imageIdcard, imageViewID);
                                textUploadStatus.setBackgroundColor(getResources().getColor(R.color.color_text_white));
                                textUploadStatus.setTextColor(getResources().getColor(R.color.color_text_black));
                                textUploadStatus.setText("上传成功");
                                textUploadStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_verify_upload_idcard, 0, 0, 0);

                                break;
                        }
                    }
                }, new String[]{});
            }
            break;

            // check the Alipay verification result
            case 17428:{
                executeAsyncTask(new ConfirmAliVerify(), new String[]{});
            }
            break;
        }
    }
    /**
     * Sends aliVerifyBizNo to the server and reads certifyStatus from the result. status starts as
     * "", so a failed request or one with no usable status falls through to the failure toast.
     */
    class ConfirmAliVerify extends RequestAsyncTask{
        String status = "";
        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr = null;
            try {
                RequestAccount ra = new RequestAccount(getActivity());
                hr = ra.confirmAliVerify(aliVerifyBizNo);
                if (hr.isSuccess()){
                    // A missing certifyStatus key throws here, and the catch below turns that into
                    // an exception response.
                    status = hr.getJsonResult().getString("certifyStatus");
                }
            }catch (Exception e){
                e.printStackTrace();
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse hr) {
            dismissLoading();
            if (!hr.isSuccess()){
                alertToast(hr);
            }else {
                // Only the value "1" counts as certified.
                if (status.equals("1")){
                    alert("恭喜你 身份认证成功.",new DialogGenerator.DialogListenerAlert() {
                        @Override
                        public boolean onClickAlterPositive(View view) {
                            // After the user confirms the alert, a posted runnable sends
                            // EventVerifySuccess, sets RESULT_OK and closes the screen.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mUtilBus.post(new ActivityVIP.EventVerifySuccess());
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            return true;
                        }
                    });

                }else {
                    toast("认证失败 请重试");
                }
            }

        }

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }
    }
    /**
     * Fetches the current profile into mPerson and sorts each userDatum file into a list on the
     * person by its type, storing the file name wrapped as an image URL.
     */
    class MyAsyncTask extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson rp = new RequestPerson(ActivityPersonIdCardMe.this);
            HttpResponse hr = null;
            try {
                hr = rp.getCurrentPerson(getAccount().getUserId());
                if (hr.isSuccess()) {
                    JSONObject data = hr.getJsonData();
                    if (data.has("userInfo")) {
                        mPerson = getJSONSerializer().deSerialize(data.getJSONObject("userInfo"), Person.class);
                        // A userInfo object that cannot be deserialized becomes an error response.
                        // When userInfo is missing entirely, the result stays successful and
                        // mPerson stays null.
                        if (mPerson == null) {
                            hr = new HttpResponse("error", "数据格式错误,请联系管理员.");
                        }else {
                            if (data.has("userDatum")) {
                                List<EntityFile> imageFiles = getJSONSerializer().deSerialize(data.getJSONArray("userDatum"), EntityFile.class);
                                if (imageFiles != null) {
                                    verifyImages.addAll(imageFiles);
                                }
                                // For example, entries [IDCARD a.jpg, JOB b.jpg] add the wrapped
                                // a.jpg to the ID-card list and b.jpg to the job list. Types
                                // outside the six checked are skipped.
                                for (int i = 0; imageFiles != null && i < imageFiles.size(); i++) {
                                    EntityFile ef = imageFiles.get(i);
                                    if ("IDCARD".equals(ef.getType())) {
                                        mPerson.getListIDCard().add(Util.wrapImageUrlByFilename(ef.getName()));
                                    } else if ("ASSET".equals(ef.getType())) {
                                        mPerson.getListAsset().add(Util.wrapImageUrlByFilename(ef.getName()));
                                    } else if ("MARITAL".equals(ef.getType())) {
                                        mPerson.getListMarriage().add(Util.wrapImageUrlByFilename(ef.getName()));
                                    } else if ("DEGREE".equals(ef.getType())) {
                                        mPerson.getListEducation().add(Util.wrapImageUrlByFilename(ef.getName()));
                                    } else if ("JOB".equals(ef.getType())) {
                                        mPerson.getListJob().add(Util.wrapImageUrlByFilename(ef.getName()));
                                    } else if ("VIDEO".equals(ef.getType())) {
                                        mPerson.getListVCR().add(Util.wrapImageUrlByFilename(ef.getName()));
                                    }

                                }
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
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {

                alert(result.getMessage());
            } else {
                // Only the first ID-card image is shown, drawn over a gray placeholder. With no
                // ID-card entries the view is left unchanged.
                if (mPerson != null && mPerson.getListIDCard().size() > 0) {
                    imageViewID.setImageResource(R.drawable.shape_rectangle_solidgray_image);
                    getUtilImageLoader().displayImage(mPerson.getListIDCard().get(0), imageViewID);

                }

            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }
    }
}
