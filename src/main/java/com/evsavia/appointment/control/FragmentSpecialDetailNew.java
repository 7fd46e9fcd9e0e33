/*
 * Shows one special, found by the id in the fragment arguments, as a paged pull-to-refresh list.
 * Row 0 is a header with the special's picture, its text and its first three supporters, and each
 * later row holds two entries, each with a support button. Loading runs MyAsyncTask on the host
 * activity: it fetches the detail and supporters into shared fields, then one page of entries, and
 * on page 1 puts a null at index 0 so the header takes row 0. A support tap runs MyAnimation,
 * which bumps the shown count and then sends SupportRequestAsyncTask to keep or roll back that
 * count. A scroll listener fades a capture view out while the list moves and back in when it
 * stops, unless the special is closed.
 */
package com.evsavia.appointment.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.activity.ActivitySpecialDetailAttention;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyAnimationListener;
import com.evsavia.appointment.model.Special;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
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

public class FragmentSpecialDetailNew extends Fragment {

    public static final String TAG = FragmentSpecialDetailNew.class.getSimpleName();

    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    View imageCapture;

    /**
     * Backing list handed to MyAdapter through its constructor; once page 1 has loaded, index 0
     * holds the null header placeholder and entries follow in load order.
     */
    List<MyPerson> listData = new ArrayList<>();
    /**
     * Read from the arguments in onCreate and sent with every detail, page and supporters request.
     */
    Integer specialId;

    MyAdapter mAdapter;
    /**
     * Replaced by MyAsyncTask on every load and read by the header row, the support clicks and the
     * scroll listener; it stays null until the first detail request succeeds.
     */
    Special special;

    /**
     * Supporters from the detail response's sayGoodUserVOList array; the header shows only the
     * first three, and the field keeps its old value when a response lacks that key.
     */
    List<MyPerson> listSupportPerson;

    /**
     * Host cast in onCreate; requests, image loading, account checks and navigation all go through
     * it, so the fragment can only be hosted by ActivitySpecialDetail.
     */
    ActivitySpecialDetail activity;
    /**
     * Kept across view recreation so a new view reuses the same tree and adapter instead of
     * inflating again.
     */
    View rootView;
    /**
     * Filled by the app component's inject call in onCreate; every task deserializes with it, so
     * it must be set before any load starts.
     */
    @Inject
    JSONSerializer mJSONSerializer;

    public FragmentSpecialDetailNew() {
    }

    /**
     * Callers must put the special id under the framework ID key; onCreate reads it with getInt,
     * so a missing key gives 0.
     */
    public static FragmentSpecialDetailNew instance(Bundle bundle) {
        FragmentSpecialDetailNew fragment = new FragmentSpecialDetailNew();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, which instance guarantees.
        specialId = getArguments().getInt("com.dalvoro.framework.common.ID");
        activity = (ActivitySpecialDetail) getActivity();
        // Injection comes after activity is set because the application is reached through it.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds the tree; every call then asks for data, but initializingData
        // loads only while the list is empty.
        if (rootView == null) {
            rootView = initializingView(inflater);
            initializingData();
        } else {
            initializingData();
        }
        // A cached root may still be attached to the old container, and a view that has a parent
        // cannot be added again, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    private View initializingView(LayoutInflater inflater) {
        // With a non-null root and no attach flag, inflate adds the layout to the new LinearLayout
        // and returns that LinearLayout, so res is a parentless wrapper with the layout as its
        // child.
        View res = inflater.inflate(R.layout.fragment_special_detail_new, new LinearLayout(activity));
        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) res.findViewById(R.id.ViewListViewPullRefresh);
        // The capture is the picture id_0 and the word under it; their parent takes the tap, so it
        // is what fades, turns off and hides.
        imageCapture = (View) res.findViewById(R.id.id_0).getParent();
        // The adapter shares listData and asks for 20 entries per page.
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        mAdapter.setPageSize(20);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
        // The listener keeps its own fade state: isShowing and isHiding mark a fade in progress,
        // and waitingShowing remembers an idle state that arrived during a hide.
        pullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            Animation showAnimation, hideAnimation;
            boolean isShowing, isHiding, waitingShowing;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Does nothing until the special has loaded, and nothing for a closed special
                // ("已截止"), whose capture onPostExecute has already hidden.
                if (special != null && !special.getStatus().equals("已截止")) {
                    // Both fades are built once, on the first scroll event after loading, and then
                    // reused; fillAfter keeps the final alpha after each ends.
                    if (showAnimation == null) {
                        showAnimation = new AlphaAnimation(0, 1);
                        showAnimation.setDuration(500);
                        showAnimation.setFillAfter(true);
                        showAnimation.setFillBefore(false);
                        showAnimation.setAnimationListener(new MyAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The capture takes taps only once it is fully shown.
                                imageCapture.setEnabled(true);
                                isShowing = false;
                            }
                        });

