/*
 * Screen that lets the user pick a nearby place or type one, and returns it to the caller as the
 * activity result. Each load asks the location helper for one fix, then starts a Baidu nearby POI
 * search around that fix. The answer arrives through onGetPoiResult, which feeds the pull-refresh
 * list. location is shared state: the location callback sets it, while the result handler and row
 * clicks read it, so no row can be picked before a fix arrives. A new PoiSearch is made for each
 * load and destroyed once a result comes back.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.util.UtilBaidu;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectorBaidu extends BaseActivity implements OnGetPoiSearchResultListener {

    MyFontEditText editNo;
    UtilBaidu mUtilBaidu;
    /**
     * The last fix received. Its coordinates go into the result, and its city becomes the second
     * list row.
     */
    BDLocation location;
    String liveProvince;
    String liveCity;

    PoiSearch mPoiSearch;
    PopupWindow rightMenuWindow;
    List<PoiInfo> listData = new ArrayList();
    Are city;
    Are provice;
    String filterSex;

    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_selector_baidu);

        editNo = (MyFontEditText) findViewById(R.id.id_0);
        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
    }

    @Override
    protected void initializingData() {
        // Loads only while the list is empty; the retry button of the location dialog calls this
        // method again.
        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    /**
     * Reads the PoiInfo that getView stored on the row's container. The result always carries the
     * place name as the address.
     */
    public void onItemClick(View view) {
        PoiInfo pi = (PoiInfo) view.getTag(R.id.id_value);
        Intent intent = new Intent();
        intent.putExtra("com.gmdate.appointment.common.ADDRESS", pi.name);
        // A picked place or the city also carries the location that the search is centred on; the
        // "不显示位置" row carries none.
        if (!"不显示位置".equals(pi.name)) {
            intent.putExtra("com.gmdate.appointment.common.LATITUDE", location.getLatitude());
            intent.putExtra("com.gmdate.appointment.common.LONGITUDE", location.getLongitude());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A typed address is returned alone, without coordinates, because it comes from no search
     * result.
     */
    public void onClickPositive(View view) {
        String no = editNo.getText().toString().trim();
        if ("".equals(no)) {
            alert("请输入位置");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("com.gmdate.appointment.common.ADDRESS", no);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Null or "not found" ends the load with no items. Any other error code that is not
        // NO_ERROR ends it as a failed load.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            mAdapter.onLoadingSuccess(null);
            mPoiSearch.destroy();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // 列表前加入“不显示位置”和当前城市
            PoiInfo unshow = new PoiInfo();
            unshow.name = "不显示位置";
            PoiInfo city = new PoiInfo();
            city.name = location.getCity();
            // Both rows are inserted at index 0, city first, so the final order is the no-location
            // row, the city, then the search results. For results [A, B], the list becomes [不显示位置,
            // city, A, B]. Neither added row has an address.
            poiResult.getAllPoi().add(0, city);
            poiResult.getAllPoi().add(0, unshow);
            mAdapter.onLoadingSuccess(poiResult.getAllPoi());
        } else {
            mAdapter.onLoadingFail(null);
        }
        // Each search object serves one result and is destroyed here; the next load makes a new
        // one.
        mPoiSearch.destroy();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Detail results are not used; the search is only released.
        mPoiSearch.destroy();
    }

    class MyAdapter extends PullRefreshAdapter<PoiInfo> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<PoiInfo> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            mUtilBaidu = new UtilBaidu(ActivitySelectorBaidu.this.getActivity());
            mUtilBaidu.requestLocation(new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // Stops after the first callback, so each load uses a single fix.
                    mUtilBaidu.stopRequest();
                    // With no fix, the user chooses: the positive button retries through
                    // initializingData, which reloads because the list is still empty, and the
                    // negative button closes the screen.
                    if (bdLocation == null) {
                        confirmDialog(R.string.string_uyeo, R.string.string_confirm_location, R.string.string_positive, R.string.string_negative, new DialogGenerator.DialogListenerConfirm() {
                            @Override
                            public boolean onClickConfirmNagetive(View view) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                                return true;
                            }

                            @Override
                            public boolean onClickConfirmPositive(View view) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initializingData();
                                    }
                                });
                                return true;
                            }
                        });
                        return;
                    }
                    location = bdLocation;

                    PoiNearbySearchOption mPoiNearbySearchOption = new PoiNearbySearchOption();
                    // Asks for the first page of up to 50 places within 1000 m that match any of
                    // the |-separated keywords, nearest first. Because only page 0 is requested,
                    // the list holds at most 50 results plus the two added rows.
                    mPoiNearbySearchOption.pageNum(0);
                    mPoiNearbySearchOption.radius(1000);
                    mPoiNearbySearchOption.keyword("大厦|小区|酒店|公寓|商场");
                    mPoiNearbySearchOption.pageCapacity(50);
                    mPoiNearbySearchOption.location(new LatLng(location.getLatitude(), location.getLongitude()));
                    mPoiNearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
                    mPoiSearch = PoiSearch.newInstance();
                    // Results come back through this activity's onGetPoiResult and
                    // onGetPoiDetailResult.
                    mPoiSearch.setOnGetPoiSearchResultListener(ActivitySelectorBaidu.this);
                    mPoiSearch.searchNearby(mPoiNearbySearchOption);
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);

            if (convertView == null) {
                convertView = LayoutInflater.from(ActivitySelectorBaidu.this.getActivity()).inflate(R.layout.item_activity_selector_baidu, parent, false);
            }

            PoiInfo pi = getItem(position);
            // The tag is set on the container view, which is the view onItemClick reads.
            convertView.findViewById(R.id.id_container).setTag(R.id.id_value, pi);
            MyFontTextView textTitle = (MyFontTextView) convertView.findViewById(R.id.id_0);
            MyFontTextView textAddress = (MyFontTextView) convertView.findViewById(R.id.id_1);
            // A null name is shown as empty text.
            textTitle.setText(pi.name == null ? "" : pi.name);
            // Rows without an address, such as the two added rows, hide the address line.
            if (pi.address == null) {
                textAddress.setVisibility(View.GONE);
            } else {
                textAddress.setVisibility(View.VISIBLE);
                textAddress.setText(pi.address);
            }
            return convertView;
        }

    }
}
