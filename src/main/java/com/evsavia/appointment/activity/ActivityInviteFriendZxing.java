/*
 * Shows an invite card with the user's avatar, name and ID and a QR code built from the share URL
 * passed in the launch extras. onCreate reads the extras before initializingView, which uses them
 * to fill the views and rewrite the URL. The toolbar forward action renders the whole card
 * container into a PNG file on external storage.
 */
package com.evsavia.appointment.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilZxing;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityInviteFriendZxing extends BaseActivity {
    @InjectId(id = R.id.id_container)
    LinearLayout groundContainer;
    @InjectId(id = R.id.id_0)
    ImageView imageHeader;
    @InjectId(id = R.id.id_3)
    ImageView imageZxing;
    @InjectId(id = R.id.id_1)
    MyFontTextView textName;
    @InjectId(id = R.id.id_2)
    MyFontTextView textId;
    String shareUrl;
    String userName;
    String userHeader;
    String userNumber;
    Person mPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys read are the URL and PARAM_0..2 for name, number and avatar; without extras every
        // one of these fields stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareUrl = bundle.getString("com.dalvoro.framework.common.URL");
            userName = bundle.getString("com.dalvoro.framework.common.PARAM_0");
            userNumber = bundle.getString("com.dalvoro.framework.common.PARAM_1");
            userHeader = bundle.getString("com.dalvoro.framework.common.PARAM_2");
        }
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_invite_friend_zxing);
        Injector.injecting(this);
        getUtilImageLoader().displayCornerImageName(userHeader, imageHeader, R.dimen.dimen_image_header_meddle, R.drawable.shape_color_image_loading);
        textName.setText(userName);
        textId.setText(String.format("ID: %1$s", userNumber));

        // Example: a URL containing "inviteUid=123" matches "inviteUid=123", the digit search
        // yields "123", and shareUrl becomes wrapInviteFriendUrl("A", 123) followed by
        // "&actionType=userDetail&userId=123". With no match, shareUrl is encoded unchanged.
        String key = "inviteUid=\\d+";
        Matcher matcherSearch = Pattern.compile(key).matcher(shareUrl);
        if (matcherSearch.find()) {
            String iid = matcherSearch.group();
            Matcher matcherNumber = Pattern.compile("\\d+").matcher(iid);
            if (matcherNumber.find()) {
                String userId = matcherNumber.group();
                String type = "A";
                String url = Util.wrapInviteFriendUrl(type, Integer.valueOf(userId));
                shareUrl = String.format("%1$s&actionType=userDetail&userId=%2$s", url, userId);
            }
        }
        // The QR code always encodes the final shareUrl, rewritten or not, as a 900 by 900 bitmap.
        imageZxing.setImageDrawable(new BitmapDrawable(getResources(), new UtilZxing().createZxingCode(shareUrl, 900, 900)));
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // Saving runs only when requestStore() returns true; otherwise this tap saves nothing.
        if (getUtilPermission().requestStore()) {
            try {
                File savePath = new File(getUtilExternalStore().getExternalDirectory(), "Appointment/SavedImage");
                // If the directory is missing and cannot be created, the user is told and nothing
                // is written.
                if (!savePath.exists() && !savePath.mkdirs()) {
                    toast("创建保存目录失败,内存不足.");
                    return;
                }
                // The file is named after the user number, so saving again for the same number
                // writes over the earlier file.
                File saveFile = new File(savePath, String.format("%1$s.png", userNumber));
                saveFile.createNewFile();

                // Captures the container at its current laid-out width and height, including the
                // avatar, name, ID and QR code.
                Bitmap bitmap = Bitmap.createBitmap(groundContainer.getWidth(), groundContainer.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                groundContainer.draw(canvas);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 0 does not reduce the image.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();

                FileOutputStream fos = new FileOutputStream(saveFile);
                try {
                    fos.write(bitmapdata);
                    fos.flush();
                } finally {
                    fos.close();
                }
                toast(String.format("以保存到%1$s", saveFile.getAbsolutePath()));
            } catch (Exception e) {
                toast("保存失败.");
            }
        }
    }

    @Override
    protected void initializingData() {
    }
}
