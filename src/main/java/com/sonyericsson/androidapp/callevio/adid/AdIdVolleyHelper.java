package com.sonyericsson.androidapp.callevio.adid;

import app.network.ContextHttpStack;

import android.content.Context;

import app.shared.CoreUtils;

import app.http.HttpRequestQueue;

/**
 * Holds the process-wide request queue for ad-ID uploads; instance is set by AdIdSendWorker under
 * the class lock.
 */
public class AdIdVolleyHelper {

    public Context context;
    public HttpRequestQueue requestQueue;
    public static AdIdVolleyHelper instance;

    /**
     * Builds the queue on first use from the application context; later calls return the same
     * queue.
     */
    public HttpRequestQueue getRequestQueue() {
        if (requestQueue == null) {
            ContextHttpStack newImageLoader = new ContextHttpStack();
            newImageLoader.context = context;
            requestQueue = CoreUtils.newRequestQueue(context.getApplicationContext(), newImageLoader);
        }
        return requestQueue;
    }
}
