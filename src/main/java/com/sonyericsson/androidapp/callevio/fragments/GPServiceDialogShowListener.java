/*
 * Runs when the Play services dialog appears and checks availability against the version the
 * client library requires. On SUCCESS it reports that status to the fragment's update listener, if
 * one is set. Otherwise it copies the dialog's own message text into the supplied view.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class GPServiceDialogShowListener implements DialogInterface.OnShowListener {
    public final GPServiceFragment gpServiceFragment;
    public final TextView messageView;
    public final Dialog dialog;

    public GPServiceDialogShowListener(GPServiceFragment fragment, TextView view, AlertDialog dialogParam) {
        this.gpServiceFragment = fragment;
        this.messageView = view;
        this.dialog = dialogParam;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        GoogleApiAvailability checker = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS, such as missing, outdated or disabled services, takes the
        // else branch.
        if (checker.isGooglePlayServicesAvailable(gpServiceFragment.getActivity(), GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
                == ConnectionResult.SUCCESS) {
            if (gpServiceFragment.updateListener != null) {
                gpServiceFragment.updateListener
                        .onStatusChanged(GPServiceFragment.Status.SUCCESS);
            }
        } else {
            // Reads the platform's standard message view inside the AlertDialog, so the supplied
            // view shows the same text the dialog was built with.
            CharSequence message = ((TextView) dialog.findViewById(
                    android.R.id.message)).getText();
            messageView.setText(message);
        }
    }
}
