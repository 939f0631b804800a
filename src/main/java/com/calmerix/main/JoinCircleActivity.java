/*
 * Base activity for joining an artist's circle inside a WebView. initWebView sets up the page view
 * and signs in by POSTing the access token with a redirect to the artist's join page. It then
 * hands the sliding panel to the subclass through setUpPanel. A second checkout WebView can be
 * attached through the setter. Back presses close that checkout view first, then step back through
 * page history, then collapse the panel, and only then leave.
 */
package com.calmerix.main;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Artist;
import com.calmerix.util.TLog;
import com.calmerix.util.TWebChromeClient;

import org.apache.http.util.EncodingUtils;

public abstract class JoinCircleActivity extends BaseActivity {
    public WebView mWebView;
    public SlidingUpPanelLayout sliding;
    public Artist mArtist;
    public FrameLayout flContainer;
    public WebView mCheckoutWebView = null;

    /**
     * mArtist must be set before this call, since its slug is read to build the redirect path.
     */
    public void initWebView() {
        flContainer = (FrameLayout) findViewById(R.id.flContainer);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TLog.d(JoinCircleActivity.this, "loading url is: " + url);

                // Returning false lets the WebView load every URL itself; the override only logs
                // it.
                return false;
            }
        };
        mWebView.setWebViewClient(client);
        mWebView.setWebChromeClient(new TWebChromeClient(this, mWebView, client));

        // The form body carries the access token and a relative redirect path, for example
        // "/some-slug/circle/join", encoded as UTF-8 bytes.
        String postData = "access_token=" + CalmerixApplication.getAccessToken() +
                "&redirect_url=/" + mArtist.getSlug() + "/circle/join";

        mWebView.postUrl("https://app.example/login/webview", EncodingUtils.getBytes(postData, "UTF-8"));

        sliding = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Runs last, so subclasses see sliding already assigned.
        setUpPanel();
    }

    @Override
    public void onBackPressed() {
        // The checkout view is removed from the container before it is destroyed and cleared, so
        // the next back press falls through to the later cases.
        if (mCheckoutWebView != null) {
            flContainer.removeView(mCheckoutWebView);
            mCheckoutWebView.destroy();
            mCheckoutWebView = null;
        }
        else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (sliding != null && sliding.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    public WebView getCheckoutWebview() {
        return mCheckoutWebView;
    }
    public FrameLayout getContainer() {
        return flContainer;
    }
    /**
     * Requires a checkout view to be set; unlike onBackPressed, it does not remove the view from
     * flContainer.
     */
    public void destroyCheckoutWebview() {
        mCheckoutWebView.destroy();
        mCheckoutWebView = null;
    }
    public void setCheckoutWebview(WebView view) {
        mCheckoutWebView = view;
    }
    public abstract void setUpPanel();
}
