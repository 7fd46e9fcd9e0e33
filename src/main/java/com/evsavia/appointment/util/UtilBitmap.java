/*
 * Adds to the framework's bitmap helper one operation that pads an image file to a square JPEG.
 * Dagger builds the singleton through the Application constructor; the Context constructor lets
 * code create one directly. The context is kept only to wrap the result in a BitmapDrawable.
 */
package com.evsavia.appointment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.evsavia.appointment.common.Application;

import java.io.File;
import java.io.FileOutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UtilBitmap extends com.dalvoro.frameworkxt.android.util.UtilBitmap {
    Context context;

    @Inject
    public UtilBitmap(Application context) {
        super(context);
        this.context = context;
    }

    public UtilBitmap(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * 将图片居中放到以fillColor填充的正方形画布上, 保存为JPEG
     */
    public String saveAsRectangleImage(String fromFileName,String saveFileName, int fillColor){
        // decodeFile returns null for a file it cannot read; then nothing is written and the
        // original path is returned.
        Bitmap b= BitmapFactory.decodeFile(fromFileName);
        if(b!=null){
            // The square's side is the larger dimension: a 400x300 image gives 400, then left 0
            // and top 50, so the picture is centred with fill bands above and below.
            int wide = b.getHeight() > b.getWidth() ? b.getHeight() : b.getWidth();
            Paint p=new Paint();
            p.setAntiAlias(true);//设定消除锯齿
            p.setStyle(Paint.Style.FILL);
            p.setColor(fillColor);
            Bitmap  tBitmap=Bitmap.createBitmap(wide, wide, Bitmap.Config.ARGB_8888);//创建画布（目标图片）
            Canvas tCanvas=new Canvas(tBitmap);
            // Zero corner radii make this a plain rectangle that fills the whole canvas with
            // fillColor.
            tCanvas.drawRoundRect(new RectF(0,0,  wide, wide), 0, 0, p);
            float left = (wide - b.getWidth()) / 2.0F;
            float top = (wide - b.getHeight())/ 2.0F;
            tCanvas.drawBitmap(b, left, top, null);
            BitmapDrawable bd = new BitmapDrawable(context.getResources(),tBitmap);
            try {
                File image = new File(saveFileName);
                if (!image.exists()) {
                    image.createNewFile();
                }
                FileOutputStream outStream = new FileOutputStream(image);
                try {
                    bd.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                // The return value changes to saveFileName only after a successful write; any
                // exception is printed and the source path is returned instead.
                fromFileName=saveFileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return fromFileName;
    }

}
