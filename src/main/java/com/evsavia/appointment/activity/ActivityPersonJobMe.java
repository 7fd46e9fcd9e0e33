/*
 * Lets the signed-in user enter a company and a job title and attach one job-proof photo, then
 * uploads them and returns the entered values to the caller. On creation a background task fetches
 * the current person from the server, sorts the person's files into per-type lists and shows the
 * first job photo. Picking a photo runs in three steps: onActivityResult records the chosen path
 * and sets resume code 17427, onPostResume compresses the image and stores its file URI in
 * imageWork, and onClickSubmit later uploads it. After a successful upload the person is fetched
 * again and saved to the local database before the activity finishes with RESULT_OK.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.EntityFile;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.PreferencesUtils;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.ViewTopToolBar;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityPersonJobMe extends BaseActivity {

    /**
     * Shows the existing or newly chosen job photo.
     */
    ImageView imageViewID;
    /**
     * Only the value 0 is handled by onPostResume, so it is the only selection that fills
     * imageWork.
     */
    int selectType;

    private ViewTopToolBar vtb;
    MyFontTextView textViewMessage;
    /**
     * Optional notice passed in by the caller; when it is null the message view keeps its layout
     * visibility.
     */
    String message;

    private MyFontEditText edit_company;
    private MyFontEditText edit_job;

    /**
     * File URI of a photo picked in this session; null means no new photo, which onClickSubmit
     * treats as "keep the existing one".
     */
    String imageWork;
    String name;

    /**
     * Filled by MyAsyncTask on a worker thread and read on the UI thread afterwards; stays null if
     * the fetch fails or the response has no userInfo.
     */
    Person mPerson;

    /**
     * Collects every file from the fetched userDatum array, whatever its type.
     */
    List<EntityFile> verifyImages = new ArrayList<EntityFile>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //save the data from the intent
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Must be read before initializingView, which decides whether to show the message from
            // this field.
            message = b.getString("com.dalvoro.framework.common.MESSAGE");
        }

        //initializing the ui
        initializingView();
        initializingData();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_person_job_me);

        imageViewID = (ImageView) findViewById(R.id.id_2);
        vtb = (ViewTopToolBar) findViewById(R.id.vtb);
        textViewMessage = (MyFontTextView) findViewById(R.id.id_5);

        edit_company = (MyFontEditText) findViewById(R.id.edit_company);
        edit_job = (MyFontEditText) findViewById(R.id.edit_job);

        if (message != null) {
            textViewMessage.setText(message);
            textViewMessage.setVisibility(View.VISIBLE);
        }

        // Clears the toolbar's right-hand title.
        vtb.setTextViewRightTitle("");
    }

    @Override
    protected void initializingData() {

        executeAsyncTask(new MyAsyncTask());
    }

    public void onClickCaptureID(View v) {
        selectType = 0;
        // The picker opens only when requestStore returns true; otherwise the user must tap again
        // after granting storage access.
        if (getUtilPermission().requestStore()) {
            confirmSelectImageButtonBlur();
        }
    }

    public void onClickSubmit(View v) {

        String compant_value = edit_company.getText().toString().trim();
        String job_value = edit_job.getText().toString().trim();
        // Both fields are trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(compant_value) || TextUtils.isEmpty(job_value)) {
            alert("企业跟职位都不能少哦");
        } else if (imageWork == null && (mPerson == null || !mPerson.verifyedJob())) {
            alert("请重新选择资料相片!");
        } else if (imageWork == null) {
            // No new photo but the job is already verified: the activity closes without a request
            // and without setting a result, so edited text is not sent.
            finish();
        } else {
            executeAsyncTask(new RequestAsyncTask(ActivityPersonJobMe.this) {

                @Override
                protected void onPreExecute() {
                    showLoading(R.string.string_dialog_commiting, false);
                }

                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse hr = null;
                    HttpResponse hr_person;
                    RequestAccount r = new RequestAccount(ActivityPersonJobMe.this);
                    RequestPerson rp = new RequestPerson(ActivityPersonJobMe.this);

                    int time;
                    try {
                        if (imageWork != null) {
                            // A photo that is already an http or https URL needs no upload,
                            // leaving hr null.
                            switch (UtilUriMatcher.ResourcesScheme.ofUri(imageWork)) {
                                case HTTP:
                                case HTTPS:
                                    //nothing to do
                                    break;
                                default:
                                    time = 0;
                                    // Up to five attempts: time goes 0, then 1 to 4 through the
                                    // pre-increment, so a fifth failure stops the loop and its
                                    // response is returned.
                                    do {
                                        // Company and job are sent Base64-encoded as UTF-8
                                        // together with the image.
                                        hr = r.uploadWorkerImage(getAccount().getUserId(), imageWork, Base64.encode(compant_value.trim(), "UTF-8"), Base64.encode(job_value.trim(), "UTF-8"));
                                    } while (!hr.isSuccess() && (++time) < 5);
                                    if (!hr.isSuccess()) {
                                        return hr;
                                    }
                            }
                        }
                        try {
                            // Re-reads the person after the upload so the local copy reflects the
                            // server; any failure here is only logged and does not change the
                            // upload result.
                            hr_person = rp.getCurrentPerson(getAccount().getUserId());
                            if (hr_person.isSuccess()) {
                                JSONObject dataPerson = hr_person.getJsonData();
                                if (dataPerson.has("userInfo")) {
                                    Person person = getJSONSerializer().deSerialize(dataPerson.getJSONObject("userInfo"), Person.class);
                                    if (person != null) {
                                        List<Person> persons = getSQLPersister().get(Person.class, "user_id=?", new String[]{String.valueOf(person.getUserId())});
                                        if (persons != null && persons.size() > 0) {
                                            // Copies the local row id of the record with the same
                                            // user_id onto the fresh object before persisting it,
                                            // so the stored entry is matched to the existing row.
                                            person.setId(persons.get(0).getId());
                                        }

                                        getSQLPersister().persister(person);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // When nothing was uploaded hr is still null, so a success response with
                        // an explanatory message is made.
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
                        // Clears cached picked-image files only after success, so a failed upload
                        // can be retried with the same picture.
                        clearCacheImagePoolFile();

                        if (result.getMessage() != null) {
                            toast(result.getMessage());
                        }
                        Intent intent = new Intent();
                        Bundle bundles = new Bundle();
                        // The caller receives the trimmed job and company under the keys "job" and
                        // "company".
                        bundles.putString("job", edit_job.getText().toString().trim());
                        bundles.putString("company", edit_company.getText().toString().trim());
                        intent.putExtras(bundles);
                        if (mPerson != null) {
                            // Preference keys are the user id followed by a suffix, e.g. user 42
                            // gives "42job_value" and "42company_value".
                            PreferencesUtils.putString(ActivityPersonJobMe.this, mPerson.getUserId().toString() + "job_value", edit_job.getText().toString().trim());
                            PreferencesUtils.putString(ActivityPersonJobMe.this, mPerson.getUserId().toString() + "company_value", edit_company.getText().toString().trim());
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed picks are ignored and leave imageWork unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 17417:
                    // Request 17417 returns a content URI that must be resolved to a file path; a
                    // null path means the picked item could not be used as an image.
                    setImageNameCapture(getConfirmSelectedImageFilePath(intent.getData()));
                    if (getImageNameCapture() == null) {
                        sendBroadcastToast(R.string.string_dialog_error_file_image_invalid);
                    } else {
                        // Processing is deferred to onPostResume through resume code 17427 instead
                        // of being done here.
                        setResumeUpdateTypeCode(17427);
                    }
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    // For a camera capture the image name is already known, so only the resume
                    // code is set.
                    setResumeUpdateTypeCode(17427);
                    break;
            }
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        switch (resumeUpdateTypeCode()) {
            case 17427:
                executeAsyncTask(new RequestAsyncTask() {
                    @Override
                    protected HttpResponse doInBackground(String... params) {
                        // Compression runs off the UI thread before the file URI is built, so the
                        // upload later sends the compressed file.
                        compressImageFile(getImageNameCapture());
                        switch (selectType) {
                            case 0:
                                imageWork = UtilUriMatcher.ResourcesScheme.FILE.wrap(getImageNameCapture());
                                break;

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(HttpResponse result) {
                        switch (selectType) {
                            case 0:
                                // Puts a gray placeholder in place before the loader draws the new
                                // picture.
                                imageViewID.setImageResource(R.drawable.shape_rectangle_solidgray_image);
                                getUtilImageLoader().displayImage(imageWork, imageViewID);
                                break;

                        }
                    }
                });
                break;
        }
    }

    /**
     * Loads the current person and its files once at start-up and shows the first job photo.
     */
    class MyAsyncTask extends RequestAsyncTask {
        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse hr;

            RequestPerson rp = new RequestPerson(ActivityPersonJobMe.this);

            try {

                hr = rp.getCurrentPerson(getAccount().getUserId());
                if (hr.isSuccess()) {
                    JSONObject data = hr.getJsonData();
                    // A success response without userInfo keeps hr successful while mPerson stays
                    // null, so nothing is shown.
                    if (data.has("userInfo")) {// 解析完整的数据
                        mPerson = getJSONSerializer().deSerialize(data.getJSONObject("userInfo"), Person.class);
                        if (mPerson == null) {
                            // A userInfo object that cannot be deserialized is turned into an
                            // error response, which onPostExecute shows as an alert.
                            hr = new HttpResponse("error", "数据格式错误,请联系管理员.");
                        } else {
                            if (data.has("userDatum")) {// 用户的图片
                                List<EntityFile> imageFiles = getJSONSerializer().deSerialize(data.getJSONArray("userDatum"), EntityFile.class);
                                if (imageFiles != null) {
                                    verifyImages.addAll(imageFiles);
                                }

                                // Each file's name is turned into a URL and added to the list for
                                // its type; types other than the six listed are skipped.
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
                // Only the first JOB file is displayed, even when several exist.
                if (mPerson != null && mPerson.getListJob().size() > 0) {
                    imageViewID.setImageResource(R.drawable.shape_rectangle_solidgray_image);
                    getUtilImageLoader().displayImage(mPerson.getListJob().get(0), imageViewID);
                }
            }
        }
    }

}
