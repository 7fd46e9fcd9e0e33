/*
 * Shows an invite card with the user's avatar, name, ID and a code image that UtilZxing builds
 * from a share URL, and saves a snapshot of that card as a PNG when the toolbar forward button is
 * tapped. onCreate copies the four strings from the launching Intent's extras into fields before
 * initializingView runs, because the view setup renders them straight away. The save path draws
 * the laid-out container into a bitmap and writes it under the external directory.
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
import com.evsavia.appointment.util.UtilZxing;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ActivityInviteFriendZxing1 extends BaseActivity {
    @InjectId(id = R.id.id_0)
    ImageView imageHeader;

    @InjectId(id = R.id.id_1)
    MyFontTextView textName;

    @InjectId(id = R.id.id_2)
    MyFontTextView textId;

    @InjectId(id = R.id.id_3)
    ImageView imageZxing;

    @InjectId(id = R.id.id_container)
    LinearLayout groundContainer;

    String shareUrl,userName,userNumber,userHeader;
    Person mPerson;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, all four strings stay null, so the ID line renders as "ID: null" and the
        // code image is built from a null URL.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareUrl = bundle.getString("com.dalvoro.framework.common.URL");
            userName = bundle.getString("com.dalvoro.framework.common.PARAM_0");
            userNumber = bundle.getString("com.dalvoro.framework.common.PARAM_1");
            userHeader = bundle.getString("com.dalvoro.framework.common.PARAM_2");
        }

        // Must come after the extras are read, since initializingView binds the fields.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView () {
        setContentView(R.layout.activity_invite_friend_zxing);
        Injector.injecting(this);

        getUtilImageLoader().displayCornerImageName(
                userHeader,
                imageHeader,
                R.dimen.dimen_image_header_meddle,
                R.drawable.shape_color_image_loading);
        textName.setText(userName);
        textId.setText(String.format("ID: %1$s", userNumber));
        // The code bitmap is generated at a fixed 900 x 900 pixels and then scaled by the
        // ImageView.
        imageZxing.setImageDrawable(new BitmapDrawable(getResources(), new UtilZxing().createZxingCode(shareUrl, 900, 900)));
    }

    @Override
    protected void initializingData() {

    }

    /***
     * 点击保存
     * */
    @Override
    public void toolbarForwardOnclick(View view) {
        // Nothing happens unless requestStore returns true.
        if (getUtilPermission().requestStore()) {
            try {
                File dir = new File(getUtilExternalStore().getExternalDirectory(), "Appointment/SavedImage");
                if (dir.exists() || dir.mkdirs()) {
                    // The name depends only on userNumber, so saving again reuses the same file;
                    // createNewFile's false result is ignored and FileOutputStream truncates the
                    // old contents.
                    File file = new File(dir, String.format("invite_%1$s.png", userNumber));
                    file.createNewFile();

                    // Takes the container's current laid-out size; a zero width or height makes
                    // createBitmap throw, which ends in the failure toast below.
                    Bitmap b = Bitmap.createBitmap(groundContainer.getWidth(), groundContainer.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas cas = new Canvas(b);
                    groundContainer.draw(cas);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 0 has no effect.
                    b.compress(Bitmap.CompressFormat.PNG,0,bos);
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(bitmapdata);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    toast(String.format("以保存到%1$s", file.getAbsolutePath()));
                } else
                    toast("创建保存目录失败,内存不足.");
            } catch (Exception e) {
                // Any failure while creating the file, drawing or writing, including an
                // IOException rethrown after the finally close, ends here with one generic
                // message.
                toast("保存失败.");
            }
        }
    }
}
