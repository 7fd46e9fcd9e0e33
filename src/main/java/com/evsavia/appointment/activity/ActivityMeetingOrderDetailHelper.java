/*
 * Shows the details of one meeting order whose id arrives in the launching intent's extras.
 * onCreate reads the id, binds the views, then starts one background request. The worker thread
 * fills mMeetingOrder, listMeetingComboItem and currentUserId, and the post-execute step on the UI
 * thread reads them to fill the views. Which sections are filled depends on whether the signed-in
 * user is the order's own user or the invited party. Request or JSON failures end in an alert that
 * closes the screen, and tapping the meeting person opens that user's profile.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.MeetingComboItem;
import com.evsavia.appointment.model.MeetingOrder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityMeetingOrderDetailHelper extends BaseActivity {
    @Inject
    UtilTextSpan mUtilTextSpan;

    @Inject
    MyUtilDateTime mUtilDateTime;

    @Inject
    JSONSerializer mJSONSerializer;

    /**
     * Order to load. It stays null when the intent carries no extras, and initializingData then
     * skips the request. Bundle.getInt yields 0 when extras exist but the key is absent, so a
     * request for id 0 is still made.
     */
    Integer orderId;

    /**
     * Decides whether the consumption-code block (viewConsumptionCode) is shown after a successful
     * load; consumptionCode is the text put into textCode when it is.
     */
    boolean hasCustomerCode;

    /**
     * Signed-in user's id, read from the account on the worker thread only after a successful
     * response. It picks the layout branch and stops the viewer from opening their own profile.
     */
    Integer currentUserId;

    String consumptionCode;

    // 数据
    MeetingOrder mMeetingOrder;

    /**
     * Extra combo items from the response's mealExts array, filled on the worker thread and read
     * in updateInviterOrder; items are only appended, never cleared here.
     */
    List<MeetingComboItem> listMeetingComboItem = new ArrayList<>();

    // 消费券
    View viewConsumptionCode;

    TextView textCode;

    TextView textName;

    TextView textOrderId;

    TextView textDateOrder;

    /**
     * Receives the meeting theme rather than an address, and shows 无 when the theme is null or
     * empty.
     */
    TextView textAddress;

    TextView textDateMetting;

    TextView textPay;

    TextView textPayBalance;

    TextView textCity;

    TextView textPayTotal;

    TextView textMettingCombo;

    TextView textPayDescount;

    TextView textMeetingComboItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order id travels under the framework's shared ID extra key, the same key
        // onClickMeetingPerson uses when it opens a profile.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getInt("com.dalvoro.framework.common.ID");
        }

        // Views must be bound before initializingData, because the request's post-execute step
        // writes straight into these fields.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);

        // super.inject runs first so base-class dependencies exist before the component fills this
        // class's @Inject fields.
        appComponent.inject(this);
    }

    @SuppressLint("WrongViewCast") @Override
    protected void initializingView() {
        setContentView(R.layout.activity_metting_order_detail_helper);

        // container_1 holds the consumption code; updateMettingOrder later hides this same view
        // again by id.
        viewConsumptionCode = findViewById(R.id.container_1);
        textCode = (TextView) findViewById(R.id.id_0);

        textName = (TextView) findViewById(R.id.id_2);

        textDateMetting = (TextView) findViewById(R.id.id_3);
        textCity = (TextView) findViewById(R.id.id_4);
        textAddress = (TextView) findViewById(R.id.id_5);

        textMettingCombo = (TextView) findViewById(R.id.id_6);
        textMeetingComboItem = (TextView) findViewById(R.id.id_7);

        textOrderId = (TextView) findViewById(R.id.id_8);
        textDateOrder = (TextView) findViewById(R.id.id_9);
        textPayBalance = (TextView) findViewById(R.id.id_10);
        textPayDescount = (TextView) findViewById(R.id.id_11);
        textPay = (TextView) findViewById(R.id.id_12);
        textPayTotal = (TextView) findViewById(R.id.id_13);
    }

    @Override
    protected void initializingData() {
        // Without an order id no request is made, and the screen keeps its unfilled layout.
        if (orderId != null) {
            executeAsyncTask(new RequestAsyncTask() {
                @Override
                protected void onPreExecute() {
                    showLoading(R.string.string_loading, false);
                }

                @Override
                protected HttpResponse doInBackground(String... params) {
                    RequestMeeting rm = new RequestMeeting(ActivityMeetingOrderDetailHelper.this);

                    HttpResponse result;
                    try {
                        // The network call runs on the worker thread. Any exception from it or
                        // from the JSON reads below lands in the catch and becomes the returned
                        // response.
                        result = rm.getMettingOrder(orderId);
                        if (result.isSuccess()) {
                            // getJSONObject throws when detail is missing, so the whole load then
                            // ends in the error alert rather than a partial order.
                            JSONObject jsonData = result.getJsonData();
                            // Base fields come from the serializer. The detail object then
                            // overrides single fields, each only when its key is present, so an
                            // absent key leaves the deserialized value as it was.
                            mMeetingOrder = mJSONSerializer.deSerialize(jsonData, MeetingOrder.class);

                            // 额外属性
                            JSONObject jsonObject = jsonData.getJSONObject("detail");
                            // The value of userFirstName is stored through setUserLastName, and
                            // updateMettingOrder reads it back through getUserLastName for the
                            // displayed name.
                            if (jsonObject.has("userFirstName"))
                                mMeetingOrder.setUserLastName(jsonObject.getString("userFirstName"));
                            if (jsonObject.has("userSex"))
                                mMeetingOrder.setUserSex(jsonObject.getString("userSex"));

                            if (jsonObject.has("inviteUid"))
                                mMeetingOrder.setMeetingUserId(jsonObject.getInt("inviteUid"));
                            // Same pattern for the invited person: inviteUserFirstName lands in
                            // the meeting user's last-name field, which updateInviterOrder
                            // displays.
                            if (jsonObject.has("inviteUserFirstName"))
                                mMeetingOrder.setMeetingUserLastName(
                                        jsonObject.getString("inviteUserFirstName"));
                            if (jsonObject.has("inviteUserSex"))
                                mMeetingOrder.setMeetingUserSex(jsonObject.getString("inviteUserSex"));

                            // inviteTime is read as a long and later formatted with the 年月日
                            // pattern in both branches.
                            if (jsonObject.has("inviteTime"))
                                mMeetingOrder.setMeetingDate(jsonObject.getLong("inviteTime"));

                            if (jsonObject.has("inviteCityId"))
                                mMeetingOrder.setMeetingCityId(jsonObject.getInt("inviteCityId"));
                            if (jsonObject.has("inviteCity"))
                                mMeetingOrder.setMeetingCity(jsonObject.getString("inviteCity"));
                            if (jsonObject.has("inviteHotelId"))
                                mMeetingOrder.setMeetingHotelId(jsonObject.getInt("inviteHotelId"));
                            if (jsonObject.has("inviteHotel"))
                                mMeetingOrder.setMeetingHotel(jsonObject.getString("inviteHotel"));
                            // The topic name becomes the meeting theme, which both branches show
                            // in textAddress.
                            if (jsonObject.has("datingTopicName"))
                                mMeetingOrder.setMeetingTheme(jsonObject.getString("datingTopicName"));

                            if (jsonObject.has("orderId"))
                                mMeetingOrder.setOrderId(jsonObject.getInt("orderId"));
                            if (jsonObject.has("orderCode"))
                                mMeetingOrder.setOrderCode(jsonObject.getString("orderCode"));

                            if (jsonObject.has("mealId"))
                                mMeetingOrder.setMeetingComboId(jsonObject.getInt("mealId"));
                            if (jsonObject.has("mealName"))
                                mMeetingOrder.setMeetingComboName(jsonObject.getString("mealName"));
                            if (jsonObject.has("mealPrice"))
                                mMeetingOrder.setMeetingComboPrice(jsonObject.getDouble("mealPrice"));
                            // ticketPrice is stored as the discount; updateInviterOrder shows 无
                            // when no discount is set.
                            if (jsonObject.has("ticketPrice"))
                                mMeetingOrder.setDescount(jsonObject.getDouble("ticketPrice"));
                            if (jsonObject.has("balance"))
                                mMeetingOrder.setPayBalance(jsonObject.getDouble("balance"));

                            // mealExts is optional, and a null list from the serializer is skipped
                            // rather than added.
                            if (jsonObject.has("mealExts")) {
                                List<MeetingComboItem> lst =
                                        mJSONSerializer.deSerialize(jsonObject.getJSONArray("mealExts"),
                                                MeetingComboItem.class);

                                if (lst != null)
                                    listMeetingComboItem.addAll(lst);
                            }

                            // Assigned only on success, after the order is parsed, so it is set
                            // before the success branch compares it.
                            currentUserId = getAccount().getUserId();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // Turns any failure into a response object, so onPostExecute receives a
                        // result instead of the task failing.
                        result = HttpResponse.createException(ex);
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    // The loading indicator is dismissed first in both outcomes.
                    dismissLoading();

                    if (!result.isSuccess()) {
                        // On failure the message is shown, and the activity finishes when the
                        // positive button is pressed. finish is posted to the handler, so it runs
                        // after the click callback has returned.
                        alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                            @Override
                            public boolean onClickAlterPositive(View button) {
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });

                                return true;
                            }
                        });
                    } else {
                        if (hasCustomerCode) {
                            textCode.setText(consumptionCode);
                        }
                        viewConsumptionCode.setVisibility(hasCustomerCode ? View.VISIBLE : View.GONE);

                        // If the signed-in user owns the order, the full order and payment details
                        // are shown with the invited person's name; otherwise only meeting details
                        // are shown with the owner's name. Integer.equals compares values, so 1000
                        // matches 1000 even where == on two boxed values might not.
                        if (currentUserId.equals(mMeetingOrder.getUserId()))
                            updateInviterOrder();
                        else
                            updateMettingOrder();
                    }
                }

                // Fills every order, payment and meeting field for the order's own user, then
                // reveals the main container.
                void updateInviterOrder() {
                    // 订单详情
                    textOrderId.setText(String.valueOf((mMeetingOrder.getOrderCode())));
                    textDateOrder.setText(
                            mUtilDateTime.parseString("yyyy年M月d日 HH:mm", mMeetingOrder.getCreateTime()));
                    // A null combo id shows 无; otherwise the name and price are shown, e.g. name
                    // Set and price 199.0 give Set(199), because %.0f prints no decimals.
                    if (mMeetingOrder.getMeetingComboId() == null) {
                        textMettingCombo.setText("无");
                    } else {
                        textMettingCombo.setText(String.format("%1$s(%2$.0f)", mMeetingOrder.getMeetingComboName(),
                                getDoubleValue(mMeetingOrder.getMeetingComboPrice())));
                    }

                    if (mMeetingOrder.getDescount() != null) {
                        textPayDescount.setText(String.format("%1$.0f", mMeetingOrder.getDescount()));
                    }
                    else {
                        textPayDescount.setText("无");
                    }

                    // Items are joined one per line with no trailing newline. For example, Tea
                    // 30.0 and Cake 45.0 give Tea:(30) and then Cake:(45) on the next line; an
                    // empty list shows 无.
                    if (listMeetingComboItem.size() > 0) {
                        textMeetingComboItem.setText("");

                        for (int i = 0; i < listMeetingComboItem.size(); i++) {
                            MeetingComboItem mci = listMeetingComboItem.get(i);

                            textMeetingComboItem.append(String.format("%1$s:(%2$.0f)", mci.getName(), mci.getPrice()));

                            if(i < listMeetingComboItem.size() - 1) {
                                textMeetingComboItem.append("\n");
                            }
                        }
                    }
                    else {
                        textMeetingComboItem.setText("无");
                    }

                    // Each amount passes through getDoubleValue and is then printed as a whole
                    // number by %.0f.
                    textPay.setText(String.format("%1$.0f", getDoubleValue(mMeetingOrder.getPay())));
                    textPayBalance.setText(String.format("%1$.0f", getDoubleValue(mMeetingOrder.getPayBalance())));

                    textPayTotal.setText(String.format("%1$.0f", getDoubleValue(mMeetingOrder.getPayTotal())));

                    // The invited person is addressed by name with 小姐 only when sex is exactly 女.
                    // Any other value, including null, gets 先生.
                    if ("女".equals(mMeetingOrder.getMeetingUserSex())) {
                        textName.setText(String.format("%1$s小姐", mMeetingOrder.getMeetingUserLastName()));
                    } else {
                        textName.setText(String.format("%1$s先生", mMeetingOrder.getMeetingUserLastName()));
                    }

                    textDateMetting.setText(mUtilDateTime.parseString("yyyy年M月d日 HH:mm", mMeetingOrder.getMeetingDate()));
                    textCity.setText(mMeetingOrder.getMeetingCity());

                    // A null theme and an empty theme are treated alike and show 无.
                    if(mMeetingOrder.getMeetingTheme() == null || "".equals(mMeetingOrder.getMeetingTheme())) {
                        textAddress.setText("无");
                    }
                    else {
                        textAddress.setText(mMeetingOrder.getMeetingTheme());
                    }


                    // The main container is made visible only after its fields are filled; the
                    // check skips a redundant visibility change.
                    View view = findViewById(R.id.container);
                    if(view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                // View for the invited party. It hides containers 1 to 3, including the
                // consumption-code block even if hasCustomerCode just showed it, and names the
                // order's owner instead of the invited person.
                void updateMettingOrder() {
                    View view = findViewById(R.id.container_1);
                    if(view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                    }

                    view = findViewById(R.id.container_2);
                    if(view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                    }

                    view = findViewById(R.id.container_3);
                    if(view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                    }

                    if ("女".equals(mMeetingOrder.getUserSex())) {
                        textName.setText(String.format("%1$s小姐", mMeetingOrder.getUserLastName()));
                    }
                    else {
                        textName.setText(String.format("%1$s先生", mMeetingOrder.getUserLastName()));
                    }

                    textDateMetting.setText(mUtilDateTime.parseString("yyyy年M月d日 HH:mm", mMeetingOrder.getMeetingDate()));
                    textCity.setText(mMeetingOrder.getMeetingCity());
                    if(mMeetingOrder.getMeetingTheme() == null || "".equals(mMeetingOrder.getMeetingTheme())) {
                        textAddress.setText("无");
                    }
                    else {
                        textAddress.setText(mMeetingOrder.getMeetingTheme());
                    }

                    view = findViewById(R.id.container);
                    if(view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Click handler for the meeting person. It does nothing while no meeting user id is known, or
     * when that id is the viewer's own. Otherwise it passes the id under the same extra key that
     * onCreate reads.
     */
    public void onClickMeetingPerson(View view) {
        if (mMeetingOrder.getMeetingUserId() == null) {
            return;
        }

        if (currentUserId.equals(mMeetingOrder.getMeetingUserId())) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("com.dalvoro.framework.common.ID", mMeetingOrder.getMeetingUserId());

        startActivity(ActivityPersonInformation.class, bundle);
    }
}
