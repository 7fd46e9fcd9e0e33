/*
 * Lets the user add, replace or remove images in the inherited listImage while keeping two change
 * lists. newListImage holds files added this visit, and listDeletedImage holds images to remove.
 * onClickCapture goes straight to selection when no image is selected. Otherwise it remembers the
 * selected image and shows a dialog for camera, gallery, full-screen viewing or cancel.
 * onActivityResult appends to or replaces entries in listImage and updates the two lists. Every
 * exit path returns both lists to the caller through toolbarBackOnclick.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evsavia.appointment.R;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 资料修改之图片选择界面
 * 
 */
public class ActivityImageSelectorInformationMe extends ActivityImageSelector {

    /**
     * FILE-scheme URIs of images added during this visit, in the order they were added.
     */
    ArrayList<String> newListImage = new ArrayList<String>();

    /**
     * The image chosen for replacement. It moves to listDeletedImage only when a valid new image
     * arrives, so a cancelled camera or chooser leaves it in place.
     */
    String deleteImagePath;

    /**
     * Gives the inherited listDeletedImage an empty list before any result can add to it.
     */
    public ActivityImageSelectorInformationMe() {
        listDeletedImage = new ArrayList<String>();
    }

    public void onClickCapture() {
        // 没有选中已有图片时，直接选择新图片
        if (selectedImagePosition == -1) {
            deleteImagePath = null;
            confirmSelectImage();
        } else {
            deleteImagePath = listImage.get(selectedImagePosition);
            // Create and show the dialog.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Any dialog already shown under the shared tag is removed first. Adding the
            // transaction to the back stack lets back dismiss the new dialog.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            DialogCustom mDialog = new DialogCustom(this, R.style.style_dialog_theme_transparent);

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.CENTER;
            mDialog.getWindow().setAttributes(wl);

            // Each of the four buttons receives the dialog as init parameter 0, reads it back with
            // getInitParams(0) and dismisses it before acting.
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_alert_image_selector, null);
            // 拍照
            contentView.findViewById(R.id.id_1).setOnClickListener(new MyViewOnClickListener<Object>(mDialog) {
                @Override
                public void onClick(View v) {
                    DialogCustom d = (DialogCustom) this.getInitParams(0);
                    d.dismiss();
                    // 拍照
                    imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
                    startActivityForImageCapture(imageNameCapture);

                }
            });
            // 从相册选择
            contentView.findViewById(R.id.id_2).setOnClickListener(new MyViewOnClickListener<Object>(mDialog) {
                @Override
                public void onClick(View v) {
                    DialogCustom d = (DialogCustom) this.getInitParams(0);
                    d.dismiss();
                    Intent imageIntent = new Intent();
                    imageIntent.setType("image/*");
                    imageIntent.setAction(Intent.ACTION_GET_CONTENT);
                    String imageSelectorTitle = getString(R.string.string_select_image);
                    // This path is overwritten when the 17416 result resolves the picked URI.
                    imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
                    startActivityForResult(Intent.createChooser(imageIntent, imageSelectorTitle), 17416);
                }
            });

            // 浏览图片
            contentView.findViewById(R.id.id_3).setOnClickListener(new MyViewOnClickListener<Object>(mDialog) {
                @Override
                public void onClick(View v) {
                    DialogCustom d = (DialogCustom) this.getInitParams(0);
                    d.dismiss();
                    String item;
                    ArrayList<String> selected = new ArrayList<String>();
                    // Null entries are skipped, so the position is recounted. For listImage [A,
                    // null, C] with selection 2, the viewer gets [A, C] at position 1.
                    int position = 0;
                    // 显示非空白图片列表
                    for (int i = 0; i < listImage.size(); i++) {
                        item = listImage.get(i);
                        if (item == null) {
                            continue;
                        } 
                        if (selectedImagePosition == i) {
                            position = selected.size();
                        }
                        selected.add(item);
                    }
                    Bundle mBundle = new Bundle();
                    // 将此次传入的参数存入下一个界面中
                    mBundle.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST", selected);
                    mBundle.putInt("com.gmdate.appointment.common.CURRENT_POSITION", position);
                    // Request code 41 brings back the paths removed in the viewer, handled in
                    // onActivityResult.
                    startActivity(ActivityFullScreenImageViewerImageSelector.class, 41, mBundle);
                }
            });

            // 取消
            contentView.findViewById(R.id.id_4).setOnClickListener(new MyViewOnClickListener<Object>(mDialog) {
                @Override
                public void onClick(View v) {
                    DialogCustom d = (DialogCustom) this.getInitParams(0);
                    d.dismiss();
                }
            });

            mDialog.setContentView(contentView);
            // The dialog width is 80% of the screen width in pixels.
            mDialog.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.80));

            dialog = DialogGeneratorFragment.newInstance(mDialog);
            // 显示对话框
            dialog.show(ft, "com.dalvoro.framework.activity.BaseFragmentActivity.DEFAULT_FRAGMENT_TAG");
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both codes resolve the file path from the URI in the returned intent.
                case 17416: case 17417:// 从相册选择图片文件作为回调
                    imageNameCapture = getConfirmSelectedImageFilePath(data.getData());

                    if (imageNameCapture == null) {
                        sendBroadcastToast(R.string.string_dialog_error_file_image_invalid);
                        return;
                    }
                    // 替换已有图片时，把原图片加入删除列表
                    if (deleteImagePath != null) {
                        listDeletedImage.add(deleteImagePath);
                        deleteImagePath = null;
                    }
                    // 将选择的图片压缩到图片池目录
                    compressImageFile(imageNameCapture);

                    newListImage.add(UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture));
                    // 图片列表中
                    if (selectedImagePosition == -1) {
                        listImage.add(UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture));
                    } else {
                        listImage.set(selectedImagePosition, UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture));
                    }
                    setResumeUpdateTypeCode(1);
                    break;
                // The camera writes to the path chosen before launch, so no URI is resolved.
                case REQUEST_IMAGE_CAPTURE:
                    // 替换已有图片时，把原图片加入删除列表
                    if (deleteImagePath != null) {
                        listDeletedImage.add(deleteImagePath);
                        deleteImagePath = null;
                    }
                    compressImageFile(imageNameCapture);
                    newListImage.add(UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture));
                    // 图片列表中
                    if (selectedImagePosition == -1) {
                        listImage.add(UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture));
                    } else {
                        listImage.set(selectedImagePosition, UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture));
                    }
                    setResumeUpdateTypeCode(1);
                    break;
                // A removed image added earlier in this visit cancels out. If newListImage is [X]
                // and the viewer removed [X, P], the result is newListImage [] and
                // listDeletedImage [P].
                case 41:// 如果使用了删除操作，则新增到删除的列表中
                    // 获取删除数组
                    List<String> deleted = data.getStringArrayListExtra("com.gmdate.appointment.common.PARAM_1");
                    for (int i = 0; deleted != null && i < deleted.size(); i++) {
                        String delPath = deleted.get(i);

                        // 加入删除列表；若是本次新增的图片，则只从新增列表中移除
                        listDeletedImage.add(delPath);

                        for (int j = 0; j < newListImage.size(); j++) {
                            String newPath = newListImage.get(j);

                            if (delPath.equals(newPath)) {
                                newListImage.remove(j);
                                // This drops the entry appended just above. The break means only
                                // the first matching copy leaves newListImage.
                                listDeletedImage.remove(listDeletedImage.size() - 1);
                                break;
                            }
                        }
                    }
                    // 图片减少
                    setResumeUpdateTypeCode(2);
                    break;
            }
        }
    }

    /**
     * 点击了导航条上的返回按钮，
     * 
     * @param v
     */
    public void toolbarBackOnclick(View v) {
        // 如果用户没有做出变更，直接离开此界面
        if ((newListImage == null || newListImage.size() < 1) && (listDeletedImage == null || listDeletedImage.size() < 1)) {
            // Both lists are empty, including when adds and removals cancelled out, so the screen
            // finishes without a result.
            finish();
        } else {
            // 设置返回值，返回新增的图片列表和要删除的图片列表
            Intent intent = new Intent();
            intent.putStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING", newListImage);
            intent.putStringArrayListExtra("com.gmdate.appointment.common.PARAM_1", listDeletedImage);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * The forward button and system back both report changes the same way as the back button.
     */
    public void toolbarForwardOnclick(View v) {
        toolbarBackOnclick(v);
    }

    public void onBackPressed() {
        toolbarBackOnclick(null);
    }

}
