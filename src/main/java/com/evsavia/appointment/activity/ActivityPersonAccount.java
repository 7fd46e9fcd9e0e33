/*
 * Shows the user's account page: a header with the balance and the count of discounts whose status
 * is 未用, above a list of meeting combos, each with its name, price and description lines. On
 * create the views are built first. Then one background task fetches all combos and, only if that
 * succeeds, the account balance with its discount list, storing the results in fields that
 * onPostExecute writes into the header and the adapter. A failed step ends in an alert whose
 * confirm button closes the activity. Tapping a combo row opens ActivityMeetingCombo with that
 * combo's id.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Discount;
import com.evsavia.appointment.model.MeetingCombo;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMetting;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的约会账户
 */
public class ActivityPersonAccount extends BaseActivity {

    /**
     * Used by the background task to turn each combo JSON object, and the discount list, into
     * model objects.
     */
    JSONSerializer mJSONSerializer = null;
    /**
     * Filled on the background thread and read by MyAdapter in the server's order, so adapter
     * position p shows combos.get(p).
     */
    List<MeetingCombo> combos = new ArrayList<>();

    TextView textBalance;
    TextView textDescount;
    ListView mListView;
    /**
     * Stays at its previous value, 0 on first load, when the balance response has no accountNum
     * field.
     */
    double balanceMoney;
    int descountCount;
    BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mJSONSerializer = new JSONSerializer();

        // Views must exist before the data task runs, since onPostExecute writes into textBalance,
        // textDescount and mListView.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_person_account);

        // The header is inflated without a parent, so its balance and discount views are found on
        // headerView itself, not through the activity's findViewById.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_person_account, null);
        textBalance = (TextView) headerView.findViewById(R.id.id_0);
        textDescount = (TextView) headerView.findViewById(R.id.id_1);

