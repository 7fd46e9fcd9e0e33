/*
 * Lets the user manage a grid of up to nine images, starting from a list passed in the intent, and
 * returns the edited list when the screen closes. Tapping the add tile hands off to the inherited
 * confirmSelectImage. Tapping an existing thumbnail opens a dialog to re-shoot it, replace it from
 * the gallery, or view it full screen. Camera and gallery results arrive in onActivityResult,
 * which writes into listImage using selectedImagePosition (-1 means append). A resume code is also
 * set there, and onPostResume reads it to refresh the adapter. MyGridView measures itself at full
 * content height instead of scrolling.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;

public class ActivityImageSelector extends BaseActivity {
    GridView mGridView;
    /**
     * Index of the tapped thumbnail, or -1 when the add tile was tapped. onActivityResult reads it
     * after the camera or picker returns, so nothing may change it between the tap and the result.
     */
    int selectedImagePosition;
    BaseAdapter mAdapter;
    /**
     * Images the full-screen viewer reports as deleted (request 41). It is filled in
     * onActivityResult and only applied later, in onPostResume, under resume code 2.
     */
    ArrayList<String> listDeletedImage;
    /**
     * 所有图片
     */
    ArrayList<String> listImage = new ArrayList<String>();

    // 非必填
    TextView textTopTip, textMessage, textBottomTip;
    /**
     * Filled from the intent extras; only title has a default, the others stay null when absent.
     */
    String title, message, topHint, bottomHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initializingView because that method writes title and the hints
        // into their views.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("com.gmdate.appointment.common.TITLE", "相机拍照");
            message = extras.getString("com.gmdate.appointment.common.MESSAGE", null);
            topHint = extras.getString("com.gmdate.appointment.common.PARAM_1", null);
            bottomHint = extras.getString("com.gmdate.appointment.common.PARAM_2", null);
            // The passed images are added to this activity's own list, which is the list edited
            // here and sent back in toolbarBackOnclick.
            ArrayList<String> images = extras.getStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING");
            if (images != null) {
                listImage.addAll(images);
            }
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_image_selector);
        mGridView = (GridView) findViewById(R.id.GridView);
        textTopTip = (TextView) findViewById(R.id.id_0);
        textMessage = (TextView) findViewById(R.id.id_1);
        textBottomTip = (TextView) findViewById(R.id.id_2);
        TextView mTextView = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
        mTextView.setText(title);

        // A null hint leaves the TextView showing empty text.
        textTopTip.setText(topHint);
        // The message view is only made visible when a message was passed; otherwise it keeps the
        // visibility set by the layout.
        if (message != null) {
            textMessage.setText(message);
            if (textMessage.getVisibility() != View.VISIBLE) {
                textMessage.setVisibility(View.VISIBLE);
            }
        }
        textBottomTip.setText(bottomHint);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because getCount adds at most one cell past the images, any position at or
                // beyond listImage.size() is the add tile.
                if (position < listImage.size()) {// 局部选择
                    selectedImagePosition = position;
                } else {// 添加
                    selectedImagePosition = -1;
                }
                onClickCapture();
            }
        });
    }

    @Override
    protected void initializingData() {
        mAdapter = new MyAdapter();
        // Must run after initializingView, since mGridView is assigned there.
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void toolbarBackOnclick(View view) {
        // The result is always RESULT_OK and carries the whole current list, even when nothing was
        // changed.
        Intent mIntent = new Intent();
        mIntent.putStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING", listImage);
        setResult(RESULT_OK, mIntent);

        finish();
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        toolbarBackOnclick(view);
    }

    @Override
    public void onBackPressed() {
        // The back key is routed here instead of to super so that the edited list is still
        // returned.
        toolbarBackOnclick(null);
    }

    public void onClickCapture() {
        // Adding a new image skips this dialog and goes straight to the inherited selection flow.
        if (selectedImagePosition == -1) {
            confirmSelectImage();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any earlier dialog under the same tag is removed in the same transaction, so only
            // one selector dialog is shown at a time.
            Fragment prev = getSupportFragmentManager()
                    .findFragmentByTag("com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            DialogCustom dc = new DialogCustom(this, R.style.style_dialog_theme_transparent);
            Window window = dc.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;

            dc.getWindow().setAttributes(layoutParams);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_image_selector, null);
            view.findViewById(R.id.id_1).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                @Override
                public void onClick(View v) {
                    DialogCustom dc = (DialogCustom) getInitParams(0);
                    dc.dismiss();
                    // Camera output goes to a new random file in the image pool. The path is kept
                    // in imageNameCapture so onActivityResult can compress it and store it.
                    imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
                    startActivityForImageCapture(imageNameCapture);
                }
            });
            view.findViewById(R.id.id_2).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
                @Override
                public void onClick(View v) {
                    DialogCustom dc = (DialogCustom) getInitParams(0);
                    dc.dismiss();
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    String title = getString(R.string.string_select_image);
                    // This path is set before the picker opens but is replaced by the picked
                    // file's resolved path in onActivityResult.
                    imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
                    // Request code 17416 is the one handled by the gallery case in
                    // onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, title), 17416);
                }

            });
            view.findViewById(R.id.id_3).setOnClickListener(new MyViewOnClickListener<Object>(dc) {

                @Override
                public void onClick(View v) {
                    DialogCustom dc = (DialogCustom) getInitParams(0);
                    dc.dismiss();

                    // Null entries are dropped and the selected index is remapped into the
                    // filtered list. For example, [a, null, c] with position 2 selected gives
                    // images [a, c] and position 1.
                    int position = 0;
                    ArrayList<String> images = new ArrayList<String>();
                    for (int i = 0; i < listImage.size(); i++) {
                        String image = listImage.get(i);
                        if (image != null) {
                            if (selectedImagePosition == i) {
                                position = images.size();
                            }
                            images.add(image);
                        }
                    }
                    Bundle extras = new Bundle();
                    extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST", images);
                    extras.putInt("com.gmdate.appointment.common.CURRENT_POSITION", position);
                    // Request code 41 makes the viewer's deleted-image list come back through
                    // onActivityResult.
                    startActivity(ActivityFullScreenImageViewerImageSelector.class, 41, extras);
                }

            });
            view.findViewById(R.id.id_4).setOnClickListener(new MyViewOnClickListener<Object>(dc) {

                @Override
                public void onClick(View v) {
                    DialogCustom dc = (DialogCustom) getInitParams(0);
                    dc.dismiss();
                }

            });
            dc.setContentView(view);
            // The dialog takes 80% of the screen width, for example 864 px on a 1080 px wide
            // screen.
            dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));
            dialog = DialogGeneratorFragment.newInstance(dc);
            dialog.show(ft, "com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave listImage and the grid unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 41: {
                    listDeletedImage = data.getStringArrayListExtra("com.gmdate.appointment.common.PARAM_1");
                    setResumeUpdateTypeCode(2);// 更新界面
                    break;
                }
                // The break happens only on an invalid file. A valid pick falls through into
                // 17424, so the list update below is shared.
                case 17416: case 17417: {
                    // The picked URI is resolved to a file path. A null path shows a toast and
                    // breaks out, so the list is not touched.
                    imageNameCapture = getConfirmSelectedImageFilePath(data.getData());
                    if (imageNameCapture == null) {
                        sendBroadcastToast(R.string.string_dialog_error_file_image_invalid);
                        break;
                    } else {
                        compressImageFile(imageNameCapture);
                    }
                }
                // Camera results enter here directly; valid gallery picks arrive by falling
                // through with their file already compressed, so compression here is limited to
                // the camera case.
                case REQUEST_IMAGE_CAPTURE: {
                    // 更新图片数据
                    if (requestCode == REQUEST_IMAGE_CAPTURE) {
                        compressImageFile(imageNameCapture);
                    }
                    if (selectedImagePosition == -1) {
                        // The file path is wrapped in the file scheme so the image loader in
                        // getView can display it.
                        listImage.add(UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture));
                    } else {
                        listImage.set(selectedImagePosition, UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture));
                    }
                    setResumeUpdateTypeCode(1);// 更新界面
                    break;
                }
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The code set in onActivityResult decides the work here: 1 only redraws the grid, and 2
        // first removes the viewer's deleted images.
        switch (queryResumeUpdateTypeCode()) {
            case 1: {
                mAdapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                for (int i = 0; i < listDeletedImage.size(); i++) {
                    String deleteImage = listDeletedImage.get(i);
                    // remove(Object) drops the first entry equal to the deleted path; a path not
                    // in the list is ignored.
                    listImage.remove(deleteImage);
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Shows one cell per image, then a trailing add tile while there is room. There are two view
     * types so that thumbnails and the add tile are recycled separately.
     */
    class MyAdapter extends BaseAdapter {
        Drawable defaultDrawable;

        public MyAdapter() {
            defaultDrawable = getResources().getDrawable(
                    R.drawable.bt_add_image);
        }

        @Override
        public int getCount() {
            // With 3 images there are 4 cells, the last being the add tile. With 9 images there
            // are 9 cells and no add tile.
            return listImage.size() < 9 ? listImage.size() + 1 : 9;
        }

        @Override
        public Object getItem(int position) {
            return position < listImage.size() ? listImage.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position < listImage.size() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0: {
                    ImageView mImageView;
                    if (convertView == null) {
                        convertView = LayoutInflater
                                .from(ActivityImageSelector.this).inflate(
                                        R.layout.item_gridview_image_selector,
                                        parent, false);
                        mImageView = (ImageView) convertView
                                .findViewById(R.id.id_1);
                        // Thumbnails are sized to the add button's intrinsic size so every cell
                        // matches the add tile.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                defaultDrawable.getIntrinsicWidth(),
                                defaultDrawable.getIntrinsicHeight());
                        mImageView.setLayoutParams(params);
                    } else {
                        mImageView = (ImageView) convertView
                                .findViewById(R.id.id_1);
                    }
                    String image = (String) getItem(position);
                    // A recycled view is cleared when its entry is null, so it does not keep
                    // showing an earlier image.
                    if (image!=null) {
                        getUniversalImageloader().displayImage(image, mImageView);
                    } else {
                        mImageView.setImageDrawable(null);
                    }
                    break;
                }
                case 1: {
                    if (convertView == null) {
                        convertView = LayoutInflater
                                .from(ActivityImageSelector.this).inflate(
                                        R.layout.item_gridview_image_selector,
                                        parent, false);
                        ImageView mImageView = (ImageView) convertView
                                .findViewById(R.id.id_1);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                defaultDrawable.getIntrinsicWidth(),
                                defaultDrawable.getIntrinsicHeight());
                        mImageView.setLayoutParams(params);
                        // The drawable is set only when the view is first created; a recycled view
                        // of this type already shows it, because recycling is per view type.
                        mImageView.setImageDrawable(defaultDrawable);
                    }
                    break;
                }
            }
            return convertView;
        }
    }

    public static class MyGridView extends GridView {
        public MyGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // AT_MOST with a very large size lets the grid take the full height of all its rows,
            // so it can sit inside a scrolling parent. The shift keeps the size within the bits
            // MeasureSpec reserves for size.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
