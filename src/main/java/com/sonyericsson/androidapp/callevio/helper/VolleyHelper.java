package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;

import app.webview.ui.UserAgentStack;

import cache.BitmapCache;

/**
 * Process-wide holder for one request queue and image loader.
 */
public class VolleyHelper
{
    public static VolleyHelper instance;
    public Context context;
    public r1.l_2 requestQueue;
    public s1.h imageLoader;

    /**
     * The first context given is kept; later calls ignore their context.
     */
    public static synchronized VolleyHelper getInstance(final Context context) {
        if (VolleyHelper.instance == null) {
            final VolleyHelper helper = new VolleyHelper();
            helper.context = context;
            final r1.l_2 requestQueue = helper.requestQueue = helper.getRequestQueue();
            // The bitmap cache is created with 25 as its size argument.
            helper.imageLoader = new s1.h(requestQueue, new BitmapCache(25));
            VolleyHelper.instance = helper;
        }
        return VolleyHelper.instance;
    }

    public s1.h getImageLoader() {
        return this.imageLoader;
    }

    public r1.l_2 getRequestQueue() {
        if (this.requestQueue == null) {
            // The application context is used so the queue does not hold the caller's activity.
            this.requestQueue = l3.b_2.L(this.context.getApplicationContext(), new UserAgentStack());
        }
        return this.requestQueue;
    }
}
