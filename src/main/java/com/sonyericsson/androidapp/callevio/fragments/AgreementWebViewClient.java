package com.sonyericsson.androidapp.callevio.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

/**
 * Client of the web page in the agreement screens. When the page fails to load, the page is hidden
 * and the bundled error page beside it is shown; a page that loads hides the error page. Kind: 0
 * AgreementScreenFragment, 1 NotificationPermissionReqFragment, 2 ReAgreementFragment.
 */
public final class AgreementWebViewClient extends WebViewClient {
    public final int kind;
    public final Fragment fragment;
    /**
     * Set by a main-frame error and reset when the next page starts; it is read when the page
     * finishes.
     */
    public boolean loadFailed = false;

    public AgreementWebViewClient(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Reset here so that a retry that succeeds hides the error page again.
        loadFailed = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors in subresources such as images keep the page visible; a null request is treated
        // as the main frame.
        if (request == null || request.isForMainFrame()) {
            loadFailed = true;
            showErrorPage(true);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // onPageFinished also fires after an error, so the error page stays shown until a later
        // load starts and finishes without one.
        showErrorPage(loadFailed);
    }

    public final void showErrorPage(boolean show) {
        CustomWebView webView;
        CustomWebView errorWebView;
        switch (kind) {
            case 0:
                webView = ((AgreementScreenFragment) fragment).agreementWebView;
                errorWebView = ((AgreementScreenFragment) fragment).errorWebView;
                break;
            case 1:
                webView = ((NotificationPermissionReqFragment) fragment).webView;
                errorWebView = ((NotificationPermissionReqFragment) fragment).errorWebView;
                break;
            // Any kind other than 0 or 1 is cast to ReAgreementFragment; a fragment of another
            // type throws ClassCastException here.
            default:
                webView = ((ReAgreementFragment) fragment).webView;
                errorWebView = ((ReAgreementFragment) fragment).errorWebView;
                break;
        }
        // The fields are null once the fragment's views are destroyed.
        if (webView != null) {
            webView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (errorWebView != null) {
            errorWebView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
