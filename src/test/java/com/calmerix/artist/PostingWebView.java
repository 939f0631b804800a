/*
 * Records what a WebView is asked to post instead of loading it, so tests can read back the posted
 * address and the form body as UTF-8 text.
 */
package com.calmerix.artist;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** Robolectric's WebView, keeping the address and form body of postUrl (a WebView loads nothing here). */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

    public String url;
    private byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.url = url;
        this.postData = postData;
    }

    /**
     * If postUrl was never called, postData is still null and the String constructor throws
     * NullPointerException.
     */
    public String body() {
        return new String(postData, StandardCharsets.UTF_8);
    }

    public static PostingWebView of(WebView view) {
        return Shadow.extract(view);
    }
}
