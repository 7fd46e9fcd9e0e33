/*
 * Shows one party's comments in a pull-to-refresh list, 50 per page, and posts new comments or
 * replies to that thread. Intent extras supply the target id, comment type, toolbar title and an
 * optional comment to reply to. Each page load runs MyAsyncTask, which on first use also fetches
 * the current person and the party for the header and for building posted comments locally. The
 * field replyComment switches between comment and reply mode: row taps, the back key in the input
 * box, the first page load and a successful post set or clear it, and CommentAsyncTask reads it to
 * address the post.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.model.Party;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontEditText;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityCommentParty extends BaseActivity
{
    /** 数据语句 */
    List<Comment> listData = new ArrayList<Comment>();
    /** 列表视图 */
    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    /** 适配器 */
    MyAdapter mAdapter;

    // 以下为传入参数
    /** 评论目标ID */
    Integer targetId;
    /** 评论类型 */
    String type;
    /** 回复评论，初始化时有数据;更新时有数据则代表要回复此评论 */
    Comment replyComment;
    /** 页面标题 */
    String title;

    // 以下为加载时取回的数据
    /** 个人信息 */
    Person mPerson;
    /** 聚会信息 */
    Party mParty;

    // 以下为控件视图
    @InjectId(id = R.id.id_0)
    ImageView imageView;
    @InjectId(id = R.id.id_1)
    MyFontTextView textTitle;
    @InjectId(id = R.id.id_2)
    MyFontTextView textDate;
    /**
     * Declared as the nested EditText subclass, so the injected view must be that class in the
     * layout; its activity link is set in initializingView before any back key can reach it.
     */
    @InjectId(id = R.id.id_3)
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            type = bundle.getString("com.dalvoro.framework.common.TYPE");
            // getInt yields 0 when the id extra is absent, so targetId is then 0 rather than null.
            targetId = bundle.getInt("com.dalvoro.framework.common.ID");
            title = bundle.getString("com.dalvoro.framework.common.TITLE");
            // Without this extra replyComment stays null and the screen opens in plain comment
            // mode.
            if (bundle.containsKey("com.dalvoro.framework.common.SERIALIZABLE"))
                replyComment = (Comment) bundle
                        .getSerializable("com.dalvoro.framework.common.SERIALIZABLE");
        }

        // Order matters: initializingView creates mAdapter, which initializingData then uses to
        // load the first page.
        initializingView();
        initializingData();
    }

    /** 初始化视图 */
    @Override
    protected void initializingView()
    {
        setContentView(R.layout.activity_comment);

        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        // Fills the @InjectId fields from the layout set just above; calling it before
        // setContentView would leave them null.
        Injector.injecting(this);

        // The input box clears replyComment on the back key through this link; without it that
        // handler would dereference a null activity.
        editText.setActivity(this);

        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // This size reaches MyAsyncTask through loadingPageData and is sent with each comment
        // request.
        mAdapter.setPageSize(50);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
        pullRefreshListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id)
                    {
                        // Taps toggle: with no reply pending the tapped row becomes the reply
                        // target and the keyboard opens; with one pending, a tap on any row
                        // cancels it.
                        if (replyComment == null)
                        {
                            replyComment = listData.get(position);
                            editText.setHint(String.format("回复%1$s:",
                                    replyComment.getUserNameFrom()));
                                    new UtilEditText().showSoftKeyboard(editText);
                        }
                        else
                        {
                            // Cancelling also discards any typed text and restores the plain
                            // comment hint.
                            replyComment = null;
                            editText.setText("");
                            editText.setHint("评论:");
                            new UtilEditText().hideSoftKeyboard(editText);
                        }
                    }

                });
    }

    /** 初始化数据 */
    @Override
    protected void initializingData()
    {
        mAdapter.initializingData();
    }

    /** 点击评论*/
    public void onClickComment(View view)
    {
        postEnable(view);
        String text = editText.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty and is not sent.
        if ("".equals(text))
        {
            alert("请输入评论内容");
        }
        else
        {
            // The task reads replyComment when it runs, so the post goes to whatever reply target
            // is selected at that moment.
            executeAsyncTask(new CommentAsyncTask(text));
            UtilUMAnalytics.onEventFellingComment(getActivity());
        }

    }

    /** 点击聚会详情 */
    public void onClickPartyDetail(View view)
    {
        // mParty is only set after a page load has fetched it, so taps before that do nothing.
        if(mParty!=null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("com.dalvoro.framework.common.ID", targetId);
            bundle.putInt("com.dalvoro.framework.common.TYPE", ActivityPartyDetail.TYPE_PARTY);
            startActivity(ActivityPartyDetail.class, bundle);
        }
    }

    // ======================================================
    public static class EditText extends MyFontEditText
    {
        ActivityCommentParty activity;

        public EditText(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        /**
         * Gets keys before the soft keyboard does, so releasing back while typing leaves reply
         * mode, clears the box and hides the keyboard; super is still called so normal back
         * handling continues.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event)
        {

            // Checking only ACTION_UP runs the reset once per press instead of on both down and
            // up.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP)
            {
                setText("");
                setHint("评论:");
                activity.replyComment = null;
                InputMethodManager inputManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return super.onKeyPreIme(keyCode, event);
        }

        public void setActivity(ActivityCommentParty activity)
        {
            this.activity = activity;
        }
    }

    // =========================================================
    /** 适配器 */
    class MyAdapter extends PullRefreshAdapter<Comment>
    {
        public MyAdapter(ViewFrameLayoutPullRefresh listView,
                         List<Comment> listData)
        {
            super(listView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize)
        {
            // Paging state lives in PullRefreshAdapter; this only starts a task for the requested
            // page.
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The superclass call runs for its side effects; its returned view is not used.
            super.getView(position, convertView, parent);

            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_comment, parent, false);
            }

            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.id_01);
            ImageView imageViewVip = (ImageView) convertView
                    .findViewById(R.id.id_02);
            MyFontTextView textName = (MyFontTextView) convertView
                    .findViewById(R.id.id_1);
            MyFontTextView textContent = (MyFontTextView) convertView
                    .findViewById(R.id.id_2);
            MyFontTextView textDate = (MyFontTextView) convertView
                    .findViewById(R.id.id_3);

            // The listener keeps the row view and reads its tag at click time, so a recycled row
            // opens the profile of the comment it currently shows, not the one it was created for.
            View.OnClickListener listener = new MyOnClickListener<View>(convertView)
            {
                @Override
                public void onClick(View v)
                {
                    Comment comment = (Comment) this.getInitParams(0)
                            .getTag(R.id.id_0);
                    startActivityPersonInformation(comment.getUserIdFrom(),
                            comment.isVip(),
                            17446, null);
                }
            };
            imageView.setOnClickListener(listener);
            textName.setOnClickListener(listener);

            // 初始化视图
            Comment comment = getItem(position);
            // The tag is rewritten on every bind, which keeps the click listener above in step
            // with row reuse.
            convertView.setTag(R.id.id_0, comment);
            imageViewVip.setVisibility(comment.isVip() ? View.VISIBLE
                    : View.GONE);
            getUtilImageLoader().displayCornerImageName(
                    comment.getUserHeaderFrom(), imageView,
                    R.dimen.dimen_image_header_small,
                    R.drawable.shape_oval_solidgray_image);
            textName.setText(comment.getUserNameFrom());
            textDate.setText(getUtilDate().formatDateFunny(
                    comment.getDate().longValue()));
            // Colours are set in both branches because rows are recycled; otherwise a reused row
            // could keep the gray deleted style.
            if (comment.isDelete())
            {
                textContent.setText("此评论已被管理员删除");
                textContent.setTextColor(getResources().getColor(
                        R.color.color_text_gray));
                textContent.setBackgroundColor(getResources().getColor(
                        R.color.color_backgroup_gray));
            }
            else
            {
                textContent.setTextColor(getResources().getColor(
                        R.color.color_text_black));
                textContent.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                // Replies get a prefix naming the addressee, coloured by formatContent.
                if (comment.isReplyComment())
                {
                    textContent.setText(formatContent(comment));
                }
                else
                {
                    textContent.setText(comment.getContent());
                }
            }

            return convertView;
        }

        CharSequence formatContent(Comment comment)
        {
            SpannableString spannableString = new SpannableString(
                    String.format("回复:%1$s %2$s", comment.getUserNameTo(),
                            comment.getContent()));
            ForegroundColorSpan sp = new ForegroundColorSpan(getResources()
                    .getColor(R.color.color_text_red));
            // The span starts after the three-character prefix and covers just the addressee name;
            // for addressee "abc" and content "hi" the text is "回复:abc hi" and characters 3 to 6
            // turn red.
            spannableString.setSpan(sp, 3, comment.getUserNameTo().length() + 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }

        class MyAsyncTask extends RequestAsyncTask
        {
            /** 数据 */
            List<Comment> comments;

            public MyAsyncTask(int currentPage, int pageSize)
            {
                super(currentPage, pageSize);
            }

            @Override
            protected HttpResponse doInBackground(String... params)
            {
                RequestComment r = new RequestComment(getActivity());
                HttpResponse hr;

                try
                {
                    // The person is fetched once per screen; a failed lookup leaves mPerson null,
                    // does not stop the page load, and is retried on the next load.
                    if (mPerson == null)
                    {

                        hr = new RequestPerson(getActivity())
                                .getCurrentPerson(getAccount().getUserId());
                        if (hr.isSuccess())
                        {
                            JSONObject data = hr.getJsonData();
                            mPerson = getJSONSerializer().deSerialize(
                                    data.getJSONObject("userInfo"), Person.class);
                            // The verification block is optional; each status is copied only if
                            // its key is present.
                            if (data.has("userFire"))
                            {
                                JSONObject dataCheck = data
                                        .getJSONObject("userFire");
                                if (dataCheck.has("jobStatus"))
                                    mPerson.setCheckJob(dataCheck
                                            .getInt("jobStatus"));
                                if (dataCheck.has("idcardStatus"))
                                    mPerson.setCheckIDCard(dataCheck
                                            .getInt("idcardStatus"));
                            }
                        }
                    }

                    // Unlike the person lookup, a failed party fetch ends the task with that
                    // response, so no comments load until the party is available.
                    if (mParty == null)
                    {
                        hr = new RequestParty(getActivity()).getPartyDetail(
                                targetId, getAccount().getUserId());
                        if (hr.isSuccess())
                        {
                            mParty = getJSONSerializer().deSerialize(
                                    hr.getJsonData(), Party.class);
                        }
                        else
                        {
                            return hr;
                        }
                    }

                    // Page number and size come from the values given to this task's constructor.
                    hr = r.getAllComment(getAccount().getUserId(),
                            getCurrentPage(), getPageSize(), type, targetId);
                    if (hr.isSuccess())
                    {
                        // comments is set only on success; on failure onPostExecute takes the
                        // error branch and never reads it.
                        comments = getJSONSerializer().deSerialize(
                                hr.getJsonDataList(), Comment.class);
                    }
                } catch (Exception e)
                {
                    // Any exception, including JSON errors, becomes a failed response so
                    // onPostExecute still runs its error path.
                    e.printStackTrace();
                    hr = HttpResponse.createException(e);
                }

                return hr;
            }

            @Override
            protected void onPostExecute(HttpResponse result)
            {
                if (result.isSuccess())
                {
                    // Hands the page to the adapter, which merges it into listData and refreshes
                    // the list.
                    onLoadingSuccess(comments);

                    // A reply target passed in the intent is applied only after page one loads, so
                    // the view is filled before the keyboard opens; the posted runnable carries
                    // the comment and reassigns it when it runs.
                    if (replyComment != null && getCurrentPage() == 1)
                    {
                        postDelayed(new MyRunnable<Comment>(replyComment)
                        {
                            @Override
                            public void run()
                            {
                                replyComment = getInitParams(0);
                                editText.setHint(String.format("回复%1$s:",
                                        replyComment.getUserNameFrom()));
                                        new UtilEditText().showSoftKeyboard(editText);
                            }
                        });
                    }

                    // The title extra replaces the toolbar title after each successful load.
                    if (title != null)
                    {
                        MyFontTextView textView = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
                        textView.setText(title);
                    }

                    // Header shows party title, then city and start date as year.month.day in
                    // brackets, plus the party image.
                    if (mParty != null)
                    {
                        textTitle.setText(mParty.getTitle());
                        textDate.setText(String.format("[%1$s %2$s]",
                                mParty.getCity(), getUtilDate().formatDate(
                                        "%1$tY.%<tm.%<td",
                                        mParty.getDateTimeStart())));
                        getUtilImageLoader().displayImageName(
                                mParty.getHeadImageName(), imageView,
                                R.drawable.shape_color_image_loading);

                    }
                }
                else
                {
                    alertToast(result);
                    // Lets the adapter end its loading state after a failed page.
                    onLoadingFail(result.getException());
                }
            }
        }
    }

    // ===========================================================
    /** 评论 */
    class CommentAsyncTask extends RequestAsyncTask
    {
        String text;
        Comment comment;

        public CommentAsyncTask(String text)
        {
            this.text = text;
        }

        @Override
        protected HttpResponse doInBackground(String... params)
        {
            RequestComment r = new RequestComment(getActivity());
            HttpResponse hr;

            try
            {
                // For a plain comment the recipient id and the replied-to comment id are both
                // null.
                hr = r.comment(
                        getAccount().getUserId(),
                        replyComment == null ? null : replyComment
                                .getUserIdFrom(), text, targetId, type,
                        replyComment == null ? null : replyComment.getId());
                // A local copy is built only when the response carries the new id and the current
                // person is loaded. A success without them still clears the input, but nothing is
                // appended.
                if (hr.isSuccess() && hr.getJsonResult().has("id") && mPerson != null)
                {
                    // The local copy mirrors the posted comment with the current person as author
                    // and, for replies, the reply target as addressee.
                    comment = new Comment();
                    comment.setId(hr.getJsonResult().getInt("id"));
                    comment.setContent(text);
                    // The timestamp is the device clock at post time, not a server value.
                    comment.setDate(Long.valueOf(System.currentTimeMillis()));
                    comment.setStatus(1);
                    comment.setTargetId(targetId);
                    comment.setUserHeaderFrom(mPerson.getHeader());
                    comment.setUserIdFrom(mPerson.getUserId());
                    comment.setUserNameFrom(mPerson.getName());
                    comment.setUserIdTo(replyComment == null ? null
                            : replyComment.getUserIdFrom());
                    comment.setUserNameTo(replyComment == null ? null
                            : replyComment.getUserNameFrom());
                    comment.setReplyCommentId(replyComment == null ? null : replyComment.getId());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                hr = HttpResponse.createException(e);
            }

            return hr;
        }

        @Override
        protected void onPreExecute()
        {
            showLoading(R.string.string_dialog_commiting, false);
        }

        @Override
        protected void onPostExecute(HttpResponse result)
        {
            // The loading dialog is closed before the result is checked, so it closes on success
            // and failure alike.
            dismissLoading();
            if (result.isSuccess())
            {
                // On success the box resets to plain comment mode whether or not the comment is
                // shown locally.
                editText.setText("");
                editText.setHint("评论:");
                replyComment = null;

                // The new comment is appended only when every page is already loaded; with more
                // pages pending it only shows a toast, and a comment without a local copy is not
                // shown at all.
                if (mAdapter.hasMoreData())
                {
                    toast("评论成功");
                }
                else if (comment != null)
                {
                    listData.add(comment);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the appended comment at the end of the list.
                    pullRefreshListView.getRefreshableView().setSelection(
                            listData.size() - 1);
                }
            }
            else
            {
                alertToast(result);
            }
        }
    }

}
