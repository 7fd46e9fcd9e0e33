/*
 * Screen that looks up a user by the number typed into its single text field. The toolbar's
 * forward action trims the input, rejects an empty value, and runs SearchPersonById. That task
 * queries the server in the background and builds a Person from "userInfo" plus the optional
 * "isVip" flag. Back on the main thread, it either opens that person's information screen or shows
 * an alert. A RESULT_OK returned from a started screen is passed on as this screen's own result.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.view.MyFontEditText;

public class ActivitySearchSample extends BaseActivity {

    MyFontEditText editNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_search_sample);

        editNo = (MyFontEditText) findViewById(R.id.id_0);
    }

    @Override
    protected void initializingData() {

    }

    @Override
    public void toolbarForwardOnclick(View view) {
        String no = editNo.getText().toString().trim();
        if ("".equals(no)) {
            alert("请输入易悦号");
            return;
        }
        executeAsyncTask(new SearchPersonById(no), new String[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is forwarded, and the screen stays open; other result codes are ignored.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    class SearchPersonById extends RequestAsyncTask {
        /**
         * Set only when a successful response has "userInfo"; null tells onPostExecute that no
         * user matched.
         */
        Person person;
        String no;

        public SearchPersonById(String no) {
            this.no = no;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse response;
            RequestPerson r = new RequestPerson(getActivity());
            try {
                response = r.queryPersonByUyeoId(no);
                // A successful response without "userInfo" leaves person null, which onPostExecute
                // shows as "user not found" rather than as an error.
                if (response.isSuccess() && response.getJsonData().has("userInfo")) {
                    person = getJSONSerializer().deSerialize(response.getJsonData().getJSONObject("userInfo"), Person.class);
                    if (response.getJsonData().has("isVip")) {
                        person.setVip(response.getJsonData().getBoolean("isVip"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one thrown while reading the JSON, becomes a failed
                // response shown through alert(result).
                response = HttpResponse.createException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (!result.isSuccess()) {
                alert(result);
            } else if (person != null) {
                startActivityPersonInformation(person.getUserId(), person.isVip(), 17446, null);
                // The field is cleared once the profile screen is started, so the next search
                // begins with an empty input.
                editNo.setText("");
            } else {
                alert("未找到该用户");
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_requesting, false);
        }
    }
}
