/*
 * Lets the user pick one report reason from nine fixed labels, ticks the chosen one and returns
 * its text. Text passed in under PARAM_1 preselects a label when it equals one of the literals
 * checked in initializingView, which also sets selectedItem. Each later tap moves the tick,
 * records the index and text, and sets RESULT_OK with that text under the same key the screen
 * reads on open.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;

/**
 * 投诉类型
 *
 */
public class ActivityReportType extends BaseActivity {

    /**
     * Created on the first tap and reused, so repeated taps overwrite the one extra.
     */
    Intent resultIntent;
    String text;
    /**
     * Index into ITEM_IDS of the ticked label; -1 means none, the same value indexOfItem returns
     * for an unknown id.
     */
    int selectedItem = -1;
    ListView mListView;

    /**
     * The order must match the labels compared in initializingView, since selectedItem indexes
     * into this array.
     */
    private static final int[] ITEM_IDS = {R.id.id_0, R.id.id_1, R.id.id_2, R.id.id_3, R.id.id_4,
            R.id.id_5, R.id.id_6, R.id.id_7, R.id.id_8};

    private static int indexOfItem(int id) {
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (ITEM_IDS[i] == id) {
                return i;
            }
        }
        // With nothing ticked selectedItem is also -1, so a tap on an unlisted view returns early
        // in onClickItem.
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras leave text null, which matches no label, so nothing is preselected.
            text = b.getString("com.gmdate.appointment.common.PARAM_1");
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_report_type);

        // Each label is compared separately. The matching item gets the tick and its index becomes
        // selectedItem. If nothing matches, no tick is shown and selectedItem stays -1.
        TextView textItem0 = (TextView) findViewById(R.id.id_0);
        if ("虚假资料".equals(text)) {
            textItem0.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 0;
        }
        TextView textItem1 = (TextView) findViewById(R.id.id_1);
        if ("各种托".equals(text)) {
            textItem1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 1;
        }
        TextView textItem2 = (TextView) findViewById(R.id.id_2);
        if ("婚介".equals(text)) {
            textItem2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 2;
        }
        TextView textItem3 = (TextView) findViewById(R.id.id_3);
        if ("色情交易".equals(text)) {
            textItem3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 3;
        }
        TextView textItem4 = (TextView) findViewById(R.id.id_4);
        if ("发广告".equals(text)) {
            textItem4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 4;
        }
        TextView textItem5 = (TextView) findViewById(R.id.id_5);
        if ("已婚".equals(text)) {
            textItem5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 5;
        }
        TextView textItem6 = (TextView) findViewById(R.id.id_6);
        if ("恶意中伤".equals(text)) {
            textItem6.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 6;
        }
        TextView textItem7 = (TextView) findViewById(R.id.id_7);
        if ("借钱".equals(text)) {
            textItem7.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 7;
        }
        TextView textItem8 = (TextView) findViewById(R.id.id_8);
        if ("其他".equals(text)) {
            textItem8.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            selectedItem = 8;
        }
    }

    @Override
    protected void initializingData() {
        super.initializingData();
    }

    public void onClickItem(View v) {
        TextView tv;

        // item view ids are listed in ITEM_IDS, in item order
        int index = indexOfItem(v.getId());
        // Tapping the already ticked item changes nothing and sets no result.
        if (index == selectedItem) {
            return;
        }

        // Clears the old tick first so that at most one label shows it; with selectedItem -1 there
        // is none to clear.
        if (selectedItem >= 0) {
            tv = (TextView) findViewById(ITEM_IDS[selectedItem]);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        tv = (TextView) v;
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);

        // The index is the position of the id in ITEM_IDS. For example, the fourth item gives 3.
        selectedItem = index;
        // The label as displayed is returned; it is preselected on the next open only if it equals
        // the literal checked for that item.
        text = tv.getText().toString();

        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        resultIntent.putExtra("com.gmdate.appointment.common.PARAM_1", text);
        // Set on every change, so leaving returns the latest choice; if nothing was tapped, no
        // result is set here.
        setResult(RESULT_OK, resultIntent);
    }
}
