/*
 * Shows a screen with two counts, unused discounts and invited persons, which one background task
 * fetches after the layout is set up. onCreate sets the layout and looks up the two text views
 * before starting the task, because the task's onPostExecute writes into those views. The task
 * runs two requests in turn on the worker thread, filters the deserialized discounts and keeps the
 * persons list. Back on the main thread it either shows the counts, or shows the error and closes
 * the screen once the alert is confirmed. The click handlers open other screens or the share flow.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Discount;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.net.RequestPerson;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ActivityFeedMeetingDetail extends BaseActivity {

    /**
     * Filled through appComponent.inject; the background task uses it to turn each response's JSON
     * list into model objects.
     */
    @Inject
    JSONSerializer mJSONSerializer;
    TextView textDiscount;
    TextView textInvitation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializingView must run first, because the task's onPostExecute writes to textDiscount
        // and textInvitation, which are only assigned there.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        // Fills this class's @Inject fields through the generated members injector, which runs
        // BaseActivity's injection before its own.
        appComponent.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_feed_metting_detail);
        textDiscount = (TextView) findViewById(R.id.id_0);
        textInvitation = (TextView) findViewById(R.id.id_1);
    }

    @Override
    protected void initializingData() {
        MyRequestAsyncTask task = new MyRequestAsyncTask();
        executeAsyncTask(task);
    }

    public void onClickDiscount(View view) {
        startActivity(ActivityMyDiscountSingle.class);
    }

    public void onClickInvitation(View view) {
        startActivity(ActivityPersonInvitation.class, new Bundle());
    }

    public void onClickInviting(View view) {
        shareToMyFriend(null);
    }

    /**
     * Loads both counts off the main thread. Its two lists are filled in doInBackground and read
     * in onPostExecute, so they live on the task rather than in locals.
     */
    class MyRequestAsyncTask extends RequestAsyncTask {

        /**
         * Starts empty, so the count shown is 0 when the discount request is not successful or
         * returns nothing; listPerson instead stays null in that case and is checked at display
         * time.
         */
        List<Discount> listDescount = new ArrayList<Discount>();
        List<Person> listPerson;

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestMeeting rmm = new RequestMeeting(ActivityFeedMeetingDetail.this.getActivity());
            RequestAccount rc = new RequestAccount(ActivityFeedMeetingDetail.this.getActivity());
            RequestPerson rp = new RequestPerson(ActivityFeedMeetingDetail.this.getActivity());
            HttpResponse hr = null;
            try {
                // Only unused discounts are kept. For example, a response of three discounts with
                // one used yields a count of 2.
                hr = rc.getAccountBalanceAndDescount(ActivityFeedMeetingDetail.this.getAccount().getUserId(), "CASH", null);
                if (hr.isSuccess()) {
                    List<Discount> descounts = mJSONSerializer.deSerialize(hr.getJsonDataList(), Discount.class);
                    // The null check in the loop condition covers a deserializer that returns
                    // null, which leaves listDescount empty.
                    for (int i = 0; descounts != null && i < descounts.size(); i++) {
                        Discount descount = descounts.get(i);
                        if (descount.isUnused()) {
                            listDescount.add(descount);
                        }
                    }
                }

                // hr is overwritten here, so the response handed to onPostExecute is the
                // invited-persons result; a failed discount request on its own does not trigger
                // the error alert.
                hr = rp.getAddInvitatedPerson(ActivityFeedMeetingDetail.this.getAccount().getUserId());
                if (hr.isSuccess()) {
                    listPerson = mJSONSerializer.deSerialize(hr.getJsonDataList(), Person.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from either request or from deserializing becomes an error
                // response, which onPostExecute shows as an alert.
                hr = HttpResponse.createException(e);
            }
            return hr;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // Hides the dialog opened in onPreExecute, on both the error and the success path.
            ActivityFeedMeetingDetail.this.dismissLoading();
            if (!result.isSuccess()) {
                ActivityFeedMeetingDetail.this.alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                    @Override
                    public boolean onClickAlterPositive(View view) {
                        // finish is posted to the handler rather than called inside the dialog
                        // callback, so closing the screen is deferred until after the click is
                        // handled.
                        ActivityFeedMeetingDetail.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ActivityFeedMeetingDetail.this.finish();
                            }
                        });
                        return true;
                    }
                });
            } else {
                textDiscount.setText(String.format("%1$d张", listDescount.size()));
                // A null listPerson, left when deSerialize returned null, shows as 0.
                textInvitation.setText(String.format("%1$d人", listPerson == null ? 0 : listPerson.size()));
            }
        }

        @Override
        protected void onPreExecute() {
            ActivityFeedMeetingDetail.this.showLoading(R.string.string_loading, false);
        }

        /**
         * Builds the node text followed by the price with no decimals, and adds the remaining days
         * when getOutDay is set; e.g. node "A", price 50.0 and outDay 3 give "A50(剩余:3天)".
         * Locale.CHINA fixes how the numbers are formatted.
         */
        String formatDescountString(Discount descount) {
            if (descount.getOutDay() == null) {
                return String.format(Locale.CHINA, "%1$s%2$.0f", descount.getNode(), descount.getPrice());
            } else {
                return String.format(Locale.CHINA, "%1$s%2$.0f(剩余:%3$d天)", descount.getNode(), descount.getPrice(), descount.getOutDay());
            }
        }

    }

}
