package com.sonyericsson.androidapp.callevio;

import android.app.Application;

import com.sonyericsson.androidapp.callevio.adobe.TrackingHelper;

/**
 * The app's Application: initialises Adobe tracking for the whole process.
 */
public class XLJApplication extends Application {

    @Override
    public void onCreate() {
        // Application.onCreate runs once per process before any activity starts, so tracking is
        // ready for the first screen.
        super.onCreate();
        // The Adobe Launch App ID is not part of this source tree; with an empty one TrackingHelper
        // registers the extensions and skips configureWithAppId.
        TrackingHelper.initialize(this, "");
    }
}
