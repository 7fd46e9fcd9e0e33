/*
 * Shows a paged, pull-to-refresh list of party and special comment entries, each with up to four
 * images, a name and a date, and opens a comment screen for the tapped entry. onCreate injects the
 * dependencies and registers on the event bus. onCreateView builds the view on its first call and
 * reuses it after that, reloading only when the list is empty. MyAdapter requests pages through
 * MyAsyncTask, which fetches and deserializes entries off the main thread and reports success or
 * failure back to the adapter. The fragment and the adapter share one listData list, so whether it
 * is empty decides if a reload runs.
 */
package com.evsavia.appointment.control;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyFellingComment;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.model.Subject;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFunnyPartyComment extends Fragment {
    public final static String TAG = "FragmentFunnyPartyComment";

    ActivityMain activity;
    MyViewFrameLayoutPullRefreshListView mListViewPullRefresh;

    @Inject
    UtilTextSpan mUtilTextSpan;
    @Inject
    UtilDateTime mUtilDateTime;
    @Inject
    UtilImageLoader utilImageLoader;
    @Inject
    UtilBus mUtilBus;
    @Inject
    JSONSerializer mJSONSerializer;

    MyAdapter mAdapter;
    List<PartyComment> listData = new ArrayList<>();
    String sex;
    PopupWindow rightMenuWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        // Injection needs activity already set, since the component is reached through it, and
        // must come before register because mUtilBus stays null until the @Inject fields are
        // filled.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        // Registration spans the fragment's whole lifetime (until onDestroy), not just its view's,
        // so events can arrive while mListViewPullRefresh is still null, and the subscriber checks
        // for that.
        mUtilBus.register(this);
    }

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // rootView outlives view destruction, so the list and adapter are built only on the first
        // call; later calls just reload the data if listData is empty.
        if (rootView == null) {
            rootView = initializingView(inflater, container, savedInstanceState);
        } else {
            initializingData();
        }
        // A cached rootView can still be attached to its old container, and Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Creates the fragment with the given bundle as its arguments; the shown code never reads
     * those arguments.
     */
    public static Fragment instance(Bundle bundle) {
        Fragment fragment = new FragmentFunnyPartyComment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected View initializingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_funny_party_comment, container, false);
        mListViewPullRefresh = (MyViewFrameLayoutPullRefreshListView) root.findViewById(R.id.ViewListViewPullRefresh);
        // The adapter is built over the same listData instance that initializingData checks for
        // emptiness.
        mAdapter = new MyAdapter(getContext(), mListViewPullRefresh, listData);
        mListViewPullRefresh.setPullRefreshAdapter(mAdapter);
        mListViewPullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping while logged out only starts login and opens nothing, so the user has to
                // tap again afterwards.
                if (!activity.isLoginAccount()) {
                    activity.loginAccount();
                    return;
                }
                // The entry is read from the row's R.id.id_value tag that getView sets, not looked
                // up by the position argument.
                PartyComment pc = (PartyComment) view.getTag(R.id.id_value);
                Bundle bundle = new Bundle();
                // Subject takes the raw type, id and partyId, while its name uses getName's
                // fallback; it travels to the opened activity under a fixed serializable key.
                Subject subject = new Subject();
                subject.setType(pc.type);
                subject.setId(pc.id);
                subject.setPartyId(pc.partyId);
                subject.setName(pc.getName());
                bundle.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", subject);
                activity.startActivity(ActivityPartyFellingComment.class, bundle);
            }
        });
        return root;
    }

    /**
     * Loads only when no items are held, so returning to a filled list leaves it as it was;
     * initializingFitterData reloads every time.
     */
    public void initializingData() {
        if (listData.isEmpty()) {
            mAdapter.initializingData();
        }
    }

    public void initializingFitterData() {
        mAdapter.initializingData();
    }

    @Subscribe
    public void onEventFragmentDataParty(UtilBus.EventFragmentDataUpdate event) {
        // Handles only events aimed at this fragment and only once its view exists; the reload
        // goes through activity.post with the list view instead of running inside the bus
        // callback.
        if (UtilBus.isCurrentFragmentEvent(this, event) && mListViewPullRefresh != null) {
            activity.post(mListViewPullRefresh, new Runnable() {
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

    // ------------------------------------------------------------------------------------

    @JSONEntity
    public static class PartyComment {
        /**
         * Compared with "ACTIVITY" in isParty; any other value, null included, marks a non-party
         * entry.
         */
        @JSONField(name = "type", type = JSONField.TYPE_STRING)
        String type;
        @JSONField(name = "name", type = JSONField.TYPE_STRING)
        String name;
        @JSONField(name = "createTime", type = JSONField.TYPE_LONG)
        Long createTime;
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        /**
         * Filled from the JSON key activityId.
         */
        @JSONField(name = "activityId", type = JSONField.TYPE_INTEGER)
        Integer partyId;
        @JSONField(name = "activityName", type = JSONField.TYPE_STRING)
        String partyName;

        /**
         * The serializer does not fill this list; MyAsyncTask copies the momentPhotoNameList
         * strings into it after deserializing.
         */
        List<String> listImageName = new ArrayList<>();

        /**
         * Returns partyId for a party entry and id otherwise; for example, type "ACTIVITY", id 7
         * and activityId 3 give 3.
         */
        Integer getId() {
            return isParty() ? partyId : id;
        }

        /**
         * Party entries prefer activityName and fall back to name when it is null; other entries
         * use name. For example, type "ACTIVITY", name "A" and a null activityName give "A".
         */
        String getName() {
            return isParty()
                    ? (partyName != null ? partyName : name)
                    : name;
        }

        boolean isParty() {
            return "ACTIVITY".equals(type);
        }
    }

    /**
     * Collects one page into its own comments list on the background thread and passes it to the
     * adapter only in onPostExecute, on the main thread.
     */
    class MyAsyncTask extends RequestAsyncTask {
        List<PartyComment> comments = new ArrayList<>();

        public MyAsyncTask(int currentPage, int pageSize) {
            super(currentPage, pageSize);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestParty request = new RequestParty(activity);
            HttpResponse response;
            try {
                // Any exception, including a JSONException from getJSONArray when an entry lacks
                // momentPhotoNameList, stops the loop and replaces the response with an exception
                // response.
                response = request.getAllPartyAndSpecialTimeOut(getCurrentPage(), getPageSize());
                if (response.isSuccess()) {
                    JSONArray array = response.getJsonDataList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        PartyComment pc = mJSONSerializer.deSerialize(json, PartyComment.class);
                        // Entries that the serializer returns as null are skipped without raising
                        // an error.
                        if (pc != null) {
                            JSONArray imageArray = json.getJSONArray("momentPhotoNameList");
                            for (int j = 0; j < imageArray.length(); j++) {
                                pc.listImageName.add(imageArray.getString(j));
                            }
                            comments.add(pc);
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
        protected void onPostExecute(HttpResponse response) {
            // On failure the adapter receives the exception, and a toast built from the response
            // is shown.
            if (response.isSuccess()) {
                mAdapter.onLoadingSuccess(comments);
            } else {
                mAdapter.onLoadingFail(response.getException());
                MyToast.toast(activity, response);
            }
        }
    }

    class MyAdapter extends PullRefreshAdapter<PartyComment> {
        private Context context;

        public MyAdapter(Context context, ViewFrameLayoutPullRefresh listView, List<PartyComment> listData) {
            super(listView, listData);
            this.context = context;
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // The adapter base calls this for each page it needs; the task is run through the
            // activity.
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base getView is called for its side effects only, and the view it returns is
            // ignored.
            super.getView(position, convertView, parent);
            ViewHolder viewHolder;
            // The ViewHolder sits in the view's plain tag, while the keyed tags R.id.id_position
            // and R.id.id_value are set again on every call so that a recycled row points to its
            // current item.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_party_comment, parent, false);
                Injector.injecting(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PartyComment partyComment = getItem(position);
            convertView.setTag(R.id.id_position, position);
            convertView.setTag(R.id.id_value, partyComment);

            {
                // Slot i shows image i only when the entry has more than i images, so with two
                // images slots 0 and 1 show and slots 2 and 3 are GONE, and images past the fourth
                // are never shown. The placeholder is set before loading so a recycled row does
                // not keep the previous row's picture.
                if (partyComment.listImageName.size() > 0) {
                    viewHolder.imageView0.setVisibility(View.VISIBLE);
                    viewHolder.imageView0.setImageResource(R.drawable.shape_color_image_loading);
                    utilImageLoader.displayCornerImageName(partyComment.listImageName.get(0), viewHolder.imageView0, R.dimen.dimen_5);
                } else {
                    viewHolder.imageView0.setVisibility(View.GONE);
                }
            }

            {
                if (partyComment.listImageName.size() > 1) {
                    viewHolder.imageView1.setVisibility(View.VISIBLE);
                    viewHolder.imageView1.setImageResource(R.drawable.shape_color_image_loading);
                    utilImageLoader.displayCornerImageName(partyComment.listImageName.get(1), viewHolder.imageView1, R.dimen.dimen_5);
                } else {
                    viewHolder.imageView1.setVisibility(View.GONE);
                }
            }

            {
                if (partyComment.listImageName.size() > 2) {
                    viewHolder.imageView2.setVisibility(View.VISIBLE);
                    viewHolder.imageView2.setImageResource(R.drawable.shape_color_image_loading);
                    utilImageLoader.displayCornerImageName(partyComment.listImageName.get(2), viewHolder.imageView2, R.dimen.dimen_5);
                } else {
                    viewHolder.imageView2.setVisibility(View.GONE);
                }
            }

            {
                if (partyComment.listImageName.size() > 3) {
                    viewHolder.imageView3.setVisibility(View.VISIBLE);
                    viewHolder.imageView3.setImageResource(R.drawable.shape_color_image_loading);
                    utilImageLoader.displayCornerImageName(partyComment.listImageName.get(3), viewHolder.imageView3, R.dimen.dimen_5);
                } else {
                    viewHolder.imageView3.setVisibility(View.GONE);
                }
            }

            viewHolder.textName.setText(partyComment.getName());
            // The "<" flag in the format string reuses createTime for the year, month and day,
            // which gives text in the form YYYY.MM.DD.
            viewHolder.textDate.setText(mUtilDateTime.formatDate("%1$TY.%<Tm.%<Td", partyComment.createTime));
            return convertView;
        }

        class ViewHolder {
            @InjectId(id = R.id.id_0)
            ImageView imageView0;
            @InjectId(id = R.id.id_1)
            ImageView imageView1;
            @InjectId(id = R.id.id_2)
            ImageView imageView2;
            @InjectId(id = R.id.id_3)
            ImageView imageView3;
            @InjectId(id = R.id.id_4)
            MyFontTextView textName;
            @InjectId(id = R.id.id_5)
            MyFontTextView textDate;
        }
    }
}
