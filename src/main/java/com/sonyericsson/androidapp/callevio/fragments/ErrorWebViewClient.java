package com.sonyericsson.androidapp.callevio.fragments;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the bundled error page in the agreement screens: the page stays in place, its links
 * are not followed. Kind: 0 agreement, 1 push permission, 2 re-agreement.
 */
public final class ErrorWebViewClient extends WebViewClient {
    public final int kind;

    public ErrorWebViewClient(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels every navigation, so tapping a link leaves the error page in
        // place.
        return true;
    }
}
