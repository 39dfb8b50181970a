package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;

/**
 * Posted by WebViewFragment.setControlsVisible to hide the loading layout after a short delay.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final WebViewFragment fragment;

    public DelayedTask(int kind, WebViewFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The view may be gone by the time the task runs.
        if (fragment.loadingLayout != null) {
            // INVISIBLE keeps the layout's space, unlike GONE, so the views around it do not move.
            fragment.loadingLayout.setVisibility(View.INVISIBLE);
        }
    }
}
