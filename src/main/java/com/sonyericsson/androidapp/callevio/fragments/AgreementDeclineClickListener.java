package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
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
     * @param launcher the instance "com.sonyericsson.androidapp.callevio.Launcher"
     *            of this application
     */
    private static void removeAgreementScreenDisplayMiniApps(Launcher launcher) {
        try {
            FragmentManager fragmentManager = launcher.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(launcher.agreementFragment);
            fragmentTransaction.commit();
        } catch (IllegalStateException ignore) {
            ignore.getMessage();
        }
    }
}
