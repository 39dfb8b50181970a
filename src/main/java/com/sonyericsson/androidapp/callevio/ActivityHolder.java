package com.sonyericsson.androidapp.callevio;

/**
 * Hands WebViewActivity to the debug dialogs (staging URL, user agent, revision date and Xperia
 * ID), whose listeners act on the activity.
 */
public final class ActivityHolder {

    /**
     * Set once in the constructor and never reassigned.
     */
    public final WebViewActivity activity;

    public ActivityHolder(WebViewActivity activity) {
        this.activity = activity;
    }
}
