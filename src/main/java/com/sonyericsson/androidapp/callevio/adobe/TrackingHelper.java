/*
 * Wraps the Adobe mobile SDK behind static methods that catch their exceptions. initialize
 * registers the extensions and sets the application context and the initialized flag; trackAction
 * and trackState send only when that flag is set and a network is active, after copyContextData
 * has prefixed the events and products keys. getVisitorId fires two asynchronous identity requests
 * whose callbacks fill shared static fields and flags, then polls those flags.
 */
package com.sonyericsson.androidapp.callevio.adobe;

import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Identity;

import app.common.ServiceDispatcher;

import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.adobe.marketing.mobile.analytics.internal.AnalyticsExtension;
import com.adobe.marketing.mobile.identity.IdentityExtension;
import com.adobe.marketing.mobile.lifecycle.LifecycleExtension;
import com.adobe.marketing.mobile.signal.internal.SignalExtension;
import com.adobe.marketing.mobile.userprofile.UserProfileExtension;
import com.sonyericsson.androidapp.callevio.XLJApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TrackingHelper {
    /**
     * Set true only after extension registration finishes without an exception; the track methods
     * drop every call while it is false.
     */
    public static boolean initialized = false;
    /**
     * Null until initialize runs, which makes isNetworkAvailable return false.
     */
    public static Context context;

    public static String visitorIdentifier;
    public static String experienceCloudId;
    /**
     * Set by the request callbacks and reset by getVisitorId, which polls them to know when each
     * reply has arrived.
     */
    public static boolean visitorIdReceived;
    public static boolean identityReceived;

    /**
     * Asks the analytics extension for the visitor identifier with a 5 s response timeout. The
     * reply goes to the callback and is not returned here.
     */
    public static void requestVisitorId() {
        Analytics.getVisitorIdentifier(identifier -> {
            visitorIdentifier = identifier;
            visitorIdReceived = true;
        });
    }

    /**
     * Returns at once; the callback later stores the Experience Cloud ID and sets
     * identityReceived.
     */
    public static void requestExperienceCloudId() {
        Identity.getExperienceCloudId(ecid -> {
            experienceCloudId = ecid;
            identityReceived = true;
        });
    }

    /**
     * Every key and value is cast to String, so a non-String entry or a null map throws and the
     * method returns null, which the track methods treat as nothing to send. Example:
     * {events=event4, &&c1=x} becomes {&&events=event4, &&c1=x}.
     */
    public static HashMap copyContextData(HashMap data) {
        try {
            HashMap result = new HashMap<>();
            for (Object o : data.entrySet()) {
                Map.Entry pair = (Map.Entry) o;
                String key = (String) pair.getKey();
                String value = (String) pair.getValue();
                if ("events".equals(key) || "products".equals(key)) key = "&&" + key;
                result.put(key, value);
            }
            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void initialize(XLJApplication application, String reportSuite) {
        try {
            context = application.getApplicationContext();
            MobileCore.setApplication(application);
            MobileCore.setLogLevel(LoggingMode.WARNING);
            MobileCore.registerExtensions(Arrays.asList(new Class[]{
                    AnalyticsExtension.class, UserProfileExtension.class,
                    IdentityExtension.class, LifecycleExtension.class,
                    SignalExtension.class}), new ServiceDispatcher(6));
            // A null or empty report suite skips configuration, yet initialized still becomes
            // true.
            if (reportSuite != null && !reportSuite.equals("")) {
                MobileCore.configureWithAppID(reportSuite);
            }
            initialized = true;
        } catch (Exception ex) {
            initialized = false;
        }
    }

    /**
     * True when the active network reports any capabilities; it does not check that the network
     * reaches the internet.
     */
    public static boolean isNetworkAvailable() {
        boolean result = false;
        try {
            if (context == null)
                return result;
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCapabilities =
                    connectivityManager.getNetworkCapabilities(
                            connectivityManager.getActiveNetwork());
            result = networkCapabilities != null;
        } catch (Exception ex) { }
        return result;
    }

    public static void trackAction(String action, HashMap data) {
        try {
            // Calls made before initialize or while offline are dropped, not queued.
            if (initialized && isNetworkAvailable()) {
                HashMap result = copyContextData(data);
                if (result != null) {
                    MobileCore.trackAction(action, result);
                }
            }
        } catch (Exception ex) { }
    }

    public static void trackState(String screenName, HashMap data) {
        try {
            if (initialized && isNetworkAvailable()) {
                HashMap result = copyContextData(data);
                if (result != null) {
                    MobileCore.trackState(screenName, result);
                }
            }
        } catch (Exception ex) { }
    }

    public static String getVisitorId() {
        String visitorId = "";
        try {
            // Once either identifier is known, no request is made and the stored value is returned
            // without waiting.
            if (visitorIdentifier == null && experienceCloudId == null) {
                // Resetting the flags first stops replies from an earlier round from ending this
                // wait early.
                identityReceived = visitorIdReceived = false;
                requestVisitorId();
                requestExperienceCloudId();

                // Wait up to 30 x 100 ms for both identity responses
                int visitCount = 0;
                // This blocks the calling thread for about 3 s at most; if time runs out, the
                // result is whatever the callbacks have stored so far.
                while ((!identityReceived || !visitorIdReceived) && visitCount < 30) {
                    Thread.sleep(100);
                    visitCount++;
                }
            }

            // The analytics visitor identifier wins over the Experience Cloud ID; with neither,
            // the empty string is returned.
            if (visitorIdentifier != null) visitorId = visitorIdentifier;
            else if (experienceCloudId != null) visitorId = experienceCloudId;
        } catch (Exception ex) { }
        return visitorId;
    }

}
