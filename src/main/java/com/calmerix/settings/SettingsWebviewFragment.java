/*
 * Shows a web page inside the settings host. The URL and the action bar title come from the
 * fragment arguments, and a loading view is hidden once a page finishes loading.
 */
package com.calmerix.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmerix.R;

/**
 * Shows the page at the "settings:webview_url" argument, titled with "settings:actionbar_text".
 * Links open in the same view.
 */
public class SettingsWebviewFragment extends Fragment {

    SettingsActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_webview, container, false);
        mActivity = (SettingsActivity) getActivity();

        mActivity.setActionBarMenuResource(0);
        // getArguments must not be null here; SettingsFragment puts both keys in the bundle when
        // it opens this screen.
        mActivity.setActionBarTitleText(getArguments().getString("settings:actionbar_text"));

        final View vLoading = v.findViewById(R.id.vLoading);
        WebView webView = (WebView) v.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a client makes the view load links itself. onPageFinished also fires for later
        // pages, where hiding the loading view again changes nothing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                vLoading.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getArguments().getString("settings:webview_url"));
        return v;
    }
}
