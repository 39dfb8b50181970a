package com.sonyericsson.androidapp.callevio;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's Google Play services, which Robolectric lacks: reports the status a run sets. */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {
    /**
     * Static so a test can set it before the activity exists. It keeps its value until something
     * sets it again.
     */
    public static int status = ConnectionResult.SUCCESS;

    /**
     * The minimum version is ignored. Every call returns the set status.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return status;
    }
}
