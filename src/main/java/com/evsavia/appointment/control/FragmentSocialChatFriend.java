/*
 * Shows the current account's friends as an A–Z indexed, pull-to-refresh swipe list. The list has
 * a header row that opens the chat groups screen, a search box that scrolls to the first match,
 * and a swipe-revealed button that deletes a friend on the server. Loading goes through
 * MyAdapter.loadingPageData into MyAsyncTask, which fetches a page, fills in missing pinyin, sorts
 * letter-led friends ahead of the rest, caches the raw JSON and hands the rows back on the UI
 * thread. listData is shared by the adapter, the click and search handlers and the delete task,
 * and a load starts when a bus update event targets this fragment while the list is empty.
 */
package com.evsavia.appointment.control;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMyChatGroup;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontButton;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshIndexableSwipeableListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshIndexableListView;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import net.sourceforge.pinyin4j.PinyinHelper;

public class FragmentSocialChatFriend extends Fragment {
    static final String TAG = "FragmentSocialChatFriend";

    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;
    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    UtilBus mUtilBus;

    ActivityMain activity;
    MyAdapter mAdapter;
    View rootView;
    /**
     * The same list object is passed to MyAdapter and indexed directly by the click and search
     * handlers, so its positions are taken to be list positions.
     */
    List<Friend> listData = new ArrayList<>();
    MyViewFrameLayoutPullRefreshIndexableSwipeableListView mPullRefreshView;
    SwipeListView mSwipeListView;
    MyFontEditText editSearch;

