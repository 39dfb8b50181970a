/*
 * Supplies one shared Volley RequestQueue and ImageLoader. On the first call getInstance builds
 * the queue from the application context with a UserAgentStack, then builds the loader over that
 * queue with a BitmapCache created with 25. Later calls return the same instance and ignore their
 * context.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;

import app.webview.ui.UserAgentStack;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyHelper
{
    public static VolleyHelper instance;
    public Context context;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;

    public static synchronized VolleyHelper getInstance(final Context context) {
        if (VolleyHelper.instance == null) {
            final VolleyHelper helper = new VolleyHelper();
            helper.context = context;
            final RequestQueue requestQueue = helper.requestQueue = helper.getRequestQueue();
            helper.imageLoader = new ImageLoader(requestQueue, new BitmapCache(25));
            VolleyHelper.instance = helper;
        }
        return VolleyHelper.instance;
    }

    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    /**
     * Builds the queue lazily. getInstance calls this after setting context, so context must be
     * non-null before the first call.
     */
    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this.context.getApplicationContext(), new UserAgentStack());
        }
        return this.requestQueue;
    }
}
