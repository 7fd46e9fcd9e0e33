/*
 * A business card screen that loads account info on a background task and fills in the name, job,
 * phone and company views. The remove button is hidden, and the send button is relabelled as
 * "collect their card" and opens ActivityChatBusinessCardNew. The request uses
 * getAccount().getUserId(), meaning the signed-in account's ID.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;

/**
 * 名片
 */
public class ActivityKeepBusinessCard extends BaseActivity {
    String toChatUsername, message;
    Person mPerson;
    Integer userId;
    TextView tvName,tvJob, tvPhone, tvEmail, tvCompany, btnSend, btnRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void inject (AppComponent appComponent) {
        super.inject(appComponent);
        // The base members are injected first; then the component fills this class's own fields.
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_business_card);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvJob = (TextView) findViewById(R.id.tv_job);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnRemove = (TextView) findViewById(R.id.btn_remove);
        // Hidden because this screen only offers the collect action.
        btnRemove.setVisibility(View.GONE);
        btnSend.setText("收藏TA的名片");

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ActivityChatBusinessCardNew.class);
            }
        });

    }

    @Override
    protected void initializingData() {
        // The request runs in doInBackground, off the UI thread. onPreExecute and onPostExecute
        // run on the UI thread to show and hide the loading indicator and to update the views.
        executeAsyncTask(new RequestAsyncTask() {
            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestAccount r = new RequestAccount(getActivity());
                try {
                    HttpResponse response = r.getCurrentAccountInfo(getAccount().getUserId());
                    if (response.isSuccess()) {
                        // mPerson is set only on a successful response. A failed call leaves any
                        // earlier value in place.
                        mPerson = getJSONSerializer().deSerialize(response.getJsonData(), Person.class);
                    }
                    return response;
                } catch (Exception e) {
                    Mylog.printStackTrace(e);
                    // Exceptions become a failed HttpResponse, so onPostExecute always gets a
                    // result and reports it through alertToast.
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(false);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                // A successful response whose person did not deserialize leaves the views
                // unchanged, with no message.
                if (!result.isSuccess()) {
                    alertToast(result);
                } else if (mPerson != null) {
                    // The person carries no email, so tvEmail stays empty.
                    tvName.setText(mPerson.getName());
                    tvJob.setText(mPerson.getJob());
                    tvPhone.setText(mPerson.getPhoneNumber());
                    tvCompany.setText(mPerson.getCompany());
                }
            }
        });
    }
}