        mListView = (ListView) findViewById(R.id.ListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows built by MyAdapter.getView get a combo id under R.id.id; a view with
                // no such tag returns null and the tap is ignored.
                String comboId = (String) view.getTag(R.id.id);
                if (comboId != null) {
                    Bundle b = new Bundle();
                    b.putString("com.gmdate.appointment.common.PAGE_SIZE", comboId);
                    startActivity(ActivityMeetingCombo.class, b);
                }
            }
        });
        // Added before onPostExecute sets the adapter, so the header is in place when the list is
        // first filled; list positions are one ahead of adapter positions.
        mListView.addHeaderView(headerView);
    }

    @Override
    protected void initializingData() {

        executeAsyncTask(new RequestAsyncTask(this) {
            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestAccount rc = new RequestAccount(ActivityPersonAccount.this);
                RequestMetting rm = new RequestMetting(ActivityPersonAccount.this);
                HttpResponse httpResponse;
                try {
                    // Combos are requested first and the balance request runs only if this
                    // succeeds; the returned response is the last one made, so a failure in either
                    // step reaches onPostExecute.
                    httpResponse = rm.getAllMettingCombo();
                    if (httpResponse.isSuccess()) {
                        JSONArray jsonArray = httpResponse.getJsonDataList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // getJSONArray throws when detail is missing or not an array, so such
                            // an object ends the task in the catch below.
                            JSONArray ja = jo.getJSONArray("detail");
                            MeetingCombo c = mJSONSerializer.deSerialize(jo, MeetingCombo.class);
                            for (int j = 0; ja != null && j < ja.length(); j++) {
                                // Each detail entry becomes one description line, later shown as
                                // one child row under the combo title.
                                c.putDescription(ja.get(j).toString());
                            }
                            combos.add(c);
                        }

                        httpResponse = rc.getAccountBalance(getAccount().getUserId());
                        if (httpResponse.isSuccess()) {
                            if (httpResponse.getJsonResult().has("accountNum")) {
                                balanceMoney = httpResponse.getJsonResult().getDouble("accountNum");
                            }

                            // The discounts come from the data list of the balance response; only
                            // entries whose status is exactly 未用 are counted, e.g. statuses 未用,
                            // 已用, 未用 give 2.
                            List<Discount> des = mJSONSerializer.deSerialize(httpResponse.getJsonDataList(), Discount.class);
                            for (int i = 0; des != null && i < des.size(); i++) {
                                if ("未用".equals(des.get(i).getStatus())) {
                                    descountCount++;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A JSON, network or parsing exception becomes the response handed to
                    // onPostExecute, so its message is shown in the alert.
                    httpResponse = HttpResponse.createException(e);
                }
                return httpResponse;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                super.onPostExecute(result);

                if (!result.isSuccess()) {
                    ActivityPersonAccount.this.alert(result.getMessage(), new DialogGenerator.DialogListenerAlert() {
                        @Override
                        public boolean onClickAlterPositive(View v) {
                            // finish is posted to the handler so it runs after the dialog's click
                            // callback has returned.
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
                    // Two decimals, e.g. a balance of 12.5 shows as ￥12.50; a count of 3 shows as
                    // 3张.
                    textBalance.setText(String.format("￥%1$.2f", balanceMoney));
                    textDescount.setText(String.format("%1$d张", descountCount));

                    // The adapter is created once; a later run only notifies it, because combos
                    // stays the same list object.
                    if (mListView.getAdapter() == null) {
                        mAdapter = new MyAdapter();
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Opens ActivityMyDiscount with an empty bundle; the handlers below do the same for their own
     * target screens.
     */
    public void onClickDiscount(View v) {
        Bundle b = new Bundle();
        startActivity(ActivityMyDiscount.class, b);
    }

    public void onClickMetting(View v) {
        Bundle b = new Bundle();
        startActivity(ActivityMeetingCombo.class, b);
    }

    public void onClickInvitation(View v) {
        Bundle b = new Bundle();
        startActivity(DialogShare.class, b);
    }

    public void onClickFeed(View v) {
        Bundle b = new Bundle();
        startActivity(ActivityFeedMeetingDetail.class, b);
    }

    /**
     * Reads combos directly, so its count and items follow whatever the background task has added.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return combos.size();
        }

        @Override
        public Object getItem(int position) {
            return combos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on each call instead of reusing convertView, so description
            // children go into a fresh container and are not added twice.
            FrameLayout rootView = (FrameLayout) LayoutInflater.from(ActivityPersonAccount.this)
                    .inflate(R.layout.item_expandable_listview_group_person_account, parent, false);
            TextView textTitle = (TextView) rootView.findViewById(R.id.id_0);
            LinearLayout viewContainer = (LinearLayout) rootView.findViewById(R.id.container);

            MeetingCombo mc = (MeetingCombo) getItem(position);
            // The id is stored as a string under R.id.id, which the item click listener reads
            // back.
            rootView.setTag(R.id.id, String.valueOf(mc.getId()));
            textTitle.setText(String.format("%1$s　%2$s元", mc.getName(), String.format("%1$.0f", mc.getPrice())));
            for (String des : mc.getDescription()) {
                viewContainer.addView(getChildView(des, viewContainer));
            }

            return rootView;
        }

        /**
         * Inflated with attachToRoot false so that getView adds it to the container itself.
         */
        public View getChildView(String s, ViewGroup parent) {

            View rootView = LayoutInflater.from(ActivityPersonAccount.this)
                    .inflate(R.layout.item_expandable_listview_child_meting_combo, parent, false);
            TextView textView = (TextView) rootView.findViewById(R.id.id_0);
            textView.setText(s);

            return rootView;
        }
    }

    /**
     * A ListView that measures to the full height of all its rows.
     */
    public static class MyExpandedListView extends ListView {

        public MyExpandedListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size part of a measure spec holds 30 bits, so MAX_VALUE >> 2 is the largest size
            // it can carry; with AT_MOST the ListView measures every row and takes their total
            // height.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
