/*
 * Holds the single Volley request queue for the ad ID upload. The queue is built lazily with a
 * HeaderInterceptor from the stored context, so context must be assigned before getRequestQueue is
 * first called, as AdIdSendWorker does.
 */
package com.sonyericsson.androidapp.callevio.adid;

import app.http.headers.HeaderInterceptor;

import android.content.Context;

import com.android.volley.toolbox.Volley;

import com.android.volley.RequestQueue;

public class AdIdVolleyHelper {

    public Context context;
    public RequestQueue requestQueue;
    public static AdIdVolleyHelper instance;

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            HeaderInterceptor headerInterceptor = new HeaderInterceptor();
            headerInterceptor.context = context;
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), headerInterceptor);
        }
        return requestQueue;
    }
}
