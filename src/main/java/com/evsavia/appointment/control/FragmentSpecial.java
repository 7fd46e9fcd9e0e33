/*
 * Shows a pull-to-refresh list of Special items from the server, filtered by a location and a
 * status that the user picks from two pop-up list dialogs. onCreate injects the helpers, and
 * onCreateView builds the view once and reuses it on later calls. A load runs through
 * MyAdapter.loadingPageData into MyAsyncTask. On its first run that task fills the location and
 * status option lists and sets the default filters, then fetches the items and hands the result
 * back to the adapter on the UI thread. The selector dialogs open only once those option lists are
 * filled and no load is running. Choosing an option stores the filter and reloads the list.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.Special;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.service.BroadcastLogout;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;

public class FragmentSpecial extends Fragment {

    public static final String TAG = "FragmentSpecial";

    /**
     * Attaches the given bundle as the fragment's arguments, so the system can recreate the
     * fragment with the same arguments.
     */
    public static Fragment instance(Bundle bundle){
        FragmentSpecial instance= new FragmentSpecial();
        instance.setArguments(bundle);
        return instance;
    }


    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    ActivityMain activity;

    /**
     * Looked up by tag in onCreate; it is null if no fragment with that tag has been added yet.
     */
    FragmentHome fragmentHome;

    View rootView;
    TextView textStatus,textLocation;
    ImageView imageEmpty;
    MyViewFrameLayoutPullRefreshListView pinnedListView;


    /**
     * The same list instance is handed to MyAdapter, so a row position taken from the list view
     * indexes straight into it.
     */
    List<Special> listData= new ArrayList<>();
    /**
     * listStatus and listLocation are filled by the background task on its first successful run;
     * while they are empty, the matching selector dialog refuses to open.
     */
    List<String> listStatus= new ArrayList<>();
    List<String> listLocation= new ArrayList<>();


    MyAdapter mAdapter;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    BroadcastLogout mBroadcastLogout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity= (ActivityMain) getActivity();
        // Injection must run before any load starts, because the background task and the adapter
        // use the injected serializer.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        fragmentHome= (FragmentHome) getFragmentManager().findFragmentByTag("FragmentHome");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The built view is kept across view re-creation. A fresh build does not start a load
        // here; loading begins from initializingData or initializingFitterData. A reused view
        // reloads only if nothing was loaded.
        if(rootView==null){
            rootView=initializingView(inflater,container);
        }else if(listData.isEmpty()){
            mAdapter.initializingData();
        }
        // A reused rootView can still be attached to the previous container, and returning a view
        // that has a parent would make adding it throw IllegalStateException.
        ViewGroup viewGroup =(ViewGroup) rootView.getParent();
        if(viewGroup!=null)
            viewGroup.removeView(rootView);
        return rootView;
    }

    private View initializingView(LayoutInflater inflater, ViewGroup container){
        // With a non-null root, inflate attaches the layout to that throwaway LinearLayout and
        // returns the wrapper itself, so rootView is the wrapper with the layout as its child.
        View rootView=inflater.inflate(R.layout.fragment_special,new LinearLayout(activity));
        textStatus= (TextView) rootView.findViewById(R.id.id_0);
        textLocation= (TextView) rootView.findViewById(R.id.id_1);
        imageEmpty= (ImageView) rootView.findViewById(R.id.id_2);
        pinnedListView= (MyViewFrameLayoutPullRefreshListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
        mAdapter=new MyAdapter(pinnedListView,listData);
        // Each load asks for everything in a single page, so paging never goes past the first
        // page.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pinnedListView.setPullRefreshAdapter(mAdapter);

        pinnedListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guests are sent to log in instead, and no detail screen opens until they have an
                // account.
                if(!activity.isLoginAccount()){
                    activity.loginAccount();
                }else {
                    Special special = listData.get(position);
                    Bundle bundle = new Bundle();
                    // The detail activity reads the item id back under this same key.
                    bundle.putInt("com.dalvoro.framework.common.ID", special.getId());
                    activity.startActivity(ActivitySpecialDetail.class, bundle);
                }
            }
        });

        ((View)textLocation.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowSelectorLocation(v);
            }
        });

        ((View)textStatus.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindowSelectorStatus(v);
            }
        });

        return rootView;
    }

    /**
     * Loads only when nothing has been loaded yet, while initializingFitterData always reloads,
     * for example after filters change.
     */
    public void initializingData(){
        if(listData.isEmpty()){
            mAdapter.initializingData();
        }
    }

    public void initializingFitterData(){
        mAdapter.initializingData();
    }

    /**
     * Both are null until the first background run sets the defaults. After that they keep the
     * user's last choice, and every reload sends them to the server.
     */
    String queryStatus,queryLocation;
    DialogGeneratorFragment dialogStatus, dialogLocation;
    /**
     * This single field holds the adapter of whichever selector dialog was opened last.
     */
    MyAdapterSelector mMyAdapterSelectorStatus;

    public void popWindowSelectorStatus(final View view) {
        // Opening is refused during a load, which also keeps the dialog from reading an option
        // list that the background task may still be appending to.
        if(mAdapter.isLoadingData())
            return;
        if(listStatus.isEmpty())
            return;

        // Any dialog already shown under the shared tag is removed, and the transaction goes on
        // the back stack, so Back closes the new dialog.
        FragmentTransaction ft=getFragmentManager().beginTransaction();
        Fragment prev= getFragmentManager().findFragmentByTag("com.dalvoro.framework.common.DIALOG");
        if(prev!=null)
            ft.remove(prev);
        ft.addToBackStack(null);

        DialogCustom mDialog = new DialogCustom(activity, R.style.style_dialog_theme_base_dalvoro);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // The dialog takes 70% of the screen width; on a 1080 px wide screen that gives 756 px.
        wlp.width= (int) (getResources().getDisplayMetrics().widthPixels*0.7);
        mDialog.getWindow().setAttributes(wlp);

        View rootView= LayoutInflater.from(activity).inflate(R.layout.dialog_listview_activity_party,null);
        ListView listView= (ListView) rootView.findViewById(R.id.ListView);

        mMyAdapterSelectorStatus=new MyAdapterSelector(listStatus);
        listView.setAdapter(mMyAdapterSelectorStatus);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dialogStatus is assigned before show is called, so it is set by the time any row
                // can be tapped. The new filter is stored and shown before the reload starts.
                queryStatus=listStatus.get(position);
                textStatus.setText(queryStatus);
                mAdapter.reLoadingData();
                dialogStatus.dismiss();
            }
        });

        mDialog.setContentView(rootView);
        dialogStatus= DialogGeneratorFragment.newInstance(mDialog);
        dialogStatus.show(ft,"com.dalvoro.framework.common.DIALOG");
    }

    public void popWindowSelectorLocation(final View view) {
        if(mAdapter.isLoadingData())
            return;
        if(listLocation.isEmpty())
            return;

        FragmentTransaction ft=getFragmentManager().beginTransaction();
        Fragment prev= getFragmentManager().findFragmentByTag("com.dalvoro.framework.common.DIALOG");
        if(prev!=null)
            ft.remove(prev);
        ft.addToBackStack(null);

        DialogCustom mDialog = new DialogCustom(activity, R.style.style_dialog_theme_base_dalvoro);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width= (int) (getResources().getDisplayMetrics().widthPixels*0.7);
        // limit the dialog height when the city list is long
        if(listLocation.size()>10)
            wlp.height= (int) (getResources().getDisplayMetrics().heightPixels*0.6);
        mDialog.getWindow().setAttributes(wlp);

        View rootView= LayoutInflater.from(activity).inflate(R.layout.dialog_listview_activity_party,null);
        ListView listView= (ListView) rootView.findViewById(R.id.ListView);

        // The location dialog reuses the status adapter field, overwriting whatever the status
        // dialog left there.
        mMyAdapterSelectorStatus=new MyAdapterSelector(listLocation);
        listView.setAdapter(mMyAdapterSelectorStatus);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                queryLocation=listLocation.get(position);
                textLocation.setText(queryLocation);
                mAdapter.reLoadingData();
                dialogLocation.dismiss();
            }
        });

        mDialog.setContentView(rootView);
        dialogLocation= DialogGeneratorFragment.newInstance(mDialog);
        dialogLocation.show(ft,"com.dalvoro.framework.common.DIALOG");
    }


    /**
     * Shows a plain list of strings for the selector dialogs, reusing convertView rows and setting
     * only their text.
     */
    class MyAdapterSelector extends BaseAdapter{

        List<String> listData;

        public MyAdapterSelector(List<String> listData) {
            this.listData = listData;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                // Passing parent with false takes layout params from the list without attaching
                // the row, which the ListView does itself.
                convertView= LayoutInflater.from(activity).inflate(R.layout.item_listview_dialog_chose,parent,false);
            }
            TextView text= (TextView) convertView.findViewById(R.id.id_0);
            text.setText((String)getItem(position));
            return convertView;
        }
    }

    /**
     * Bridges the pull-refresh base adapter to this screen, starting loads through the activity
     * and binding Special items to rows.
     */
    class MyAdapter extends PullRefreshAdapter<Special>{

        public MyAdapter(ViewFrameLayoutPullRefresh refreshableView, List<Special> listData) {
            super(refreshableView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask(currentPage,pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class's getView runs first, and its returned view is ignored.
            super.getView(position, convertView, parent);
            ViewHolder viewHolder;
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(activity).inflate(R.layout.item_listview_special,parent,false);
                viewHolder.image= (ImageView) convertView.findViewById(R.id.id_0);
                viewHolder.viewCover= convertView.findViewById(R.id.id_1);
                viewHolder.textTitle= (TextView) convertView.findViewById(R.id.id_2);
                viewHolder.textDate= (TextView) convertView.findViewById(R.id.id_3);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder) convertView.getTag();
            }

            Special special =getItem(position);
            // The placeholder is set before the async image load, so a recycled row never briefly
            // shows the previous item's picture.
            viewHolder.image.setImageResource(R.drawable.shape_color_image_loading);
            activity.getUtilImageLoader().displayImageName(special.getImage(),viewHolder.image);
            viewHolder.textTitle.setText(special.getTitle());

            // A city "A" with status "B" gives "A | B"; a null city gives " | B".
            viewHolder.textDate.setText(String.format("%1$s | ",special.getCity()==null?"":special.getCity()));
            viewHolder.textDate.append(special.getStatus());

            // The cover shows only when the status equals the second label that the background
            // task puts into listStatus.
            viewHolder.viewCover.setVisibility("已截止".equals(special.getStatus())?View.VISIBLE:View.GONE);
            return convertView;
        }


        /**
         * Runs one load. The work is done off the UI thread, and onPostExecute reports the result
         * back to the adapter.
         */
        class MyAsyncTask extends RequestAsyncTask{

            List<Special> special;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse mHttpResponse;
                RequestSpecial mRequest = new RequestSpecial(activity);
                try {
                    // The city list is fetched only once. If that request fails, the response is
                    // returned early and the list stays empty, so the next load asks again.
                    if(listLocation.isEmpty()){
                        mHttpResponse=mRequest.getCity();
                        if(!mHttpResponse.isSuccess())
                            return mHttpResponse;
                        JSONArray jsonArray= mHttpResponse.getJsonDataList();
                        for(int i=0;i<jsonArray.length();i++){
                            listLocation.add(jsonArray.getString(i));
                        }

                        // The inserted label goes to index 0, making it the first option, and it
                        // is the same string used below as the default location.
                        listLocation.add(0,"全国");
                    }

                    if(listStatus.isEmpty()){
                        listStatus.add("进行中");
                        listStatus.add("已截止");
                        listStatus.add("全部");
                    }

                    // The defaults are the first status label and the location label inserted at
                    // index 0, so the initial filters match the first options in each dialog.
                    if(queryStatus==null)
                        queryStatus="进行中";
                    if(queryLocation==null)
                        queryLocation="全国";

                    // The page number and page size come from the adapter's paging state. Because
                    // the size is Integer.MAX_VALUE, one request returns every match.
                    mHttpResponse = mRequest.getAllSpecial(getCurrentPage(), getPageSize(), queryLocation, queryStatus);
                    if (mHttpResponse.isSuccess()) {
                        // special stays null when the request fails, but then onPostExecute takes
                        // the failure branch and never reads it.
                        special = mJSONSerializer.deSerialize(mHttpResponse.getJsonDataList(), Special.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including JSON parsing errors from the city list, becomes a
                    // failed response, so the adapter still gets onLoadingFail instead of staying
                    // in a loading state.
                    mHttpResponse = HttpResponse.createException(e);
                }
                return mHttpResponse;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if(result.isSuccess()){
                    mAdapter.onLoadingSuccess(special);
                }else {
                    mAdapter.onLoadingFail(result.getException());
                }
            }
        }

        /**
         * Cached in each row's tag, so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            ImageView image;
            View viewCover;
            TextView textTitle, textDate;
        }
    }


}
