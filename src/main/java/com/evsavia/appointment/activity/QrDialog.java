/*
 * Full-screen image viewer. The "url" extra is passed through Util.wrapImageUrlByFilename, and the
 * result goes to the shared ImageLoader singleton, which draws it into the view.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the picture whose file name comes under "url" over the screen; a tap closes it.
 */
public class QrDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_dialog);
        ImageView imageView = (ImageView) findViewById(R.id.id_0);
        ImageLoader.getInstance().displayImage(Util.wrapImageUrlByFilename(getIntent().getStringExtra("url")), imageView);
        // The image itself is the only close control; finishing returns to the calling screen.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
