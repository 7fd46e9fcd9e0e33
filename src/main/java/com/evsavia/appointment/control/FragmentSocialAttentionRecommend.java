/*
 * Shows recommended people to follow in a pull-to-refresh list and lets the user follow or
 * unfollow each one, or follow all of them at once. The view and adapter are built once. Loading
 * starts when a bus update event aimed at this fragment arrives, and only while the list is still
 * empty. The adapter asks for a page, and MyAsyncTask fetches and deserializes the
 * recommendations, then appends a null entry that the adapter draws as a header row with reload
 * and follow-all buttons. The two follow tasks change attentionType on the shared Person objects
 * in listData and then redraw the list.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FragmentSocialAttentionRecommend extends Fragment {
    View rootView;
    MyViewFrameLayoutPullRefreshListView mPullRefresh;
    MyAdapter mAdapter;
    /**
     * Shared by the fragment, the adapter and both follow tasks. The adapter receives this same
     * list, so initializingData's empty check and the follow-all loop see the rows that have been
     * loaded.
     */
    List<Person> listData = new ArrayList<Person>();

    ActivityMain activity;
    /**
     * Injected in onCreate, so every injected field is null until then.
     */
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilBus mUtilBus;
    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    public static FragmentSocialAttentionRecommend instance(Bundle bundle) {
        FragmentSocialAttentionRecommend fragment = new FragmentSocialAttentionRecommend();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (ActivityMain) getActivity();
        Constants.getMyApplication(activity).getAppComponent().inject(FragmentSocialAttentionRecommend.this);

        // Registered here and unregistered in onDestroy, so the subscriber below receives events
        // for the fragment's whole lifetime.
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused across view recreation.
        if (rootView == null) {
            rootView = initializingView(inflater);
        }

        // A View can have only one parent, so the cached root is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private View initializingView(LayoutInflater inflater) {
        // Passing a new LinearLayout as root with no attach flag means the layout is attached to
        // it, and that LinearLayout becomes the returned view.
        View view = inflater.inflate(R.layout.fragment_social_attention_recommend, new LinearLayout(activity));

        mPullRefresh = (MyViewFrameLayoutPullRefreshListView) view.findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(mPullRefresh, listData);
        // The fetch task always requests 20 people, whatever page size the adapter passes in.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        mPullRefresh.setPullRefreshAdapter(mAdapter);

        return view;
    }

    /**
     * Loads only when nothing has been loaded yet, so repeated tab selections do not refetch a
     * populated list. The header's reload button calls the adapter directly and bypasses this
     * check.
     */
    public void initializingData() {
        if(listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    @Subscribe
    public void onEventFragmentDataUpdate(final UtilBus.EventFragmentDataUpdate event) {
        // The null check skips events that arrive before the view exists. The load is posted
        // through the activity against the list view rather than run inside the bus callback.
        if (UtilBus.isCurrentFragmentEvent(FragmentSocialAttentionRecommend.this, event) && mPullRefresh != null) {
            activity.post(mPullRefresh, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    @JSONEntity
    public static class Person extends com.evsavia.appointment.model.Person {
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;
    }


    /**
     * Renders two row kinds: a person row for each Person, and a header row for the null entry
     * MyAsyncTask appends.
     */
    class MyAdapter extends PullRefreshAdapter<Person> {

        public MyAdapter(ViewFrameLayoutPullRefresh refreshView, List<Person> listData) {
            super(refreshView, listData);
        }  
 
        @Override
        public void loadingPageData(int pageNumber, int pageSize) {
            // Each page load runs as its own MyAsyncTask, which reports back through
            // onLoadingSuccess or onLoadingFail.
            activity.executeAsyncTask(new MyAsyncTask(pageNumber, pageSize));
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of values getItemViewType returns, so the list recycles each
            // row only into a view of the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Person person = getItem(position);

            // A null entry is the header marker (type 1). Any real person is type 0.
            return person==null? 1:0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);

            switch (getItemViewType(position)) {
                case 0:
                    final ViewHolder viewHolder;
                    if (convertView == null) {
                        viewHolder = new ViewHolder();

                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_social_attention, parent, false);
                        Injector.injecting(viewHolder, convertView);
                        // Listeners are attached once per inflated row. The person is read from
                        // the row's tag when the click happens, so a recycled row opens whoever is
                        // bound to it now.
                        convertView.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                activity.postEnable(v);
                                Person person = (Person) getInitParams(0).getTag(R.id.id_value);
                                // Request code 17446 is what
                                // FragmentSocialAttention.myOnActivityResult checks before
                                // reloading its attention pages.
                                activity.startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
                            }
                        });
                        viewHolder.textAttention.setOnClickListener(new MyOnClickListener<Object>(viewHolder, convertView) {
                            @Override
                            public void onClick(View v) {
                                activity.postEnable(v);
                                activity.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The holder and row were captured when the listener was
                                        // created. The person is again read from the row tag at
                                        // click time so the request targets the current binding.
                                        ViewHolder viewHolder = (ViewHolder) getInitParams(0);
                                        View convertView = (View) getInitParams(1);
                                        Person person = (Person) convertView.getTag(R.id.id_value);
                                        activity.executeAsyncTask(new AttentionRequestAsyncTask(viewHolder, person));
                                        UtilUMAnalytics.onEventAttentionPerson(getActivity());
                                    }
                                });
                            }
                        });

                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    Person person = getItem(position);
                    // Updated on every bind because both click listeners read the person from this
                    // tag.
                    convertView.setTag(R.id.id_value, person);
                    activity.getUtilImageLoader().displayCornerImageName(person.getHeader(), viewHolder.imageHeader, R.dimen.dimen_image_header_small, Util.getUserDefaultHeaderRes(person.getSex()));
                    viewHolder.textName.setText(person.getName());
                    // Shows an id-card verified icon at the end of the name only for verified
                    // people. A drawable of 0 clears it on recycled rows.
                    viewHolder.textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, person.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);
                    viewHolder.textInfo.setText(getPersonInfo(person));
                    viewHolder.textAttention.setText(getAttentionTypeName(person.getAttentionType()));
                    // The selected state mirrors whether the user already follows the person,
                    // which lets the button show its followed look.
                    viewHolder.textAttention.setSelected(person.isAttentionPerson());
                    Util.setVipImage(person.getVipLevel(), viewHolder.imageHeaderVipCover);

                    break;
                case 1:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_social_attention_header, parent, false);
                        // Button id_0 reloads the recommendations and id_1 follows every listed
                        // person.
                        convertView.findViewById(R.id.id_0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAdapter.initializingData();
                            }
                        });
                        convertView.findViewById(R.id.id_1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.executeAsyncTask(new AttentionAllRequestAsyncTask());
                            }
                        });
                    }

                    break;
            }

            return convertView;
        }

        String getAttentionTypeName(Integer attentionType){
            // A null or 0 type shows "follow" and any other value shows "followed". For example, 1
            // gives "已关注".
            return attentionType==null? "关注":(attentionType.equals(0)? "关注":"已关注");
        }

        String getPersonInfo(Person person){
            // Each known field adds a piece, and missing ones are skipped. For example, age 25, no
            // city, height 170 and an education text give "25岁 170cm " followed by that text.
            StringBuffer stringBuffer = new StringBuffer();
            if(person.getAge()!=null){
                stringBuffer.append(String.format("%1$d岁 ", person.getAge()));
            }
            if(person.getLiveCity()!=null){
                stringBuffer.append(String.format("%1$s ", person.getLiveCity()));
            }
            if(person.getHeight()!=null){
                stringBuffer.append(String.format("%1$dcm ", person.getHeight()));
            }
            if(person.getEducation()!=null){
                stringBuffer.append(person.getEducation());
            }

            return stringBuffer.toString();
        }

        class ViewHolder {
            @InjectId(id = R.id.id_1)
            ImageView imageHeader;
            @InjectId(id = R.id.id_2)
            ImageView imageVip;
            @InjectId(id = R.id.id_3)
            MyFontTextView textName;
            @InjectId(id = R.id.id_4)
            MyFontTextView textInfo;
            @InjectId(id = R.id.id_5)
            MyFontTextView textAttention;
            @InjectId(id = R.id.id_cover)
            ImageView imageHeaderVipCover;
        }


        class AttentionAllRequestAsyncTask extends RequestAsyncTask {
            public AttentionAllRequestAsyncTask() {
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestPerson r = new RequestPerson(activity);
                HttpResponse hr = null;
                try {
                    List<Integer> persons = new ArrayList<Integer>();
                    // The null header entry is skipped, so only real user ids are sent.
                    for (Person item:listData) {
                        if(item!=null){
                            persons.add(item.userId);
                        }
                    }
                    hr = r.addToMyAttentionAll(activity.getAccount().getUserId(), persons);
                    // On success every listed person is marked as followed (type 1) before
                    // onPostExecute redraws the list.
                    if(hr.isSuccess()){
                        for (Person item:listData) {
                            if(item!=null){
                                item.setAttentionType(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.alert(result.getMessage());
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        class AttentionRequestAsyncTask extends RequestAsyncTask {
            Person person;
            ViewHolder viewHolder;

            public AttentionRequestAsyncTask(ViewHolder viewHolder, Person person) {
                this.viewHolder = viewHolder;
                this.person = person;
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestPerson r = new RequestPerson(activity);
                HttpResponse hr = null;
                try {
                    // Toggles the follow: followed people are unfollowed (type 0), and others are
                    // followed (type 1). The local type changes only when the request succeeds.
                    if (person.isAttentionPerson()) {
                        hr = r.removeMyAttention(activity.getAccount().getUserId(), person.userId);
                        if(hr.isSuccess()) {
                            person.setAttentionType(0);
                        }
                    } else {
                        hr = r.addToMyAttention(activity.getAccount().getUserId(), person.userId);
                        if(hr.isSuccess()) {
                            person.setAttentionType(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                // On failure the server message is shown in an alert. On success any message is
                // shown as a toast and the tapped row's button is updated directly before the
                // whole list is redrawn.
                if (!result.isSuccess()) {
                    activity.alert(result.getMessage());
                } else {
                    if(result.getMessage()!=null){
                        UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
                    }
                    viewHolder.textAttention.setText(person.getAttentionTypeName());
                    viewHolder.textAttention.setSelected(person.isAttentionPerson());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        class MyAsyncTask extends RequestAsyncTask {
            List<Person> persons = new ArrayList<>();

            public MyAsyncTask(int pageNumber, int pageSize) {
                super(pageNumber, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestPerson r = new RequestPerson(activity);
                HttpResponse hr = null;
                try {
                    // The page number comes from the task base. The count is fixed at 20, and the
                    // last argument is a random number from 0 to 999.
                    hr = r.getRecommendPerson(activity.getAccount().getUserId(), getCurrentPage(), 20, (int) (Math.random()*1000));
                    if (hr.isSuccess()) {
                        persons = mJSONSerializer.deSerialize(hr.getJsonDataList(), Person.class);
                        // trailing null item renders the header row with refresh / follow-all buttons
                        if(persons!=null) {
                            persons.add(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // On success the new people, including the trailing null header marker, go to the
                // adapter. On failure the adapter gets the exception, and any server message is
                // shown as a toast.
                if (result.isSuccess()) {
                    mAdapter.onLoadingSuccess(persons);
                } else {
                    mAdapter.onLoadingFail(result.getException());
                    if(result.getMessage()!=null){
                        UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
                    }
                }
            }
        }

    }

}
