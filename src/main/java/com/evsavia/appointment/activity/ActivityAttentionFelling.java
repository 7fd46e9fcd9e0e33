/*
 * Shows a paged, pull-to-refresh list of Felling posts fetched for the current account, and lets
 * the user toggle attention on a post's author, like a post, open its comments, see who liked it
 * and start a chat. MyAdapter drives it: the pull-refresh view asks it for pages, MyAsyncTask
 * loads the account's Person once and then one page of posts, and its onPostExecute hands them
 * back and copies the server's hadSubscribeStatus into the field that adds a header row at
 * position 0. Row listeners are wired once per inflated row and read the bound Felling from the
 * row's tag, so a recycled row always acts on the post it shows now. The action tasks change that
 * Felling off the UI thread and redraw on it; a like can open a matching screen whose request code
 * 15 result leads into a chat.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.Felling;
import com.evsavia.appointment.model.FellingImage;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.SupportMatch;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.FlipImageView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnItemClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAttentionFelling extends BaseActivity {

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    @Inject
    UtilVolleyImageLoader mUtilVolleyImageLoader;

    /**
     * Profile of the signed-in account. MyAsyncTask fetches it only while it is null, so one
     * successful fetch is reused for every later page; SupportRequestAsyncTask puts it at the
     * front of a post's liker list.
     */
    Person mPerson;

    MyAdapter mAdapter;
    MyViewFrameLayoutPullRefreshListView mPullRefresh;
    /**
     * Set only from the page response in MyAsyncTask.onPostExecute. A value of 1 makes the adapter
     * show an extra header row at position 0 and shift every post down by one; any other value
     * gives a plain list.
     */
    int hadSubscribeStatus = 0;
    /**
     * Shown in place of the list when a page load fails with ExceptionAccount; tapping it opens
     * the login screen.
     */
    View groupLogin;

    View rootView;

    /**
     * The same list instance is given to MyAdapter, so pages the adapter adds land here, and the
     * isEmpty check in initializingData and the author loop in AttentionRequestAsyncTask both see
     * them.
     */
    List<Felling> listData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must come before initializingData, because the page load it starts uses the
        // injected JSONSerializer to parse the response.
        super.onCreate(savedInstanceState);

        /******注入框架*******/
        Constants.getMyApplication(this).getAppComponent().inject(this);
        /******注入框架*******/

        initializingView();
        initializingData();
    }

    @Override
    public void initializingView() {
        setContentView(R.layout.activity_attention_felling);

        mPullRefresh = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

        // groupLogin and mPullRefresh are shown one at a time: the login group after an account
        // failure, the list otherwise.
        groupLogin = findViewById(R.id.id_0);
        groupLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 12 goes to the login screen; no branch of myOnActivityResult
                // handles it.
                startActivity(ActivityLogin.class, 12, new Bundle[]{});
            }
        });

        // The adapter owns paging for the pull-refresh view and calls loadingPageData whenever it
        // needs a page.
        mAdapter = new MyAdapter(mPullRefresh, listData);

        mPullRefresh.setPullRefreshAdapter(mAdapter);

    }

    @Override
    public void initializingData() {
        /********只有数据为空的时候才请求数据*****/
        if (listData.isEmpty()) {
            // A load is started only on an empty list, so calling this again after data has
            // arrived keeps the loaded rows instead of refetching. Before loading it resets the
            // screen to list-visible, login-hidden, which undoes the state left by an earlier
            // account failure.
            if (mPullRefresh.getVisibility() != View.VISIBLE)
                mPullRefresh.setVisibility(View.VISIBLE);
            if (groupLogin.getVisibility() != View.GONE)
                groupLogin.setVisibility(View.GONE);

            mAdapter.initializingData();
        }

    }

    /**
     * Reloads through the adapter whether or not data is already present, unlike initializingData.
     */
    public void initializingFitterData() {
        mAdapter.initializingData();
    }

    /**
     * Only an OK result with request code 15 is acted on. Code 15 is the one
     * SupportRequestAsyncTask uses to open ActivityDialogMatching; the user id it returns, or -1
     * when the extra is absent, is passed straight on to ActivityChat.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 15:
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
                        startActivity(ActivityChat.class, new Bundle[]{extras});
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * List adapter for the posts. It layers an optional header row on top of the base paging
     * adapter and holds the background tasks for loading, attention, liking and chat.
     */
    class MyAdapter extends PullRefreshAdapter<Felling> {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        public MyAdapter(ViewFrameLayoutPullRefresh view, List<Felling> listdata) {
            super(view, listdata);

        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Each page request becomes its own MyAsyncTask, which reports back through
            // onLoadingSuccess or onLoadingFail.
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize), new String[0]);
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts: type 0 is the header, type 1 a post. Recycling keeps them apart so
            // a header view is never handed back for a post.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            // Case 1 has no break outside its if, so any position other than 0 falls through into
            // case 0. Example: status 1, position 0 gives 0 (header); status 1, position 3 gives
            // 1; status 0 gives 1 at every position.
            switch (hadSubscribeStatus) {
                case 1:
                    if (position == 0) {
                        type = 0;
                        break;
                    }
                case 0:
                default:
                    type = 1;
                    break;
            }
            return type;
        }

        @Override
        public Felling getItem(int position) {
            Felling object = null;
            // With the header present, list positions are one ahead of data indexes: position 3
            // reads data item 2. Position 0 in that mode would ask the base adapter for index -1,
            // but getView never calls getItem for the header row.
            switch (hadSubscribeStatus) {
                case 1:
                    object = super.getItem(position - 1);
                    break;
                case 0:
                default:
                    object = super.getItem(position);
                    break;
            }
            return object;
        }

        @Override
        public int getCount() {
            int count = 0;
            // Example: status 1 with 10 loaded posts gives 11 rows; status 0 gives 10.
            switch (hadSubscribeStatus) {
                case 1:
                    count = super.getCount() + 1;
                    break;
                case 0:
                default:
                    count = super.getCount();
                    break;
            }
            return count;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // The return value of the base call is not used; the row is built below.
            super.getView(position, convertView, parent);

            switch (getItemViewType(position)) {
                case 0:
                    // The header is inflated anew on every call and the convertView passed in is
                    // ignored.
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_attention_felling_title, parent, false);
                    break;
                default:
                    ViewHolder hv;
                    // A new post row is inflated and its listeners wired only once. Each listener
                    // is built with the row view and reads it back through getInitParams(0), then
                    // takes the current Felling from the row's R.id.id_value tag, which is reset
                    // on every bind below.
                    if (null == convertView) {
                        hv = new ViewHolder();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_favourite, parent, false);
                        Injector.injecting(hv, convertView);

                        convertView.findViewById(R.id.id_header).setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                // The avatar opens that author's profile, passing the VIP flag and
                                // request code 17446.
                                Felling data = (Felling) getInitParams(0).getTag(R.id.id_value);
                                startActivityPersonInformation(data.getUserId(), data.isVip(), 17446, null);
                            }
                        });

                        hv.textAttention.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                // Attention needs a completed account profile. Otherwise
                                // perfectAccountInfo is called and nothing is requested.
                                if (!isPerfectAccountInfo()) {
                                    perfectAccountInfo();
                                } else {
                                    // The holder comes from the row's plain tag and the post from
                                    // its R.id.id_value tag, so the task updates the widgets of
                                    // the row that was tapped.
                                    executeAsyncTask(new AttentionRequestAsyncTask((ViewHolder) getInitParams(0).getTag(), (Felling) getInitParams(0).getTag(R.id.id_value)), new String[0]);

                                    UtilUMAnalytics.onEventAttentionPerson(getActivity());
                                }
                            }
                        });

                        hv.textChat.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                if (!isPerfectAccountInfo()) {
                                    perfectAccountInfo();
                                } else {
                                    Felling data = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    // Chat is decided by the server in ChatAsyncTask, which either
                                    // opens the chat at once or offers the gift prompt.
                                    executeAsyncTask(new ChatAsyncTask(data.getUserId()), new String[0]);
                                }
                            }
                        });

                        hv.groupSendSupport.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                // Checks run in order: login first, then a completed profile, then
                                // the already-liked check, so a signed-out user is sent to login
                                // even when the post is liked.
                                if (!isLoginAccount()) {
                                    loginAccount();
                                } else if (!isPerfectAccountInfo()) {
                                    perfectAccountInfo();
                                } else {
                                    Felling data = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    if (data.isSupported()) {
                                        MyToast.toast(getActivity(), "您已经点过赞了");
                                    } else {
                                        // The like button is passed to postEnable before the
                                        // request starts, and the icon flip is animated at once,
                                        // so the UI shows the like before the server answers.
                                        postEnable(v);

                                        ViewHolder hv = (ViewHolder) getInitParams(0).getTag();

                                        hv.vtbSupport.setFlipped(true, true);

                                        executeAsyncTask(new SupportRequestAsyncTask(hv, data), new String[0]);

                                        UtilUMAnalytics.onEventSupport(getActivity());
                                    }
                                }
                            }
                        });

                        hv.groupSupportImage.setOnItemClickListener(new MyOnItemClickListener<View>(convertView) {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (!isLoginAccount()) {
                                    loginAccount();
                                } else if (!isPerfectAccountInfo()) {
                                    perfectAccountInfo();
                                } else {
                                    Felling data = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    // The liker list opens only when the count is non-null and
                                    // above zero; a null count does nothing.
                                    if (data.getSupportCount() != null && data.getSupportCount() > 0) {
                                        Bundle extras = new Bundle();
                                        extras.putInt("com.dalvoro.framework.common.ID", data.getId());
                                        startActivity(ActivityFellingSupport.class, new Bundle[]{extras});
                                    }
                                }
                            }
                        });

                        // One listener serves the image, comment area, like-count text and
                        // send-comment area, and all of them open the comment screen. Only login
                        // is checked here, not a completed profile.
                        MyOnClickListener listener = new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View v) {
                                if (!isLoginAccount()) {
                                    loginAccount();
                                } else {
                                    postEnable(v);

                                    Felling data = (Felling) getInitParams(0).getTag(R.id.id_value);

                                    Bundle extras = new Bundle();
                                    // The comment screen receives the author's user id under the
                                    // ID key and the post date under PARAM_0, not the post id.
                                    extras.putInt("com.dalvoro.framework.common.ID", data.getUserId());
                                    extras.putLong("com.dalvoro.framework.common.PARAM_0", data.getDate());
                                    startActivity(ActivityFellingComment.class, 17446, new Bundle[]{extras});

                                }
                            }
                        };
                        hv.imageFelling.setOnClickListener(listener);
                        hv.groupComment.setOnClickListener(listener);
                        hv.textSupport.setOnClickListener(listener);
                        hv.groupSendComment.setOnClickListener(listener);

                        // The holder goes in the plain tag and the bound post in the R.id.id_value
                        // tag; the listeners above depend on both.
                        convertView.setTag(hv);
                    } else {
                        hv = (ViewHolder) convertView.getTag();
                    }

                    Felling data = getItem(position);
                    // Retagging on every bind is what lets the once-wired listeners act on the
                    // post now shown in this recycled row.
                    convertView.setTag(R.id.id_value, data);

                    // The old avatar and picture are cleared first, so a recycled row does not
                    // show the previous post's images while the new ones load.
                    hv.imageHeader.setImageDrawable(null);
                    hv.imageFelling.setImageResource(R.drawable.bg_image_loading);

                    Util.setVipImage(data.getVipLevel(), hv.imageHeaderVip);
                    getUtilImageLoader().displayCornerImageName(data.getUserHeader(), hv.imageHeader, R.dimen.dimen_image_header_meddle, R.drawable.shape_oval_solidgray_image);

                    // Only the first photo is shown. With no photos, any pending load into the
                    // view is cancelled so it cannot finish later with a picture from the row's
                    // previous post.
                    if (!data.getListImage().isEmpty()) {
                        FellingImage image = data.getListImage().get(0);
                        if (image.getName() != null)
                            getUtilImageLoader().displayImage(Util.wrapImageUrlByFilename(image.getName()), hv.imageFelling);
                    } else
                        getUtilImageLoader().cancelDisplay(hv.imageFelling);

                    hv.textName.setText(getUtilTextSpan().genStyleSpan(data.getUserName(), Typeface.BOLD));
                    setupUserVerifyInformation(hv, data);

                    hv.textInfo.setText(getFellingInfo(data));
                    hv.setAttention(data.isAttentionPerson());

                    hv.imageSupportAdd.setVisibility(View.INVISIBLE);

                    // Attention and chat controls are hidden on the user's own posts and shown on
                    // everyone else's.
                    hv.textAttention.setVisibility(isCurrentAccountUserId(data.getUserId()) ? View.GONE : View.VISIBLE);

                    hv.textChat.setVisibility(isCurrentAccountUserId(data.getUserId()) ? View.GONE : View.VISIBLE);

                    //========日期=====================
                    hv.textDate.setText(getDateAddress(data));

                    // The like control's selected state follows isSupported, so a recycled row
                    // never keeps the previous post's liked look.
                    hv.textSendSupport.setSelected(data.isSupported());

                    // Null and empty content both hide the text view, which gives back its space
                    // in the row.
                    if (data.getContent() == null || "".equals(data.getContent())) {
                        hv.textContent.setVisibility(View.GONE);
                    } else {
                        hv.textContent.setText(data.getContent());
                        hv.textContent.setVisibility(View.VISIBLE);
                    }

                    // Rebinds the liker grid to this post, or hides it when the post has no
                    // likers.
                    hv.setUpSupportImage(data);
                    break;
            }

            return convertView;
        }

        /**
         * 展示认证的信息
         */
        void setupUserVerifyInformation(ViewHolder viewHolder, Felling data) {
            // Works on position: child 1 of the name's parent is the verification badge and child
            // 2 is always hidden. The second setVisibility decides the result, showing the badge
            // when the ID-card check or the working check is set.
            ViewGroup groupName = (ViewGroup) viewHolder.textName.getParent();
            groupName.getChildAt(1).setVisibility(data.isCheckIDCard() ? View.VISIBLE : View.GONE);
            groupName.getChildAt(1).setVisibility(data.isCheckIDCard() || data.isCheckWorking() ? View.VISIBLE : View.GONE);
            groupName.getChildAt(2).setVisibility(View.GONE);
        }

        /**
         * Appends the date as month, day, then 24-hour hour and minute, followed by the address.
         * Either part is left out when null, so both null gives an empty string.
         */
        String getDateAddress(Felling data) {
            StringBuffer sb = new StringBuffer();
            if (data.getDate() != null)
                sb.append(getUtilDate().formatDate("%1$Tm月%<Td日 %<TH:%<TM ", data.getDate()));
            if (data.getAddresses() != null)
                sb.append(data.getAddresses());
            return sb.toString();
        }

        /**
         * Example: age 25, city null, industry "IT" gives "25岁 IT"; every part is optional and
         * all-null gives an empty string.
         */
        String getFellingInfo(Felling data) {
            StringBuffer sb = new StringBuffer();
            if (data.getUserAge() != null) {
                sb.append(data.getUserAge());
                sb.append("岁 ");
            }
            if (data.getUserCity() != null) {
                sb.append(data.getUserCity());
                sb.append(" ");
            }
            if (data.getUserIndustry() != null) {
                sb.append(data.getUserIndustry());
            }
            return sb.toString();
        }

        /**
         * Toggles attention on a post's author: it unfollows when the post already shows attention
         * and follows otherwise, and keeps the row that started it so that row can be redrawn.
         */
        class AttentionRequestAsyncTask extends RequestAsyncTask {
            ViewHolder viewHolder;
            Felling felling;

            public AttentionRequestAsyncTask(ViewHolder viewHolder, Felling felling) {
                this.felling = felling;
                this.viewHolder = viewHolder;
            }

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_requesting, false);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestPerson r = new RequestPerson(getActivity());
                HttpResponse hr;

                try {
                    // The branch is chosen from the post's state when the task runs, not when it
                    // was tapped. attentionType is changed only on success, so a failed call
                    // leaves it as it was.
                    if (felling.isAttentionPerson()) {
                        hr = r.removeMyAttention(getAccount().getUserId(), felling.getUserId());

                        if (hr.isSuccess()) {
                            felling.setAttentionType(0);
                        }
                    } else {
                        hr = r.addToMyAttention(getAccount().getUserId(), felling.getUserId());

                        if (hr.isSuccess()) {
                            felling.setAttentionType(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions become a failed HttpResponse, so onPostExecute always gets a
                    // result.
                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                dismissLoading();

                if (!result.isSuccess()) {
                    alert(result);
                } else {
                    MyToast.toast(getActivity(), result);

                    // The same author can appear on several posts. Copy the new state to that
                    // author's other posts so every row agrees, skipping this post itself by id.
                    // This runs on the UI thread, where listData is also changed by page loads.
                    for (Felling f : listData) {
                        if (f.getUserId().equals(felling.getUserId()) && !f.getId().equals(felling.getId())) {
                            f.setAttentionType(felling.getAttentionType());
                        }
                    }

                    // The tapped row is updated at once, and notifyDataSetChanged then rebinds
                    // every visible row so the other posts by this author pick up the copied state
                    // through setAttention.
                    viewHolder.textAttention.setText(felling.getAttentionTypeName());
                    viewHolder.textAttention.setSelected(felling.isAttentionPerson());
                    mAdapter.notifyDataSetChanged();

                }
            }
        }

        /**
         * Sends a like for one post. On success it updates the post's count and liker list, and
         * when the server returns match data it opens the matching dialog.
         */
        class SupportRequestAsyncTask extends RequestAsyncTask {
            ViewHolder viewHolder;
            Felling felling;
            SupportMatch supportMatch;

            public SupportRequestAsyncTask(ViewHolder viewHolder, Felling felling) {
                this.felling = felling;
                this.viewHolder = viewHolder;
            }

            @Override
            protected void onPreExecute() {
                showLoading(false);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestFelling r = new RequestFelling(getActivity());
                HttpResponse hr = null;
                try {
                    // The last argument 1 is sent as-is with the post id.
                    hr = r.supportFelling(getAccount().getUserId(), felling.getId(), 1);
                    if (hr.isSuccess()) {
                        //解析匹配数据
                        if (hr.getJsonResult().has("data")) {
                            supportMatch = getJSONSerializer().deSerialize(hr.getJsonData(), SupportMatch.class);
                            if (hr.getJsonData().has("commonInterests")) {
                                JSONArray array = hr.getJsonData().getJSONArray("commonInterests");
                                // Each "commonInterests" entry is appended to the interests list
                                // of the deserialized SupportMatch; the array != null check is
                                // evaluated on every pass.
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    supportMatch.getInterests().add(array.getString(i));
                                }
                            }
                        }

                        felling.setSupportType(1);
                        // A null count is treated as zero, so the first like gives 1; otherwise
                        // the count goes up by one, for example 4 becomes 5.
                        felling.setSupportCount(felling.getSupportCount() == null ? 1 : felling.getSupportCount() + 1);
                        if (mPerson != null) {
                            // The current user is put first, so the liker grid shows them in the
                            // first cell. If the profile never loaded, the count still rises but
                            // no avatar is added.
                            felling.getListSupportPerson().add(0, mPerson);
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
                dismissLoading();

                if (!result.isSuccess()) {
                    // A failure leaves the icon flipped by the click handler; only a toast is
                    // shown.
                    alertToast(result);
                } else {
                    viewHolder.textSendSupport.setSelected(true);
                    viewHolder.setUpSupportImage(felling);

                    if (supportMatch != null) {
                        Bundle extras = new Bundle();
                        extras.putParcelable("com.dalvoro.framework.common.PARCELABLE", supportMatch);
                        // Request code 15 sends the matching dialog's OK result into
                        // myOnActivityResult, which opens a chat with the user id it returns.
                        startActivity(ActivityDialogMatching.class, 15, new Bundle[]{extras});
                        // Replaces the enter animation with the zoom-in animation and gives none
                        // for the exit.
                        overridePendingTransition(R.anim.set_zoom_in_match, 0);
                    }
                }
            }
        }

        /**
         * 点赞动画
         */
        class MyAnimation {
            /**
             * set flies the plus icon to the status icon; reverseSet snaps it back and then sends
             * the like request.
             */
            AnimatorSet set;
            AnimatorSet reverseSet;

            /**
             * Blocks start() from running again until reverseSet has ended, so one like cannot be
             * sent twice by repeated taps.
             */
            boolean isAnimating;

            View convertView;
            Felling felling;
            ViewHolder viewHolder;
            /**
             * Milliseconds for the fly-and-shrink phase; scaleUpDuration is the short pop-in
             * before it.
             */
            int duration = 600;
            int scaleUpDuration = 50;

            public MyAnimation(View convertView) {
                this.convertView = convertView;
            }

            /**
             * Runs three phases in a chain through end listeners: pop-in, fly-and-shrink, snap
             * back. The like request is sent only when the last phase ends. Holder and post are
             * read from the row tags when start runs, so they match the current binding.
             */
            public void start() {
                if (!isAnimating) {
                    viewHolder = (ViewHolder) convertView.getTag();
                    felling = (Felling) convertView.getTag(R.id.id_value);

                    isAnimating = true;

                    // These are measured sizes, so the row must have been laid out before start()
                    // is called.
                    final int heightS = viewHolder.vtbSupport.getMeasuredHeight();
                    final int heightTG = viewHolder.imageSupportAdd.getMeasuredHeight();
                    final int heightST = viewHolder.imageSupportStatus.getMeasuredHeight();

                    // scaleUp makes the plus icon half the height of the flip button, and
                    // scaleDown makes it the height of the status icon. Example: button 60, plus
                    // 20, status 16 gives scaleUp 60/20/2 = 1.5 and scaleDown 16/20 = 0.8.
                    final float scaleUp = (float) heightS / heightTG / 2F;
                    final float scaleDown = (float) heightST / heightTG;

                    final float translateX = viewHolder.imageSupportStatus.getX() - viewHolder.imageSupportAdd.getX();

                    // The status icon sits inside groupSquareContainer, which sits inside
                    // groupBottom, so their Y offsets are added up to reach the plus icon's frame
                    // before taking the difference.
                    final float translateY = viewHolder.groupBottom.getY() + viewHolder.groupSquareContainer.getY() + viewHolder.imageSupportStatus.getY() - viewHolder.imageSupportAdd.getY();

                    // Clears any offset left from an earlier run so the flight starts from the
                    // icon's home position.
                    viewHolder.imageSupportAdd.setTranslationX(0);
                    viewHolder.imageSupportAdd.setTranslationY(0);

                    ValueAnimator tX = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0, translateX));
                    // Only the vertical move uses BackEaseIn, which pulls back before moving, so
                    // the icon travels in a curve instead of a straight line.
                    ValueAnimator tY = Glider.glide(Skill.BackEaseIn, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0, translateY));

                    ValueAnimator sX = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", 0, scaleUp));

                    ValueAnimator sY = Glider.glide(Skill.Linear, scaleUpDuration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", 0, scaleUp));

                    ValueAnimator sXD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleX", scaleUp, scaleDown));
                    ValueAnimator sYD = Glider.glide(Skill.QuadEaseInOut, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "scaleY", scaleUp, scaleDown));

                    // Single-value animators run from the current translation back to 0.
                    ValueAnimator tXR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationX", 0));
                    ValueAnimator tYR = Glider.glide(Skill.Linear, duration, ObjectAnimator.ofFloat(viewHolder.imageSupportAdd, "translationY", 0));

                    set = new AnimatorSet();
                    set.playTogether(sXD, sYD, tX, tY);
                    // An AnimatorSet's setDuration is applied to every child animator, so all four
                    // run for 600 ms whatever durations Glider gave them.
                    set.setDuration(duration);
                    set.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewHolder.vtbSupport.setEnabled(false);
                            viewHolder.imageSupportStatus.setSelected(true);
                            viewHolder.imageSupportAdd.setVisibility(View.INVISIBLE);
                            // The count label shows one more than the stored count, null counting
                            // as zero, because the request that raises the stored count has not
                            // been sent yet.
                            viewHolder.textSupport.setText(String.format("%1$d赞", felling.getSupportCount() != null ? felling.getSupportCount() + 1 : 1));
                            reverseSet.start();
                        }
                    });

                    reverseSet = new AnimatorSet();
                    reverseSet.playTogether(tXR, tYR);
                    // Ten milliseconds makes the return close to instant while the plus icon is
                    // already invisible.
                    reverseSet.setDuration(10);
                    reverseSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The like request goes out only after the animation ends, and
                            // isAnimating is cleared only afterwards, allowing the next start().
                            executeAsyncTask(new SupportRequestAsyncTask(viewHolder, felling), new String[0]);

                            isAnimating = false;
                        }
                    });

                    AnimatorSet scaleUpSet = new AnimatorSet();
                    scaleUpSet.playTogether(sX, sY);
                    scaleUpSet.setDuration(scaleUpDuration);
                    scaleUpSet.addListener(new MyAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            viewHolder.vtbSupport.setEnabled(false);
                            viewHolder.imageSupportAdd.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The fly-and-shrink phase starts only after the pop-in ends, so the
                            // shrink begins from scaleUp.
                            set.start();
                        }
                    });
                    scaleUpSet.start();
                }
            }

            /**
             * Leaves empty bodies for the callbacks so each listener overrides only the ones it
             * needs.
             */
            abstract class MyAnimatorListener implements Animator.AnimatorListener {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }
        }

        /**
         * Asks the server whether a chat with chatUserId may start. If so the chat opens; if not a
         * prompt offers to send a gift first, which PayAsyncTask handles.
         */
        class ChatAsyncTask extends RequestAsyncTask {
            Integer chatUserId;

            /**
             * Filled from the server's "flag" key and read by the posted Runnable in
             * onPostExecute; PayAsyncTask also sets it to true after a gift is sent.
             */
            boolean isChatAble;
            Double amount;
            Double userAmount;

            @Override
            protected void onPreExecute() {
                showLoading(R.string.string_dialog_requesting, false);
            }

            public ChatAsyncTask(Integer chatUserId) {
                this.chatUserId = chatUserId;
            }

            /**
             * Sends a gift to chatUserId, tells the user over the EMClient chat SDK, and opens the
             * chat on success.
             */
            class PayAsyncTask extends RequestAsyncTask {
                /**
                 * Holds the server's "code" from a failed gift request; onPostExecute compares it
                 * to decide between the recharge dialog and a plain toast.
                 */
                String payChatCode;

                @Override
                protected HttpResponse doInBackground(String... params) {
                    HttpResponse hr;
                    try {
                        RequestFelling rc = new RequestFelling(getActivity());
                        // On success the response data is deserialized as the VirtualGift that was
                        // sent.
                        hr = rc.supportBaseFellingGiftByAmount(getAccount().getUserId(), chatUserId);
                        if (hr.isSuccess()) {
                            VirtualGift gift = mJSONSerializer.deSerialize(hr.getJsonData(), VirtualGift.class);

                            if (gift != null) {
                                // Two calls in a row: once the gift is accepted, the recipient's
                                // chat account name is fetched so the gift message can be
                                // addressed to them.
                                RequestMessage rm = new RequestMessage(getActivity());
                                //获取赠送礼物的huanxinID
                                hr = rm.getHuanXinIMAccount(chatUserId);
                                if (hr.isSuccess()) {
                                    // hr now holds the account lookup response, so a failed lookup
                                    // is what onPostExecute reports even though the gift was
                                    // accepted.
                                    String toChatUsername = hr.getJsonData().getString("userName");
                                    if (toChatUsername != null) {
                                        //发送礼物消息
                                        // 创建一条文本消息
                                        EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
                                        message.setAttribute("count", "1");
                                        message.setAttribute("ext_type", "gift");
                                        message.setAttribute("imgName", gift.getImage());
                                        // The info line puts the gift name, a line break, then the
                                        // gift's support count formatted with %d, so that count
                                        // must be an integral number.
                                        message.setAttribute("info", String.format("%1$s\n总易元+%2$d", gift.getName(), gift.getSupportCount()));
                                        message.setAttribute("name", gift.getName());
                                        message.setAttribute("price", String.valueOf(gift.getPrice()));

                                        message.setChatType(EMMessage.ChatType.Chat);
                                        // 发送消息
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                    }
                                    // Set whenever the account lookup succeeds, even when the user
                                    // name is null and no message is sent.
                                    isChatAble = true;
                                }
                            }
                        } else {
                            // The "code" key is read only on failure; a success never sets
                            // payChatCode.
                            if (hr.getJsonResult().has("code")) {
                                payChatCode = hr.getJsonResult().getString("code");
                            }
                        }
                    } catch (Exception e) {
                        Mylog.printStackTrace(e);
                        hr = HttpResponse.createException(e);
                    }
                    return hr;
                }

                @Override
                protected void onPreExecute() {
                    showLoading(R.string.string_dialog_requesting, false);
                }

                @Override
                protected void onPostExecute(HttpResponse result) {
                    dismissLoading();
                    if (result.isSuccess()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                        startActivity(ActivityChat.class, new Bundle[]{extras});
                    } else {
                        // Only this server code gets the dialog whose positive button opens the
                        // recharge screen; every other failure is shown as a toast.
                        if ("1501".equals(payChatCode)) {
                            confirmDialog(R.string.string_uyeo, result.getMessage(), R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                                @Override
                                public boolean onClickConfirmNagetive(View v) {
                                    return true;
                                }

                                @Override
                                public boolean onClickConfirmPositive(View v) {
                                    // The recharge screen is opened in a posted Runnable instead
                                    // of inside the dialog callback.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(ActivityRechargeDiamond.class);
                                        }
                                    });
                                    return true;
                                }
                            });
                        } else {
                            alertToast(result);
                        }
                    }

                }
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestMessage rm = new RequestMessage(getActivity());
                HttpResponse hr;
                try {
                    // The "amount", "myAmount" and "flag" keys are read only when the call
                    // succeeds; any missing key leaves its field unchanged, so a missing "flag"
                    // leaves chat disallowed.
                    hr = rm.isLaunchChatToPerson(getAccount().getUserId(), chatUserId);

                    if (hr.isSuccess()) {
                        if (hr.getJsonResult().has("amount")) {
                            amount = hr.getJsonResult().getDouble("amount");
                        }

                        if (hr.getJsonResult().has("myAmount")) {
                            userAmount = hr.getJsonResult().getDouble("myAmount");
                        }

                        if (hr.getJsonResult().has("flag")) {
                            isChatAble = hr.getJsonResult().getBoolean("flag");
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
                dismissLoading();

                // On failure only the toast is shown and the chat prompt is skipped.
                if (!result.isSuccess()) {
                    alertToast(result);
                    return;
                }

                // The branch runs in a posted Runnable, not directly in onPostExecute. An error
                // response shows a toast instead of the gift prompt.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isChatAble was set in doInBackground and is read here on the UI thread
                        // once the task has finished.
                        if (isChatAble) {
                            Bundle extras = new Bundle();
                            extras.putInt("com.dalvoro.framework.common.ID", chatUserId);
                            startActivity(ActivityChat.class, new Bundle[]{extras});
                        } else {
                            // Builds the gift prompt by hand from dialog_confirm: title, message,
                            // a cancel button and a greet button that dismisses the dialog and
                            // then starts PayAsyncTask.
                            DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog);
                            Window window = dc.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.gravity = Gravity.CENTER;
                            dc.getWindow().setAttributes(params);
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
                            ((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
                            ((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");

                            // Each button listener gets the dialog through its constructor and
                            // reads it back with getInitParams(0) to dismiss it.
                            view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();
                                }
                            });

                            view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                                @Override
                                public void onClick(View v) {
                                    DialogCustom dc = (DialogCustom) getInitParams(0);
                                    dc.dismiss();

                                    // PayAsyncTask starts in a posted Runnable, after the dismiss
                                    // call above.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            executeAsyncTask(new PayAsyncTask(), new String[0]);
                                        }
                                    });
                                }
                            });

                            Button bt = (Button) view.findViewById(R.id.id_nagetive);
                            bt.setText("取消");
                            bt.setTextColor(getResources().getColor(R.color.color_text_gray));

                            bt = (Button) view.findViewById(R.id.id_positive);
                            bt.setText("打招呼");
                            bt.setTextColor(getResources().getColor(R.color.color_text_red));

                            dc.setContentView(view);
                            // The dialog is 80% of the screen width: on a 1080-pixel-wide screen
                            // that is 864 pixels.
                            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
                            // Shown through a dialog fragment with a fixed tag, using the
                            // Activity's show-if-active helper.
                            showDialogIfActive("com.dalvoro.framework.common.CONFIRM", DialogGeneratorFragment.newInstance(dc));
                        }
                    }
                });

            }
        }

        /**
         * Loads one page of posts and parses each entry's photos and likers. It also fetches the
         * account's Person once, when that is still null.
         */
        class MyAsyncTask extends RequestAsyncTask {
            List<Felling> fellings = new ArrayList<Felling>();
            /**
             * Stays null when the response has no "hadSubscribeStatus", and onPostExecute then
             * leaves the adapter's header mode as it was.
             */
            Integer subscribeStatus;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params) {
                HttpResponse result;

                RequestFelling r = new RequestFelling(getActivity());
                try {
                    // The profile is fetched only while mPerson is null. A failed fetch is not
                    // reported, because result is overwritten by the page request, and it is tried
                    // again on the next page.
                    if (mPerson == null) {
                        RequestAccount ra = new RequestAccount(getActivity());

                        result = ra.getCurrentAccountInfo(getAccount().getUserId());

                        if (result.isSuccess()) {
                            mPerson = mJSONSerializer.deSerialize(result.getJsonData(), Person.class);
                        }
                    }

                    // The last argument is passed as null.
                    result = r.getAllAttentionFelling(getAccount().getUserId(), getCurrentPage(), getPageSize(), null);

                    if (result.isSuccess()) {
                        if (result.getJsonResult().has("hadSubscribeStatus")) {
                            subscribeStatus = result.getJsonResult().getInt("hadSubscribeStatus");
                        }

                        // Each entry becomes a Felling with its photo list and liker list filled
                        // from the nested arrays; an entry without those keys keeps empty lists.
                        JSONArray array = result.getJsonDataList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Felling f = mJSONSerializer.deSerialize(object, Felling.class);

                            if (object.has("momentPhotoList")) {
                                List<FellingImage> images = mJSONSerializer.deSerialize(object.getJSONArray("momentPhotoList"), FellingImage.class);
                                if (images != null) {
                                    f.getListImage().addAll(images);
                                }
                            }

                            if (object.has("sayGoodUserVOList")) {
                                JSONArray a = object.getJSONArray("sayGoodUserVOList");
                                for (int j = 0; j < a.length(); j++) {
                                    Person person = mJSONSerializer.deSerialize(a.getJSONObject(j), Person.class);
                                    // Likers that deserialize to null are skipped, so the list can
                                    // be shorter than the JSON array.
                                    if (person != null) {
                                        f.getListSupportPerson().add(person);
                                    }
                                }
                            }

                            // Posts are collected in a task-local list and handed to the adapter
                            // only in onPostExecute, on the UI thread.
                            fellings.add(f);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = HttpResponse.createException(e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // The header flag is copied and onLoadingSuccess called in the same UI-thread
                // step, so getCount and getItem see the new rows and the new offset together.
                if (result.isSuccess()) {
                    if (subscribeStatus != null) {
                        hadSubscribeStatus = subscribeStatus;
                    }
                    mAdapter.onLoadingSuccess(fellings);
                    if (mPullRefresh.getVisibility() != View.VISIBLE) {
                        mPullRefresh.setVisibility(View.VISIBLE);
                    }
                    if (groupLogin.getVisibility() != View.GONE) {
                        groupLogin.setVisibility(View.GONE);
                    }
                } else {
                    // The adapter is told of every failure. Only an account failure swaps the list
                    // for the login group; any other failure leaves the list visible and shows a
                    // toast.
                    mAdapter.onLoadingFail(result.getException());

                    if (result.getException() instanceof ExceptionAccount) {
                        if (mPullRefresh.getVisibility() != View.GONE) {
                            mPullRefresh.setVisibility(View.GONE);
                        }
                        if (groupLogin.getVisibility() != View.VISIBLE)
                            groupLogin.setVisibility(View.VISIBLE);
                    } else {
                        alertToast(result);
                    }
                }
            }
        }

        /**
         * Fields are filled by Injector.injecting from the item_fragment_favourite layout ids in
         * the annotations; one holder is made per inflated post row.
         */
        class ViewHolder {
            @InjectId(id = R.id.id_0)
            ImageView imageHeader;
            @InjectId(id = R.id.id_01)
            ImageView imageHeaderVip;
            @InjectId(id = R.id.id_2)
            MyFontTextView textName;
            @InjectId(id = R.id.id_3)
            MyFontTextView textInfo;
            @InjectId(id = R.id.id_4)
            MyFontTextView textAttention;
            @InjectId(id = R.id.id_40)
            MyFontTextView textChat;
            @InjectId(id = R.id.id_6)
            ViewGroup groupSquareContainer;
            @InjectId(id = R.id.id_7)
            ImageView imageFelling;
            @InjectId(id = R.id.id_8)
            ViewGroup groupBottom;

            @InjectId(id = R.id.id_24)
            ViewGroup groupSendSupport;
            @InjectId(id = R.id.id_25)
            MyFontTextView textSendSupport;

            @InjectId(id = R.id.id_15)
            ViewGroup groupSupport;
            @InjectId(id = R.id.id_10)
            ImageView imageSupportStatus;
            @InjectId(id = R.id.id_11)
            MyFontTextView textSupport;
            @InjectId(id = R.id.id_16)
            MyFontTextView textGroupSupport;
            /**
             * Created on the first setUpSupportImage call for this holder and then reused for
             * whichever post the row shows.
             */
            GridAdapter mGridAdapter;
            @InjectId(id = R.id.id_17)
            GridView groupSupportImage;

            /**
             * Flipped at once on a like click and used by MyAnimation to size the flying icon.
             */
            @InjectId(id = R.id.id_12)
            FlipImageView vtbSupport;
            @InjectId(id = R.id.id_13)
            ImageView imageSupportAdd;

            @InjectId(id = R.id.id_9)
            MyFontTextView textDate;

            @InjectId(id = R.id.id_14)
            MyFontTextView textContent;

            @InjectId(id = R.id.id_18)
            LinearLayout groupComment;
            @InjectId(id = R.id.id_19)
            LinearLayout commentItem0;
            @InjectId(id = R.id.id_20)
            LinearLayout commentItem1;
            @InjectId(id = R.id.id_21)
            MyFontTextView textCommentMore;

            @InjectId(id = R.id.id_22)
            ViewGroup groupSendComment;
            @InjectId(id = R.id.id_23)
            MyFontTextView textSendComment;

            /**
             * Drives both the selected look and the label; getView calls it on each bind.
             */
            void setAttention(boolean atten) {
                textAttention.setSelected(atten);
                textAttention.setText(atten ? "已关注" : "关注");
            }

            /**
             * With no likers the grid section is hidden. Otherwise the grid adapter is made once
             * and, on later binds, pointed at the new post and refreshed.
             */
            void setUpSupportImage(Felling data) {
                if (data.getListSupportPerson().isEmpty()) {
                    groupSupport.setVisibility(View.GONE);
                } else {
                    textGroupSupport.setText("赞过的人");

                    groupSupport.setVisibility(View.VISIBLE);

                    if (groupSupportImage.getAdapter() == null) {
                        mGridAdapter = new GridAdapter(data);
                        groupSupportImage.setAdapter(mGridAdapter);
                    } else {
                        mGridAdapter.notifyDataSetChanged(data);
                    }
                }
            }

            /**
             * Edge length in pixels for every grid cell, read once when the holder is created.
             */
            int imageWidth = getResources().getDimensionPixelSize(R.dimen.dimen_30);

            /**
             * Shows at most nine cells: positions 0 to 7 are liker avatars, and position 8, when
             * it exists, is a text cell with the post's total like count.
             */
            class GridAdapter extends BaseAdapter {
                Felling felling;

                public GridAdapter(Felling felling) {
                    this.felling = felling;
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getItemViewType(int position) {
                    int type = 0;
                    // Example: 12 likers gives 9 cells, 8 avatars and a count cell showing " 12 "
                    // from supportCount; with exactly 9 likers the ninth cell is the count cell;
                    // with 5 likers there are 5 avatars and no count cell.
                    if (position < 8)
                        type = 0;
                    else
                        type = 1;
                    return type;
                }

                @Override
                public int getCount() {
                    // The count is min(liker list size, 9).
                    return felling.getListSupportPerson().size() < 9 ? felling.getListSupportPerson().size() : 9;
                }

                @Override
                public Object getItem(int position) {
                    return felling.getListSupportPerson().get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    switch (getItemViewType(position)) {
                        case 0:
                            // A new avatar cell is a FrameLayout holding the avatar with a VIP
                            // badge of the same size above it; the ids set on both are what
                            // findViewById uses to find them again when the cell is recycled.
                            if (convertView == null) {
                                AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageWidth, imageWidth);
                                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(imageWidth, imageWidth);
                                ImageView imageView = new ImageView(getActivity());
                                imageView.setImageResource(R.drawable.shape_oval_solidgray_image);
                                imageView.setLayoutParams(params);
                                imageView.setId(R.id.id_0);
                                ImageView imageViewVip = new ImageView(getActivity());
                                imageViewVip.setImageResource(R.drawable.bg_header_vip);
                                imageViewVip.setVisibility(View.GONE);
                                imageViewVip.setId(R.id.id_1);

                                FrameLayout layout = new FrameLayout(getActivity());
                                layout.addView(imageView, params1);
                                layout.addView(imageViewVip, params1);
                                convertView = layout;
                            }
                            Person person = (Person) getItem(position);
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
                            ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_1);

                            // The badge is set on every bind, so a recycled cell never keeps the
                            // badge of a VIP from an earlier post.
                            imageViewVip.setVisibility(person.isVip() ? View.VISIBLE : View.GONE);
                            mUtilImageLoader.displayCornerImageName(person.getPicture(), imageView, R.dimen.dimen_30, R.drawable.shape_oval_solidgray_image);
                            break;

                        case 1:
                            // The count cell is a round gray label sized like an avatar; its text
                            // size is given in pixels from a dimension resource.
                            if (convertView == null) {
                                AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageWidth, imageWidth);
                                MyFontTextView textView = new MyFontTextView(getActivity(), null, R.style.styleText_label);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_label));
                                textView.setBackgroundResource(R.drawable.shape_oval_storegray);
                                textView.setTextColor(getResources().getColor(R.color.color_text_gray));
                                textView.setGravity(Gravity.CENTER);
                                textView.setLayoutParams(params);

                                convertView = textView;
                            }
                            MyFontTextView textView = (MyFontTextView) convertView;
                            // The number shown is the post's supportCount, not the liker list
                            // size, so it can exceed the 8 avatars beside it.
                            textView.setText(String.format(" %1$d ", felling.getSupportCount()));
                            break;
                    }
                    return convertView;
                }

                /**
                 * Swaps in the post now bound to the row before notifying, so getCount and getView
                 * read that post's likers.
                 */
                public void notifyDataSetChanged(Felling felling) {
                    this.felling = felling;
                    super.notifyDataSetChanged();
                }

            }
        }

    }

}
