/*
 * Shows a web page whose address and title come from the launching Intent's extras, in a WebView
 * with JavaScript enabled and, on API 17 and above, this activity exposed to page scripts under
 * the name in INVOKE_TAG. onCreate reads the extras, initializingView inflates the layout, binds
 * the @InjectId fields and configures the WebView, and initializingData then sets the title and
 * loads the page; loadUrl needs the bound view, so this order is required. After each page load a
 * blurred snapshot goes into the background ImageView, and Back walks WebView history before
 * leaving.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.util.UtilBitmap;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

public class ActivityWebViewPartyExchange extends BaseActivity {
    public static final String INVOKE_TAG = "InvokeTag";

    @InjectId(id = R.id.id_1)
    WebView mWebView;
    @InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
    MyFontTextView textTitle;
    @InjectId(id = R.id.id_0)
    ImageView imageView;
    String title;
    String url;

    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取参数
        Bundle bundle = getIntent().getExtras();
        // Without extras both url and title stay null, and the title view keeps its layout text.
        if (bundle != null) {
            url = bundle.getString("com.dalvoro.framework.common.URL");
            title = bundle.getString("com.dalvoro.framework.common.TITLE");
        }

        initializingView();
        initializingData();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_web_view_party_exchange);

        // Must run after setContentView because it looks the @InjectId views up in the inflated
        // layout; until it runs, mWebView, textTitle and imageView are null.
        Injector.injecting(this);

        // 参数
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(this, INVOKE_TAG);
        }
        WebSettings settings = mWebView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs on every finished load; setLayerType is called only on API 11 and above,
                // where that method exists.
                view.setBackgroundColor(Color.TRANSPARENT);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // blur a snapshot of the loaded page into the background image
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UtilBitmap util = new UtilBitmap(getActivity());
                        Bitmap bitmap = util.genViewBlurBitmap(mWebView, 720, 1024, 0.0f, 0.0f, 6.0f, 20);
                        imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                }, 500);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
        });
    }

    /*初始化数据*/
    @Override
    protected void initializingData() {
        if (title != null)
            textTitle.setText(title);
        mWebView.loadUrl(url);
    }

    @Override
    public void toolbarBackOnclick(final View view) {
        super.toolbarBackOnclick(view);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and closes the activity only when
        // there is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
