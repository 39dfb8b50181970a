package com.sonyericsson.androidapp.callevio.fragments;

/**
 * Gives CustomWebViewClient the WebViewFragment whose web view it serves.
 */
public final class FragmentHolder {
    /**
     * Set once in the constructor and never reassigned.
     */
    public final WebViewFragment fragment;

    public FragmentHolder(WebViewFragment fragment) {
        this.fragment = fragment;
    }
}
