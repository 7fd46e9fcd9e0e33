/*
 * Shows a list of cards and, when one is chosen, swaps in a detail fragment using slide and
 * shared-element transitions. On creation the activity inflates its layout, and if no detail
 * fragment is declared statically there, it adds a pull-to-refresh list fragment to the root
 * container under the tag "bookList". The onSelectedBookChanged overloads replace that container's
 * content with a FragmentDetail and push the change on the back stack, and onBackPressed pops it
 * to bring the list back. Shared elements only pair up because list rows and the detail view both
 * use the names "book_image_" + position and "title_text_" + position.
 */
package com.evsavia.appointment.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshRecycleView;
import com.evsavia.appointment.view.SwipeRefreshLayoutScaleLogo;

public class ActivityFragmentXT extends BaseActivity {

    /**
     * True when no detail fragment was inflated from the layout itself, meaning either none exists
     * or one was added at runtime, so the fragments must be managed through transactions.
     */
    boolean mIsDynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view must be set up before initializingData runs, because the content view and
        // fragments exist only after initializingView.
        initializingView();
        initializingData();
    }

    @Override
    @TargetApi(21)
    protected void initializingView() {
        setContentView(R.layout.activity_fragment_xt);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragmentDetail = fm.findFragmentById(R.id.id_1);
        // isInLayout is true only for a fragment declared in the layout XML, so a detail pane
        // placed statically makes mIsDynamic false and no list is added.
        mIsDynamic = fragmentDetail == null || !fragmentDetail.isInLayout();
        // The tag lookup avoids adding a second list after a configuration change, since the
        // fragment manager restores the earlier "bookList" fragment from saved state.
        if (mIsDynamic && fm.findFragmentByTag("bookList") == null) {

            Fragment fragmentList;
            FragmentTransaction ft = fm.beginTransaction();

            // 带刷新效果的 RecyclerView
            fragmentList =  new FragmentRefreshRecycleView();
            ft.add(R.id.id_root, fragmentList, "bookList");
            Slide slideLeftTransition = new Slide(Gravity.LEFT);
            slideLeftTransition.setDuration(500);
            // The exit transition plays on the list when a later transaction replaces it with the
            // detail fragment.
            fragmentList.setExitTransition(slideLeftTransition);

            ft.commit();
        }
    }

    @Override
    protected void initializingData() {

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate returns false on an empty back stack, and only then does the
        // default handling finish the activity; otherwise the detail is popped and the list
        // returns.
        if (!fm.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @TargetApi(21)
    public void onSelectedBookChanged(int bookIndex) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentDetail bookDescFragment = (FragmentDetail) fm.findFragmentById(R.id.id_1);
        // When a detail fragment is already visible in id_1, for example a static pane, nothing is
        // replaced.
        if (bookDescFragment == null || !bookDescFragment.isVisible()) {
            bookDescFragment = new FragmentDetail(null, null, -1);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.id_root, bookDescFragment, "bookDescFragment");
            // Putting the replace on the back stack lets the back key undo it through
            // onBackPressed.
            ft.addToBackStack(null);

            Slide slideButtomTransition = new Slide(Gravity.BOTTOM);
            slideButtomTransition.setDuration(500);

            bookDescFragment.setEnterTransition(slideButtomTransition);
            // Turning off overlap makes the bottom slide wait until the list's left-slide exit has
            // finished.
            bookDescFragment.setAllowEnterTransitionOverlap(false);
            ft.commit();
        }
    }

    @TargetApi(21)
    public void onSelectedBookChanged(View cardView, int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentDetail bookDescFragment = (FragmentDetail) fm.findFragmentById(R.id.id_1);
        if (bookDescFragment == null || !bookDescFragment.isVisible()) {
            // The card layout holds the image at id_1 and the title at id_2, and these same views
            // are handed over to the detail fragment so it opens showing the tapped content.
            ImageView imageView = (ImageView) cardView.findViewById(R.id.id_1);
            TextView titleView = (TextView) cardView.findViewById(R.id.id_2);
            bookDescFragment = new FragmentDetail(imageView.getDrawable(), titleView.getText(), position);

            Slide slideButtomTransition = new Slide(Gravity.BOTTOM);
            slideButtomTransition.setDuration(500);
            bookDescFragment.setEnterTransition(slideButtomTransition);
            bookDescFragment.setAllowEnterTransitionOverlap(false);

            // ChangeBounds animates position and size, and ChangeTransform animates scale and
            // rotation; both run for 500 ms to match the slides.
            TransitionSet sharedTransitionSet = new TransitionSet();
            sharedTransitionSet.addTransition(new ChangeBounds());
            sharedTransitionSet.addTransition(new ChangeTransform());
            sharedTransitionSet.setDuration(500);

            bookDescFragment.setSharedElementEnterTransition(sharedTransitionSet);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.id_root, bookDescFragment, "bookDescFragment");
            // Pairs the card's view with the detail view whose transition name matches. For
            // position 3 the card image has to carry "book_image_3", which BookAdapter sets, and
            // FragmentDetail sets the same name on its image.
            ft.addSharedElement(imageView, "book_image_" + position);
            ft.addSharedElement(titleView, "title_text_" + position);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Plain list fragment whose taps on its cards go to the host activity as shared-element detail
     * requests.
     */
    static class FragmentList extends Fragment {
        RecyclerView mRecyclerView;
        RecyclerView.Adapter mAdapter;
        RecyclerView.LayoutManager mLayoutManager;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter is created in onCreate and not in onCreateView, so the same adapter is
            // reused when the view is rebuilt after the detail is popped.
            mAdapter = new BookAdapter();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.activity_fragment_xt_list, container, false);
            mRecyclerView = (RecyclerView) root.findViewById(R.id.id_0);
            mLayoutManager = new LinearLayoutManager(getActivity());

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
            // The cast assumes the host is ActivityFragmentXT; under any other activity it throws
            // ClassCastException.
            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position) {
                    ((ActivityFragmentXT)getActivity()).onSelectedBookChanged(view, 0);
                }
            }));
            return root;
        }

        class BookAdapter extends RecyclerView.Adapter {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View rootView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_fragment_xt_list_card, parent, false);
                return new ViewHolder(rootView);
            }

            @TargetApi(21)
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ViewHolder viewHolder = (ViewHolder)holder;
                // Even positions get the female image and text and odd ones the male, so position
                // 4 shows the female pair.
                viewHolder.imageView.setImageResource(position%2 == 0?R.drawable.head_default_female:R.drawable.head_default_male);
                viewHolder.textView.setText(position%2 == 0?"女性头像的由来" : "男性头像的由来");
                // A transition name unique to each row ensures a shared-element name matches
                // exactly one row.
                viewHolder.imageView.setTransitionName("book_image_" + position);
                viewHolder.textView.setTransitionName("title_text_" + position);
            }

            @Override
            public int getItemCount() {
                // The list always has exactly ten rows.
                return 10;
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                ImageView imageView;
                TextView textView;
                public ViewHolder(View itemView) {
                    super(itemView);
                    imageView = (ImageView)itemView.findViewById(R.id.id_1);
                    textView = (TextView)itemView.findViewById(R.id.id_2);
                }
            }
        }

        /**
         * Turns single taps over a RecyclerView child into item-click callbacks without consuming
         * the touch stream.
         */
        public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

            private OnItemClickListener mListener;

            public interface OnItemClickListener {
                public void onItemClick(View view, int position);
            }

            GestureDetector mGestureDetector;

            public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
                mListener = listener;
                // Returning true from onSingleTapUp makes onTouchEvent report true on the up event
                // of a tap, while down events and scrolls report the simple listener's default of
                // false, so each tap fires one click.
                mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                // findChildViewUnder returns null when the touch lands on empty space between or
                // after rows, and no click is reported then.
                View childView = view.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                    mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
                }
                // Returning false leaves the gesture with the RecyclerView, so scrolling and child
                // touch handling keep working; the listener only observes.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        }
    }

    /**
     * Detail screen that shows the drawable and text it was built with, under the transition names
     * that shared elements expect.
     */
    public static class FragmentDetail extends Fragment {
        Drawable drawable;
        CharSequence text;
        int position;

        public FragmentDetail() {
            // The framework recreates fragments through this no-arg constructor, which yields no
            // image, no text and position -1, because the state is held in fields and not in
            // arguments.
            this(null, null, -1);
        }

        public FragmentDetail(Drawable drawable, CharSequence text, int position) {
            super();
            this.position = position;
            this.drawable = drawable;
            this.text = text;
        }

        @TargetApi(21)
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_fragment_xt_detail, container, false);
            ImageView imageView = (ImageView)rootView.findViewById(R.id.id_0);
            TextView textView = (TextView)rootView.findViewById(R.id.id_1);
            imageView.setImageDrawable(drawable);
            textView.setText(text);
            // These names have to equal the ones given to addSharedElement, or the shared-element
            // animation has no target and only the slide plays.
            imageView.setTransitionName("book_image_" + position);
            textView.setTransitionName("title_text_" + position);
            return rootView;
        }
    }


    /**
     * List of cards wrapped in a pull-to-refresh layout; this is the fragment the activity adds as
     * "bookList".
     */
    public static class FragmentRefreshRecycleView extends Fragment {

        MyViewFrameLayoutPullRefreshRecycleView pullRefreshRecycleView;
        SwipeRefreshLayoutScaleLogo pullRefreshLayout;
        RecyclerView recyclerView;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.activity_fragment_xt_recycle_view, container, false);
            pullRefreshRecycleView = (MyViewFrameLayoutPullRefreshRecycleView)rootView.findViewById(R.id.ViewListViewPullRefresh);
            pullRefreshLayout = (SwipeRefreshLayoutScaleLogo)rootView.findViewById(R.id.id_0);
            // The refresh wrapper and the RecyclerView are looked up by id from the inflated root,
            // so the layout must contain these ids with these view types.
            recyclerView = (RecyclerView)rootView.findViewById(R.id.id_1);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(new MyAdapter());

            pullRefreshLayout.setOnPullRefreshListener(new SwipeRefreshLayoutScaleLogo.OnPullRefreshListener() {
                @Override
                public void onRefresh() {
                    // No data is loaded here: the refresh indicator is simply cleared 5500 ms
                    // after the pull, on the looper of the thread that called onRefresh.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.setRefreshing(false);
                        }
                    }, 5500);
                }

                @Override
                public void onPullDistance(int distance) {

                }

                @Override
                public void onPullEnable(boolean enable) {

                }
            });

            return rootView;
        }

        class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View rootView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_fragment_xt_list_card, parent, false);
                // The trailing braces create an anonymous subclass of the inner ViewHolder, which
                // still passes the cast in onBindViewHolder.
                return new ViewHolder(rootView){};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ViewHolder)holder).imageView.setImageResource(position % 2 == 0 ? R.drawable.head_default_female : R.drawable.head_default_male);
                ((ViewHolder)holder).textView.setText(position % 2 == 0 ? "女性头像的由来" : "男性头像的由来");
            }

            @Override
            public int getItemViewType(int position) {
                // Every row reports view type 1, so all rows share a single pool of recycled
                // holders.
                return 1;
            }

            @Override
            public int getItemCount() {
                // The list always has exactly fifty rows, using the same even/odd alternation as
                // the list in FragmentList.
                return 50;
            }

            class ViewHolder extends RecyclerView.ViewHolder {
                ImageView imageView;
                TextView textView;
                public ViewHolder(View itemView) {
                    super(itemView);
                    imageView = (ImageView)itemView.findViewById(R.id.id_1);
                    textView = (TextView)itemView.findViewById(R.id.id_2);
                }
            }
        }
    }
}
