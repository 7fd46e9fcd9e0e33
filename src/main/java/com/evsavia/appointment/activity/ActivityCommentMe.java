/*
 * Shows a paged, pull-to-refresh list of comments for the current account and opens the related
 * screen when a row is tapped. initializingView builds MyAdapter over listData with 50 rows per
 * page. For MOMENT comments the click goes to ActivityFellingComment, and for ACTIVITY comments it
 * goes to ActivityCommentParty. The adapter's loadingPageData starts MyAsyncTask, which fetches
 * one page by user id, page and size and reports it through onLoadingSuccess or onLoadingFail.
 * getView draws each row and tags the row view with its Comment, so the avatar and name open the
 * sender's profile.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Comment;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

//我的点评
public class ActivityCommentMe extends BaseActivity {

    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    MyAdapter mAdapter;
    /**
     * The same list is given to the adapter and indexed by the click handler, so a tapped position
     * maps to the comment shown in that row.
     */
    List<Comment> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getIntent().getExtras();
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_comment_me);
        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
        mAdapter = new MyAdapter(pullRefreshListView, listData);
        // Every page request asks for 50 comments; this value comes back as pageSize in
        // loadingPageData.
        mAdapter.setPageSize(50);
        pullRefreshListView.setPullRefreshAdapter(mAdapter);
        pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Comment comment = listData.get(position);
                if ("MOMENT".equals(comment.getType())) {
                    // For a reply the screen is opened with the sender's id; otherwise the
                    // receiver's id is used. The comment date and the comment itself are passed in
                    // both cases.
                    if (comment.isReplyComment()) {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", comment.getUserIdFrom());
                        extras.putLong("com.dalvoro.framework.common.PARAM_0", comment.getDateComment());
                        extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", comment);
                        startActivity(ActivityFellingComment.class, 17446, extras);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putInt("com.dalvoro.framework.common.ID", comment.getUserIdTo());
                        extras.putLong("com.dalvoro.framework.common.PARAM_0", comment.getDateComment());
                        extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", comment);
                        startActivity(ActivityFellingComment.class, 17446, extras);
                    }
                } else if ("ACTIVITY".equals(comment.getType())) {
                    Bundle extras = new Bundle();
                    extras.putInt("com.dalvoro.framework.common.ID", comment.getTargetId());
                    extras.putString("com.dalvoro.framework.common.TYPE", comment.getType());
                    extras.putSerializable("com.dalvoro.framework.common.SERIALIZABLE", comment);
                    startActivity(ActivityCommentParty.class, 17446, extras);
                }

            }
        });
    }

    @Override
    protected void initializingData() {
        // Loading is delegated to the adapter, and its page requests arrive in loadingPageData.
        mAdapter.initializingData();
    }

    class MyAdapter extends PullRefreshAdapter<Comment> {

        public MyAdapter(ViewFrameLayoutPullRefresh pullRefreshListView, List<Comment> listData) {
            super(pullRefreshListView, listData);
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            super.getView(position, convertView, parent);
            // Recycled row views are reused, so every field below must be set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_me, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_01);
            ImageView imageViewVip = (ImageView) convertView.findViewById(R.id.id_02);
            MyFontTextView textName = (MyFontTextView) convertView.findViewById(R.id.id_1);
            MyFontTextView textContent = (MyFontTextView) convertView.findViewById(R.id.id_2);
            MyFontTextView textDate = (MyFontTextView) convertView.findViewById(R.id.id_3);

            ImageView imageComment = (ImageView) convertView.findViewById(R.id.id_4);

            // Built for each getView call and bound to this row view. It reads the Comment tag at
            // click time, so a recycled row opens the profile of the comment it currently shows.
            View.OnClickListener listener = new MyOnClickListener<View>(convertView) {

                @Override
                public void onClick(View v) {
                    Comment comment = (Comment) getInitParams(0).getTag(R.id.id_0);
                    startActivityPersonInformation(comment.getUserIdFrom(), comment.isVip(),
                            17446, null);
                }
            };

            imageView.setOnClickListener(listener);
            textName.setOnClickListener(listener);

            Comment comment = getItem(position);

            // Stored under the same key the click listener reads.
            convertView.setTag(R.id.id_0, comment);

            imageViewVip.setVisibility(comment.isVip() ? View.VISIBLE : View.GONE);

            getUtilImageLoader().displayCornerImageName(comment.getUserHeaderFrom(), imageView,
                    R.dimen.dimen_image_header_small, R.drawable.shape_oval_solidgray_image);

            getUtilImageLoader().displayImageName(comment.getCommentImage(), imageComment,
                    R.drawable.shape_color_image_loading);

            textName.setText(comment.getUserNameFrom());
            textDate.setText(getUtilDate().formatDateFunny(comment.getDate()));
            // The non-deleted branch resets the text color and background, because a recycled row
            // may still carry the gray style from a deleted comment.
            if (comment.isDelete()) {
                textContent.setText("此评论已被管理员删除");
                textContent.setTextColor(getResources().getColor(R.color.color_text_gray));
                textContent.setBackgroundColor(getResources().getColor(R.color.color_backgroup_gray));
            } else {
                textContent.setTextColor(getResources().getColor(R.color.color_text_black));
                textContent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                if (comment.isReplyComment()) {

                    // Replies get a "回复:" prefix with the addressee's name in red.
                    textContent.setText(formatContent(comment));
                } else {
                    textContent.setText(comment.getContent());
                }
            }

            return convertView;
        }

        /**
         * For addressee "Tom" and content "hi" the text is "回复:Tom hi". The span runs from 3 to 6,
         * which covers "Tom", because the prefix "回复:" is three characters long.
         */
        CharSequence formatContent(Comment comment) {
            SpannableString spannableString = new SpannableString(String.format("回复:%1$s %2$s",
                    comment.getUserNameTo(), comment.getContent()));
            ForegroundColorSpan sp = new ForegroundColorSpan(getResources().getColor(R.color.color_text_red));
            spannableString.setSpan(sp, 3, comment.getUserNameTo().length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        class MyAsyncTask extends RequestAsyncTask {
            List<Comment> comments;

            public MyAsyncTask(int currentPage, int pageSize) {
                super(currentPage, pageSize);
            }

            @Override
            protected com.evsavia.appointment.net.HttpResponse doInBackground(String... params) {
                RequestComment r = new RequestComment(getActivity());
                HttpResponse allMyComment = null;
                try {
                    // Requests the adapter's current page and page size for the signed-in user.
                    allMyComment = r.getAllMyComment(getAccount().getUserId(), getCurrentPage(), getPageSize());
                    if (allMyComment.isSuccess()) {
                        // comments is set only on a successful response, so it stays null after a
                        // failure.
                        comments = getJSONSerializer().deSerialize(allMyComment.getJsonDataList(), Comment.class);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes an exception response, so onPostExecute takes the
                    // failure path.
                    allMyComment = HttpResponse.createException(e);
                }
                return allMyComment;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                // On failure the error is shown and the adapter gets the exception; on success it
                // gets the parsed page.
                if (!result.isSuccess()) {
                    alertToast(result);
                    onLoadingFail(result.getException());
                } else {
                    onLoadingSuccess(comments);
                }
            }

        }

    }

}
