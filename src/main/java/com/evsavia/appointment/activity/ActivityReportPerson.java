/*
 * Screen where the user picks a reason and reports another user. On load, one background task
 * fetches three things in order: the current account's profile, then the reported user's profile,
 * then the list of report reasons. Each step runs only when the one before succeeded, and the
 * reasons go to the pull-refresh list. Tapping a row stores its reason in selectedType and redraws
 * the list so that only that row's toggle is checked. The toolbar's forward action then sends the
 * report in a second task, and the screen closes once the success alert is confirmed.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.model.EntityModel;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.ReportType;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.framework.view.ViewToggleButton;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

// 举报用户
public class ActivityReportPerson extends BaseActivity {
    /**
     * Filled by the loading task from the reported user's profile, and only when that response
     * contains "userInfo". The report request reads its user id from here, or from reportedId
     * while it is null.
     */
    Person mPerson;
    /**
     * The reported user's id, taken from the intent extra. Bundle.getInt gives 0 when the key is
     * absent, and the field stays null when there are no extras. The loader fetches this user's
     * profile with it, and the report falls back to it when mPerson is null.
     */
    Integer reportedId;

    @Inject
    JSONSerializer mJSONSerializer;

    /**
     * Built by the loader from the current account's profile: the wrapped header image URL, and
     * the last name followed directly by the first name.
     */
    String headerUrl;
    String name;

    /**
     * The reason the user tapped. It is null until a row is clicked, which blocks sending, and
     * getView compares each row against it by reference.
     */
    ReportType selectedType;
    ArrayList<ReportType> listReportType = new ArrayList();
    ListView mListView;
    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reportedId = extras.getInt("com.dalvoro.framework.common.ID");
        }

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
        this.setContentView(R.layout.activity_report_person);

        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(pullRefreshListView, listReportType);
        // The loader ignores the page arguments and fetches every reason in one request, so the
        // page size is set to the largest int.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
        mListView = pullRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view added below carries no tag, so tapping it leaves the selection
                // unchanged.
                if (view.getTag(R.id.id_value) != null) {
                    selectedType = (ReportType) view.getTag(R.id.id_value);
                    // Redraws all rows so getView checks only the newly selected one and unchecks
                    // the rest.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        View title = LayoutInflater.from(getActivity()).inflate(R.layout.title_activity_report_person, null);
        mListView.addHeaderView(title);
    }

    @Override
    protected void initializingData() {
        mAdapter.initializingData();
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        if (selectedType == null) {
            alert("请选择要举报的原因");
            return;
        }

        executeAsyncTask(new RequestAsyncTask(this) {
            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse response;
                RequestPerson r = new RequestPerson(ActivityReportPerson.this);
                try {
                    // Sends the reason's name, not an id. When the loading task did not set
                    // mPerson, the id from the intent is used instead.
                    response = r.reportPerson(getAccount().getUserId(), mPerson != null ? mPerson.getUserId() : reportedId, selectedType.getName(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown exception becomes a failed response, so onPostExecute reports it
                    // through alert(result) just like a server error.
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();
                if (!result.isSuccess()) {
                    alert(result);
                } else {
                    alert("举报成功,我们将尽快进行核查!", new DialogGenerator.DialogListenerAlert() {
                        @Override
                        public boolean onClickAlterPositive(View view) {
                            // The screen closes only after the success alert's positive button is
                            // pressed; finish then runs later through the handler.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            return true;
                        }
                    });
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_commiting, false);
            }
        }, new String[0]);
    }

    /**
     * Collects the name of each entity, keeping the input order; an empty input gives an empty
     * list.
     */
    ArrayList<String> getEntityArrayListName(ArrayList<EntityModel> data) {
        ArrayList<String> array = new ArrayList<>();
        for (EntityModel em : data) {
            array.add(em.getName());
        }
        return array;
    }

    class MyAdapter extends PullRefreshAdapter<ReportType> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<ReportType> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // The paging values are ignored, so every call runs the full three-request load again.
            executeAsyncTask(new MyAsyncTask(), new String[0]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ActivityReportPerson.this.getActivity()).inflate(R.layout.item_activity_report_person, parent, false);
            }

            ReportType obj = getItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.id_0);
            ViewToggleButton imageView = (ViewToggleButton) convertView.findViewById(R.id.id_1);

            textView.setText(obj.getName());
            // The row carries its reason so the click listener can read it back from the tapped
            // view.
            convertView.setTag(R.id.id_value, obj);
            imageView.setChecked(obj == selectedType);

            return convertView;
        }

        class MyAsyncTask extends RequestAsyncTask {

            /**
             * The reasons parsed by the last request. This stays null unless that request
             * succeeds.
             */
            List<ReportType> reports;

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse response;
                RequestPerson r = new RequestPerson(ActivityReportPerson.this);
                RequestCommon rc = new RequestCommon(ActivityReportPerson.this);
                try {
                    // 本人的信息
                    response = r.getCurrentPerson(getAccount().getUserId());
                    // Each later request runs only when the one before succeeded with JSON data.
                    // response always holds the last request tried, so a failure at any step is
                    // what onPostExecute sees and reports as a failed load. A success without JSON
                    // data ends the chain as a success, with reports still null.
                    if (response.isSuccess() && response.getJsonData() != null) {
                        JSONObject data = response.getJsonData().getJSONObject("userInfo");
                        if (data != null) {
                            Person p = mJSONSerializer.deSerialize(data, Person.class);
                            headerUrl = Util.wrapImageUrlByFilename(p.getHeader());
                            // For example, last name "Li" and first name "Na" give "LiNa"; no
                            // separator is added.
                            name = String.format("%1$s%2$s", p.getLastName(), p.getFirstName());
                        }

                        // 被举报人的用户信息
                        response = r.getCurrentPerson(reportedId);
                        if (response.isSuccess() && response.getJsonData() != null) {
                            // The reported user's profile is optional. A response without
                            // "userInfo" leaves mPerson null, and the reasons are still loaded.
                            if (response.getJsonData().has("userInfo")) {
                                mPerson = mJSONSerializer.deSerialize(response.getJsonData().getJSONObject("userInfo"), Person.class);
                            }

                            response = rc.getBaseDefaultReportType();
                            if (response.isSuccess()) {
                                // The reasons are read from the response's list data, not from its
                                // object data.
                                reports = mJSONSerializer.deSerialize(response.getJsonDataList(), ReportType.class);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }

                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (result.isSuccess()) {
                    mAdapter.onLoadingSuccess(reports);
                } else {
                    mAdapter.onLoadingFail(result.getException());
                }
            }
        }
    }

}
