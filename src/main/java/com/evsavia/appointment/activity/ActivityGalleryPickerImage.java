/*
 * Shows a paged grid of device images, newest first, in which the user ticks images up to an
 * optional limit and returns the chosen paths. onCreate reads the limit and any preselected URIs,
 * which go both into the grid list and the selection, then builds the views and loads the first
 * page. The shared imageUrls list backs the adapter, and selectedUri holds the ticked paths. Rows
 * come from a MediaStore cursor that stays open across pages. getView asks for another page when
 * it nears the end of the list, and onDestroy closes that cursor under the same lock.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 描述：图片选择{@link ActivityGalleryPickerImage}
 */
public class ActivityGalleryPickerImage extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Guards the shared media cursor between loadMoreImage and onDestroy.
     */
    private static final Object LOCK = new Object();
    @Inject
    UtilEnvironment mUtilEnvironment;
    ArrayList<String> selectedUri;
    List<String> imageUrls;
    int mImageThumbSpacing;
    int mImageThumbSize;
    GridViewAdapter mGridViewAdapter;
    ImageSize mImageLoaderSize;
    /**
     * Maximum number of selectable images; Integer.MAX_VALUE means no limit unless the intent
     * supplies one.
     */
    int checkedCount = Integer.MAX_VALUE;
    @Inject
    ImageLoader mImageLoader;
    private TextView textPreview;
    private TextView textFolder;
    private TextView textPositive;
    private TextView textTitle;
    private TextView textCancel;

    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = new ArrayList<String>();
        selectedUri = new ArrayList<String>();
        mImageLoaderSize = new ImageSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.gallery_picker_image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.gallery_picker_image_thumbnail_spacing);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            checkedCount = bundle.getInt("com.dalvoro.framework.common.COUNT", Integer.MAX_VALUE);
            ArrayList<String> uris = bundle.getStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING");
            // Remote http/https URIs are dropped; file URIs go through FILE.crop and fall through
            // to the default branch, so they are stored like bare paths and count as already
            // selected.
            for (int i = 0; uris != null && i < uris.size(); i++) {
                String uri = uris.get(i);
                switch (UtilUriMatcher.ResourcesScheme.ofUri(uri)) {
                    case HTTP:
                    case HTTPS:
                        break;

                    case FILE:
                        uri = UtilUriMatcher.ResourcesScheme.FILE.crop(uri);

                    default:
                        imageUrls.add(uri);
                        selectedUri.add(uri);
                        break;
                }
            }
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void inject(AppComponent component) {
        super.inject(component);
        component.inject(this);
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_gallery_picker_image);
        mGridView = (GridView) findViewById(R.id.GridView);
        textFolder = (TextView) findViewById(R.id.id_2);
        textTitle = (TextView) findViewById(R.id.id_3);
        textCancel = (TextView) findViewById(R.id.id_4);
        textPreview = (TextView) findViewById(R.id.id_6);
        textPositive = (TextView) findViewById(R.id.id_7);

        mGridViewAdapter = new GridViewAdapter(this);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(this);
        // Column count and cell height are known only after the grid has a width, so they are
        // worked out on layout; the zero check lets this run only until a positive column count is
        // stored.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Adjust column size
                if (mGridViewAdapter.getNumColumns() == 0) {
                    // Example: width 1080, thumb 100, spacing 8 gives 1080 / 108 = 10 columns, and
                    // each cell is 1080 / 10 - 8 = 100 pixels high.
                    final int numColumns = (int) Math
                            .floor(mGridView.getWidth()
                                    / (mImageThumbSize + mImageThumbSpacing));
                    if (numColumns > 0) {
                        int columnWidth =
                                (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                        mGridViewAdapter.setNumColumns(numColumns);
                        mGridViewAdapter.setItemHeight(columnWidth);
                    }
                }
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    getImageWorker().pause();
                } else {
                    getImageWorker().resume();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
            }
        });
    }

    @Override
    protected void initializingData() {
        // 加载图片
        loadMoreImage();
    }

    @Override
    public void toolbarBackOnclick(View view) {

    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // Closing without a choice reports RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClickPositive(View v) {
        Intent intent = new Intent();
        // Returns every selected path under the same key that onCreate reads, preselected entries
        // included.
        intent.putExtra("com.gmdate.appointment.common.ARRAYLIST_STRING", selectedUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles selection: a selected path is removed, and an unselected one is added only while
        // fewer than checkedCount are selected; with a limit of 3 and 3 chosen, a toast is shown
        // instead.
        String uri = imageUrls.get(position);
        if (selectedUri.contains(uri)) {
            selectedUri.remove(uri);
            // The tag is the CacheView set in getView, so the tick and cover change at once
            // without a rebind.
            GridViewAdapter.CacheView v = (GridViewAdapter.CacheView) view.getTag();
            v.setChecked(false);
            updatePositiveButton();
        } else if (selectedUri.size() >= checkedCount) {
            toast(String.format("抱歉,最多只能选择%1$d张.", checkedCount));
        } else {
            selectedUri.add(uri);
            GridViewAdapter.CacheView v = (GridViewAdapter.CacheView) view.getTag();
            v.setChecked(true);
            updatePositiveButton();
        }
    }

    /**
     * Stays open between pages, so each loadMoreImage call carries on from the last row it read.
     */
    Cursor mediaCursor;

    /**
     * 加载更多图片{@link #loadMoreImage()}
     */
    public void loadMoreImage() {
        synchronized (LOCK) {
            int loadSize = 20;
            // The cursor is opened once, with paths sorted by date added, newest first.
            if (this.mediaCursor == null) {
                String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATA};
                this.mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            }
            // Adds at most 20 paths per call; files missing on disk and paths already selected are
            // skipped and not counted. Once the cursor is exhausted, a call adds nothing.
            while (loadSize > 0 && this.mediaCursor.moveToNext()) {
                String uri = this.mediaCursor.getString(this.mediaCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                File file = new File(uri);
                if (file.exists() && !selectedUri.contains(uri)) {
                    --loadSize;
                    // Each add notifies the adapter, so the grid updates item by item.
                    mGridViewAdapter.add(uri);
                }
            }
        }
    }


    /**
     * 更新确定按钮
     */
    private void updatePositiveButton() {
        // With nothing selected the button shows the bare label and is disabled; otherwise it is
        // enabled and shows the count, for example "label (3)".
        if (selectedUri.isEmpty()) {
            textPositive.setText(getString(R.string.string_positive_dalvoro));
            if (textPositive.isEnabled()) {
                textPositive.setEnabled(false);
            }
        } else {
            textPositive.setText(String.format("%1$s (%2$d)", getString(R.string.string_positive_dalvoro), selectedUri.size()));
            if (!textPositive.isEnabled()) {
                textPositive.setEnabled(true);
            }
        }
    }

    public ImageLoader getImageWorker() {
        // Uses the injected loader, or falls back to the ImageLoader singleton and keeps it.
        return this.mImageLoader != null ? this.mImageLoader : (this.mImageLoader = ImageLoader.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the in-memory bitmaps once the screen goes away.
        getImageWorker().clearMemoryCache();
        synchronized (LOCK) {
            if (this.mediaCursor != null) {
                this.mediaCursor.close();
                // Cleared so that a later loadMoreImage would open a new cursor rather than use a
                // closed one.
                this.mediaCursor = null;
            }
        }
    }

    /**
     * Adapter over the activity's imageUrls list; the selection state is read from selectedUri on
     * each bind.
     */
    public class GridViewAdapter extends BaseAdapter {
        /**
         * Separate from the activity's LOCK; it only wraps the list append in add.
         */
        final Object LOCK = new Object();
        int mItemHeight = 0;
        int mNumColumns = 0;
        int mActionBarHeight = 0;
        final Context mContext;
        LayoutInflater mLayoutInflater;
        DisplayImageOptions options;
        AbsListView.LayoutParams mImageViewLayoutParams;
        int imageSize;

        public GridViewAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            DisplayMetrics dm = mUtilEnvironment.getDisplayMetrics();
            // Until setItemHeight runs, cells get full-screen layout params.
            mImageViewLayoutParams = new AbsListView.LayoutParams(dm.widthPixels, dm.heightPixels);
            imageSize = getResources().getDimensionPixelSize(R.dimen.dimen_100);
        }

        DisplayImageOptions getDisplayOption() {
            // Returns the stored options when present; otherwise it builds new options with exact
            // scaling, RGB_565 bitmaps and no memory or disk caching.
            if (this.options != null) {
                return this.options;
            }
            DisplayImageOptions.Builder diBuilder = new DisplayImageOptions.Builder();
            diBuilder.imageScaleType(ImageScaleType.EXACTLY);
            diBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            diBuilder.cacheInMemory(false);
            diBuilder.cacheOnDisk(false);
            return diBuilder.build();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Binding any of the last four positions loads the next page; with 20 items, positions
            // 16 to 19 trigger it.
            if (position > (getCount() - 5)) {
                loadMoreImage();
            }
            CacheView cacheView;
            if (convertView == null) {
                cacheView = new CacheView();
                cacheView.rootView = mLayoutInflater.inflate(R.layout.item_gallery_picker, parent, false);
                cacheView.progressBar = (ProgressBar) cacheView.rootView.findViewById(R.id.ProgressBar);
                cacheView.imageView = (ImageView) cacheView.rootView.findViewById(R.id.id_0);
                cacheView.checkBox = (CheckBox) cacheView.rootView.findViewById(R.id.id_1);
                cacheView.coverView = cacheView.rootView.findViewById(R.id.id_2);
                //保持图片高度一致
                cacheView.rootView.setLayoutParams(mImageViewLayoutParams);
                convertView = cacheView.rootView;
                convertView.setTag(cacheView);
            } else {
                cacheView = (CacheView) convertView.getTag();
            }
            // A recycled view whose height differs from the current cell height gets the current
            // layout params again.
            if (convertView.getLayoutParams().height != mItemHeight) {
                convertView.setLayoutParams(mImageViewLayoutParams);
            }

            String uri = (String) getItem(position);
            // Views are recycled, so the tick and cover are reset from selectedUri for this
            // position.
            cacheView.setChecked(selectedUri.contains(uri));

            // 取消该视图上之前的加载任务
            ImageLoader.getInstance().cancelDisplayTask(cacheView.imageView);
            // 无协议的本地路径补上file协议
            switch (UtilUriMatcher.ResourcesScheme.ofUri(uri)) {
                case UNKNOWN:
                    uri = UtilUriMatcher.ResourcesScheme.FILE.wrap(uri);
                    break;

                default:
                    break;
            }
            // Clears the old bitmap so a recycled cell does not show the previous image while the
            // new one loads.
            cacheView.imageView.setImageDrawable(null);
            // The progress bar is shown when loading starts and hidden on completion, failure or
            // cancellation.
            getImageWorker().displayImage(uri, cacheView.imageView, getDisplayOption(), new MyImageLoadingListener(cacheView) {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (cacheView.progressBar.getVisibility() != View.INVISIBLE) {
                        cacheView.progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (cacheView.progressBar.getVisibility() != View.INVISIBLE) {
                        cacheView.progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (cacheView.progressBar.getVisibility() != View.VISIBLE) {
                        cacheView.progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (cacheView.progressBar.getVisibility() != View.INVISIBLE) {
                        cacheView.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
            return convertView;
        }


        /**
         * 添加图片
         * {@link #add(String)}
         *
         * @param uri 图片路径
         */
        public void add(String uri) {
            synchronized (LOCK) {
                // The append is locked, but the change notice runs outside the lock.
                imageUrls.add(uri);
            }
            notifyDataSetChanged();
        }

        /**
         * 设置图片Item高度
         * {@link #setItemHeight(int)}
         * @param height 图片Item高度
         */
        public void setItemHeight(int height) {
            // Unchanged heights return early, so there is no extra redraw.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            // The load size and layout params become square, matching the column width from the
            // layout listener.
            mImageLoaderSize = new ImageSize(mItemHeight, mItemHeight);
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        /**
         * Holds the CacheView for one bind so that the callbacks update that cell's progress bar.
         */
        abstract class MyImageLoadingListener implements ImageLoadingListener {
            CacheView cacheView;

            public MyImageLoadingListener(CacheView cacheView) {
                this.cacheView = cacheView;
            }
        }

        /**
         * View holder that getView stores as the root view's tag.
         */
        class CacheView {
            ImageView imageView;
            ProgressBar progressBar;
            CheckBox checkBox;
            View coverView;
            View rootView;

            /**
             * Keeps the checkbox and the cover overlay in step: selected shows the cover,
             * unselected hides it (GONE). Each is changed only when its state differs.
             */
            public void setChecked(boolean check) {
                if (check) {
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                    }
                    if (coverView.getVisibility() != View.VISIBLE) {
                        coverView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                    if (coverView.getVisibility() != View.GONE) {
                        coverView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
