/*
 * Loads and shows one meeting order. onCreate reads the order id from the intent extras,
 * initializingView binds five text views and makes the dashed number in the hint clickable, and
 * initializingData either alerts and closes when no id arrived or starts MeetingOrderAsyncTask.
 * That task fetches the order, merges its nested detail object into mMeetingOrder and
 * listMeetingComboItem, then writes name, code, time and place into the views. onClickSendSMS
 * sends consumptionCode to the account's phone through a second request task. Both toolbar buttons
 * finish the activity with RESULT_OK.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.MeetingComboItem;
import com.evsavia.appointment.model.MeetingOrder;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.json.JSONObject;

public class ActivityMeetingOrderDetail extends BaseActivity {
    /**
     * Decimal string of the intent's int id, or null; initializingData starts the loading task
     * only when it is non-null.
     */
    String orderId;

    /**
     * These views are bound in initializingView and filled only after the order request succeeds.
     */
    TextView textName;

    TextView textId;

    TextView textDate;

    TextView textAddress;

    TextView textHint;

    /**
     * Built in MeetingOrderAsyncTask.doInBackground and read in its onPostExecute; it stays null
     * until a load succeeds.
     */
    MeetingOrder mMeetingOrder;

    /**
     * Holds the combo items from the detail's mealExts array; addAll appends, so a repeated load
     * adds to the existing entries rather than replacing them.
     */
    List<MeetingComboItem> listMeetingComboItem = new ArrayList<>();

    /**
     * While this is null, onClickSendSMS shows an alert instead of sending anything.
     */
    String consumptionCode; // 消费代码

    boolean hasCustomerCode = false;

    @Inject
    JSONSerializer       mJSONSerializer;

    @Inject
    UtilTextSpan         mUtilTextSpan;

    @Inject
    MyUtilDateTime mUtilDateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The callers pass the id as an int. It is kept as a string, which Integer.valueOf
            // parses back in the background task; without the id it stays null.
            orderId = bundle.containsKey("com.dalvoro.framework.common.ID")
                    ? String.valueOf(bundle.getInt("com.dalvoro.framework.common.ID")) : null;
        }

        // The views have to be bound first, because the task started by initializingData later
        // writes to them in onPostExecute.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        appComponent.inject(this);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_metting_order_detail);
        textName = (TextView) findViewById(R.id.id_1);
        textId = (TextView) findViewById(R.id.id_2);
        textDate = (TextView) findViewById(R.id.id_3);
        textAddress = (TextView) findViewById(R.id.id_4);
        textHint = (TextView) findViewById(R.id.id_5);

        // The hint text from the layout is copied into a SpannableString so that a clickable span
        // can be attached to the number inside it.
        String text = textHint.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        // The span is drawn red and underlined, and a tap dials the number through
        // UtilSystemIntent.
        ClickableSpan sp = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_text_red));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                UtilSystemIntent.dialing(ActivityMeetingOrderDetail.this, "4000123456");
            }
        };
        // The search looks for the dashed form that appears in the hint, while the number passed
        // to dialing has no dashes.
        Pattern p = Pattern.compile("4000-123-456");
        Matcher m = p.matcher(text);
        while (m.find())   // 有特定字符串时候
        {
            MatchResult mr = m.toMatchResult();
            spannableString.setSpan(sp, mr.start(), mr.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // onClick would never run.
        textHint.setMovementMethod(LinkMovementMethod.getInstance());
        textHint.setText(spannableString);

        TextView textViewId0 = (TextView)findViewById(R.id.id_0);
    }

    @Override
    protected void initializingData() {
        // With no id there is nothing to load, so the user sees an alert and the activity closes
        // once it is confirmed.
        if (orderId == null) {
            alert("无效请求,请重新进入", new DialogGenerator.DialogListenerAlert() {
                @Override
                public boolean onClickAlterPositive(View Button) {
                    // Posting finish to the handler makes it run after the dialog's click callback
                    // has returned, not inside that callback.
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
            executeAsyncTask(new MeetingOrderAsyncTask());
        }
    }

    @Override
    public void toolbarBackOnclick(View view) {
        // RESULT_OK is set before finish so the caller receives it; overridePendingTransition is
        // called after finish to choose the exit animation.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.set_push_left_in, R.anim.set_push_left_out);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // The forward button behaves the same as back; toolbarBackOnclick ignores its view
        // argument, so passing null is fine.
        this.toolbarBackOnclick(null);
    }

    public void onClickSendSMS(final View view) {
        if (consumptionCode == null) {
            alert("无效消费码,请重试...");
        } else {
            // The view stays disabled while the request runs and after a success; only a failed
            // response enables it again.
            view.setEnabled(false);

            executeAsyncTask(new RequestAsyncTask(this) {

                @Override
                protected HttpResponse doInBackground(String... params) {
                    RequestCommon rc = new RequestCommon(ActivityMeetingOrderDetail.this);
                    HttpResponse httpResponse = null;
                    // Any exception becomes an error HttpResponse, so onPostExecute always has a
                    // result to test.
                    try {
                        httpResponse = rc.sendConsumptionCode(getAccount().getPhone(), consumptionCode);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        httpResponse = HttpResponse.createException(exception);
                    }

                    return httpResponse;
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    dismissLoading();
                    if (!result.isSuccess()) {
                        alert(result);
                        view.setEnabled(true);
                    } else {
                        alert("下发消费码成功,请注意保管消费码!");
                    }
                }

                @Override
                protected void onPreExecute() {
                    // The loading dialog shown here is dismissed first thing in onPostExecute,
                    // whatever the outcome.
                    showLoading("下发校验码中...", false);
                }
            });
        }
    }

    class MeetingOrderAsyncTask extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestMeeting rm = new RequestMeeting(ActivityMeetingOrderDetail.this);

            HttpResponse mettingOrder;
            try {
                // orderId is non-null here, because initializingData starts the task only in that
                // case; a non-numeric value would throw and end up in the catch below.
                mettingOrder = rm.getMettingOrder(Integer.valueOf(orderId));
                if (mettingOrder.isSuccess()) {
                    JSONObject jsonObject = mettingOrder.getJsonData();
                    // The top-level JSON fills the order first. Each detail key then overwrites
                    // one field, and only when that key is present, so any field whose key is
                    // missing keeps the value deserialized from the top level.
                    mMeetingOrder = mJSONSerializer.deSerialize(jsonObject, MeetingOrder.class);
                    // getJSONObject throws when there is no detail object, and the catch turns
                    // that into an error response.
                    JSONObject jsonDetail = jsonObject.getJSONObject("detail");

                    if (jsonDetail.has("orderId")) {
                        mMeetingOrder.setOrderId(jsonDetail.getInt("orderId"));
                    }

                    if (jsonDetail.has("orderCode")) {
                        mMeetingOrder.setOrderCode(jsonDetail.getString("orderCode"));
                    }
                    if (jsonDetail.has("inviteUid")) {
                        mMeetingOrder.setMeetingUserId(jsonDetail.getInt("inviteUid"));
                    }
                    if (jsonDetail.has("inviteCityId")) {
                        mMeetingOrder.setMeetingCityId(jsonDetail.getInt("inviteCityId"));
                    }
                    if (jsonDetail.has("inviteCity")) {
                        mMeetingOrder.setMeetingCity(jsonDetail.getString("inviteCity"));
                    }
                    if (jsonDetail.has("inviteUserFirstName")) {
                        mMeetingOrder.setMeetingUserLastName(jsonDetail.getString("inviteUserFirstName"));
                    }

                    if (jsonDetail.has("inviteUserSex")) {
                        mMeetingOrder.setMeetingUserSex(jsonDetail.getString("inviteUserSex"));
                    }
                    if (jsonDetail.has("inviteTime")) {
                        mMeetingOrder.setMeetingDate(jsonDetail.getLong("inviteTime"));
                    }
                    if (jsonDetail.has("mealId")) {
                        mMeetingOrder.setMeetingComboId(jsonDetail.getInt("mealId"));
                    }
                    if (jsonDetail.has("mealName")) {
                        mMeetingOrder.setMeetingComboName(jsonDetail.getString("mealName"));
                    }
                    if (jsonDetail.has("mealPrice")) {
                        mMeetingOrder.setMeetingComboPrice(jsonDetail.getDouble("mealPrice"));
                    }
                    if (jsonDetail.has("ticketPrice")) {
                        mMeetingOrder.setDescount(jsonDetail.getDouble("ticketPrice"));
                    }
                    if (jsonDetail.has("balance")) {
                        mMeetingOrder.setPayBalance(jsonDetail.getDouble("balance"));
                    }
                    if (jsonDetail.has("inviteHotelId")) {
                        mMeetingOrder.setMeetingHotelId(jsonDetail.getInt("inviteHotelId"));
                    }
                    if (jsonDetail.has("inviteHotel")) {
                        mMeetingOrder.setMeetingHotel(jsonDetail.getString("inviteHotel"));
                    }
                    // This key is applied after inviteHotel, so when both are present the hotel
                    // field ends up holding the datingTopicName value.
                    if (jsonDetail.has("datingTopicName")) {
                        mMeetingOrder.setMeetingHotel(jsonDetail.getString("datingTopicName"));
                    }

                    if (jsonDetail.has("mealExts")) {
                        List<MeetingComboItem> list = mJSONSerializer.deSerialize(jsonDetail.getJSONArray("mealExts"),
                                MeetingComboItem.class);
                        // The list is only appended when deserialization returns one.
                        if (list != null) {
                            listMeetingComboItem.addAll(list);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                mettingOrder = HttpResponse.createException(exception);
            }

            return mettingOrder;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();

            // On failure the server message is shown, and the activity closes after confirmation
            // through the same posted finish used in initializingData.
            if (!result.isSuccess()) {
                alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                    @Override
                    public boolean onClickAlterPositive(View Button) {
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
                // Uses getMeetingOrderTitle; for example, a combo named Set A with price 128.0
                // gives the text Set A/128元 after the label.
                textName.setText(String.format("名称: %1$s", getMeetingOrderTitle(mMeetingOrder)));
                textId.setText(String.format("编号: %1$s", mMeetingOrder.getOrderCode()));
                // Each %< reuses the single date argument, which gives year-month-day hour:minute
                // with zero-padded two-digit fields in 24-hour time.
                textDate.setText(String.format("时间: %1$s", mUtilDateTime.formatDate("%1$tY-%<tm-%<td %<tH:%<tM", mMeetingOrder.getMeetingDate())));
                // City and hotel are joined by a slash; with String.format a null part prints as
                // the text null.
                textAddress.setText(String.format("%1$s/%2$s", mMeetingOrder.getMeetingCity(), mMeetingOrder.getMeetingHotel()));
            }
        }

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }

        /**
         * Starts from the combo name and, only when a price is present, appends a slash and the
         * price rounded to whole units with HALF_UP: Set A with 99.5 gives Set A/100元, and a null
         * price leaves just Set A.
         */
        String getMeetingOrderTitle(MeetingOrder mo) {
            StringBuffer sb = new StringBuffer();
            sb.append(mo.getMeetingComboName());
            if (mo.getMeetingComboPrice() != null) {
                sb.append(String.format("/%1$.0f元", mo.getMeetingComboPrice()));
            }

            return sb.toString();
        }

        /**
         * Adds one of two suffixes to the stored last name; the first is used only on an exact
         * match with the literal, so a null or different sex value gets the second.
         */
        String getMeetingSexCall(MeetingOrder mo) {
            return "女".equals(mo.getMeetingUserSex())
                    ? String.format("%1$s小姐", mo.getMeetingUserLastName()) : String.format("%1$s先生", mo.getMeetingUserLastName());
        }
    }

}
