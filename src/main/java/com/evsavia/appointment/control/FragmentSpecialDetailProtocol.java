/*
 * Shows a web page inside a fragment hosted by ActivitySpecialDetail. onCreate reads the id from
 * the arguments, keeps the host activity and runs dependency injection. onCreateView builds the
 * view once and hands the same view back on later calls. initializingData is called from outside
 * the fragment and loads the URL only after the WebView exists, so calling it before onCreateView
 * does nothing.
 */
package com.evsavia.appointment.control;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.util.Util;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

/**
 * 规则: the third tab of ActivitySpecialDetail, the topic's rules page (Util.urlSpecialProtocol) in a
 * WebView. The page is loaded the first time the tab is selected.
 */
public class FragmentSpecialDetailProtocol extends Fragment {

    @Inject
    JSONSerializer mJSONSerializer;

    ActivitySpecialDetail activity;
    View rootView;
    WebView mWebView;
    Integer specialId;

    /**
     * Factory that attaches the given bundle as arguments; onCreate requires the bundle to carry
     * the int id under the key it reads.
     */
    public static Fragment instance(Bundle bundle) {
        FragmentSpecialDetailProtocol fragment = new FragmentSpecialDetailProtocol();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for a fragment created without instance(...), so this line
        // depends on the factory; an absent key yields 0.
        specialId = getArguments().getInt("com.dalvoro.framework.common.ID");
        // The cast throws ClassCastException if this fragment is attached to any other activity.
        activity = (ActivitySpecialDetail) getActivity();
        // Injection fills mJSONSerializer and must run before any field marked @Inject is used.
        Constants.getMyApplication(activity).getAppComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeping rootView across onCreateView calls preserves the WebView and the page already
        // loaded when the fragment's view is recreated.
        if (rootView == null) {
            rootView = initializingView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view may have only one parent; detaching it from its previous container avoids an
        // IllegalStateException when it is added again.
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    View initializingView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_special_detail_protocol, container, false);
        mWebView = (WebView) view.findViewById(R.id.id_0);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing URLs to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        return view;
    }

    public void initializingData() {
        // Loads once; selecting the tab again keeps the page as it is.
        if (mWebView != null && mWebView.getUrl() == null) {
            // A null getUrl() is used as the "not loaded yet" test, so a page that is loading or
            // loaded is never reloaded here.
            mWebView.loadUrl(Util.urlSpecialProtocol(specialId));
        }
    }
}
