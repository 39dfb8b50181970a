/*
 * Handles a tap on the agreement screen's accept button. It first records the user's consent in
 * preferences, and then continues only when the fragment has a screen button listener. In that
 * case it cancels the agreement renewal notification, removes the agreement fragment, stores the
 * accept time and a revision date, reports consent to tracking and queues the advertising-ID send.
 * Finally it lets the launcher go on with its Play services check.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.content.Context;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.adid.AdIdSendWorker;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import app.callevio.listeners.LauncherScreenButtonListener;

/**
 * Listener for the Accept button of the Agreement Screen
 */
public final class AgreementAcceptClickListener
    implements View.OnClickListener
{

    public final AgreementScreenFragment agreementFragment;

    public AgreementAcceptClickListener(AgreementScreenFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    @Override
    public final void onClick(View v) {
        AgreementScreenFragment fragment = agreementFragment;
        Context context = fragment.getActivity();
        // Consent is saved before the null check, so it is stored even when no listener is
        // attached and none of the later steps run.
        PreferencesUtil.setUserAgreed(context);
        LauncherScreenButtonListener listener = fragment.screenSettingsProvider;
        if (listener != null) {
            Launcher launcher = listener.launcher;
            int NOTIFICATION_ID_AGREE_RENEWAL = 95111210;
            NotificationManagerCompat.from(launcher).cancel(null, NOTIFICATION_ID_AGREE_RENEWAL);
            // commit() throws IllegalStateException once the activity has saved its state; the
            // exception is caught so the dates, tracking and launcher steps still run.
            try {
                FragmentManager fm = launcher.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(launcher.agreementFragment);
                fragmentTransaction.commit();
            } catch (IllegalStateException ignore) {
                ignore.getMessage();
            }
            // The accept time keeps seconds and a zone offset, while the revision date on the next
            // line keeps only year, month and day as eight digits.
            PreferencesUtil.setAgreementAcceptDate(launcher, AppUtil.formatCurrentDate("yyyy-MM-dd'T'HH:mm:ssXXX"));
            PreferencesUtil.setCompareRevisionDate(launcher, AppUtil.formatCurrentDate("yyyyMMdd"));
            TrackingWrapper.trackConsentAgreed(launcher);
            AdIdSendWorker.enqueueAdIdSend(launcher);
            launcher.checkPlayServicesThenProceed();
        }
    }
}
