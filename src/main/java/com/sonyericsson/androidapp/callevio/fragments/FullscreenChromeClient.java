package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the main web view: full-screen video is shown in the fragment's
 * fullscreen_container and taken out of it again when the page or back leaves full screen.
 */
public final class FullscreenChromeClient extends WebChromeClient {
    public final WebViewFragment fragment;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    public FullscreenChromeClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time; a second request is refused.
        if (customView != null || fragment.fullscreenContainer == null) {
            // A missing container is also refused; the callback tells the WebView at once to leave
            // full screen.
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        fragment.fullscreenContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fragment.fullscreenContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // Guards against a second hide, so the callback is called once for each view that was
        // shown.
        if (customView == null) {
            return;
        }
        if (fragment.fullscreenContainer != null) {
            fragment.fullscreenContainer.removeView(customView);
            fragment.fullscreenContainer.setVisibility(View.GONE);
        }
        // Cleared before the callback, so a show request made from inside it is accepted.
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
