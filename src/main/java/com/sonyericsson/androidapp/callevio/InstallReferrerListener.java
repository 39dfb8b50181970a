package com.sonyericsson.androidapp.callevio;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

/**
 * Reads the install referrer once the Play Store connection is set up, marks it processed and
 * tracks the launch with it. When the referrer cannot be read the launch is tracked without one,
 * and the referrer is asked for again on the next launch.
 */
public final class InstallReferrerListener implements InstallReferrerStateListener {

    public final Launcher launcher;
    public final InstallReferrerClient client;

    public InstallReferrerListener(Launcher launcher, InstallReferrerClient client) {
        this.launcher = launcher;
        this.client = client;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Stays empty when setup did not return OK, when the referrer is null, or when reading it
        // throws.
        String referrer = "";
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                ReferrerDetails details = client.getInstallReferrer();
                if (details.getInstallReferrer() != null) {
                    referrer = details.getInstallReferrer();
                }
                // Skipped when getInstallReferrer throws, so the referrer is not marked as
                // processed.
                PreferencesUtil.setReferrerHasBeenProcessed(launcher.getApplicationContext());
            } catch (RemoteException e) {
                e.getMessage();
            }
        }
        // The launch is tracked once per setup callback, whatever the response code.
        launcher.trackLaunch(referrer);
        // The connection is closed once the referrer has been read or has failed; this client is
        // not used again.
        client.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
