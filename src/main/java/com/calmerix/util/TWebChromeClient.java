/*
 * Lets pages in JoinCircleActivity's WebView open pop-up windows. onCreateWindow builds a new
 * WebView with the same WebViewClient and this chrome client, adds it to the activity's container,
 * and returns it to the page through the transport message, recording it as the checkout webview.
 * onCloseWindow removes the window again and destroys it, through the activity when it is the
 * checkout webview.
 */
package com.calmerix.util;

import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmerix.main.JoinCircleActivity;

public class TWebChromeClient extends WebChromeClient {

    JoinCircleActivity context;
    WebView mWebView;
    WebViewClient mWebViewClient;
    public TWebChromeClient(JoinCircleActivity ctx, WebView webview, WebViewClient mWebViewClient) {
        super();
        mWebView = webview;
        context = ctx;
        this.mWebViewClient=mWebViewClient;
    }
    
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        context.getContainer().removeView(window);
        // A window that is no longer the recorded checkout webview, such as an earlier pop-up
        // replaced by a later one, is destroyed directly.
        if (window == context.getCheckoutWebview()) {
            context.destroyCheckoutWebview();
        } else {
            window.destroy();
        }
        
    }
    
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(context);
        newWebView.setWebViewClient(mWebViewClient);
        // Reusing this client means pop-ups opened from the pop-up are handled the same way.
        newWebView.setWebChromeClient(this);
        
        newWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        newWebView.getSettings().setJavaScriptEnabled(true);
        
        context.getContainer().addView(newWebView);
        // The transport must receive the new view before sendToTarget. Returning true tells
        // WebView that a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        context.setCheckoutWebview(newWebView);
        return true;
    }
}
