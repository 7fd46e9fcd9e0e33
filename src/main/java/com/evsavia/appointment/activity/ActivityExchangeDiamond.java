/*
 * Shows the user's like count and how many diamonds it converts to, and submits the conversion. On
 * start, one background request loads the account, storing the like count, the conversion rate and
 * the Person into fields. When it finishes, it computes the diamond count and updates the screen.
 * The exchange button starts a second request only after a Person was loaded. That request sends
 * the computed count and closes the screen with RESULT_OK on success.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCoin;
import com.evsavia.appointment.view.MyFontTextView;

import org.json.JSONObject;

/**
 * 赞兑换钻石
 */
public class ActivityExchangeDiamond extends BaseActivity {
    MyFontTextView textSupport;
    MyFontTextView textDiamond;
    MyFontTextView btExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the data task starts, since its onPostExecute writes to
        // textDiamond, textSupport and btExchange.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_exchange_diamond);
        textDiamond = (MyFontTextView) findViewById(R.id.id_0);
        textSupport = (MyFontTextView) findViewById(R.id.id_1);
        btExchange = (MyFontTextView) findViewById(R.id.id_4);

        MyFontTextView tf = (MyFontTextView) findViewById(R.id.id_3);
        SpannableString msp = new SpannableString(tf.getText());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_text_gray));
        // Grays everything from character 6 to the end of the label; setSpan throws if the layout
        // text is shorter than six characters.
        msp.setSpan(foregroundColorSpan, 6, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tf.setText(msp);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask(), new String[0]);
    }

    public void onClickExchange(View v) {
        // mPerson is set only after a successful account request, so the exchange cannot be sent
        // before data has loaded.
        if (mPerson != null) {
            executeAsyncTask(new CommitExchange(), new String[0]);
        }
    }

    /***
     * 获取赞的数量
     */
    class MyAsyncTask extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_loading, false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount mRequest = new RequestAccount(getActivity());
            HttpResponse result = null;
            try {
                // Runs off the UI thread; the fields set here are read later in onPostExecute and
                // by CommitExchange.
                result = mRequest.getCurrentAccountInfo(getAccount().getUserId());
                if (result.isSuccess()) {
                    JSONObject json = result.getJsonResult();
                    // Either key may be missing; the field then stays null and the diamond count
                    // is not computed.
                    if (json.has("userSayGoodAmount")) {
                        supportCount = json.getInt("userSayGoodAmount");
                    }
                    if (json.has("sayGoodToDiamond")) {
                        supportExchangeRange = json.getDouble("sayGoodToDiamond");
                    }
                    mPerson = getJSONSerializer().deSerialize(result.getJsonData(), Person.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a JSON error, is turned into an error response instead of
                // propagating.
                result = HttpResponse.createException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            if (supportCount != null && supportExchangeRange != null) {
                // The product is truncated toward zero, e.g. 7 likes at rate 0.5 gives 3.5, stored
                // as 3 diamonds.
                countExchange = (int) (supportCount * supportExchangeRange);
                if (countExchange > 0) {
                    textDiamond.setText(String.format("可兑换钻石 %1$d", countExchange));
                    textDiamond.setVisibility(View.VISIBLE);
                } else {
                    // With zero or fewer diamonds the button is disabled and the diamond label
                    // keeps its layout visibility.
                    btExchange.setEnabled(false);
                }
            }
            // Shows "0" when the count never arrived.
            textSupport.setText(supportCount == null ? "0" : String.valueOf(supportCount));
        }
    }

    class CommitExchange extends RequestAsyncTask {

        @Override
        protected void onPreExecute() {
            showLoading(R.string.string_dialog_commiting, false);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCoin mRequest = new RequestCoin(getActivity());
            HttpResponse result = null;
            try {
                // Sends the whole truncated diamond count computed when the account loaded.
                result = mRequest.exchangeDiamond(getAccount().getUserId(), countExchange.doubleValue());
            } catch (Exception e) {
                e.printStackTrace();
                result = HttpResponse.createException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            dismissLoading();
            // The response is shown as a toast whether it succeeded or failed; the screen stays
            // open on failure.
            alertToast(result);
            if (result.isSuccess()) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * State shared by both tasks; all start null until the account request fills them.
     */
    Person mPerson;
    Integer supportCount;
    Double supportExchangeRange;
    Integer countExchange;
}