                        hideAnimation = new AlphaAnimation(1, 0);
                        hideAnimation.setDuration(500);
                        hideAnimation.setFillAfter(true);
                        hideAnimation.setFillBefore(false);
                        hideAnimation.setAnimationListener(new MyAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After a hide the capture is disabled; if the list went idle
                                // during the hide, the queued show starts now, so a quick stop
                                // never leaves it hidden while idle.
                                imageCapture.setEnabled(false);
                                isHiding = false;
                                if (waitingShowing) {
                                    waitingShowing = false;
                                    isShowing = true;
                                    imageCapture.clearAnimation();
                                    imageCapture.startAnimation(showAnimation);
                                }
                            }
                        });
                    }
                    // Idle means show, unless a show is already running; during a hide the show is
                    // deferred through waitingShowing. Example: scrolling starts the 500 ms hide,
                    // the list stops 200 ms later, waitingShowing is set, and the show begins when
                    // the hide ends.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (!isShowing) {
                            if (isHiding) {
                                waitingShowing = true;
                            } else {
                                isShowing = true;
                                // Cancelling any property animation and clearing the current view
                                // animation first keeps an older fade from overriding this one.
                                imageCapture.animate().cancel();
                                imageCapture.clearAnimation();
                                imageCapture.startAnimation(showAnimation);
                            }
                        }
                    } else {
                        // Any non-idle state hides the capture unless a hide is already running; a
                        // running show loses its flag and its animation is replaced.
                        if (!isHiding) {
                            if (isShowing) {
                                isShowing = false;
                            }
                            isHiding = true;
                            imageCapture.animate().cancel();
                            imageCapture.clearAnimation();
                            imageCapture.startAnimation(hideAnimation);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        this.rootView = res;
        return rootView;
    }

    public void initializingData() {
        // Loads only when nothing is shown yet, so returning to a filled fragment keeps its rows.
        if (listData.isEmpty()) mAdapter.initializingData();
    }

    public void resumeUpdate(){
        // Reloads even when rows already exist, unlike initializingData.
        mAdapter.initializingData();
    }

    /**
     * Null until the first detail request succeeds.
     */
    public Special getSpecial() {
        return special;
    }

    /**
     * Maps listData onto rows: row 0 uses the header view type, and each row p after it binds the
     * items at indexes 2p-1 and 2p.
     */
    class MyAdapter extends PullRefreshAdapter<MyPerson> {

        public MyAdapter(ViewFrameLayoutPullRefresh listView, List<MyPerson> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Requests run on the host activity's executor; the page number and size go into the
            // task, which reads them back through getCurrentPage and getPageSize.
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        class MyAsyncTask extends RequestAsyncTask {

            /**
             * Entries parsed for this page and handed to the adapter in onPostExecute; null when a
             * request fails.
             */
            List<MyPerson> persons;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestSpecial r = new RequestSpecial(activity);
                HttpResponse hr;
                try {
                    // The detail is fetched again for every page, so special and listSupportPerson
                    // are refreshed on each load, not only the first.
                    hr = r.getSpecialDetail(specialId);
                    if (hr.isSuccess()) {
                        // Replaces the shared special before the page request, so the new detail
                        // stays even if that request then fails.
                        special = mJSONSerializer.deSerialize(hr.getJsonData(), Special.class);
                        if (hr.getJsonData().has("sayGoodUserVOList")) {
                            listSupportPerson = mJSONSerializer.deSerialize(hr.getJsonData().getJSONArray("sayGoodUserVOList"), MyPerson.class);
                        }
                        // The page request carries the current user's id with the page numbers;
                        // because hr is reused, the task returns the page's response when the
                        // detail succeeded and the detail's failed response otherwise.
                        hr = r.getSpecialNews(activity.getAccount().getUserId(), specialId, getCurrentPage(), getPageSize());
                        if (hr.isSuccess()) {
                            persons = mJSONSerializer.deSerialize(hr.getJsonDataList(), MyPerson.class);
                            // An empty page still yields a list, so page 1 can always hold the
                            // header placeholder. Example: a special with no entries ends with
                            // listData [null] and a single header row.
                            if (persons == null) persons = new ArrayList<>();
                            // placeholder entry for the header row
                            if (getCurrentPage() == 1) {
                                persons.add(0, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, a parse error included, becomes a failed response that
                    // carries it, so onPostExecute reports it through onLoadingFail.
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (result.isSuccess()) {
                    mAdapter.onLoadingSuccess(persons);
                    // special is non-null here because a successful result means the detail
                    // request succeeded first; a closed special hides the capture for good, since
                    // the scroll listener then ignores it.
                    if (special.getStatus().equals("已截止")) {
                        imageCapture.setVisibility(View.GONE);
                    }
                } else {
                    mAdapter.onLoadingFail(result.getException());
                }
            }
        }


        // first row is the header, every further row shows two persons
        @Override
        public int getCount() {
            // No rows until page 1 has added the placeholder.
            if (listData.isEmpty()) return 0;
            // Entries after the placeholder are paired, and an odd count rounds up. Example: size
            // 4 (placeholder plus 3) gives round(1.5) = 2 pair rows plus the header, 3 rows; size
            // 5 gives 2 + 1 = 3.
            return Math.round((listData.size() - 1) / 2f) + 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two types give the list separate recycling pools, so a convertView for row 0 always
            // carries a ViewHolderHeader tag and other rows a ViewHolder.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binding any of the last four rows asks for the next page. Example: with 11 rows,
            // binding positions 7 to 10 triggers it.
            if (position > this.getCount() - 5) loadingNextPageData();
            ViewHolder viewHolder;
            ViewHolderHeader viewHolderHeader;
            switch (this.getItemViewType(position)) {
                case 0:
                    if (convertView == null) {
                        viewHolderHeader = new ViewHolderHeader();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_special_title, parent, false);
                        Injector.injecting(viewHolderHeader, convertView);
                        convertView.setTag(viewHolderHeader);
                        ((View)viewHolderHeader.textSupport.getParent()).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the supporters screen only when there is at least one
                                // supporter; the check reads listSupportPerson at tap time, so a
                                // later load changes the result without rebinding.
                                if (listSupportPerson != null && !listSupportPerson.isEmpty()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("com.dalvoro.framework.common.ID", specialId);
                                    activity.startActivity(ActivitySpecialDetailAttention.class, bundle);
                                } else {
                                    activity.alert("还没有参与人员");
                                }
                            }
                        });
                    } else {
                        viewHolderHeader = (ViewHolderHeader) convertView.getTag();
                    }
                    // special is set by now because row 0 only exists after a successful page-1
                    // load, which needs the detail first.
                    activity.getUtilImageLoader().displayImageName(special.getImage(), viewHolderHeader.imageView);
                    // Title and date appear only when the description has non-blank text;
                    // otherwise all three fields are cleared so the header shows nothing stale.
                    if (special.getDescription() != null && !"".equals(special.getDescription().trim())) {
                        viewHolderHeader.textTitle.setText(special.getTitle());
                        viewHolderHeader.textDescription.setText(special.getDescription());
                        viewHolderHeader.textDate.setText(special.getDateEndString());
                    } else {
                        viewHolderHeader.textTitle.setText("");
                        viewHolderHeader.textDescription.setText("");
                        viewHolderHeader.textDate.setText("");
                    }
                    // The three avatar slots take the first three supporters, and each empty slot
                    // hides both its avatar and its VIP badge. Example: two supporters fill slots
                    // 1 and 2 and hide slot 3.
                    if (listSupportPerson != null && listSupportPerson.size() > 0) {
                        activity.getUtilImageLoader().displayCornerImageName(listSupportPerson.get(0).header, viewHolderHeader.imageHeader1, R.dimen.dimen_image_header_small);
                        viewHolderHeader.imageHeader1.setVisibility(View.VISIBLE);
                        viewHolderHeader.imageHeader1Vip.setVisibility(listSupportPerson.get(0).isVip() ? View.VISIBLE : View.GONE);
                    } else {
                        viewHolderHeader.imageHeader1.setVisibility(View.GONE);
                        viewHolderHeader.imageHeader1Vip.setVisibility(View.GONE);
                    }
                    if (listSupportPerson != null && listSupportPerson.size() > 1) {
                        activity.getUtilImageLoader().displayCornerImageName(listSupportPerson.get(1).header, viewHolderHeader.imageHeader2, R.dimen.dimen_image_header_small);
                        viewHolderHeader.imageHeader2.setVisibility(View.VISIBLE);
                        viewHolderHeader.imageHeader2Vip.setVisibility(listSupportPerson.get(1).isVip() ? View.VISIBLE : View.GONE);
                    } else {
                        viewHolderHeader.imageHeader2.setVisibility(View.GONE);
                        viewHolderHeader.imageHeader2Vip.setVisibility(View.GONE);
                    }
                    if (listSupportPerson != null && listSupportPerson.size() > 2) {
                        activity.getUtilImageLoader().displayCornerImageName(listSupportPerson.get(2).header, viewHolderHeader.imageHeader3, R.dimen.dimen_image_header_small);
                        viewHolderHeader.imageHeader3.setVisibility(View.VISIBLE);
                        viewHolderHeader.imageHeader3Vip.setVisibility(listSupportPerson.get(2).isVip() ? View.VISIBLE : View.GONE);
                    } else {
                        viewHolderHeader.imageHeader3.setVisibility(View.GONE);
                        viewHolderHeader.imageHeader3Vip.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_special_new, parent, false);
                        Injector.injecting(viewHolder, convertView);
                        convertView.setTag(viewHolder);
                        // Click listeners are set once per inflated row and read the person from
                        // the cell's tag at tap time, so a recycled row opens the entry it
                        // currently shows.
                        viewHolder.left.setOnClickListener(new MyOnClickListener<View>(viewHolder.left) {
                            @Override
                            public void onClick(View v) {
                                MyPerson person = (MyPerson) getInitParams(0).getTag(R.id.id_value);
                                Bundle bundle = new Bundle();
                                bundle.putInt("com.dalvoro.framework.common.PARAM_0", specialId);
                                bundle.putInt("com.dalvoro.framework.common.PARAM_1", person.userId);
                                bundle.putString("com.dalvoro.framework.common.TYPE", "Special");
                                // Opens the person's entry with the special id, the user id and
                                // the type "Special" in the bundle.
                                activity.startActivityPersonFelling(person.userId, 17446, bundle);
                            }
                        });
                        // The right cell is INVISIBLE when the row has no second person, and
                        // invisible views get no touch events, so this tag holds a person whenever
                        // a tap arrives.
                        viewHolder.right.setOnClickListener(new MyOnClickListener<View>(viewHolder.right) {
                            @Override
                            public void onClick(View v) {
                                MyPerson person = (MyPerson) getInitParams(0).getTag(R.id.id_value);
                                Bundle bundle = new Bundle();
                                bundle.putInt("com.dalvoro.framework.common.PARAM_0", specialId);
                                bundle.putInt("com.dalvoro.framework.common.PARAM_1", person.userId);
                                bundle.putString("com.dalvoro.framework.common.TYPE", "Special");
                                activity.startActivityPersonFelling(person.userId, 17446, bundle);
                            }
                        });

                        // Each row view gets its own MyAnimation, built on the first allowed tap
                        // and reused after recycling; the animation reads its person from the cell
                        // tag on every start.
                        viewHolder.imageSupport.setOnClickListener(new MyOnClickListener<ViewHolder>(viewHolder) {

                            MyAnimation animation;

                            @Override
                            public void onClick(View v) {
                                // A closed special only shows a toast, and an incomplete account
                                // goes to activity.perfectAccountInfo; neither path starts the
                                // animation or the request.
                                if (special.getStatus().equals("已截止")) {
                                    MyToast.toast(getActivity(), "专题已截止");
                                } else if (!activity.isPerfectAccountInfo()) {
                                    activity.perfectAccountInfo();
                                } else {
                                    if (animation == null) {
                                        // The nested views captured here stay bound to this row
                                        // view, which is reused rather than rebuilt when recycled.
                                        View convertView = getInitParams(0).left,
                                                vtbSupport = getInitParams(0).imageSupport;
                                        ViewGroup groupSquareContainer = (ViewGroup) getInitParams(0).imageView.getParent(),
                                                groupBottom = (ViewGroup) getInitParams(0).imageHeader.getParent();
                                        ImageView imageSupportAdd = getInitParams(0).imageTranslate, imageSupportStatus = getInitParams(0).imageSupportCount;
                                        MyFontTextView textSupport = getInitParams(0).textSupportCount;
                                        animation = new MyAnimation(convertView, vtbSupport, groupSquareContainer, groupBottom, imageSupportAdd, imageSupportStatus, textSupport);
                                    }
                                    animation.start();
                                }
                            }
                        });
                        viewHolder.imageSupport1.setOnClickListener(new MyOnClickListener<ViewHolder>(viewHolder) {

                            MyAnimation animation;

                            @Override
                            public void onClick(View v) {
                                // Both support buttons check the special's status before
                                // animating.
                                if (special.getStatus().equals("已截止")) {
                                    MyToast.toast(getActivity(), "专题已截止");
                                } else {
                                    if (!activity.isPerfectAccountInfo()) {
                                        activity.perfectAccountInfo();
                                    } else {
                                        if (animation == null) {
                                            View convertView = getInitParams(0).right, vtbSupport = getInitParams(0).imageSupport1;
                                            ViewGroup groupSquareContainer = (ViewGroup) getInitParams(0).imageView1.getParent(), groupBottom = (ViewGroup) getInitParams(0).imageHeader1.getParent();
                                            ImageView imageSupportAdd = getInitParams(0).imageTranslate1, imageSupportStatus = getInitParams(0).imageSupportCount1;
                                            MyFontTextView textSupport = getInitParams(0).textSupportCount1;
                                            animation = new MyAnimation(convertView, vtbSupport, groupSquareContainer, groupBottom, imageSupportAdd, imageSupportStatus, textSupport);
                                        }
                                        animation.start();
                                    }
                                }
                            }
                        });
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    // Row p maps to listData index 2p-1 and, if present, 2p. Example: row 2 binds
                    // indexes 3 and 4; with listData size 4 its right cell is empty.
                    int index = (position - 1) * 2 + 1;
                    MyPerson person = listData.get(index);
                    MyPerson person1 = index + 1 < listData.size() ? listData.get(index + 1) : null;

                    // The tags hand the bound people to the click listeners and to MyAnimation,
                    // which run after binding.
                    viewHolder.left.setTag(R.id.id_value, person);
                    viewHolder.right.setTag(R.id.id_value, person1);

                    // Loading placeholders go in first so a recycled row does not show the
                    // previous entry's images while the new ones load.
                    viewHolder.imageView.setImageResource(R.drawable.shape_color_image_loading);
                    activity.getUtilImageLoader().displayImageName(person.image, viewHolder.imageView);
                    viewHolder.imageHeader.setImageResource(R.drawable.shape_color_image_loading_oval);
                    Util.setVipImage(person.vipLevel, viewHolder.imageHeaderVip);
                    activity.getUtilImageLoader().displayCornerImageName(person.userHeader, viewHolder.imageHeader, R.dimen.dimen_image_header_small, Util.getUserDefaultHeaderRes(person.userSex));
                    viewHolder.textName.setText(person.userName == null ? "" : person.userName);
                    // The support button is hidden on the user's own entry and disabled once
                    // supported, which also blocks a repeat tap; the counter icon's selected state
                    // marks support.
                    viewHolder.imageSupport.setVisibility(activity.isCurrentAccountUserId(person.userId) ? View.GONE : View.VISIBLE);
                    viewHolder.imageSupport.setEnabled(!person.isSupport());
                    viewHolder.imageSupportCount.setSelected(person.isSupport());
                    // The flying icon is hidden on every bind; only a running MyAnimation shows
                    // it.
                    viewHolder.imageTranslate.setVisibility(View.INVISIBLE);
                    // A null count shows as 0.
                    viewHolder.textSupportCount.setText(person.supportCount == null ? "0" : person.supportCount.toString());
                    // With no second person the right cell becomes INVISIBLE rather than GONE, so
                    // the row keeps that cell's space.
                    if (person1 == null) {
                        viewHolder.right.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.right.setVisibility(View.VISIBLE);
                        viewHolder.imageView1.setImageResource(R.drawable.shape_color_image_loading);
                        activity.getUtilImageLoader().displayImageName(person1.image, viewHolder.imageView1);
                        viewHolder.imageHeader1.setImageResource(R.drawable.shape_color_image_loading_oval);
                        viewHolder.imageHeader1Vip.setVisibility(person1.isVip() ? View.VISIBLE : View.GONE);
                        activity.getUtilImageLoader().displayCornerImageName(person1.userHeader, viewHolder.imageHeader1, R.dimen.dimen_image_header_small, Util.getUserDefaultHeaderRes(person1.userSex));
                        viewHolder.textName1.setText(person1.userName == null ? "" : person1.userName);
                        viewHolder.imageSupport1.setVisibility(activity.isCurrentAccountUserId(person1.userId) ? View.GONE : View.VISIBLE);
                        viewHolder.imageSupport1.setEnabled(!person1.isSupport());
                        viewHolder.imageSupportCount1.setSelected(person1.isSupport());
                        viewHolder.imageTranslate1.setVisibility(View.INVISIBLE);
                        viewHolder.textSupportCount1.setText(person1.supportCount == null ? "0" : person1.supportCount.toString());
                    }
                    break;
            }
            return convertView;
        }


        class ViewHolder {
            @InjectId(id = R.id.id_left)
            View left;
            @InjectId(id = R.id.id_0)
            ImageView imageView;
            @InjectId(id = R.id.id_1)
            ImageView imageHeader;
            @InjectId(id = R.id.id_c0)
            ImageView imageHeaderVip;
            @InjectId(id = R.id.id_2)
            MyFontTextView textName;
            @InjectId(id = R.id.id_3)
            ImageView imageSupportCount;
            @InjectId(id = R.id.id_4)
            MyFontTextView textSupportCount;
            @InjectId(id = R.id.id_5)
            ImageView imageSupport;
            @InjectId(id = R.id.id_6)
            ImageView imageTranslate;
            @InjectId(id = R.id.id_right)
            View right;
            @InjectId(id = R.id.id_7)
            ImageView imageView1;
            @InjectId(id = R.id.id_8)
            ImageView imageHeader1;
            @InjectId(id = R.id.id_c1)
            ImageView imageHeader1Vip;
            @InjectId(id = R.id.id_9)
            MyFontTextView textName1;
            @InjectId(id = R.id.id_10)
            ImageView imageSupportCount1;
            @InjectId(id = R.id.id_11)
            MyFontTextView textSupportCount1;
            @InjectId(id = R.id.id_12)
            ImageView imageSupport1;
            @InjectId(id = R.id.id_13)
            ImageView imageTranslate1;
        }

        /**
         * Runs the support animation for one cell: a small icon pops up at the button, flies and
         * shrinks onto the counter icon, the count changes, and then the request is sent.
         * isAnimating blocks overlapping runs until the whole chain has ended.
         */
        class MyAnimation {

            View convertView, vtbSupport;
            ViewGroup groupSquareContainer, groupBottom;
            ImageView imageSupportAdd, imageSupportStatus;
            MyFontTextView textSupport;

            /**
             * Read from the cell tag at each start; the listeners and the request use this field
             * rather than the tag, so a rebind during the animation does not change which entry is
             * supported.
             */
            MyPerson person;
            boolean isAnimating;

            /**
             * Milliseconds: 600 for the flight and shrink, 50 for the first pop.
             */
            int duration = 600, scaleUpDuration = 50;
            AnimatorSet set, reverseSet;

            public MyAnimation(View convertView, View vtbSupport, ViewGroup groupSquareContainer, ViewGroup groupBottom, ImageView imageSupportAdd, ImageView imageSupportStatus, MyFontTextView textSupport) {
                this.convertView = convertView;
                this.vtbSupport = vtbSupport;
                this.groupSquareContainer = groupSquareContainer;
                this.groupBottom = groupBottom;
                this.imageSupportAdd = imageSupportAdd;
                this.imageSupportStatus = imageSupportStatus;
                this.textSupport = textSupport;
            }

            public void start() {
                if (!isAnimating) {
                    person = (MyPerson) convertView.getTag(R.id.id_value);
                    isAnimating = true;
                    // Sizes come from the last measure pass, so the views must already have been
                    // laid out.
                    int heightS = vtbSupport.getMeasuredHeight(), heightTG = imageSupportAdd.getMeasuredHeight(), heightST = imageSupportStatus.getMeasuredHeight();
                    // The pop grows the icon to half the button's height, and the flight shrinks
                    // it to the counter icon's height. Example: a button of 80 px, an icon of 40
                    // px and a counter icon of 20 px give scaleUp 1.0 and scaleDown 0.5.
                    float scaleUp = heightS / (float) heightTG / 2f;
                    float scaleDown = heightST / (float) heightTG;
                    // Distance from the flying icon to the counter icon; for y, the positions of
                    // both parent groups are added to the counter's y before the icon's own y is
                    // subtracted.
                    float translateX = imageSupportStatus.getX() - imageSupportAdd.getX();
                    float translateY = groupBottom.getY() + groupSquareContainer.getY() + imageSupportStatus.getY() - imageSupportAdd.getY();

                    // Translation is reset so each run starts from the icon's layout position.
                    imageSupportAdd.setTranslationX(0);
                    imageSupportAdd.setTranslationY(0);

                    ValueAnimator tX = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(imageSupportAdd, "translationX", 0f, translateX));
                    // y uses BackEaseIn while x stays linear, so the path curves rather than
                    // running straight.
                    ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration, ObjectAnimator.ofFloat(imageSupportAdd, "translationY", 0f, translateY));

                    ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(imageSupportAdd, "scaleX", 0f, scaleUp));
                    ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(imageSupportAdd, "scaleY", 0f, scaleUp));

                    ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(imageSupportAdd, "scaleX", scaleUp, scaleDown));
                    ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(imageSupportAdd, "scaleY", scaleUp, scaleDown));


                    // Single-value animators run from the current translation back to 0.
                    ValueAnimator tXR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(imageSupportAdd, "translationX", 0f));
                    ValueAnimator tYR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(imageSupportAdd, "translationY", 0f));

                    set = new AnimatorSet();
                    // setDuration on the set gives all four children 600 ms.
                    set.playTogether(sXD, sYD, tX, tY);
                    set.setDuration(duration);
                    set.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // On landing the counter icon is selected, the flying icon hidden, and
                            // the count shown one higher before the server answers. Example:
                            // supportCount 5 shows 6; null shows 1.
                            imageSupportStatus.setSelected(true);
                            imageSupportAdd.setVisibility(View.INVISIBLE);
                            textSupport.setText(String.format("%1$d", person.supportCount == null ? 1 : person.supportCount + 1));
                            reverseSet.start();
                        }
                    });

                    reverseSet = new AnimatorSet();
                    reverseSet.playTogether(tXR, tYR);
                    // 10 ms, so the hidden icon snaps back to its start almost at once.
                    reverseSet.setDuration(10);
                    reverseSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The request starts only after the chain finishes; isAnimating is
                            // cleared here, but the button stays disabled, so no further tap
                            // arrives unless a failure re-enables it.
                            activity.executeAsyncTask(new SupportRequestAsyncTask(person, vtbSupport, imageSupportStatus, textSupport));
                            UtilUMAnalytics.onEventSupport(activity);
                            isAnimating = false;
                        }
                    });

                    // First stage, a 50 ms pop from scale 0: its start disables the button and
                    // shows the icon, and its end starts set, which in turn ends by starting
                    // reverseSet.
                    AnimatorSet scaleUpSet = new AnimatorSet();
                    scaleUpSet.playTogether(sX, sY);
                    scaleUpSet.setDuration(scaleUpDuration);
                    scaleUpSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            set.start();
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            vtbSupport.setEnabled(false);
                            imageSupportAdd.setVisibility(View.VISIBLE);
                        }
                    });
                    scaleUpSet.start();
                }
            }

            /**
             * Empty defaults so each listener above overrides only the callbacks it uses;
             * onAnimationEnd stays abstract.
             */
            abstract class MyAnimatorListener implements Animator.AnimatorListener {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

            }

        }

        /**
         * Sends one support for a person's entry, then settles the button and counter that
         * MyAnimation has already changed.
         */
        class SupportRequestAsyncTask extends RequestAsyncTask {

            MyPerson person;
            View vtbSupport;
            ImageView imageSupportStatus;
            MyFontTextView textSupport;

            public SupportRequestAsyncTask(MyPerson person, View vtbSupport, ImageView imageSupportStatus, MyFontTextView textSupport) {
                super();
                this.person = person;
                this.vtbSupport = vtbSupport;
                this.imageSupportStatus = imageSupportStatus;
                this.textSupport = textSupport;
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestSpecial r = new RequestSpecial(activity);
                HttpResponse hr;
                try {
                    // The request uses the entry's id, not its user id.
                    hr = r.supportSpecial(activity.getAccount().getUserId(), person.id);
                    if (hr.isSuccess()) {
                        // The person changes only on success, so after a failure the stored count
                        // is still the old value.
                        person.supportStatus = 1;
                        person.supportCount = person.supportCount == null ? 1 : person.supportCount + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // Failure rolls back the optimistic display: the button is enabled, the counter
                // unselected, the count taken from the unchanged person, and an alert shown.
                // Example: 6 shown after the animation, 5 stored, so 5 again.
                if (!result.isSuccess()) {
                    vtbSupport.setEnabled(true);
                    imageSupportStatus.setSelected(false);
                    textSupport.setText(String.format("%1$d", person.supportCount == null ? 0 : person.supportCount));
                    activity.alert(result.getMessage());
                } else {
                    // Success keeps the button disabled and shows the stored count, now one
                    // higher; any server message goes out as a public toast.
                    if (result.getMessage() != null) {
                        UtilToastBroadcast.sendPublicToast(activity, result.getMessage());
                    }
                    vtbSupport.setEnabled(false);
                    imageSupportStatus.setSelected(true);
                    textSupport.setText(String.format("%1$d", person.supportCount == null ? 0 : person.supportCount));
                }
            }
        }

        /**
         * Header row views, filled by Injector.injecting; the parent of textSupport is the tap
         * target for the supporters screen.
         */
        class ViewHolderHeader {
            @InjectId(id = R.id.id_0)
            ImageView imageView;
            @InjectId(id = R.id.id_1)
            View viewCover;
            @InjectId(id = R.id.id_2)
            MyFontTextView textTitle;
            @InjectId(id = R.id.id_3)
            MyFontTextView textDescription;
            @InjectId(id = R.id.id_4)
            MyFontTextView textDate;
            @InjectId(id = R.id.id_5)
            MyFontTextView textSupport;

            @InjectId(id = R.id.id_6)
            ImageView imageHeader1;
            @InjectId(id = R.id.id_7)
            ImageView imageHeader1Vip;
            @InjectId(id = R.id.id_8)
            ImageView imageHeader2;
            @InjectId(id = R.id.id_9)
            ImageView imageHeader2Vip;
            @InjectId(id = R.id.id_10)
            ImageView imageHeader3;
            @InjectId(id = R.id.id_11)
            ImageView imageHeader3Vip;

        }
    }

    /**
     * Deserialized by JSON field name for both entry rows and supporters; in this code header is
     * read only for supporter avatars, while rows use userHeader and image.
     */
    @JSONEntity
    public static class MyPerson {

        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        private Integer id;
        @JSONField(name = "userId", type = JSONField.TYPE_INTEGER)
        private Integer userId;
        @JSONField(name = "headPhotoName")
        private String header;
        @JSONField(name = "userImgName")
        private String userHeader;
        @JSONField(name = "userName")
        private String userName;
        @JSONField(name = "sex")
        private String userSex;
        @JSONField(name = "imgName")
        private String image;
        @JSONField(name = "sayGoodAmount", type = JSONField.TYPE_INTEGER)
        private Integer supportCount;
        @JSONField(name = "hadSayGood", type = JSONField.TYPE_INTEGER)
        private Integer supportStatus;
        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        private Integer vipLevel;
        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        private Boolean isVip;

        public boolean isSupport() {
            // Supported only when hadSayGood is exactly 1; null or any other value means not
            // supported.
            return supportStatus == null ? false : supportStatus.equals(1);
        }

        public boolean isVip() {
            // A missing isVip value counts as false.
            return isVip == null ? false : isVip.booleanValue();
        }

    }

}
