/*
 * Holds an app's name and BeaconConfig, with batch size and retry limit starting at 2 and sending
 * enabled; the constructor rejects a null or empty name.
 */
package app.beacon.transport;

import kotlin.jvm.internal.Intrinsics;

import prc.beacon.BeaconConfig;

public final class AppSettings {
    public final String appName;
    public int batchSize;

    public int retryLimit;
    public boolean enabled;

    public final BeaconConfig config;

    public AppSettings(String appName, BeaconConfig config) {
        Intrinsics.checkNotNullParameter(appName, "appName");
        this.batchSize = 2;
        this.retryLimit = 2;
        this.enabled = true;
        // Any zero-length name throws, so a constructed AppSettings always has a non-empty
        // appName.
        if (appName.length() <= 0) {
            throw new IllegalArgumentException("The appName is empty.");
        }
        this.appName = appName;
        this.config = config;
    }
}
