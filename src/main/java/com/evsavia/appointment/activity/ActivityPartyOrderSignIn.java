/*
 * Shows one party order and lets the user confirm its sign-in. onCreate reads the order id from
 * the intent, sets the layout and binds the annotated views, then loads the order detail in a
 * background request. The loaded order is kept in mPartyOrder, which onClickSign reads and
 * updates. Both requests turn any exception into an error response, hide the loading indicator,
 * and then either show a toast or update the views. Once the order reports it is signed in, the
 * button is disabled and greyed.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.PartyOrder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

/**
 * 聚会报名签到
 *
 */
public class ActivityPartyOrderSignIn extends BaseActivity {

    @InjectId(id = R.id.id_0)
    MyFontTextView textTitle;

    @InjectId(id = R.id.id_1)
    MyFontTextView textOrder;

    @InjectId(id = R.id.id_2)
    MyFontTextView textPhone;

    @InjectId(id = R.id.id_3)
    MyFontTextView textName;

    @InjectId(id = R.id.id_4)
    MyFontTextView textPersonCount;

    @InjectId(id = R.id.id_5)
    MyFontTextView textPrice;

    @InjectId(id = R.id.id_6)
    MyFontTextView textDate;

    @InjectId(id = R.id.id_7)
    MyFontTextView textButton;

    /**
     * This stays null when the intent carries no extras at all.
     */
    Integer partyOrderId;
    PartyOrder mPartyOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without the id gives 0
            // rather than null.
            this.partyOrderId = (Integer)extras.getInt("com.dalvoro.framework.common.ID");
        }
        // Views must be bound first because the load's result handler writes to them.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_party_order_signin);
        // This runs after setContentView so the annotated views belong to the layout that was just
        // set.
        Injector.injecting(this);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new RequestAsyncTask() {

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestParty r = new RequestParty(getActivity());
                HttpResponse response;
                try {
                    response = r.getPartyOrderDetail(partyOrderId);

                    if(response.isSuccess()) {
                        // The order is replaced only on a successful response; on failure it keeps
                        // its previous value.
                        mPartyOrder = getJSONSerializer().deSerialize(response.getJsonData(),
                                PartyOrder.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions, including deserialization errors, become a failed response, so
                    // the result handler shows a toast instead of crashing.
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();

                if (!result.isSuccess()) {
                    alertToast(result);
                } else if (mPartyOrder != null) {
                    textTitle.setText(mPartyOrder.getTitle());
                    textOrder.setText(mPartyOrder.getOrderCode());
                    textPhone.setText(mPartyOrder.getUserPhone());
                    textName.setText(mPartyOrder.getUserName());
                    // A null count is shown as empty text rather than the word null.
                    textPersonCount.setText(String.valueOf(mPartyOrder.getSignUpPersonCount() == null ? "" : mPartyOrder.getSignUpPersonCount()));
                    // Zero decimal places with half-up rounding, so 12.5 shows as 13元 and 12.4 as
                    // 12元.
                    textPrice.setText(String.format("%1$.0f元", mPartyOrder.getHadPayPrice()));
                    // Month is zero-padded but day is not, so day 2 of month 3 at 9:05 shows as
                    // year-03-2 09:05.
                    textDate.setText(getUtilDate().formatDate("%1$TY-%1$Tm-%1$Te %1$TH:%1$TM", mPartyOrder.getPayDateTime()));

                    // An order already signed in opens with the button disabled.
                    if (mPartyOrder.hasSingup()) {
                        textButton.setText("已签到");
                        textButton.setEnabled(false);
                        textButton.setBackgroundResource(R.drawable.shape_rectangle_corners_solidgray);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(false);
            }

        });
    }

    /**
     * Does nothing until the order has loaded or once it is signed in, which prevents a repeated
     * confirmation request.
     */
    public void onClickSign(View view) {
        if (mPartyOrder == null || mPartyOrder.hasSingup()) {
            return;
        }

        executeAsyncTask(new RequestAsyncTask() {

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestParty r = new RequestParty(getActivity());
                HttpResponse response;
                try {
                    // The order is confirmed by its order code, not by partyOrderId.
                    response = r.confirmSingUpPartyOrder(mPartyOrder.getOrderCode());

                    if(response.isSuccess()) {
                        // The local order is marked only after the server reports success, so the
                        // check below reflects the confirmed state.
                        mPartyOrder.setScanStatus(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                if (!result.isSuccess()) {
                    alertToast(result);
                } else if (mPartyOrder.hasSingup()) {
                    textButton.setText("已签到");
                    textButton.setEnabled(false);
                    textButton.setBackgroundResource(R.drawable.shape_rectangle_corners_solidgray);
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(false);
            }

        });
    }
}
