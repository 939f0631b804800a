/*
 * Shows a WebView that signs the current user in by POSTing the app's access token and a redirect
 * path built from the artist's slug, then follows the page it lands on. One WebViewClient logs
 * each URL it lets load and hides the loading view when a page finishes. A WebChromeClient answers
 * pop-up requests by stacking one extra WebView over the main one inside flContainer. The back
 * button first closes that pop-up, then walks the main WebView's history, and only then leaves the
 * activity.
 */
package com.calmerix.circles;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Artist;
import com.calmerix.main.BaseActivity;
import com.calmerix.util.TLog;

import org.apache.http.util.EncodingUtils;

public class SubscribeActivity extends BaseActivity {

    public WebView        mWebView;
    public FrameLayout flContainer;
    /**
     * The single pop-up WebView shown on top of mWebView, or null when none is open;
     * onCreateWindow sets it, and a back press or onCloseWindow clears it.
     */
    public WebView mCheckoutWebView     = null;

    public Artist mArtist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_subscribe);
        // Expects an "artist" Parcelable extra; initWebView reads its slug, so this must run
        // before initWebView.
        mArtist = getIntent().getExtras().getParcelable("artist");

        // Must be assigned before initWebView, which calls showLoadingView.
        loading     = findViewById(R.id.loading);

        initWebView();
    }

    public void initWebView(){
        flContainer = (FrameLayout) findViewById(R.id.flContainer);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Letting scripts open windows, together with multiple-window support, makes WebView call
        // onCreateWindow on the chrome client instead of loading pop-ups in place.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                TLog.d(SubscribeActivity.this, "loading url is: " + url);
                // Returning false lets the WebView load the URL itself; the override only logs it.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Also runs for pop-up windows, since they are given the same client.
                hideLoadingView();
            }

        };
        mWebView.setWebViewClient(mClient);
        mWebView.setWebChromeClient(new SubscribeWebChromeClient());

        showLoadingView();
        // log in inside the web view, then redirect to the artist's circle join page
        String postData = "access_token=" + CalmerixApplication.getAccessToken() +
                "&redirect_url=/" + mArtist.getSlug() + "/circle/join";
        // Example: slug "band" gives redirect_url=/band/circle/join; the body is sent in a POST as
        // UTF-8 bytes.
        mWebView.postUrl("https://service.example/login/webview", EncodingUtils.getBytes(postData, "UTF-8"));
    }

    /**
     * Shared by mWebView and by every pop-up created in onCreateWindow.
     */
    WebViewClient mClient;
    View loading;

    public void hideLoadingView(){
        loading.setVisibility(View.GONE);
    }

    public void showLoadingView(){
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An open pop-up is closed first, so back never navigates the main page while the pop-up
        // covers it.
        if (mCheckoutWebView != null) {
            flContainer.removeView(mCheckoutWebView);
            // The view is removed from the layout before destroy, and the field is then nulled so
            // onCloseWindow and later back presses no longer touch it.
            mCheckoutWebView.destroy();
            mCheckoutWebView = null;
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    class SubscribeWebChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // Only the window tracked in mCheckoutWebView is removed and destroyed.
            if (window != null && window == mCheckoutWebView) {
                flContainer.removeView(mCheckoutWebView);
                mCheckoutWebView.destroy();
                mCheckoutWebView = null;
            }
        }
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Builds the pop-up in code to fill its parent, with the same clients as the main
            // view, so its page-finished and close events reach this activity.
            WebView newWebView = new WebView(SubscribeActivity.this);
            newWebView.setWebViewClient(mClient);
            newWebView.setWebChromeClient(this);
            newWebView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            newWebView.getSettings().setJavaScriptEnabled(true);
            // An earlier pop-up is taken down before the new one is added.
            if (mCheckoutWebView != null) {
                flContainer.removeView(mCheckoutWebView);
                mCheckoutWebView.destroy();
            }
            flContainer.addView(newWebView);
            // The new WebView goes back to the opener through the message's WebViewTransport,
            // sendToTarget delivers it, and returning true tells WebView that a window was
            // created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            // Only one pop-up is tracked, so opening another replaces the earlier one.
            mCheckoutWebView = newWebView;
            return true;
        }

    }
}
