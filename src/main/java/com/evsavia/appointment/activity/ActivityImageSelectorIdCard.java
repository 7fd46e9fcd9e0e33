/*
 * Lets the user set two ID-card images, a face slot and a font slot, each starting from an
 * optional image passed in the intent. Tapping a slot sets imageType (1 face, 2 font). An empty
 * slot goes to the inherited confirmSelectImage; a filled one opens a dialog to capture, pick,
 * view or cancel. onActivityResult stores the new file in the slot chosen by imageType and sets a
 * matching resume code. onPostResume then reloads that slot's view. On leaving, both paths are
 * returned only if either slot changed.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;

public class ActivityImageSelectorIdCard extends BaseActivity {
    ImageView imageViewFace, imageViewFont;
    TextView textViewMessage;
    String imageFace, imageFont;
    // 1:正面,2:反面
    int imageType;
    /**
     * Set when a slot gets a new image; toolbarBackOnclick checks them to decide whether to return
     * a result.
     */
    boolean isChangeImageFace, isChangeImageFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_image_selector_idcard);

        TextView mTextView = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
        imageViewFace = (ImageView) findViewById(R.id.id_1);
        imageViewFont = (ImageView) findViewById(R.id.id_3);
        textViewMessage = (TextView) findViewById(R.id.id_4);

        // 调整大小
        Drawable drawable = getResources().getDrawable(
                R.drawable.status_default_idcard);

        // Both slots are resized to the default ID-card drawable's intrinsic size, so they match
        // before any image loads.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageViewFace
                .getLayoutParams();
        params.width = drawable.getIntrinsicWidth();
        params.height = drawable.getIntrinsicHeight();
        imageViewFace.setLayoutParams(params);

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imageViewFont
                .getLayoutParams();
        params1.width = drawable.getIntrinsicWidth();
        params1.height = drawable.getIntrinsicHeight();
        imageViewFont.setLayoutParams(params1);

        // 这里接收传过来的参数
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the title, images and message are all left as the layout defines
            // them.
            mTextView.setText(extras.getString("com.gmdate.appointment.common.TITLE"));
            imageFace = extras.getString("com.gmdate.appointment.common.PARAM_1");
            imageFont = extras.getString("com.gmdate.appointment.common.PARAM_2");

            if (imageFace != null) {
                getUniversalImageloader().displayImage(imageFace, imageViewFace);
            }
            if (imageFont != null) {
                getUniversalImageloader().displayImage(imageFont, imageViewFont);
            }

            // The message is shown whenever the key is present, even if its value is null.
            if (extras.containsKey("com.gmdate.appointment.common.MESSAGE")) {
                textViewMessage.setText(extras.getString("com.gmdate.appointment.common.MESSAGE"));
                if (textViewMessage.getVisibility() != View.VISIBLE) {
                    textViewMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initializingData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A valid pick falls through into 17424 so both paths store the image the same
                // way. An invalid pick breaks without touching either slot.
                case 17416: case 17417: {
                    // An unresolvable pick shows a toast and breaks out, leaving both slots and
                    // both change flags untouched.
                    imageNameCapture = getConfirmSelectedImageFilePath(data.getData());
                    if (imageNameCapture == null) {
                        sendBroadcastToast(R.string.string_dialog_error_file_image_invalid);
                        break;
                    } else {
                        compressImageFile(imageNameCapture);
                    }
                }
                case REQUEST_IMAGE_CAPTURE: {
                    // 更新图片数据
                    if (requestCode == REQUEST_IMAGE_CAPTURE) {
                        compressImageFile(imageNameCapture);
                        setResumeUpdateTypeCode(1);// 更新界面
                    }
                    // 保存数据
                    switch (imageType) {
                        // The resume code set here replaces the one set just above, so
                        // onPostResume refreshes the slot chosen by imageType.
                        case 1: {
                            setResumeUpdateTypeCode(1);
                            imageFace = UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture);
                            isChangeImageFace = true;
                            break;
                        }
                        case 2: {
                            setResumeUpdateTypeCode(2);
                            imageFont = UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture);
                            isChangeImageFont = true;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * imageType must be set before any dialog or picker opens, because onActivityResult reads it
     * to pick the slot.
     */
    public void onClickCaptureFace(View view) {
        imageType = 1;
        if (imageFace == null) {
            confirmSelectImage();
        } else {
            confirmSelectOrViewImage();
        }
    }

    public void onClickCaptureFont(View view) {
        imageType = 2;
        if (imageFont == null) {
            confirmSelectImage();
        } else {
            confirmSelectOrViewImage();
        }
    }

    @Override
    protected void onPostResume() {
        // Code 1 reloads the face view and code 2 the font view, using the path stored in
        // onActivityResult.
        switch (queryResumeUpdateTypeCode()) {
            case 1: {// 更新正面
                getUniversalImageloader().displayImage(imageFace, imageViewFace);
                break;
            }
            case 2: {// 更新反面
                getUniversalImageloader().displayImage(imageFont, imageViewFont);
                break;
            }
        }
        super.onPostResume();
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        toolbarBackOnclick(view);
    }

    @Override
    public void toolbarBackOnclick(View view) {
        // If neither slot changed, setResult is never called, so the caller receives
        // RESULT_CANCELED.
        if (isChangeImageFace || isChangeImageFont) {
            Intent intent = new Intent();
            intent.putExtra("com.gmdate.appointment.common.PARAM_1", imageFace);
            intent.putExtra("com.gmdate.appointment.common.PARAM_2", imageFont);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        toolbarBackOnclick(null);
    }

    /**
     * 显示拍照、选择、查看照片的选项
     */
    void confirmSelectOrViewImage() {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(
                "FRAGMENT_CONFIRM_SELECT_IMAGE");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogCustom mDialog = new DialogCustom(this, R.style.style_dialog_theme_transparent);

        // The layout is inflated into a new LinearLayout, and that wrapper is what becomes the
        // dialog content.
        View root = LayoutInflater.from(this).inflate(R.layout.my_dialog_select_image_idcard, new LinearLayout(this), true);
        mDialog.setContentView(root);
        mDialog.setCancelable(true);
        // The multiplication is done before the division, so integer truncation happens only once;
        // for example, 1080 px gives 972 px.
        mDialog.setWidth(getResources().getDisplayMetrics().widthPixels * 9 / 10);

        DialogFragment dialog = DialogGeneratorFragment.newInstance(mDialog);

        // 设置点击后的效果
        TextView buttonCapture = (TextView) root.findViewById(R.id.id_0);
        // Each listener holds the DialogFragment and dismisses it before acting.
        buttonCapture.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
                startActivityForImageCapture(imageNameCapture);
            }
        });

        TextView buttonSelect = (TextView) root.findViewById(R.id.id_1);
        buttonSelect.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.string_select_image);
                imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
                // Request code 17416 routes the pick into the gallery case in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, title), 17416);
            }
        });

        TextView buttonView = (TextView) root.findViewById(R.id.id_2);
        buttonView.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
                Bundle extras = new Bundle();
                // Example: with both images set and imageType 2, the list is [face, font] and the
                // viewer opens at position 1.
                ArrayList<String> array = new ArrayList<String>();
                if (imageFace != null) {
                    array.add(imageFace);
                }
                if (imageFont != null) {
                    array.add(imageFont);
                }
                extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST", array);
                // imageType 1 is the first entry, imageType 2 the last entry in the list built above.
                extras.putInt("com.gmdate.appointment.common.CURRENT_POSITION", imageType == 1 ? 0 : array.size() - 1);
                startActivity(ActivityFullScreenImageViewer.class, extras);
            }
        });

        TextView buttonCancel = (TextView) root.findViewById(R.id.id_3);
        buttonCancel.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
            @Override
            public void onClick(View v) {
                getInitParams(0).dismiss();
            }
        });

        dialog.show(ft, "FRAGMENT_CONFIRM_SELECT_IMAGE");

    }
}
