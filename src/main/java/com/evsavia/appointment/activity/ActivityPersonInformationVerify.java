/*
 * Lets a user supply verification images in five groups: an ID card front and back pair, plus
 * marriage, asset, work and education lists. When the launching intent carries a check code,
 * initializingData fetches the current person in the background, sorts the returned image records
 * by type into the person's lists, then copies them into this screen's own lists. Each onClick
 * method opens an image selector with one list and a request code, and onActivityResult writes the
 * chosen images back into that list. onClickSubmit deletes server records the user dropped,
 * uploads each image that is not already an http or https URL with up to five tries, refreshes the
 * locally stored person, then opens the main screen.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.EntityFile;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityPersonInformationVerify extends BaseActivity {

    /**
     * Created only inside the submit task, on its background thread, to store the refreshed person
     * locally.
     */
    SQLPersister mSQLPersister;
    MyUtilUseShareProperty mShareProperty;
    /**
     * Person loaded by initializingData; its typed lists hold the wrapped URLs of images already
     * on the server and act as the baseline submit compares against to find deletions. Stays null
     * when no check code was passed.
     */
    Person mPerson;
    /**
     * Created in onCreate before initializingData runs, since both background tasks use it to turn
     * JSON into objects.
     */
    JSONSerializer mJSONSerializer;
    /*-------后台返回数据------*/
    List<EntityFile> verifyImages = new ArrayList<EntityFile>();
    /**
     * Read from the launching intent. When non-null the screen edits existing data: it loads
     * first, diffs on submit and goes straight to the main screen on success. When null it is a
     * first submission that ends with a welcome dialog.
     */
    String accountCheckCode;
    String message;
    /**
     * Each list below holds image references for one group as the user currently sees them: server
     * URLs from the load, or values returned by a selector.
     */
    ArrayList<String> listAsset = new ArrayList<String>();
    /**
     * Always exactly two slots, front then back, matching PARAM_1 and PARAM_2 of the ID card
     * selector; a null slot means no image chosen for that side.
     */
    ArrayList<String> listIdCard = new ArrayList<String>();

    {
        // Pre-filling two nulls lets set(0) and set(1) work in onActivityResult and in the load
        // copy without an IndexOutOfBoundsException; using add there instead would grow the list
        // past two.
        listIdCard.add(null);
        listIdCard.add(null);
    }

    /**
     * Filled from JOB records and uploaded with uploadWorkerImage.
     */
    ArrayList<String> listWorking = new ArrayList<String>();
    ArrayList<String> listMarriage = new ArrayList<String>();
    ArrayList<String> listEducation = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are optional; without them accountCheckCode stays null and no loading happens.
        Bundle params = getIntent().getExtras();
        if (null != params) {
            // A message extra, when present, is shown at once as an alert. This local hides the
            // message field, which is left untouched.
            String message = params.getString("com.gmdate.appointment.common.MESSAGE");
            if (null != message) {
                alert(message);
            }
            accountCheckCode = params.getString("com.gmdate.appointment.common.CODE", null);
        }
        mJSONSerializer = new JSONSerializer();
        mShareProperty = new MyUtilUseShareProperty(this);
        // View setup must come before data loading, since the load's results feed what the click
        // handlers pass on.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_person_information_verify);
    }

    @Override
    protected void initializingData() {
        // Only edit mode loads; in first-submission mode the lists start empty, and the ID card
        // list starts as two nulls.
        if (null != accountCheckCode) {
            executeAsyncTask(new RequestAsyncTask(this) {
                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse hr = null;
                    try {
                        RequestPerson rp = new RequestPerson(ActivityPersonInformationVerify.this);
                        // Runs on a worker thread. When the call fails, hr stays as the server's
                        // response, so its message reaches the alert in onPostExecute.
                        hr = rp.getCurrentPerson(getAccount().getUserId());
                        if (hr.isSuccess()) {
                            JSONObject data = hr.getJsonData();
                            // A success response lacking userInfo is replaced by an error
                            // response, so the post step takes the retry path.
                            if (data.has("userInfo")) {
                                // Deserialized as the MyPerson type nested in
                                // ActivityPersonInformationMe but held in a Person field; a null
                                // result becomes an error response.
                                mPerson = mJSONSerializer.deSerialize(data.getJSONObject("userInfo"), ActivityPersonInformationMe.MyPerson.class);
                                if (null == mPerson) {
                                    hr = new HttpResponse("error", "数据格式错误,请联系管理员.");
                                } else if (data.has("userDatum")) {
                                    List<EntityFile> imageFiles = mJSONSerializer.deSerialize(data.getJSONArray("userDatum"), EntityFile.class);
                                    if (null != imageFiles) {
                                        // verifyImages keeps every record with its id, so
                                        // getDeleteEntityId can later map a URL back to the record
                                        // to delete.
                                        verifyImages.addAll(imageFiles);
                                    }
                                    // Each record is routed by its type string to one of the
                                    // person's lists as a wrapped URL. VIDEO sets a single value,
                                    // so a later VIDEO record overwrites an earlier one. Unknown
                                    // types go to no list but stay in verifyImages.
                                    for (int i = 0; null != imageFiles && i < imageFiles.size(); i++) {
                                        EntityFile ef = imageFiles.get(i);
                                        if ("IDCARD".equals(ef.getType())) {
                                            mPerson.getListIDCard().add(RequestCommon.wrapImageUrlByFilename(ef.getName()));
                                        } else if ("ASSET".equals(ef.getType())) {
                                            mPerson.getListAsset().add(RequestCommon.wrapImageUrlByFilename(ef.getName()));
                                        } else if ("MARITAL".equals(ef.getType())) {
                                            mPerson.getListMarriage().add(RequestCommon.wrapImageUrlByFilename(ef.getName()));
                                        } else if ("DEGREE".equals(ef.getType())) {
                                            mPerson.getListEducation().add(RequestCommon.wrapImageUrlByFilename(ef.getName()));
                                        } else if ("JOB".equals(ef.getType())) {
                                            mPerson.getListJob().add(RequestCommon.wrapImageUrlByFilename(ef.getName()));
                                        } else if ("VIDEO".equals(ef.getType())) {
                                            mPerson.setVcr(RequestCommon.wrapImageUrlByFilename(ef.getName()));
                                        }
                                    }
                                }
                            } else {
                                hr = new HttpResponse("error", "数据格式错误,请联系管理员.");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including JSON parsing errors, becomes an error response
                        // instead of crashing the task.
                        hr = HttpResponse.createException(e);
                    }
                    return hr;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    super.onPostExecute(result);
                    // On failure, confirming the alert re-runs initializingData after 500 ms, so
                    // the load is retried each time the user confirms.
                    if (!result.isSuccess()) {
                        alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                            @Override
                            public boolean onClickAlterPositive(View view) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initializingData();
                                    }
                                }, 500l);
                                return true;
                            }
                        });
                    } else {
                        if (null != accountCheckCode) {
                            // Copies at most two ID card URLs, bounded by both sizes. With three
                            // IDCARD records, slots 0 and 1 are filled and the third is dropped;
                            // with one record, slot 0 is filled and slot 1 stays null.
                            for (int i = 0; i < mPerson.getListIDCard().size() && i < listIdCard.size(); i++) {
                                String image = mPerson.getListIDCard().get(i);
                                listIdCard.set(i, image);
                            }
                            // addAll appends to lists that are still empty at this point, so each
                            // screen list mirrors the loaded one for its group.
                            if (!mPerson.getListMarriage().isEmpty()) {
                                listMarriage.addAll(mPerson.getListMarriage());
                            }
                            if (!mPerson.getListAsset().isEmpty()) {
                                listAsset.addAll(mPerson.getListAsset());
                            }
                            if (!mPerson.getListJob().isEmpty()) {
                                listWorking.addAll(mPerson.getListJob());
                            }
                            if (!mPerson.getListEducation().isEmpty()) {
                                listEducation.addAll(mPerson.getListEducation());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The empty override swallows the back key, so the user cannot leave this screen by pressing
     * back.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Passes the current front and back values, possibly null, to the selector; request code 1
     * routes its result to the ID card branch of onActivityResult.
     */
    public void onClickIDCard(View view) {
        Bundle params = new Bundle();
        params.putString("com.gmdate.appointment.common.TITLE", "认证资料");
        params.putString("com.gmdate.appointment.common.PARAM_1", listIdCard.get(0));
        params.putString("com.gmdate.appointment.common.PARAM_2", listIdCard.get(1));
        startActivity(ActivityImageSelectorIdCard.class, 1, params);
    }

    /**
     * Request code 2 routes the result to the marriage branch. PARAM_1 and PARAM_2 carry prompt
     * texts, and the current list is passed so the selector starts from it.
     */
    public void onClickStatusMetting(View view) {
        Bundle params = new Bundle();
        params.putString("com.gmdate.appointment.common.TITLE", "认证资料");
        params.putString("com.gmdate.appointment.common.PARAM_1", "请点击相机图标上传本人婚姻证明(最少一张)");
        params.putString("com.gmdate.appointment.common.PARAM_2", "上传的认证资料将经过验证系统加密处理，以保证个人信息不被泄露，请放心上传");
        params.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", listMarriage);
        startActivity(ActivityImageSelector.class, 2, params);
    }

    /**
     * Same pattern as the marriage handler, with the asset list and request code 3.
     */
    public void onClickProperty(View view) {
        Bundle params = new Bundle();
        params.putString("com.gmdate.appointment.common.TITLE", "认证资料");
        params.putString("com.gmdate.appointment.common.PARAM_1", "请点击相机图标上传本人资产证明(最少一张)，可以使房产证、购车证明、企业法人证明、银行现金证明等……");
        params.putString("com.gmdate.appointment.common.PARAM_2", "上传的认证资料将经过验证系统加密处理，以保证个人信息不被泄露，请放心上传");
        params.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", listAsset);
        startActivity(ActivityImageSelector.class, 3, params);
    }

    /**
     * Same pattern, with the work list and request code 4.
     */
    public void onClickWorking(View view) {
        Bundle params = new Bundle();
        params.putString("com.gmdate.appointment.common.TITLE", "认证资料");
        params.putString("com.gmdate.appointment.common.PARAM_1", "请点击相机图标上传本人名片或者工作证明(最少一张)");
        params.putString("com.gmdate.appointment.common.PARAM_2", "上传的认证资料将经过验证系统加密处理，以保证个人信息不被泄露，请放心上传");
        params.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", listWorking);
        startActivity(ActivityImageSelector.class, 4, params);
    }

    /**
     * Same pattern, with the education list and request code 5.
     */
    public void onClickEducation(View view) {
        Bundle params = new Bundle();
        params.putString("com.gmdate.appointment.common.TITLE", "认证资料");
        params.putString("com.gmdate.appointment.common.PARAM_1", "请点击相机图标上传本人学历证明(最少一张)");
        params.putString("com.gmdate.appointment.common.PARAM_2", "上传的认证资料将经过验证系统加密处理，以保证个人信息不被泄露，请放心上传");
        params.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", listEducation);
        startActivity(ActivityImageSelector.class, 5, params);
    }


    /**
     * Submission requires at least one non-null ID card slot; the other four groups may be empty.
     */
    public void onClickSubmit(View view) {
        boolean flag = false;
        for (String image : listIdCard) {
            if (null != image) {
                flag = true;
            }
        }
        if (!flag) {
            alert(R.string.string_null_idcard);
        } else {
            executeAsyncTask(new RequestAsyncTask(this) {
                // Ids of server records to remove. The field is scoped to this one task instance,
                // so each submit starts with an empty list.
                List<String> listDeleteId = new ArrayList<String>();
                DialogGeneratorFragment dialog;

                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse hr = null;
                    RequestAccount r = new RequestAccount(ActivityPersonInformationVerify.this);
                    RequestPerson rp = new RequestPerson(ActivityPersonInformationVerify.this);
                    try {
                        // The deletion diff runs only in edit mode, where mPerson and verifyImages
                        // were loaded.
                        if (null != accountCheckCode) {
                            List<String> tagImages = new ArrayList<String>();
                            // tagImages is the loaded baseline taken from mPerson; resultImages is
                            // the current screen state, including any null ID card slots.
                            tagImages.addAll(mPerson.getListIDCard());
                            tagImages.addAll(mPerson.getListAsset());
                            tagImages.addAll(mPerson.getListEducation());
                            tagImages.addAll(mPerson.getListJob());
                            tagImages.addAll(mPerson.getListMarriage());
                            List<String> resultImages = new ArrayList<String>();
                            resultImages.addAll(listIdCard);
                            resultImages.addAll(listAsset);
                            resultImages.addAll(listEducation);
                            resultImages.addAll(listWorking);
                            resultImages.addAll(listMarriage);
                            // A record is deleted only if its URL is in the loaded lists but not
                            // in the lists now on screen.
                            listDeleteId.addAll(getDeleteEntityId(verifyImages, tagImages, resultImages));
                            if (listDeleteId.size() > 0) {
                                // Deletion runs before any upload. Its response is not checked and
                                // never becomes hr.
                                r.deleteAccountVerifyImage(getAccount().getUserId(), listDeleteId);
                            }
                        }

                        // Groups upload in the order ID card, marriage, asset, work, education. An
                        // image with an http or https scheme is already on the server and is
                        // skipped; any other scheme is treated as a new image and uploaded.
                        for (String image : listIdCard) {
                            if (null != image) {
                                switch (UtilUriMatcher.ResourcesScheme.ofUri(image)) {
                                    case HTTP:
                                    case HTTPS:
                                        continue;
                                }
                                // Allows up to five attempts. After failed attempts 1 to 4, ++time
                                // yields 1 to 4 and the loop repeats; after a fifth failure ++time
                                // reaches 5 and the loop stops. A final failure returns at once,
                                // so later groups and the person refresh are skipped, while
                                // earlier groups stay uploaded.
                                int time = 0;
                                do {
                                    hr = r.uploadIDCardImage(getAccount().getUserId(), image, "IDCARD", null, null);
                                } while (!hr.isSuccess() && ++time < 5);
                                if (!hr.isSuccess()) {
                                    return hr;
                                }
                            }
                        }

                        // Marriage images follow the same skip, retry and early-return rule.
                        for (String image : listMarriage) {
                            if (null != image) {
                                switch (UtilUriMatcher.ResourcesScheme.ofUri(image)) {
                                    case HTTP:
                                    case HTTPS:
                                        continue;
                                }
                                int time = 0;
                                do {
                                    hr = r.uploadMarriageImage(getAccount().getUserId(), image);
                                } while (!hr.isSuccess() && ++time < 5);
                                if (!hr.isSuccess()) {
                                    return hr;
                                }
                            }
                        }

                        // Asset images follow the same rule.
                        for (String image : listAsset) {
                            if (null != image) {
                                switch (UtilUriMatcher.ResourcesScheme.ofUri(image)) {
                                    case HTTP:
                                    case HTTPS:
                                        continue;
                                }
                                int time = 0;
                                do {
                                    hr = r.uploadAssetImage(getAccount().getUserId(), image);
                                } while (!hr.isSuccess() && ++time < 5);
                                if (!hr.isSuccess()) {
                                    return hr;
                                }
                            }
                        }

                        // Work images follow the same rule, using uploadWorkerImage.
                        for (String image : listWorking) {
                            if (null != image) {
                                switch (UtilUriMatcher.ResourcesScheme.ofUri(image)) {
                                    case HTTP:
                                    case HTTPS:
                                        continue;
                                }
                                int time = 0;
                                do {
                                    hr = r.uploadWorkerImage(getAccount().getUserId(), image);
                                } while (!hr.isSuccess() && ++time < 5);
                                if (!hr.isSuccess()) {
                                    return hr;
                                }
                            }
                        }

                        // Education images follow the same rule and form the last group.
                        for (String image : listEducation) {
                            if (null != image) {
                                switch (UtilUriMatcher.ResourcesScheme.ofUri(image)) {
                                    case HTTP:
                                    case HTTPS:
                                        continue;
                                }
                                int time = 0;
                                do {
                                    hr = r.uploadEducationImage(getAccount().getUserId(), image);
                                } while (!hr.isSuccess() && ++time < 5);
                                if (!hr.isSuccess()) {
                                    return hr;
                                }
                            }
                        }
                        // The refresh is best effort: its own try catches every failure, so a
                        // failed refresh still lets the submit report the upload result.
                        try {
                            HttpResponse hrPerson = rp.getCurrentPerson(getAccount().getUserId());
                            if (hrPerson.isSuccess()) {
                                JSONObject dataPerson = hrPerson.getJsonData();
                                if (dataPerson.has("userInfo")) {
                                    Person person = mJSONSerializer.deSerialize(dataPerson.getJSONObject("userInfo"), Person.class);
                                    if (null != person) {
                                        mSQLPersister = new SQLPersister(ActivityPersonInformationVerify.this);
                                        // Looks up the local row by user_id and copies its id into
                                        // the new person, so the stored person carries the
                                        // existing row's id. When no row exists, the id is left as
                                        // deserialized.
                                        List<Person> persons = mSQLPersister.get(Person.class, "user_id=?", new String[]{String.valueOf(person.getUserId())});
                                        if (null != persons && persons.size() > 0) {
                                            person.setId(persons.get(0).getId());
                                        }
                                        mSQLPersister.persister(person);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // hr is still null only when no upload ran, because every image was null
                        // or already a URL. In that case a success response is made; otherwise hr
                        // holds the last upload's success.
                        hr = null == hr ? new HttpResponse("success", "上传文件为空,上传完成.") : hr;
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
                        // On failure the response is shown and the user stays here to try again;
                        // lists are not reset.
                        alert(result);
                    } else {
                        // A first submission shows a welcome dialog whose button opens the main
                        // screen, while edit mode opens it directly. NEW_TASK together with
                        // CLEAR_TASK clears the current task, so back cannot return to this
                        // screen.
                        if (null == accountCheckCode) {
                            alertWellcom(R.string.string_dialog_register_success, new DialogGenerator.DialogListenerAlert() {
                                @Override
                                public boolean onClickAlterPositive(View view) {
                                    // Posted to the handler, so the activity switch runs after the
                                    // click that dismissed the dialog has finished.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(ActivityPersonInformationVerify.this, ActivityMain.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }

                                    });
                                    return true;
                                }
                            });
                        } else {
                            Intent intent = new Intent(ActivityPersonInformationVerify.this, ActivityMain.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    // The loading indicator appears before any background work starts.
                    showLoading(R.string.string_dialog_uploading, false);
                }

                // Builds a centered custom dialog with one button and shows it through a dialog
                // fragment. A fragment with the same default tag is removed in the same
                // transaction first, so an earlier dialog with that tag is replaced.
                void alertWellcom(int message, DialogGenerator.DialogListenerAlert listener) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    DialogCustom dc = new DialogCustom(ActivityPersonInformationVerify.this, R.style.style_dialog_theme_transparent);
                    Window window = dc.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.CENTER;
                    dc.getWindow().setAttributes(layoutParams);

                    View view = LayoutInflater.from(ActivityPersonInformationVerify.this).inflate(R.layout.dialog_alert, null);
                    TextView tv = (TextView) view.findViewById(R.id.id_1);
                    tv.setText(message);
                    Button button = (Button) view.findViewById(R.id.id_positive_dalvoro);
                    button.setText("进入主页");
                    // The dialog is handed to the listener as init param 0 and read back in
                    // onClick, so it is dismissed before the caller's listener runs.
                    button.setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                        @Override
                        public void onClick(View v) {
                            DialogCustom dc = (DialogCustom) getInitParams(0);
                            dc.dismiss();
                            if (null != listener) {
                                listener.onClickAlterPositive(v);
                            }
                        }
                    });
                    dc.setContentView(view);
                    // Width is 80% of the screen width, for example 864 px on a 1080 px wide
                    // display.
                    dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
                    dialog = DialogGeneratorFragment.newInstance(dc);
                    dialog.show(ft, "com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
                    // Made non-cancelable, so the button is the intended way to leave the dialog.
                    dialog.setCancelable(false);
                }

                // Returns the ids, as strings, of server records to delete. A record is deleted
                // only if its wrapped URL appears in tagImage (what was loaded) but not in
                // resultImage (what is on screen now). For example, a loaded image the user replaced is
                // missing from resultImage, so its id is returned.
                List<String> getDeleteEntityId(List<EntityFile> images, List<String> tagImage, List<String> resultImage) {
                    List<String> ids = new ArrayList<String>();
                    for (EntityFile image : images) {
                        String imageName = RequestCommon.wrapImageUrlByFilename(image.getName());
                        // contains compares with equals, so a match depends on
                        // wrapImageUrlByFilename producing the same string here as it did during
                        // the load.
                        if (tagImage.contains(imageName) && !resultImage.contains(imageName)) {
                            ids.add(String.valueOf(image.getId()));
                        }
                    }
                    return ids;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes the lists; a cancelled selector leaves them as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Both slots are overwritten, and a side gets null when the selector returns
                    // no value for it.
                    String imageFace = data.getStringExtra("com.gmdate.appointment.common.PARAM_1");
                    String imageFount = data.getStringExtra("com.gmdate.appointment.common.PARAM_2");
                    listIdCard.set(0, imageFace);
                    listIdCard.set(1, imageFount);
                    break;
                case 2:
                    // Each list group is replaced wholesale by the returned list, so an image the
                    // user removed in the selector disappears here and submit's diff then deletes
                    // its server record.
                    ArrayList<String> images = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
                    if (!listMarriage.isEmpty()) {
                        listMarriage.clear();
                    }
                    listMarriage.addAll(images);
                    break;
                case 3:
                    images = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
                    if (!listAsset.isEmpty()) {
                        listAsset.clear();
                    }
                    listAsset.addAll(images);
                    break;
                case 4:
                    images = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
                    if (!listWorking.isEmpty()) {
                        listWorking.clear();
                    }
                    listWorking.addAll(images);
                    break;
                case 5:
                    images = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
                    if (!listEducation.isEmpty()) {
                        listEducation.clear();
                    }
                    listEducation.addAll(images);
                    break;
                // Unknown request codes are ignored.
                default:
                    break;
            }
        }
    }

}
