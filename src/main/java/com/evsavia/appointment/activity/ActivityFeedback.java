/*
 * Lets the user send feedback made of a type picked from a spinner plus free text. On creation it
 * binds the spinner to listTypeName. A background task then loads the feedback types into listType
 * and, back on the main thread, copies each name into listTypeName and refreshes the adapter. The
 * toolbar forward action checks the picked type and the text. A second task then sends them,
 * mapping the picked name back to its code, and closes the screen once the success alert is
 * confirmed.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivityFeedback extends BaseActivity {

    Spinner mSpinner;
    ArrayAdapter<String> mAdapterSpinner;
    /**
     * Backing list of mAdapterSpinner; it is changed only on the main thread, and each change is
     * followed by notifyDataSetChanged.
     */
    List<String> listTypeName = new ArrayList<>();
    /**
     * Parsed types in server order. Names are copied into listTypeName in the same order, and
     * getTypeCode searches this list by name.
     */
    List<FeedBack> listType = new ArrayList<>();
    EditText editNode;

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilPatternMatcher mUtilPatternMatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns a new serializer to the field, and both tasks read it from there.
        mJSONSerializer = new JSONSerializer();
        // Views come before data, because the loading task's onPostExecute refreshes
        // mAdapterSpinner, which is created in initializingView.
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
        setContentView(R.layout.activity_feedback);
        mSpinner = (Spinner) findViewById(R.id.id_2);
        editNode = (EditText) findViewById(R.id.id_3);

        // ArrayAdapter keeps this list reference, so names added to listTypeName later appear once
        // notifyDataSetChanged is called.
        mAdapterSpinner = new ArrayAdapter<String>(this, R.layout.item_spinner_metting_order_confirm, listTypeName);
        mAdapterSpinner.setDropDownViewResource(R.layout.item_spinner_dropdown_metting_rder_confirm);
        mSpinner.setAdapter(mAdapterSpinner);
    }

    @Override
    protected void initializingData() {
        // This task gets the activity in its constructor, and its onPostExecute calls super; the
        // send task below instead dismisses the loading dialog itself.
        RequestAsyncTask task = new RequestAsyncTask(ActivityFeedback.this) {
            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestCommon rc = new RequestCommon(ActivityFeedback.this);
                HttpResponse hr = null;
                try {
                    hr = rc.getBaseDefaultFeedbackType();
                    if (hr.isSuccess()) {
                        List<FeedBack> data = mJSONSerializer.deSerialize(hr.getJsonDataList(), FeedBack.class);
                        if (data != null) {
                            // listType is filled on the worker thread, while names reach
                            // listTypeName only in onPostExecute, so the adapter's list is never
                            // touched off the main thread.
                            listType.addAll(data);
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
                super.onPostExecute(result);
                if (!result.isSuccess()) {
                    // On failure the spinner stays empty, and any later send attempt stops at the
                    // type check.
                    ActivityFeedback.this.alert(result);
                } else {
                    for (FeedBack fb : listType) {
                        listTypeName.add(fb.name);
                    }
                    mAdapterSpinner.notifyDataSetChanged();
                }
            }
        };
        executeAsyncTask(task);
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // getSelectedItem returns null while the spinner has no items, for example after loading
        // the types failed.
        String type = (String) mSpinner.getSelectedItem();
        // Trimmed, so text of only spaces counts as empty.
        String node = editNode.getText().toString().trim();
        if (type == null || "".equals(type)) {
            alert("请选择你要反馈的类型.");
        } else if ("".equals(node)) {
            alert("请填写反馈的内容.");
        } else {
            RequestAsyncTask task = new RequestAsyncTask() {
                @Override
                protected HttpResponse doInBackground(String... params) {
                    RequestCommon rc = new RequestCommon(ActivityFeedback.this);
                    HttpResponse hr = null;
                    try {
                        // params holds the picked type name and the trimmed text, in the order
                        // passed to executeAsyncTask below.
                        hr = rc.sendFeedback(ActivityFeedback.this.getAccount().getUserId(), getTypeCode(params[0]), params[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        hr = HttpResponse.createException(e);
                    }
                    return hr;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    ActivityFeedback.this.dismissLoading();
                    if (!result.isSuccess()) {
                        ActivityFeedback.this.alert(result);
                    } else {
                        ActivityFeedback.this.alert(R.string.string_success_feedback, new DialogGenerator.DialogListenerAlert() {
                            @Override
                            public boolean onClickAlterPositive(View view) {
                                // Closing is posted to the handler, so it runs after the dialog
                                // click has been handled.
                                ActivityFeedback.this.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityFeedback.this.finish();
                                    }
                                });
                                return true;
                            }
                        });
                    }
                }

                @Override
                protected void onPreExecute() {
                    ActivityFeedback.this.showLoading(R.string.string_dialog_commiting, false);
                }

                // Linear search for the first type whose name matches. With a type {name "A", code
                // "7"}, the name "A" maps to "7" and a name that isn't found maps to "-1";
                // duplicate names resolve to the earliest entry.
                String getTypeCode(String typeName) {
                    String code = "-1";
                    for (FeedBack fb : listType) {
                        if (fb.name.equals(typeName)) {
                            code = fb.code;
                            break;
                        }
                    }
                    return code;
                }
            };
            // type and node are passed as task parameters, so the worker thread does not read the
            // views.
            executeAsyncTask(task, type, node);
        }
    }

    /**
     * Shape of one feedback type in the server's JSON list: name is shown in the spinner, and code
     * is what sendFeedback receives.
     */
    @JSONEntity
    public static class FeedBack {

        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        private Integer id;
        @JSONField(name = "name")
        private String name;
        @JSONField(name = "code")
        String code;

    }

}