    public static Fragment instance(Bundle b) {
        FragmentSocialChatFriend f = new FragmentSocialChatFriend();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        // Injection must come before register, because register uses mUtilBus. The cast means this
        // fragment only works inside ActivityMain.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
        mUtilBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreations so the adapter and list state survive.
        // It is detached from any previous parent first, because Android refuses to add a view
        // that still has a parent.
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }

        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) p.removeView(rootView);
        return rootView;
    }

    View initializingView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = inflater.inflate(R.layout.fregment_social_chat_friend, container, false);

        editSearch = (MyFontEditText)root.findViewById(R.id.id_0);

        mPullRefreshView = (MyViewFrameLayoutPullRefreshIndexableSwipeableListView) root.findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(mPullRefreshView, listData);
        // Paging is given the largest int as its page size rather than a small batch.
        mAdapter.setPageSize(Integer.MAX_VALUE);
        mPullRefreshView.setPullRefreshAdapter(mAdapter);

        mSwipeListView = mPullRefreshView.getRefreshableView();
        // Moving the list closes open rows, a long press does not open a row, and swipe animations
        // take 200 ms.
        mSwipeListView.setSwipeCloseAllItemsWhenMoveList(true);
        mSwipeListView.setSwipeOpenOnLongPress(false);
        mSwipeListView.setAnimationTime(200);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
            // The header row opens the chat groups screen. Other rows open the profile by userId,
            // but only when the record carries an id.
            @Override
            public void onClickFrontView(int position) {
                activity.postEnable(mSwipeListView);
                Friend friend = listData.get(position);
                if (friend.isHeaderHolder) {
                    activity.startActivity(ActivityMyChatGroup.class);
                } else {
                    if (friend.id != null)
                        activity.startActivityPersonInformation(friend.userId, friend.isVip(), 17446, null);
                }
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed keyword is matched case-sensitively against name, then pinyin, and
                // the first matching row is scrolled to the top. An empty keyword leaves the list
                // where it is. For example, typing "li" stops at the first friend whose name or
                // pinyin contains "li".
                String keyWord = editable.toString().trim();
                if (!"".equals(keyWord)) {
                    for (int i=0; i<listData.size(); ++i) {
                        Friend friend = listData.get(i);
                        if (friend.name != null && friend.name.contains(keyWord)) {
                            mSwipeListView.smoothScrollToPositionFromTop(i, 0);
                            break;
                        } else if (friend.pingyin != null && friend.pingyin.contains(keyWord)) {
                            mSwipeListView.smoothScrollToPositionFromTop(i, 0);
                            break;
                        }
                    }
                }
            }
        });

        return root;
    }

    /**
     * Loads only when nothing is shown yet, so repeated update events do not refetch a filled
     * list.
     */
    public void initializingData() {
        if (listData.isEmpty()) mAdapter.initializingData();
    }

    @Subscribe
    public void onEventFragmentDataUpdate(UtilBus.EventFragmentDataUpdate event) {
        // Only events meant for this fragment are handled. Before the view has been built,
        // mPullRefreshView is null and the event is ignored; otherwise the load is deferred
        // through activity.post on the list view.
        if (UtilBus.isCurrentFragmentEvent(this, event)) {
            if (mPullRefreshView != null)
                activity.post(mPullRefreshView, new Runnable() {
                    @Override
                    public void run() {
                        FragmentSocialChatFriend.this.initializingData();
                    }
                });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so the bus drops its reference to this fragment.
        mUtilBus.unregister(this);
    }

    /**
     * One friend row, decoded from JSON by the annotated field names. The header row is a Friend
     * built locally with isHeaderHolder set and no server fields.
     */
    @JSONEntity
    public static class Friend {
        boolean isHeaderHolder;

        @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
        Integer id;

        @JSONField(name = "friendId", type = JSONField.TYPE_INTEGER)
        Integer userId;

        @JSONField(name = "friendUserImg", type = JSONField.TYPE_STRING)
        String header;

        @JSONField(name = "friendUserName", type = JSONField.TYPE_STRING)
        String name = "";

        /**
         * If the serializer leaves this unset, the default "#" does not start with a letter, so
         * such a friend lands in the trailing group.
         */
        @JSONField(name = "friendUserFirstName", type = JSONField.TYPE_STRING)
        String pingyin = "#";

        @JSONField(name = "vipLevelNum", type = JSONField.TYPE_INTEGER)
        Integer vipLevel;

        @JSONField(name = "friendUserIdCardStatus", type = JSONField.TYPE_INTEGER)
        Integer verifyed;

        @JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
        Boolean isVip;

        public boolean isVerifyIdCard() {
            // Only a status of exactly 1 counts as verified; null or any other value does not.
            return (verifyed == null) ? false : (verifyed == 1);
        }

        boolean isVip() {
            // A missing flag counts as not VIP.
            return isVip == null ? false : isVip;
        }
    }

    class MyAdapter extends ViewFrameLayoutPullRefreshIndexableListView.PullRefreshAdapterIndexable<Friend> {
        /**
         * 27 index sections: A to Z, then '#'. Section index i stands for mSections.charAt(i).
         */
        private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        DisplayMetrics dm = getResources().getDisplayMetrics();
        /**
         * Last offset applied to the swipe list, starting at 0, so setListViewOffSetLeft can skip
         * unchanged values.
         */
        int leftOffset;

        public MyAdapter(MyViewFrameLayoutPullRefreshIndexableSwipeableListView listView, List<Friend> listData) {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            activity.executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        List<Friend> dbCachePersons;
        class MyAsyncTask extends RequestAsyncTask {
            /**
             * Filled in the background and handed to the adapter in onPostExecute. Each load
             * creates a new task, so rows from different loads never mix here.
             */
            List<Friend> persons = new ArrayList<>();
            UtilPatternMatcher matcher = new UtilPatternMatcher();

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... strings) {
                RequestMessage r = new RequestMessage(activity);
                HttpResponse hr;

                try {
                    hr = r.getMessageFriend(activity.getAccount().getUserId(), getCurrentPage(), getPageSize());
                    // Friends are parsed, sorted and cached only on success. On failure, hr is
                    // returned as-is and persons stays empty.
                    if (hr.isSuccess()) {
                        // friends is the decoded page, and others collects friends whose pinyin
                        // does not start with a letter.
                        List<Friend> friends, others = new ArrayList<>();
                        friends = mJSONSerializer.deSerialize(hr.getJsonDataList(), Friend.class);
                        if (friends == null) friends = new ArrayList<>();

                        for (int i=0; i<friends.size(); ++i) {
                            Friend p = friends.get(i);
                            // A pinyin supplied by the server decides the group directly.
                            if (p.pingyin != null) {
                                if (matcher.match("^[A-Za-z]+", p.pingyin))
                                    persons.add(p);
                                else
                                    others.add(p);
                            } else {
                                // With no pinyin, it is derived from the name's first character;
                                // pinyin4j returns null for non-Chinese characters. The first
                                // reading includes a tone digit, e.g. '张' gives "zhang1". An empty
                                // or null name leaves the pinyin null.
                                String[] pingyins = (p.name == null || p.name.isEmpty()) ? null
                                        : PinyinHelper.toHanyuPinyinStringArray(p.name.charAt(0));
                                if (pingyins != null) p.pingyin = pingyins[0];
                                // If no reading was found, the pinyin stays null and the friend
                                // goes to others.
                                if (p.pingyin != null && matcher.match("^[A-Za-z]+", p.pingyin))
                                    persons.add(p);
                                else
                                    others.add(p);
                            }
                        }
                        // Compared upper-cased, so "an" sorts before "Zoe".
                        Collections.sort(persons, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend friend, Friend t1) {
                                return friend.pingyin.toUpperCase().compareTo(t1.pingyin.toUpperCase());
                            }
                        });
                        // Others sort by raw pinyin with null pinyin last: a null first argument
                        // returns 1 and a null second returns -1.
                        Collections.sort(others, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend friend, Friend t1) {
                                if (friend.pingyin == null || t1.pingyin == null)
                                    return friend.pingyin == null ? (t1.pingyin == null ? 0 : 1) : -1;
                                return friend.pingyin.compareTo(t1.pingyin);
                            }
                        });

                        // Only the first page gets the header row, at index 0. Its pinyin "-" is
                        // not in mSections, so the section index never points at it.
                        if (getCurrentPage() == 1) {
                            Friend friend = new Friend();
                            friend.isHeaderHolder = true;
                            friend.pingyin = "-";
                            persons.add(0, friend);
                        }

                        // Final order is: header (page 1 only), letter-led friends by pinyin, then
                        // the rest.
                        persons.addAll(others);

                        // The page's raw JSON is cached per user, page and size only after parsing
                        // succeeded. An exception in parsing or caching turns the whole load into
                        // a failure response.
                        r.setMessageFriendCache(activity.getAccount().getUserId(), getCurrentPage(), getPageSize(), hr.getJsonResult().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }
                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // Failure shows a toast and reports the exception to the adapter. Success first
                // clears the search box, which runs afterTextChanged with an empty keyword and so
                // does not scroll, then passes the new rows.
                if (!result.isSuccess()) {
                    activity.alertToast(result);
                    mAdapter.onLoadingFail(result.getException());
                } else {
                    editSearch.setText("");
                    mAdapter.onLoadingSuccess(persons);
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the header layout from being recycled into a friend row: 0 for
            // the header, 1 for friends.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Friend friend = getItem(position);
            return friend.isHeaderHolder ? 0 : 1;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            switch (type) {
                case 0:
                    // The header is inflated anew on every call, ignoring convertView.
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_social_chat_friend_header, viewGroup, false);
                    break;
                case 1:
                    // Listeners are attached only when a row view is first created. Recycled views
                    // keep them, which is why the click handler reads the friend from the view tag
                    // rather than capturing it.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_social_chat_friend, viewGroup, false);

                        MyFontButton bt = (MyFontButton)convertView.findViewById(R.id.id_0);
                        bt.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(bt) {
                            @Override
                            public void onGlobalLayout() {
                                // The offset is screen width minus the delete button's width; for
                                // example, a 1080 px screen and a 240 px button give 840.
                                setListViewOffSetLeft(dm.widthPixels - getInitParams(0).getWidth());
                            }
                        });
                        bt.setOnClickListener(new MyOnClickListener<View>(convertView) {
                            @Override
                            public void onClick(View view) {
                                Friend friend = (Friend) getInitParams(0).getTag(R.id.id_value);
                                activity.executeAsyncTask(new DeleteAsyncTask(friend));
                            }
                        });
                    }

                    Friend friend = getItem(i);
                    // Tagging on every bind keeps the delete button pointed at the friend
                    // currently shown in this recycled view.
                    convertView.setTag(R.id.id_value, friend);

                    ImageView imageHeader = (ImageView)convertView.findViewById(R.id.id_1);
                    ImageView imageHeaderVip = (ImageView)convertView.findViewById(R.id.id_2);
                    MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_3);

                    activity.getUtilImageLoader().displayCornerImageName(friend.header, imageHeader,
                            R.dimen.dimen_image_header_small,
                            R.drawable.head_default_male);
                    Util.setVipImage(friend.vipLevel, imageHeaderVip);
                    textName.setText(activity.getUtilTextSpan().genStyleSpan(friend.name, Typeface.BOLD));
                    // Only verified friends get the ID card icon on the right. 0 clears any icon
                    // left over from an earlier binding.
                    textName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            friend.isVerifyIdCard() ? R.drawable.status_verify_idcard : 0, 0);
                    break;
            }

            return convertView;
        }

        /**
         * Deletes one friend on the server by userId, then removes the same object from listData
         * on success.
         */
        class DeleteAsyncTask extends RequestAsyncTask {
            Friend friend;

            public DeleteAsyncTask(Friend friend) {
                this.friend = friend;
            }

            @Override
            protected HttpResponse doInBackground(String... strings) {
                RequestMessage r = new RequestMessage(activity);
                HttpResponse response;
                try {
                    response = r.deleteMessageFriend(activity.getAccount().getUserId(), friend.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (!result.isSuccess())
                    activity.alert(result);
                else {
                    activity.toast(result);
                    // Friend does not override equals, so remove matches this exact instance. If
                    // it is no longer in the list, nothing changes and no refresh is triggered.
                    if (listData.remove(friend)) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public int getPositionForSection(int section) {
            Mylog.info(section);
            // Walks back from the requested section to earlier ones, so a letter with no rows
            // jumps to the nearest earlier populated letter, or to 0 when none matches. The
            // pinyin's first letter is upper-cased, so pinyin "zhang1" falls under 'Z'.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    Friend friend = getItem(j);
                    // A null item ends the search and returns 0.
                    if (friend == null) return 0;
                    if (friend.pingyin != null && !friend.pingyin.isEmpty()
                            && match(String.valueOf(friend.pingyin.charAt(0)).toUpperCase(), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            // One-letter strings in mSections order, so an index picked from the sidebar lines up
            // with getPositionForSection.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        @Override
        public boolean match(String str, String keyword) {
            // Skips leading characters of str until keyword's first character appears, then
            // requires the rest of keyword to follow consecutively. For example, match("xab","ab")
            // is true, while match("axb","ab") stops at 'x' with j=1 and returns false. A keyword
            // longer than str is false at once.
            if (str == null || keyword == null || keyword.length() > str.length())
                return false;
            int i = 0;
            int j = 0;
            do {
                if (keyword.charAt(j) == str.charAt(i))
                    j++;
                else
                if (j > 0)
                    break;
                i++;
            } while (i < str.length() && j < keyword.length());
            return j == keyword.length();
        }

        void setListViewOffSetLeft(int value) {
            // Only changed values reach the list, since the global layout callback fires on every
            // layout pass.
            if (leftOffset != value) {
                mSwipeListView.setOffsetLeft(leftOffset = value);
            }
        }
    }
}
