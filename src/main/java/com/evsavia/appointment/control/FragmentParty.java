/*
 * Shows one paged feed in a pull-to-refresh pinned-section list: parties (optionally VIP-only),
 * exchanges or specials, chosen by the integer type argument. onCreate reads that type, injects
 * the JSON serializer and event bus, and registers on the bus. onCreateView builds the list
 * adapter once and reuses the same root view afterwards. The adapter's loadingPageData starts a
 * background task that calls the request class for the current type, deserializes the JSON list
 * and returns it through onLoadingSuccess, while bus events re-trigger loading on the UI thread.
 * Nested fragments, JSON entities and measuring views supply the header pager pages and their
 * data.
 */
package com.evsavia.appointment.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityPartyFellingComment;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.activity.ActivityVIP;
import com.evsavia.appointment.activity.ActivityWebView;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.model.Exchange;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.Special;
import com.evsavia.appointment.model.Subject;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestExchange;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshPinnedSectionListView;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.framework.view.ViewListViewPinnedSection;
import com.dalvoro.framework.view.ViewPagerGallery;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FragmentParty extends Fragment {
    public static final String TAG = "FragmentParty";
    /**
     * Type codes carried in the arguments bundle; TYPE_PARTY and TYPE_PARTY_VIP share the party
     * list and adapter and differ only in the VIP flag sent with the party request.
     */
    public static final int TYPE_PARTY = 1;
    public static final int TYPE_EXCHANGE = 2;
    public static final int TYPE_SPECIAL = 3;
    public static final int TYPE_PARTY_VIP = 4;
    /**
     * Set by casting getActivity() in onCreate, so the host activity must be an ActivityMain or
     * the cast throws ClassCastException.
     */
    ActivityMain activity;
    /**
     * Kept across onCreateView calls so the list, its adapter and any loaded rows survive when the
     * fragment's view is recreated.
     */
    View rootView;
    /**
     * Defaults to TYPE_PARTY, is replaced from the arguments in onCreate, and can also change at
     * runtime when a header tab is clicked.
     */
    int type = TYPE_PARTY;
    ImageView imageSearch;
    MyViewFrameLayoutPullRefreshPinnedSectionListView pullRefreshListView;
    MyAdapter mAdapter;
    /**
     * Backing list handed to the adapter for both party types; initializingData only loads when it
     * is empty.
     */
    List<Party> listParty = new ArrayList<>();
    List<Exchange> listExchange = new ArrayList<>();
    /**
     * Holds Special entries and backs the adapter when the type is TYPE_SPECIAL.
     */
    List<Special> listCompetition = new ArrayList<>();
    /**
     * Recommended persons shown two per pager page; pages fetched by MyAdapterRecommendPerson are
     * appended here and never replaced.
     */
    List<MyPerson> listPerson = new ArrayList<>();
    /**
     * Entries for the recommendation pager in the list header, one FragmentRecommend page each.
     */
    List<PartyRecommend> listDataRecommend = new ArrayList<>();
    /**
     * Entries for the image gallery pager in the list header, one FragmentImage page each.
     */
    List<PartyComment> listDataImage = new ArrayList<>();

    /**
     * Page counter for recommended persons; it starts at 1 and is pre-incremented before each
     * fetch, so the first fetch asks for page 2.
     */
    int recommendPage = 1;
    int recommendPageSize = 10;
    /**
     * Random value from 0 to 999, fixed for the life of this fragment instance and sent unchanged
     * with every recommended-person request.
     */
    int recommendSeed;
    /**
     * Stays null until a city-change event arrives; it is passed as the city filter of every party
     * request.
     */
    String filterCity;

    /**
     * Both injected fields are null until the app component's inject call in onCreate.
     */
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilBus mUtilBus;

    /**
     * The bundle must not be null, because onCreate reads the type from getArguments() without a
     * null check.
     */
    public static Fragment instance(Bundle extra) {
        Fragment fragment = new FragmentParty();
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        type = getArguments().getInt("com.dalvoro.framework.common.TYPE", TYPE_PARTY);
        // Injection must come before the register call below, because mUtilBus is null until the
        // component fills it.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        // Math.random() is in the range 0 to below 1, so multiplying by 1000 and truncating gives
        // an integer from 0 to 999.
        recommendSeed = (int) (Math.random() * 1000);
        mUtilBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls return the cached view so the
        // list keeps its state.
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }
        // A View can have only one parent, so the cached view is detached from its previous
        // container first; adding it to the new container would otherwise throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Picks the backing list by type and hands it to a new adapter. The type must be one of the
     * four codes, because mAdapter is dereferenced right after the switch.
     */
    private View initializingView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_party, container, false);
        pullRefreshListView = (MyViewFrameLayoutPullRefreshPinnedSectionListView) rootView.findViewById(R.id.ViewListViewPullRefresh);
        switch (type) {
            case TYPE_PARTY:
            case TYPE_PARTY_VIP:
                mAdapter = new MyAdapter<Party>(pullRefreshListView, listParty);
                break;
            case TYPE_EXCHANGE:
                mAdapter = new MyAdapter<Exchange>(pullRefreshListView, listExchange);
                break;
            case TYPE_SPECIAL:
                mAdapter = new MyAdapter<Special>(pullRefreshListView, listCompetition);
                break;
        }
        // Every list request is sent with this page size, so a single request asks for the whole
        // feed rather than a fixed-size page.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);

        return rootView;
    }

    /**
     * Loads only when the list for the current type is still empty, so repeated calls from bus
     * events do not reload data that is already shown.
     */
    public void initializingData() {
        switch (type) {
            case TYPE_PARTY:
            case TYPE_PARTY_VIP:
                if (listParty.isEmpty()) {
                    mAdapter.initializingData();
                }
                break;
            case TYPE_EXCHANGE:
                if (listExchange.isEmpty()) {
                    mAdapter.initializingData();
                }
                break;
            case TYPE_SPECIAL:
                if (listCompetition.isEmpty()) {
                    mAdapter.initializingData();
                }
                break;
        }
    }

    /**
     * Reloads the current type unconditionally, unlike initializingData, which skips the load when
     * the list already holds data.
     */
    public void initializingFitterData() {
        mAdapter.initializingData();
    }

    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The reload is posted to the list view's queue so it runs on the main thread; exchange and
     * special fragments ignore this event.
     */
    @Subscribe
    public void onEventFragmentDataParty(EventParty event) {
        if (type == TYPE_PARTY || type == TYPE_PARTY_VIP) {
            pullRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    @Subscribe
    public void onEventFragmentDataExchange(EventExchange event) {
        // Only an exchange-type instance reacts, so one posted event reloads just the fragments
        // that show exchanges.
        if (type == TYPE_EXCHANGE) {
            activity.post(pullRefreshListView, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    @Subscribe
    public void onEventFragmentDataSpecial(EventSpecial event) {
        // Only a special-type instance reacts to this event.
        if (type == TYPE_SPECIAL) {
            activity.post(pullRefreshListView, new Runnable() {
                @Override
                public void run() {
                    initializingData();
                }
            });
        }
    }

    @Subscribe
    public void onEventCityChange(final UtilBus.EventFragmentFunnyCityChange event) {
        activity.post(pullRefreshListView, new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case TYPE_PARTY:
                    case TYPE_PARTY_VIP:
                        filterCity = event.city;
                        mAdapter.initializingData();
                        break;
                }
            }
        });
    }

    /**
     * Unregistering pairs with the register call in onCreate, so no subscriber method runs after
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtilBus.unregister(this);
    }

    /**
     * List adapter for every feed type; T is the element type of the list given to the
     * constructor, and the pinned-section interface marks which row type sticks to the top.
     */
    class MyAdapter<T> extends PullRefreshAdapter implements ViewListViewPinnedSection.PinnedSectionListAdapter {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<T> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public int getViewTypeCount() {
            // Declares three row types: 0 is the header with two pagers, 1 is the tab bar and 2 is
            // a feed item.
            return 1 + 1 + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 2 for every position, so each row is bound through the feed-item branch of
            // getView.
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only the tab-bar row type is reported as pinned.
            return viewType == 1;
        }

        /**
         * Receives all the lists a task gathered and forwards to the base adapter only the one
         * that matches the current type; the recommend and comment lists are not used here.
         */
        public void onLoadingSuccess(List<Party> party, List<PartyRecommend> partyRecommend, List<PartyComment> partyCommentes,
                                     List<Exchange> exchanges, List<Special> specials) {
            switch (type) {
            case TYPE_PARTY:
            case TYPE_PARTY_VIP:
                super.onLoadingSuccess(party);
                break;
            case TYPE_EXCHANGE:
                super.onLoadingSuccess(exchanges);
                break;
            case TYPE_SPECIAL:
                super.onLoadingSuccess(specials);
                break;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            switch (getItemViewType(position)) {
            // Header row: the first time, the view is inflated and injected and the image gallery
            // padding is set; on every bind setupData refreshes both pagers.
            case 0: {
                final ViewHolderTitle viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolderTitle();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_home_title, parent, false);
                    Injector.injecting(viewHolder, convertView);
                    convertView.setTag(viewHolder);

                    // Turning off clipping lets neighbouring gallery pages draw inside the side
                    // padding set below.
                    viewHolder.mViewPagerImage.setClipToPadding(false);
                    int paddingWidth = getResources().getDimensionPixelSize(R.dimen.dimen_200);
                    int textHeight = getResources().getDimensionPixelSize(R.dimen.dimen_35);
                    int padding = getResources().getDimensionPixelSize(R.dimen.dimen_10);
                    // The side padding is half of the screen width minus the item dimension plus
                    // the text height and margin. For example, a 1080-pixel screen with those
                    // dimensions at 200, 35 and 10 pixels gives (1080 - 200 + 35 + 10) / 2 =
                    // 462.5, which is truncated to 462.
                    paddingWidth = (int) ((getResources().getDisplayMetrics().widthPixels - paddingWidth + textHeight + padding) / 2f);
                    viewHolder.mViewPagerImage.setPadding(paddingWidth, 0, paddingWidth, 0);
                    viewHolder.mViewPagerImage.setOffscreenPageLimit(3);
                    viewHolder.mViewPagerImage.setOffscreenPageLimit(2);
                } else {
                    viewHolder = (ViewHolderTitle) convertView.getTag();
                }
                viewHolder.setupData();
            }
            break;
            // Tab-bar row: listeners are attached once when the view is created, and the selected
            // state is refreshed on every bind.
            case 1: {
                final ViewHolderTitle1 viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolderTitle1();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_home_title_1, parent, false);
                    Injector.injecting(viewHolder, convertView);
                    convertView.setTag(viewHolder);

                    viewHolder.group1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    // Switching tabs changes only the type flag and redraws the rows; no request
                    // is started in this listener.
                    viewHolder.group2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type != TYPE_EXCHANGE) {
                                type = TYPE_EXCHANGE;
                                notifyDataSetChanged();
                            }
                        }
                    });
                    viewHolder.group3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type != TYPE_SPECIAL) {
                                type = TYPE_SPECIAL;
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    viewHolder = (ViewHolderTitle1) convertView.getTag();
                }
                // Only the tab that matches the current type is shown as selected, and only its
                // indicator is visible; the others are set to INVISIBLE so they keep their layout
                // space.
                viewHolder.textTitle2.setSelected(type == TYPE_EXCHANGE);
                viewHolder.viewTitle2.setVisibility(type == TYPE_EXCHANGE ? View.VISIBLE : View.INVISIBLE);
                viewHolder.textTitle3.setSelected(type == TYPE_SPECIAL);
                viewHolder.viewTitle3.setVisibility(type == TYPE_SPECIAL ? View.VISIBLE : View.INVISIBLE);
            }
            break;
            case 2: {
                final ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_home, parent, false);
                    Injector.injecting(viewHolder, convertView);
                    convertView.setTag(viewHolder);

                    // A click first requires a logged-in account and then complete account info;
                    // each check starts its own flow and returns before any navigation happens.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!activity.isLoginAccount()) {
                                activity.loginAccount();
                                return;
                            }
                            if (!activity.isPerfectAccountInfo()) {
                                activity.perfectAccountInfo();
                                return;
                            }
                            Bundle extras;
                            switch (type) {
                            case TYPE_PARTY_VIP:
                            case TYPE_PARTY: {
                                // The entity is read from the row's tag, which the bind step below
                                // sets, so a recycled view always opens the item it currently
                                // shows.
                                Party party = (Party) v.getTag(R.id.id_value);
                                if (party != null) {
                                    extras = new Bundle();
                                    // A party whose id equals 126 opens ActivityVIP with an empty
                                    // bundle instead of the detail screen.
                                    if (party.getId() == 126) {
                                        activity.startActivity(ActivityVIP.class, extras);
                                        break;
                                    }
                                    extras.putInt("com.dalvoro.framework.common.ID", party.getId());
                                    // VIP parties also open the detail screen with TYPE_PARTY, so
                                    // the detail screen does not see the VIP distinction.
                                    extras.putInt("com.dalvoro.framework.common.TYPE", TYPE_PARTY);
                                    activity.startActivity(ActivityPartyDetail.class, extras);
                                }
                                break;
                            }
                            case TYPE_EXCHANGE: {
                                Exchange exchange = (Exchange) v.getTag(R.id.id_value);
                                if (exchange != null) {
                                    extras = new Bundle();
                                    extras.putInt("com.dalvoro.framework.common.ID", exchange.getId());
                                    extras.putInt("com.dalvoro.framework.common.TYPE", TYPE_EXCHANGE);
                                    activity.startActivity(ActivityPartyDetail.class, extras);
                                }
                                break;
                            }
                            case TYPE_SPECIAL: {
                                extras = new Bundle();
                                // Special items open their own detail activity and pass only the
                                // id, with no type extra.
                                extras.putInt("com.dalvoro.framework.common.ID", ((Special) v.getTag(R.id.id_value)).getId());
                                activity.startActivity(ActivitySpecialDetail.class, extras);
                                break;
                            }
                            }
                        }
                    });

                    // Keep the cover image at a 16:9 ratio once its width is known
                    viewHolder.imageView.post(new MyRunnable<View>(viewHolder.imageView) {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getInitParams(0).getLayoutParams();
                            int width = getInitParams(0).getMeasuredWidth();
                            // Integer arithmetic truncates the result, e.g. a measured width of
                            // 1080 gives 1080 * 9 / 16 = 607. The runnable is posted only when the
                            // row is first created, so recycled rows keep the height they were
                            // given then.
                            int height = width * 9 / 16;
                            params.height = height;
                            getInitParams(0).setLayoutParams(params);
                        }
                    });

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // The tag is set before setupData so that the click listener above reads the same
                // entity the row displays; the cast must match the element type of the adapter's
                // list.
                switch (type) {
                case TYPE_PARTY_VIP:
                case TYPE_PARTY: {
                    Party party = (Party) getItem(position);
                    convertView.setTag(R.id.id_value, party);
                    viewHolder.setupData(party);
                    break;
                }
                case TYPE_EXCHANGE: {
                    Exchange exchange = (Exchange) getItem(position);
                    convertView.setTag(R.id.id_value, exchange);
                    viewHolder.setupData(exchange);
                    break;
                }
                case TYPE_SPECIAL: {
                    Special special = (Special) getItem(position);
                    convertView.setTag(R.id.id_value, special);
                    viewHolder.setupData(special);
                    break;
                }
                }
                break;
            }
            }
            return convertView;
        }


        /**
         * Runs the request for the current type off the main thread; its list fields are filled in
         * doInBackground and read in onPostExecute. The two empty lists are passed through to
         * onLoadingSuccess unchanged.
         */
        class MyAsyncTask extends RequestAsyncTask {
            List<Party> partys;
            List<PartyRecommend> partyRecommend = new ArrayList<>();
            List<PartyComment> listDataImage = new ArrayList<>();
            List<Exchange> exchanges;
            List<Special> specials;
            List<MyPerson> persons;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestFelling rf = new RequestFelling(activity);
                RequestParty rp = new RequestParty(activity);
                RequestPerson rpp = new RequestPerson(activity);

                HttpResponse hr = null;
                // userId stays null when the account lookup throws for any reason, and that null
                // is then sent with the party request.
                Integer userId = null;
                try {
                    userId = activity.getAccount().getUserId();
                } catch (Exception e) {
                }
                try {
                    switch (type) {
                    case TYPE_PARTY:
                    case TYPE_PARTY_VIP:
                        // Asks for parties with the fixed status filter string and the current
                        // city filter, two unused nulls, a VIP flag that is true only for
                        // TYPE_PARTY_VIP, and the page number and size.
                        hr = rp.getAllParty(userId, "进行中", filterCity, null, null, type == TYPE_PARTY_VIP, getCurrentPage(), getPageSize());
                        if (hr.isSuccess()) {
                            partys = mJSONSerializer.deSerialize(hr.getJsonDataList(), Party.class);
                        }
                        break;
                    case TYPE_EXCHANGE: {
                        RequestExchange requestExchange = new RequestExchange(activity);
                        hr = requestExchange.getAllExchange(getCurrentPage(), getPageSize());
                        if (hr.isSuccess()) {
                            exchanges = mJSONSerializer.deSerialize(hr.getJsonDataList(), Exchange.class);
                        }
                        break;
                    }
                    case TYPE_SPECIAL: {
                        RequestSpecial requestSpecial = new RequestSpecial(activity);
                        hr = requestSpecial.getAllSpecial(getCurrentPage(), getPageSize(), null, null);
                        if (hr.isSuccess()) {
                            specials = mJSONSerializer.deSerialize(hr.getJsonDataList(), Special.class);
                        }
                        break;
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
                // A failed response shows a toast and passes its exception to onLoadingFail; a
                // success forwards every gathered list, and onLoadingSuccess then picks the one
                // for the current type.
                if (!result.isSuccess()) {
                    activity.alertToast(result);
                    onLoadingFail(result.getException());
                } else {
                    onLoadingSuccess(partys, partyRecommend, listDataImage, exchanges, specials);
                }
            }
        }

        /**
         * View holder for the header row, with a recommendation pager plus its circle indicator
         * and an image gallery pager; fields are filled by Injector from the inflated layout.
         */
        class ViewHolderTitle {
            @InjectId(id = R.id.id_p0) ViewPager mViewPagerRecommend;
            @InjectId(id = R.id.id_1) CirclePageIndicator pageIndicator;
            @InjectId(id = R.id.id_2) MyFontTextView title0;

            @InjectId(id = R.id.id_p1) ViewPagerGallery mViewPagerImage;

            void setupData() {
                // Each pager gets its adapter only once; later binds just call
                // notifyDataSetChanged, so the pages and the indicator binding are kept.
                if (mViewPagerRecommend.getAdapter() == null) {
                    MyAdapterRecommend adapter = new MyAdapterRecommend(getChildFragmentManager());
                    mViewPagerRecommend.setAdapter(adapter);
                    pageIndicator.setViewPager(mViewPagerRecommend);
                } else {
                    mViewPagerRecommend.getAdapter().notifyDataSetChanged();
                }

                if (mViewPagerImage.getAdapter() == null) {
                    MyAdapterImage adapter = new MyAdapterImage(getChildFragmentManager());
                    mViewPagerImage.setAdapter(adapter);
                    // The post waits until the gallery has been laid out; with three or more pages
                    // it then starts on index 1 instead of 0.
                    if (adapter.getCount() > 2) {
                        mViewPagerImage.post(new Runnable() {
                            @Override
                            public void run() {
                                mViewPagerImage.setCurrentItem(1);
                            }
                        });
                    }
                } else {
                    MyAdapterImage adapter = (MyAdapterImage) mViewPagerImage.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }

            // Shows recommended persons two per page and loads the next page when nearing the end
            class MyAdapterRecommendPerson extends FragmentStatePagerAdapter {
                /**
                 * Set before a fetch starts and cleared in onPostExecute on success, so a second
                 * fetch cannot start while one is running.
                 */
                boolean isLoading = false;

                public MyAdapterRecommendPerson(FragmentManager fm) {
                    super(fm);
                }

                @Override
                public Fragment getItem(int position) {
                    // Prefetches when the requested page is within three of the end. For example,
                    // 10 persons give getCount 5, so position 3 gives 3 + 3 = 6 > 5 and starts a
                    // fetch if hasMoreData holds.
                    if (position + 3 > getCount() && !isLoading && hasMoreData()) {
                        isLoading = true;
                        activity.executeAsyncTask(new MyAsyncTask());
                    }
                    // Page p shows persons 2p and 2p+1; when the list length is odd, the last page
                    // gets null for the right person.
                    int index = position * 2;
                    return FragmentRecommendPerson.instance(listPerson.get(index),
                            index + 1 < listPerson.size() ? listPerson.get(index + 1) : null, activity, ViewHolderTitle.this);
                }

                @Override
                public int getCount() {
                    // Halving as a float and rounding rounds half pages up, e.g. 5 persons give
                    // Math.round(2.5) = 3 pages, and page 2 shows person 4 alone.
                    return Math.round(listPerson.size() / 2f);
                }

                public boolean hasMoreData() {
                    // Assumes every full page returned exactly recommendPageSize persons: with
                    // page 1 and 10 persons, 10 == 10 means more data, but after a short second
                    // page of 7, 17 != 20 stops further fetches.
                    int count = recommendPage * recommendPageSize;
                    return count == listPerson.size();
                }

                class MyAsyncTask extends RequestAsyncTask {
                    List<MyPerson> persons;

                    @Override
                    protected HttpResponse doInBackground(String... params) {
                        RequestPerson requestPerson = new RequestPerson(activity);
                        Integer userId = null;
                        try {
                            userId = activity.getAccount().getUserId();
                        } catch (Exception e) {
                        }
                        HttpResponse hr;
                        try {
                            // The page counter is pre-incremented before the request, so it
                            // advances even when the request fails, and the shared seed keeps the
                            // order of recommendations fixed for this fragment.
                            hr = requestPerson.getRecommendPerson(userId, ++recommendPage, recommendPageSize, recommendSeed);
                            if (hr.isSuccess()) {
                                persons = mJSONSerializer.deSerialize(hr.getJsonDataList(), MyPerson.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hr = HttpResponse.createException(e);
                        }
                        return hr;
                    }

                    @Override
                    protected void onPostExecute(HttpResponse result) {
                        if (!result.isSuccess()) {
                            activity.toast(result);
                        } else {
                            // On success the new persons are appended and isLoading is cleared
                            // before notifyDataSetChanged, so the next getItem near the end can
                            // start another fetch.
                            if (persons != null) {
                                listPerson.addAll(persons);
                            }
                            isLoading = false;
                            notifyDataSetChanged();
                        }
                    }
                }
            }

            /**
             * Builds one FragmentRecommend per entry of listDataRecommend; the page count always
             * equals that list's size.
             */
            class MyAdapterRecommend extends FragmentStatePagerAdapter {
                public MyAdapterRecommend(FragmentManager fm) {
                    super(fm);
                }

                @Override
                public Fragment getItem(int position) {
                    return FragmentRecommend.instance(listDataRecommend.get(position), activity);
                }

                @Override
                public int getCount() {
                    return listDataRecommend.size();
                }
            }

            /**
             * Builds one FragmentImage per entry of listDataImage, and also reports each
             * instantiated page to the gallery view.
             */
            class MyAdapterImage extends FragmentStatePagerAdapter {
                public MyAdapterImage(FragmentManager fm) {
                    super(fm);
                }

                @Override
                public Fragment getItem(int position) {
                    return FragmentImage.instance(listDataImage.get(position), activity);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Object object = super.instantiateItem(container, position);
                    // Passes each page object and its position to the gallery right after the base
                    // class creates or restores it.
                    mViewPagerImage.setObjectForPosition(object, position);
                    return object;
                }

                @Override
                public int getCount() {
                    return listDataImage.size();
                }
            }
        }

        /**
         * View holder for the tab bar: three groups, each with a title text and an indicator view,
         * filled by Injector.
         */
        class ViewHolderTitle1 {
            @InjectId(id = R.id.id_0) FrameLayout group1;
            @InjectId(id = R.id.id_1) MyFontTextView textTitle1;
            @InjectId(id = R.id.id_2) View viewTitle1;

            @InjectId(id = R.id.id_3) FrameLayout group2;
            @InjectId(id = R.id.id_4) MyFontTextView textTitle2;
            @InjectId(id = R.id.id_5) View viewTitle2;

            @InjectId(id = R.id.id_6) FrameLayout group3;
            @InjectId(id = R.id.id_7) MyFontTextView textTitle3;
            @InjectId(id = R.id.id_8) View viewTitle3;
        }

        /**
         * View holder shared by all three feed types; each setupData overload sets the same views
         * differently, so each one must reset whatever the others change.
         */
        class ViewHolder {
            @InjectId(id = R.id.id_0) ImageView imageView;
            @InjectId(id = R.id.id_1) MyFontTextView textTitle;
            @InjectId(id = R.id.id_2) MyFontTextView textPrice;
            @InjectId(id = R.id.id_3) MyFontTextView textDiscretion;
            @InjectId(id = R.id.id_4) MyFontTextView textAddress;
            @InjectId(id = R.id.id_5) MyFontTextView textStatusSign;
            @InjectId(id = R.id.id_6) MyFontTextView textStatus;
            @InjectId(id = R.id.id_7) MyFontTextView textVipName;

            /**
             * A null entity leaves the row's views exactly as the previous bind left them.
             */
            void setupData(Party entity) {
                if (entity != null) {
                    activity.getUtilImageLoader().displayImageName(entity.getImageName(), imageView, R.drawable.bg_image_loading);
                    textTitle.setText(entity.getTitle());
                    textDiscretion.setText(entity.getDescription());
                    textAddress.setText(String.format(" %1$s ", entity.getCity()));
                    // getValue maps null counts to 0, e.g. 3 sign-ups with no maximum render as
                    // (3/0).
                    textStatusSign.setText(String.format(" 已报名 (%1$d/%2$d)  ", getValue(entity.getSignUpCount()), getValue(entity.getSignUpMax())));

                    StringBuffer text = new StringBuffer();
                    if (entity.getDateTimeStart() != null) {
                        // The format uses %1$tm for the month and %<td to reuse the same date
                        // argument for the day.
                        text.append(activity.getUtilDate().formatDate("%1$tm月%<td日", entity.getDateTimeStart()));
                    }
                    text.append(String.format("%1$s", "进行"));
                    textStatus.setText(String.format(" %1$s ", text.toString()));
                    textPrice.setText(getVipSignPrice(entity));
                    // The text is cleared and the VIP level is shown only as a right-hand compound
                    // drawable chosen by the level string.
                    textVipName.setText("");
                    if ("NORMAL".equals(entity.getLevel())) {
                        textVipName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else if ("SILVER".equals(entity.getLevel())) {
                        textVipName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_silver, 0);
                    } else if ("GOLD".equals(entity.getLevel())) {
                        textVipName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_gold, 0);
                    } else if ("PLATINUM".equals(entity.getLevel())) {
                        textVipName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_platinum, 0);
                    } else if ("BLACK_GOLD".equals(entity.getLevel())) {
                        textVipName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_gold_black, 0);
                    }

                    // These views are reset because setupData(Special) selects the address and
                    // hides the other three, and rows are recycled across types.
                    textAddress.setSelected(false);
                    textStatusSign.setVisibility(View.VISIBLE);
                    textStatus.setVisibility(View.VISIBLE);
                    textPrice.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Like the party binding, but the date shown is the sign-up end date, the status text
             * comes from the entity, and the price is the entity's own description.
             */
            void setupData(Exchange entity) {
                if (entity != null) {
                    activity.getUtilImageLoader().displayImageName(entity.getImageName(), imageView, R.drawable.bg_image_loading);
                    textTitle.setText(entity.getTitle());
                    textDiscretion.setText(entity.getDescription());
                    textAddress.setText(String.format(" %1$s ", entity.getAddress()));
                    textStatusSign.setText(String.format(" 已报名 (%1$d/%2$d)  ", getValue(entity.getSignUpCount()), getValue(entity.getSignUpMax())));

                    StringBuffer text = new StringBuffer();
                    if (entity.getDateTimeSignupEnd() != null) {
                        text.append(activity.getUtilDate().formatDate("%1$tm月%<td日", entity.getDateTimeSignupEnd()));
                    }
                    text.append(String.format("%1$s", entity.getStatus()));
                    textStatus.setText(String.format(" %1$s ", text.toString()));
                    textPrice.setText(entity.getPriceDescription());

                    textAddress.setSelected(false);
                    textStatusSign.setVisibility(View.VISIBLE);
                    textStatus.setVisibility(View.VISIBLE);
                    textPrice.setVisibility(View.VISIBLE);
                }
            }

            /**
             * The address view is reused to show the end date plus the status and is selected,
             * while the sign-up, status and price views are hidden with GONE so they take no
             * space.
             */
            void setupData(Special entity) {
                if (entity != null) {
                    activity.getUtilImageLoader().displayImageName(entity.getImage(), imageView, R.drawable.bg_image_loading);
                    textTitle.setText(entity.getTitle());
                    textDiscretion.setText("");
                    StringBuffer text = new StringBuffer();
                    if (entity.getDateEnd() != null) {
                        text.append(activity.getUtilDate().formatDate("%1$tm月%<td日", entity.getDateEnd()));
                    }
                    text.append(String.format("%1$s", entity.getStatus()));
                    textAddress.setText(String.format(" %1$s ", text.toString()));

                    textAddress.setSelected(true);
                    textStatusSign.setVisibility(View.GONE);
                    textStatus.setVisibility(View.GONE);
                    textPrice.setVisibility(View.GONE);
                }
            }

            /**
             * Unboxes a possibly null count, using 0 for null.
             */
            int getValue(Integer value) {
                return value == null ? 0 : value;
            }

            /**
             * Builds the price label with the trailing three characters of each part shrunk to
             * 70%. For example, price 199 with VIP price 99 gives two parts joined by an
             * ideographic space; the first span covers the last three characters of the first part
             * and the second span covers the last three characters of the whole string. With
             * neither price set, a plain free-signup string is returned.
             */
            CharSequence getVipSignPrice(Party party) {
                String priceText = null, vipPriceText = null;
                if (party.getPrice() != null) {
                    // The %1$.0f format rounds the price to a whole number with no decimals.
                    priceText = String.format("会员%1$.0f元/人", party.getPrice());
                }
                if (party.getPriceVip() != null) {
                    vipPriceText = String.format("VIP%1$.0f元/人", party.getPriceVip());
                }
                CharSequence charSequence;
                if (priceText != null && vipPriceText != null) {
                    charSequence = new SpannableString(priceText + "　" + vipPriceText);
                    ((SpannableString) charSequence).setSpan(new RelativeSizeSpan(0.7f), priceText.length() - 3, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((SpannableString) charSequence).setSpan(new RelativeSizeSpan(0.7f), charSequence.length() - 3, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (priceText != null) {
                    charSequence = new SpannableString(priceText);
                    ((SpannableString) charSequence).setSpan(new RelativeSizeSpan(0.7f), charSequence.length() - 3, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (vipPriceText != null) {
                    charSequence = new SpannableString(vipPriceText);
                    ((SpannableString) charSequence).setSpan(new RelativeSizeSpan(0.7f), charSequence.length() - 3, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    charSequence = "免费报名";
                }
                return charSequence;
            }
        }
    }


    /**
     * JSON entity for a header image page. The image list has no JSONField annotation, and
     * FragmentImage reads up to four entries from it.
     */
    @JSONEntity
    public static class PartyComment {
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        private Integer id;
        @JSONField(value = "name")
        private String name;
        @JSONField(value = "activityName")
        String activityName;
        @JSONField(name = "activityId", type = JSONField.TYPE_INTEGER)
        private Integer partyId;
        @JSONField(value = "type")
        private String type;
        List<String> image = new ArrayList<>();
    }

    /**
     * JSON entity for a recommendation page; type selects where FragmentRecommend navigates, and
     * partyId holds the JSON targetId.
     */
    @JSONEntity
    public static class PartyRecommend {
        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;
        @JSONField(value = "coverImage")
        String image;
        @JSONField(value = "targetUrl")
        String targetUrl;
        @JSONField(value = "type")
        String type;
        @JSONField(name = "targetId", type = JSONField.TYPE_INTEGER)
        Integer partyId;
        @JSONField(value = "activityName")
        String activityName;
        @JSONField(value = "name")
        String hotName;
        @JSONField(name = "status", type = JSONField.TYPE_INTEGER)
        Integer status;
    }

    /**
     * Person with the userId field, which the profile and attention requests use.
     */
    @JSONEntity
    public static class MyPerson extends Person {
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        Integer userId;

    }

    /**
     * List view that measures at its full content height, so it can sit inside another scrolling
     * parent.
     */
    public static class MyExpandedListView extends MyViewFrameLayoutPullRefreshListView {
        public MyExpandedListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Shifting Integer.MAX_VALUE right by 7 gives 16777215, which fits in the size bits of a
         * MeasureSpec so the AT_MOST mode is kept intact.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measure with an unbounded height so the list shows all of its rows
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, View.MeasureSpec.AT_MOST));
        }
    }

    /**
     * ViewPager that sizes its height from its first child instead of filling the height it is
     * offered.
     */
    public static class WrapContentHeightViewPager extends ViewPager {

        public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // getChildAt(0) is the first attached child, which need not be the page being shown;
            // it is measured with the pager's own specs before its height is read.
            View firstChild = getChildAt(0);
            if (firstChild != null) {

                firstChild.measure(widthMeasureSpec, heightMeasureSpec);
            }
            int height = measureHeight(heightMeasureSpec, firstChild);

            setMeasuredDimension(getMeasuredWidth(), height);

        }

        /**
         * EXACTLY returns the spec size unchanged; otherwise the child's measured height is used,
         * capped by the spec size under AT_MOST and uncapped under UNSPECIFIED. With no child the
         * result is 0, e.g. AT_MOST 500 with a 300-pixel child gives 300.
         */
        private int measureHeight(int measureSpec, View view) {
            int result = 0;
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);

            if (specMode == MeasureSpec.EXACTLY) {
                result = specSize;
            } else {
                if (view != null) {
                    result = view.getMeasuredHeight();
                }
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            }
            return result;
        }

    }

    /**
     * Gallery page for one PartyComment. The comment and activity are set directly on fields by
     * instance() rather than through arguments.
     */
    public static class FragmentImage extends Fragment implements View.OnClickListener {
        MyAdapter.ViewHolderTitle viewHolderTitle;
        ActivityMain activity;
        PartyComment partyComment;

        public static FragmentImage instance(PartyComment partyComment, ActivityMain activity) {
            FragmentImage fragment = new FragmentImage();
            fragment.partyComment = partyComment;
            fragment.activity = activity;
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_fragment_home_title_image, container, false);
            MyFontTextView textTitle = (MyFontTextView) view.findViewById(R.id.id_0);
            ImageView content1 = (ImageView) view.findViewById(R.id.id_1);
            ImageView content2 = (ImageView) view.findViewById(R.id.id_2);
            ImageView content3 = (ImageView) view.findViewById(R.id.id_3);
            ImageView content4 = (ImageView) view.findViewById(R.id.id_4);
            textTitle.setText(partyComment.name);
            // Each of the four slots shows the image at the same index when the list is long
            // enough; otherwise cancelDisplay is called on that slot, e.g. two images fill slots 1
            // and 2 and cancel 3 and 4.
            if (partyComment.image.size() > 0) {
                activity.getUtilImageLoader().displayImageName(partyComment.image.get(0), content1);
            } else {
                activity.getUtilImageLoader().cancelDisplay(content1);
            }
            if (partyComment.image.size() > 1) {
                activity.getUtilImageLoader().displayImageName(partyComment.image.get(1), content2);
            } else {
                activity.getUtilImageLoader().cancelDisplay(content2);
            }
            if (partyComment.image.size() > 2) {
                activity.getUtilImageLoader().displayImageName(partyComment.image.get(2), content3);
            } else {
                activity.getUtilImageLoader().cancelDisplay(content3);
            }
            if (partyComment.image.size() > 3) {
                activity.getUtilImageLoader().displayImageName(partyComment.image.get(3), content4);
            } else {
                activity.getUtilImageLoader().cancelDisplay(content4);
            }

            view.setOnClickListener(this);
            return view;
        }

        /**
         * Requires login, then wraps the comment's id, name, party id and type in a Subject and
         * passes it as a serializable extra to the comment screen.
         */
        @Override
        public void onClick(View v) {
            if (!activity.isLoginAccount()) {
                activity.loginAccount();
                return;
            }
            final Subject subject = new Subject();
            subject.setId(partyComment.id);
            subject.setName(partyComment.name);
            subject.setPartyId(partyComment.partyId);
            subject.setType(partyComment.type);

            Bundle extras = new Bundle();
            extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", subject);
            activity.startActivity(ActivityPartyFellingComment.class, extras);
        }
    }

    /**
     * Recommendation page showing a cover image; clicking it navigates by the entry's type.
     */
    public static class FragmentRecommend extends Fragment implements View.OnClickListener {
        ActivityMain activity;
        PartyRecommend party;

        public static FragmentRecommend instance(PartyRecommend party, ActivityMain activity) {
            FragmentRecommend fragmentRecommend = new FragmentRecommend();
            fragmentRecommend.party = party;
            fragmentRecommend.activity = activity;
            return fragmentRecommend;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_fragment_home_title_recommend, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.id_0);
            activity.getUtilImageLoader().displayImageName(party.image, imageView, R.drawable.bg_image_loading);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            if (!activity.isLoginAccount()) {
                activity.loginAccount();
                return;
            }
            // The type string selects the target: party detail, exchange detail, special detail or
            // a web view with targetUrl. Any other type does nothing.
            if ("活动".equals(party.type)) {
                Bundle extras = new Bundle();
                extras.putInt("com.dalvoro.framework.common.ID", party.partyId);
                extras.putInt("com.dalvoro.framework.common.TYPE", TYPE_PARTY);
                activity.startActivity(ActivityPartyDetail.class, extras);
            } else if ("商品".equals(party.type)) {
                Bundle extras = new Bundle();
                extras.putInt("com.dalvoro.framework.common.ID", party.partyId);
                extras.putInt("com.dalvoro.framework.common.TYPE", TYPE_EXCHANGE);
                activity.startActivity(ActivityPartyDetail.class, extras);
            } else if ("专题".equals(party.type)) {
                Bundle extras = new Bundle();
                extras.putInt("com.dalvoro.framework.common.ID", party.partyId);
                activity.startActivity(ActivitySpecialDetail.class, extras);
            } else if ("URL".equals(party.type)) {
                Bundle extras = new Bundle();
                extras.putString("com.dalvoro.framework.common.URL", party.targetUrl);
                extras.putString("com.dalvoro.framework.common.TITLE", "查看详情");
                activity.startActivity(ActivityWebView.class, extras);
            }

        }
    }

    /**
     * Pager page showing up to two recommended persons side by side, with follow toggles; the
     * fields are set directly by instance().
     */
    public static class FragmentRecommendPerson extends Fragment implements View.OnClickListener {
        MyPerson personLeft, personRight;
        MyAdapter.ViewHolderTitle viewHolderTitle;
        ActivityMain activity;

        public static FragmentRecommendPerson instance(MyPerson personLeft, MyPerson personRight, ActivityMain activity, MyAdapter.ViewHolderTitle viewHolderTitle) {
            FragmentRecommendPerson fragmentRecommend = new FragmentRecommendPerson();
            fragmentRecommend.activity = activity;
            fragmentRecommend.personLeft = personLeft;
            fragmentRecommend.personRight = personRight;
            fragmentRecommend.viewHolderTitle = viewHolderTitle;
            return fragmentRecommend;
        }

        @InjectId(id = R.id.id_1)
        ImageView imageLeft;
        @InjectId(id = R.id.id_2)
        MyFontTextView textNameLeft;
        @InjectId(id = R.id.id_3)
        MyFontTextView textJobLeft;
        @InjectId(id = R.id.id_4)
        MyFontTextView textAttentionLeft;

        @InjectId(id = R.id.id_5)
        ViewGroup groupRight;
        @InjectId(id = R.id.id_6)
        ImageView imageRight;
        @InjectId(id = R.id.id_7)
        MyFontTextView textNameRight;
        @InjectId(id = R.id.id_8)
        MyFontTextView textJobRight;
        @InjectId(id = R.id.id_9)
        MyFontTextView textAttentionRight;

        /**
         * Shared by the avatar and name views of both persons; it reads the person from the view
         * tag, requires login and opens that person's profile with the fixed code 17446.
         */
        View.OnClickListener listenerHeader = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPerson person = (MyPerson) v.getTag(R.id.id_value);
                if (person != null) {
                    if (!activity.isLoginAccount()) {
                        activity.loginAccount();
                    } else {
                        activity.startActivityPersonInformation(person.userId, person.isVip(), 17446, null);
                    }
                }
            }
        };

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Injector must fill the annotated fields from rootView before any of them is used
            // below.
            View rootView = inflater.inflate(R.layout.item_fragment_home_title_person, container, false);
            Injector.injecting(this, rootView);
            activity.getUtilImageLoader().displayImageName(personLeft.getHeader(), imageLeft, R.drawable.shape_color_image_loading);
            textNameLeft.setText(personLeft.getName());
            textJobLeft.setText(personLeft.getIndustry());
            textAttentionLeft.setOnClickListener(this);
            imageLeft.setOnClickListener(listenerHeader);
            textNameLeft.setOnClickListener(listenerHeader);
            imageLeft.setTag(R.id.id_value, personLeft);
            textNameLeft.setTag(R.id.id_value, personLeft);
            textAttentionLeft.setTag(R.id.id_value, personLeft);
            // Both the label and the selected state follow isAttentionPerson, so a followed person
            // shows the selected style.
            textAttentionLeft.setText(personLeft.isAttentionPerson() ? "已关注" : "关注");
            textAttentionLeft.setSelected(personLeft.isAttentionPerson());

            // A missing right person hides its group with INVISIBLE, so the left person keeps its
            // half-width position.
            if (personRight == null) {
                groupRight.setVisibility(View.INVISIBLE);
            } else {
                groupRight.setVisibility(View.VISIBLE);
                activity.getUtilImageLoader().displayImageName(personRight.getHeader(), imageRight, R.drawable.shape_color_image_loading);
                textNameRight.setText(personRight.getName());
                textJobRight.setText(personRight.getJob());
                textAttentionRight.setOnClickListener(this);
                imageRight.setOnClickListener(listenerHeader);
                textNameRight.setOnClickListener(listenerHeader);
                imageRight.setTag(R.id.id_value, personRight);
                textNameRight.setTag(R.id.id_value, personRight);
                textAttentionRight.setTag(R.id.id_value, personRight);
                textAttentionRight.setText(personRight.isAttentionPerson() ? "已关注" : "关注");
                textAttentionRight.setSelected(personRight.isAttentionPerson());
            }

            return rootView;
        }

        /**
         * The person comes from the follow text's tag. After the login and account-info checks, it
         * starts the toggle request and logs the analytics event; the analytics call runs right
         * away, before the request completes.
         */
        @Override
        public void onClick(View v) {
            final MyPerson person = (MyPerson) v.getTag(R.id.id_value);
            if (person != null) {
                if (!activity.isLoginAccount()) {
                    activity.loginAccount();
                    return;
                }
                if (!activity.isPerfectAccountInfo()) {
                    activity.perfectAccountInfo();
                    return;
                }
                activity.executeAsyncTask(new AttentionRequestAsyncTask((TextView) v, person));
                UtilUMAnalytics.onEventAttentionPerson(activity);
            }
        }

        /**
         * Toggles following for one person: it removes the follow when the person is currently
         * followed, otherwise adds it, and updates the model's attention type only when the server
         * reports success.
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            TextView textView;
            MyPerson person;

            public AttentionRequestAsyncTask(TextView textView, MyPerson person) {
                this.person = person;
                this.textView = textView;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestPerson requestPerson = new RequestPerson(activity);
                HttpResponse response = null;
                try {
                    if (person.isAttentionPerson()) {
                        response = requestPerson.removeMyAttention(activity.getAccount().getUserId(), person.userId);
                        if (response.isSuccess()) {
                            // Setting the attention type to 0 here, and to 1 in the other branch,
                            // is what isAttentionPerson and getAttentionTypeName read afterwards.
                            person.setAttentionType(0);

                        }

                    } else {
                        response = requestPerson.addToMyAttention(activity.getAccount().getUserId(), person.userId);
                        if (response.isSuccess()) {
                            person.setAttentionType(1);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPreExecute() {
                // Shows the requesting dialog before the background work; onPostExecute always
                // dismisses it first, whatever the result.
                activity.showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                activity.dismissLoading();
                if (!result.isSuccess()) {
                    activity.toast(result);
                    return;
                }
                // The label and selected state are recomputed from the updated model, so they show
                // the state after the toggle.
                textView.setText(person.getAttentionTypeName());
                textView.setSelected(person.isAttentionPerson());
            }
        }
    }

    /**
     * Empty marker events: posting an EventParty, EventExchange or EventSpecial on the bus makes
     * the matching subscriber reload the fragments of that type.
     */
    public static class EventParty {
    }

    public static class EventExchange {
    }

    public static class EventSpecial {
    }
}
