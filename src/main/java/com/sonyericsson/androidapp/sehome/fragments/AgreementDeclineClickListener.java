package com.sonyericsson.androidapp.sehome.fragments;

import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.sonyericsson.androidapp.sehome.Launcher;
import com.sonyericsson.androidapp.sehome.util.AppUtil;
import app.callevio.listeners.LauncherScreenButtonListener;

/**
 * Listener for the Decline button of the Agreement Screen
 */
public final class AgreementDeclineClickListener
    implements View.OnClickListener {

    public final AgreementScreenFragment agreementFragment;

    /**
     * Constructor
     *
     * @param agreementFragment Agreement screen fragment
     */
    public AgreementDeclineClickListener(AgreementScreenFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    // Implements View.OnClickListener
    @Override
    public final void onClick(View v) {
        LauncherScreenButtonListener listener = agreementFragment.screenSettingsProvider;
        if (listener != null) {
            Launcher launcher = listener.launcher;
            // Remove the agreement screen fragment
            removeAgreementScreenDisplayMiniApps(launcher);

            AppUtil.clearAgreementState(launcher);
            launcher.finishAndRemoveTask();
        }
    }

    /**
     * Remove the agreement screen fragment from the launcher.
     *
     * @param launcher the instance "com.sonyericsson.androidapp.sehome.Launcher"
     *            of this application
     */
    private static void removeAgreementScreenDisplayMiniApps(Launcher launcher) {
        try {
            FragmentManager fragmentManager = launcher.getSupportFragmentManager();
            BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
            fragmentTransaction.h(launcher.agreementScreenFragment);
            fragmentTransaction.d(false);
        } catch (IllegalStateException ignore) {
            ignore.getMessage();
        }
    }
}
