package com.sonyericsson.androidapp.sehome.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import playservices.PlayServicesAvailability;
import playservices.PlayServicesChecker;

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
        PlayServicesChecker checker = PlayServicesAvailability.INSTANCE;
        if (checker.getAvailabilityStatus(gpServiceFragment.getActivity(), PlayServicesChecker.REQUIRED_VERSION)
                == 0) {
            if (gpServiceFragment.updateListener != null) {
                gpServiceFragment.updateListener
                        .onStatusChanged(GPServiceFragment.Status.SUCCESS);
            }
        } else {
            CharSequence message = ((TextView) dialog.findViewById(
                    android.R.id.message)).getText();
            messageView.setText(message);
        }
    }
}
