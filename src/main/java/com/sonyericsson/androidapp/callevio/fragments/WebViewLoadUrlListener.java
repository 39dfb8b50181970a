package com.sonyericsson.androidapp.callevio.fragments;

import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

/**
 * Shows the fragment's loading layout while a page loads and hides it when the load ends, with or
 * without an error.
 */
public final class WebViewLoadUrlListener implements CustomWebView.LoadUrlListener {
    public final WebViewFragment fragment;

    public WebViewLoadUrlListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadStart() {
        WebViewFragment.setControlsVisible(fragment, true);
    }

    @Override
    public void onLoadFinished() {
        WebViewFragment.setControlsVisible(fragment, false);
    }

    @Override
    public void onLoadError() {
        WebViewFragment.setControlsVisible(fragment, false);
    }
}
