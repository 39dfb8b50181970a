package com.sonyericsson.androidapp.callevio;

import android.content.Context;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's Play services advertising-ID service, which Robolectric lacks: answers with this device's id. */
@Implements(AdvertisingIdClient.class)
public class AdvertisingIdShadow {
    /**
     * One id per JVM run, so every lookup in a run reports the same advertising ID; a test may
     * assign its own.
     */
    public static String id = UUID.randomUUID().toString();

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        // The second argument is the limit-ad-tracking flag, so the app always sees tracking
        // allowed.
        return new AdvertisingIdClient.Info(id, false);
    }
}
