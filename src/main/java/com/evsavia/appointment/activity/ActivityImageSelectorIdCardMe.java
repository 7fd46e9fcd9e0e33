/*
 * Handles gallery and camera results for the two ID-card image slots, where imageType 1 fills
 * imageFace and 2 fills imageFont. Each new image is compressed into the image pool and its
 * FILE-scheme URI is recorded in newListImage, and the image it displaces moves to
 * listDeletedImage. On back, both lists go to the caller, but only if a change flag was set.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.view.View;

import com.evsavia.appointment.R;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;

/**
 * 我的认证的选择图片
 * 
 */
public class ActivityImageSelectorIdCardMe extends ActivityImageSelectorIdCard {

  /**
   * Every image picked during this visit. A slot replaced twice leaves both picks here.
   */
  ArrayList<String> newListImage = new ArrayList<String>();
  
  /**
   * Images pushed out of a slot. If face goes orig → A → B, newListImage is [A, B] and this list
   * is [orig, A].
   */
  ArrayList<String> listDeletedImage = new ArrayList<String>();
  String deleteImagePath;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 17416:// 从相册选择图片文件作为回调
          // Gallery result: the content URI is resolved to a file path. Null means it could not be
          // resolved, so the user is told and no slot changes.
          imageNameCapture = getConfirmSelectedImageFilePath(data.getData());

          if (imageNameCapture == null) {
            sendBroadcastToast(R.string.string_dialog_error_file_image_invalid);
            return;
          }
          // 将选择的图片压缩到图片池目录
          compressImageFile(imageNameCapture);

          // Any other imageType still compresses the file but leaves both slots and lists
          // untouched.
          switch (imageType) {
            case 1:
              setResumeUpdateTypeCode(1);
              if (imageFace != null) {
                    listDeletedImage.add(imageFace);
               }
              imageFace = UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture);
              newListImage.add(imageFace);
              isChangeImageFace = true;
              break;
            case 2:
              setResumeUpdateTypeCode(2);
              if (imageFont != null) {
                listDeletedImage.add(imageFont);
              }
              imageFont = UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture);
              newListImage.add(imageFont);
              isChangeImageFont = true;
              break;
          }
          break;
        // Camera result: no URI is resolved here, so imageNameCapture must already hold the path
        // chosen before the capture started.
        case 17417:
          compressImageFile(imageNameCapture);
          setResumeUpdateTypeCode(1);
          switch (imageType) {
            case 1:
              setResumeUpdateTypeCode(1);
              if (imageFace != null) {
                listDeletedImage.add(imageFace);
              }
              imageFace = UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture);
              newListImage.add(imageFace);
              isChangeImageFace = true;
              break;
            case 2:
              setResumeUpdateTypeCode(2);
              if (imageFont != null) {
                listDeletedImage.add(imageFont);
              }
              imageFont = UtilUriMatcher.ResourcesScheme.FILE.wrap(imageNameCapture);
              newListImage.add(imageFont);
              isChangeImageFont = true;
              break;
          }
          break;
      }
    }
  }
  
  /**
   * With neither flag set, the screen finishes without setting a result.
   */
  @Override
  public void toolbarBackOnclick(View v) {
      // 如果用户没有做出变更，直接离开此界面
      if (!isChangeImageFace && !isChangeImageFont) {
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

}
