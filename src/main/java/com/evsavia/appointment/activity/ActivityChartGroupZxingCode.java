/*
 * Shows a group chat invite: the group avatar, the group name, and a QR code for an invite link
 * carrying the group id. The extras are read in onCreate before initializingView, which builds the
 * whole screen. The toolbar forward action draws the container view into a bitmap and writes it as
 * a PNG under the external storage directory.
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
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilZxing;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyImageViewGroupHeader;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ActivityChartGroupZxingCode extends BaseActivity {

    @InjectId(id = R.id.id_container)
    LinearLayout groundContainer;

    @InjectId(id = R.id.id_0)
    MyImageViewGroupHeader imageHeader;
    @InjectId(id = R.id.id_1)
    MyFontTextView textName;
    @InjectId(id = R.id.id_3)
    ImageView imageZxing;
    String groupId;
    String groupName;
    List<String> listImage;
    /**
     * Set to 0 when extras exist without this key; it is passed into the invite URL.
     */
    Integer userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            groupId = b.getString("com.dalvoro.framework.common.ID");
            groupName = b.getString("com.dalvoro.framework.common.PARAM_0");
            listImage = b.getStringArrayList("com.dalvoro.framework.common.PARAM_1");
            userId = b.getInt("com.dalvoro.framework.common.PARAM_2", 0);
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_invite_chatgroup_zxing);

        // Runs after setContentView, before any annotated field is used.
        Injector.injecting(this);

        // Null or empty list shows an oval placeholder, one URL shows a single image, and several
        // are passed as a list.
        if (listImage == null || listImage.isEmpty()) {
            imageHeader.setBackgroundResource(R.drawable.shape_color_image_loading_oval);
        } else {
            if (listImage.size() == 1) {
                imageHeader.displayImage(getUtilImageLoader(), listImage.get(0));
            } else {
                imageHeader.displayImage(getUtilImageLoader(), listImage);
            }
        }

        // Example: with groupId "42", the wrapped invite URL is followed by
        // "&actionType=enterGroup&groupId=42", joined with & rather than ?.
        String url = String.format("%1$s&actionType=enterGroup&groupId=%2$s", Util.wrapInviteFriendUrl("A", userId), groupId);

        Mylog.info(url);
        Mylog.info(listImage);

        textName.setText(groupName);
        // The QR bitmap is requested at 900 by 900 pixels.
        imageZxing.setImageDrawable(new BitmapDrawable(getResources(), new UtilZxing().createZxingCode(url, 900, 900)));
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        // When requestStore returns false nothing is saved.
        if (getUtilPermission().requestStore()) {
            try {
                File savePath = new File(getUtilExternalStore().getExternalDirectory(), "Appointment/SavedImage");

                if (!savePath.exists()) {
                    if (!savePath.mkdirs()) {
                        toast("创建保存目录失败,内存不足.");

                        return;
                    }
                }

                // Example: the name "A/B:C" becomes "A_B_C", saved as "A_B_C_群聊.png"; a null name
                // falls back to the group id.
                String fileName = groupName == null ? String.valueOf(groupId) : groupName;
                fileName = fileName.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
                File saveFile = new File(savePath, String.format("%1$s_群聊.png", fileName));

                // If the file already exists this returns false; FileOutputStream then truncates
                // it and overwrites it.
                saveFile.createNewFile();

                // Render the container view into a bitmap and save it as PNG
                Bitmap bitmap = Bitmap.createBitmap(groundContainer.getWidth(), groundContainer.getHeight(), Bitmap.Config.ARGB_8888);
                // Before layout the container is 0 wide, createBitmap throws, and the catch shows
                // the failure toast.
                Canvas canvas = new Canvas(bitmap);
                groundContainer.draw(canvas);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 is ignored.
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
                // Any failure, whether in file creation, drawing or writing, gives the same toast.
                toast("保存失败.");
            }
        }
    }

    /**
     * Nothing to do here: initializingView already builds everything from the extras.
     */
    @Override
    protected void initializingData() {

    }
}
