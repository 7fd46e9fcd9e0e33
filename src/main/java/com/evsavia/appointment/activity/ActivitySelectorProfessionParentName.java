/*
 * Shows a list of top-level industries fetched from the server and lets the user pick one, then
 * opens a second screen to pick an entry under it. initializingData runs the request on a
 * background task that fills listParentName, and onPostExecute copies that into listName, which is
 * the list the adapter reads. Tapping a row stores it in ParentName and starts
 * ActivitySelectorProfessionName with the row's id. When that screen returns OK, its choice is
 * kept in Name, and onPostResume hands both items back to the caller and finishes.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Industry;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivitySelectorProfessionParentName extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Filled in by injection before use; the background task uses it to turn the response's JSON
     * list into Industry objects.
     */
    @Inject
    JSONSerializer mJSONSerializer;

    String title;
    boolean showAllSelectAble;


    ListView mListView;
    BaseAdapter mAdapter;
    /**
     * Row that shows the tick, or -1 for none. It starts from the caller's POSITION extra and
     * moves to whichever row is tapped.
     */
    int selectItemPosition = -1;

    /**
     * ParentName is the row tapped here and Name is the item the next screen returns; onPostResume
     * sends both back to the caller together.
     */
    Industry ParentName;
    Industry Name;
    /**
     * listParentName is appended to on the background thread, while listName is the copy the
     * adapter reads, refilled only in onPostExecute on the UI thread.
     */
    List<Industry> listParentName = new ArrayList<Industry>();
    List<Industry> listName = new ArrayList<Industry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the defaults stand: title null, no ticked row, and showAllSelectAble
        // false.
        Bundle intentData = getIntent().getExtras();
        if (intentData != null) {
            title = intentData.getString("com.dalvoro.framework.common.TITLE");
            selectItemPosition = intentData.getInt("com.dalvoro.framework.common.POSITION", -1);
            showAllSelectAble = intentData.getBoolean("com.dalvoro.framework.common.BOOLEAN", false);
        }
        // The view must exist first, because onPostExecute of the request uses mListView.
        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        component.inject(this);
    }


    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_selector_proparentname);
        TextView mTextView = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
        mTextView.setText(title);
        mListView = (ListView) findViewById(R.id.id_0);
        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new RequestAsyncTask(ActivitySelectorProfessionParentName.this) {

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestCommon common = new RequestCommon(ActivitySelectorProfessionParentName.this.getActivity());
                try {
                    HttpResponse response = common.getIndustryParent();
                    // Only a successful response is parsed; a failed one is returned as it is so
                    // onPostExecute can report it.
                    if (response.isSuccess()) {
                        List<Industry> list = mJSONSerializer.deSerialize(response.getJsonDataList(), Industry.class);
                        int i = 0;
                        // A null parse result adds nothing and leaves the list empty.
                        while (list != null && i < list.size()) {
                            Industry mIndustry = list.get(i);
                            listParentName.add(mIndustry);
                            i = i + 1;
                        }
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions are turned into a response, so onPostExecute always receives one
                    // and reports it through alert.
                    return HttpResponse.createException(e);
                }
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                super.onPostExecute(response);
                if (!(response.isSuccess())) {
                    alert(response);
                } else {
                    // listName is cleared and refilled from listParentName so it matches the
                    // fetched data exactly.
                    if (listName.size() > 0) {
                        listName.clear();
                    }
                    listName.addAll(listParentName);
                    // The first successful load creates and attaches the adapter; any later one
                    // only refreshes it.
                    if (mListView.getAdapter() == null) {
                        mAdapter = new MyAdapter(ActivitySelectorProfessionParentName.this);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItemPosition = position;
        // Refreshing redraws the rows so the tick moves to the tapped one.
        mAdapter.notifyDataSetChanged();

        ParentName = listName.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("com.dalvoro.framework.common.TITLE", "选择职能");
        bundle.putBoolean("com.dalvoro.framework.common.BOOLEAN", showAllSelectAble);
        bundle.putString("com.gmdate.appointment.common.CODE", String.valueOf(ParentName.getId()));
        // Request code 4 is the one onActivityResult checks for.
        startActivity(ActivitySelectorProfessionName.class, 4, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen changes nothing and this screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // If the extra is missing, Name keeps its earlier value, which is null on
                    // first use.
                    if (data.hasExtra("com.dalvoro.framework.common.SERIALIZABLE")) {
                        Name = (Industry) data.getSerializableExtra("com.dalvoro.framework.common.SERIALIZABLE");
                    }
                    // Finishing is left to onPostResume, which reads this code back.
                    setResumeUpdateTypeCode(0x4413);
                    break;
            }

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Only code 0x4413 acts: both picks go back with RESULT_OK and the screen closes.
        switch (resumeUpdateTypeCode()) {
            case 0x4413:
                Intent intent = new Intent();
                intent.putExtra("com.dalvoro.framework.common.PARAM_1", ParentName);
                intent.putExtra("com.dalvoro.framework.common.PARAM_2", Name);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Reads listName straight from the activity; the context argument is not used.
     */
    class MyAdapter extends BaseAdapter {


        public MyAdapter(Context context) {

        }

        @Override
        public int getCount() {
            return listName.size();
        }

        @Override
        public Object getItem(int position) {
            return listName.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row is reused and only its text view is looked up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_listview_selector_city, parent, false);
                textView = (TextView) convertView.findViewById(R.id.id_0);
            } else {
                textView = (TextView) convertView.findViewById(R.id.id_0);
            }

            Industry mIndustry = (Industry) getItem(position);
            // Both branches set the drawable, because a recycled row may still carry the tick from
            // another position.
            if (selectItemPosition == position) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            textView.setText(mIndustry.getName());
            return convertView;
        }
    }
}
