/*
 * Shows the provinces fetched from the server in an alphabet-indexed list, with a search box that
 * filters them by name, and then opens a city screen for the chosen province. Each name's pinyin
 * is upper-cased and the list is sorted by it, so the adapter's section index can match rows to
 * the letters "#" and A to Z. listAre holds the full sorted list, while listData holds what is on
 * screen, either all of it or the latest search result. Each keystroke flags any running search to
 * stop and starts a new one that waits briefly, filters and sorts. Picking the optional "全国" row
 * returns it at once; any other row opens ActivitySelectorCity, and its OK result makes
 * onPostResume return the province and the city.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.dalvoro.framework.view.IndexableListView;
import com.dalvoro.frameworkxt.android.common.MyTextWatcher;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ActivitySelectorProvince extends BaseActivity implements
        AdapterView.OnItemClickListener {
    @Inject
    JSONSerializer mJSONSerializer;

    String title;
    boolean showAllSelectAble;


    IndexableListView mListView;
    BaseAdapter mAdapter;
    /**
     * Row that shows the tick, or -1 for none; a finished search resets it because the row
     * positions change.
     */
    int selectItemPosition = -1;

    /**
     * Writes to isKeyChange go through setIsCancelSearch under this lock; the field is volatile so
     * the background loop sees updates without locking.
     */
    final Object LOCK = new Object();
    /**
     * True once a newer keystroke arrives, which tells a running search to stop. It stays null
     * until the first keystroke, when setIsCancelSearch runs before the search task starts.
     */
    volatile Boolean isKeyChange;
    Are province;
    Are city;
    /**
     * listAre is the full sorted list from the server; listData is what the adapter shows.
     */
    List<Are> listAre = new ArrayList<Are>();
    List<Are> listData = new ArrayList<Are>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intentData = getIntent().getExtras();
        if (intentData != null) {
            // Callers give the title under the framework's key or the app's own.
            title = intentData.getString("com.dalvoro.framework.common.TITLE", intentData.getString("com.gmdate.appointment.common.TITLE"));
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
        setContentView(R.layout.activity_selector_city);
        TextView mTextView = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
        mTextView.setText(title);
        mListView = (IndexableListView) findViewById(R.id.lv_indexable);
        mListView.setFastScrollEnabled(true);
        mListView.setAlwaysShowIndexView(true);
        mListView.setOnItemClickListener(this);
        EditText mEditText = (EditText) findViewById(R.id.id_1);
        mEditText.addTextChangedListener(new MyTextWatcher<View>() {
            @Override
            public void afterTextChanged(Editable editable) {
                String key = editable.toString();
                // Raising the flag makes any search already in its loop stop before this new
                // search starts.
                setIsCancelSearch(true);
                AsyncTask<String, Void, Boolean> mAsyncTask = new AsyncTask<String, Void, Boolean>() {
                    List<Are> searchAre = new ArrayList<Are>();

                    @Override
                    protected Boolean doInBackground(String... params) {
                        String key = params[0];
                        // The new search clears the flag, so a keystroke arriving after this point
                        // stops it.
                        setIsCancelSearch(false);
                        // short delay so that a newer keystroke can cancel this search
                        try {
                            Thread.sleep(200);
                            if (isKeyChange) {
                                return false;
                            }
                        } catch (InterruptedException e) {
                        }

                        // An empty key shows the whole list again.
                        if ("".equals(key)) {
                            searchAre.addAll(listAre);
                        } else {
                            int i = 0;
                            while (!isKeyChange
                                    && i < listAre.size()) {
                                Are are = listAre.get(i);
                                // Matching is a plain substring test on the display name, so
                                // typing "江" keeps every name that contains it.
                                if (are.getName().contains(params[0])) {
                                    searchAre.add(are);
                                }
                                i = i + 1;
                            }
                        }
                        // Results are sorted by pinyin, keeping the same order as the full list
                        // for the section index.
                        Collections.sort(searchAre, new Comparator<Are>() {
                            @Override
                            public int compare(Are lhs, Are rhs) {
                                return lhs.getPingyin().compareTo(rhs.getPingyin());
                            }
                        });
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean isChange) {
                        // A false result is always dropped. A true result always replaces
                        // listData.
                        if (!isChange) {
                            return;
                        }
                        // Results are applied only once the initial load has created the adapter.
                        if (mAdapter != null) {
                            if (listData.size() > 0) {
                                listData.clear();
                            }
                            selectItemPosition = -1;
                            listData.addAll(searchAre);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                };
                // The key is passed as the task's only parameter, which doInBackground reads as
                // params[0].
                executeAsyncTask(mAsyncTask, key);
            }
        });
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new RequestAsyncTask(ActivitySelectorProvince.this) {

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestCommon common = new RequestCommon(ActivitySelectorProvince.this);
                try {
                    // Only a successful response is parsed; a failed one is returned as it is so
                    // onPostExecute can report it.
                    HttpResponse response = common.getProvice();
                    if (response.isSuccess()) {
                        List<Are> list = mJSONSerializer.deSerialize(response.
                                getJsonDataList(), Are.class);
                        int i = 0;
                        while (list != null && i < list.size()) {
                            Are are = list.get(i);
                            // Upper-casing lets the first letter of each pinyin match the A to Z
                            // section letters.
                            are.setPingyin(are.getPingyin().toUpperCase(Locale.CHINA));
                            i = i + 1;
                        }
                        if (list != null) {
                            Collections.sort(list, new Comparator<Are>() {
                                @Override
                                public int compare(Are lhs, Are rhs) {
                                    return lhs.getPingyin().compareTo(rhs.getPingyin());
                                }
                            });
                            listAre.addAll(list);
                        }
                        // The extra row goes in at index 0 after sorting, so it always stays
                        // first. Its pinyin "#" and id -1 set it apart from server rows.
                        if (showAllSelectAble) {
                            Are are = new Are();
                            are.setName("全国");
                            are.setPingyin("#");
                            are.setId(-1);
                            listAre.add(0, are);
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
                    // The screen starts out showing the full list.
                    if (listData.size() > 0) {
                        listData.clear();
                    }
                    listData.addAll(listAre);
                    // The first successful load creates and attaches the adapter; any later one
                    // only refreshes it.
                    if (mListView.getAdapter() == null) {
                        mAdapter = new MyAdapter(ActivitySelectorProvince.this);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }


            }
        });


    }

    /**
     * Used by both the UI thread and the search task to raise or clear the stop flag.
     */
    void setIsCancelSearch(boolean isCancel) {
        synchronized (LOCK) {
            this.isKeyChange = isCancel;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        selectItemPosition = position;
        mAdapter.notifyDataSetChanged();
        province = listData.get(position);
        // The whole-country row is recognised by its name and is returned alone in PARAM_1, with
        // no city step.
        if ("全国".equals(province.getName())) {
            Intent intent = new Intent();
            intent.putExtra("com.dalvoro.framework.common.PARAM_1", province);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("com.dalvoro.framework.common.TITLE", title);
            bundle.putBoolean("com.dalvoro.framework.common.BOOLEAN", showAllSelectAble);
            // The province code, not its id, tells the city screen what to list; request code 4 is
            // the one onActivityResult checks for.
            bundle.putString("com.gmdate.appointment.common.CODE", String.valueOf(province.getCode()));
            startActivity(ActivitySelectorCity.class, 4, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled city screen changes nothing and this screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // If the extra is missing, city keeps its earlier value, which is null on
                    // first use.
                    if (data.hasExtra("com.dalvoro.framework.common.SERIALIZABLE")) {
                        city = (Are) data.getSerializableExtra("com.dalvoro.framework.common.SERIALIZABLE");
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
        // Only code 0x4413 acts: the province and city go back with RESULT_OK and the screen
        // closes.
        switch (resumeUpdateTypeCode()) {
            case 0x4413:
                Intent intent = new Intent();
                intent.putExtra("com.dalvoro.framework.common.PARAM_1", province);
                intent.putExtra("com.dalvoro.framework.common.PARAM_2", city);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Reads listData straight from the activity and supplies the letter index used by the
     * indexable list; the context argument is not used.
     */
    class MyAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Section 0 is "#" and sections 1 to 26 are A to Z.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public MyAdapter(Context context) {

        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Looks for the first row whose pinyin starts with the section's letter and, if none does,
         * tries each earlier section down to "#". For example, with no "C" rows and the first "B"
         * row at index 5, section 3 falls back to section 2 and returns 5. An empty list, a null
         * row, or no match in any section gives 0.
         */
        @Override
        public int getPositionForSection(int section) {
            int i = section;
            while (i >= 0) {
                for (int j = 0; j < getCount(); j++) {
                    Are are = (Are) getItem(j);
                    if (are == null) {
                        return 0;
                    } else if (i == 0) {
                        // section "#" collects entries starting with a digit
                        for (int k = 0; k <= 9; k++) {
                            if (match(String.valueOf(are.getPingyin().charAt(0)), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (match(String.valueOf(are.getPingyin().charAt(0)), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
                i--;
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position maps to section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        /**
         * True when key appears in str as a run of consecutive characters, starting where key's
         * first character first occurs in str. Here both strings are a single character, so it is
         * a plain equality test: match("B", "B") is true and match("B", "C") is false.
         */
        boolean match(String str, String key) {
            if (str == null || key == null || key.length() > str.length()) {
                return false;
            }
            int i = 0;
            int j = 0;
            do {
                if (key.charAt(j) != str.charAt(i)) {
                    // Once part of key has matched, any mismatch ends the search instead of trying
                    // a later start.
                    if (j > 0)
                        break;
                    i++;
                } else {
                    i++;
                    j++;
                }
            } while (i < str.length() &&
                    j < key.length());

            if (j == key.length())
                return true;
            else
                return false;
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

            Are are = (Are) getItem(position);
            // Both branches set the drawable, because a recycled row may still carry the tick from
            // another position.
            if (selectItemPosition == position) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.status_tick_blue, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            textView.setText(are.getName());
            return convertView;
        }
    }
}
