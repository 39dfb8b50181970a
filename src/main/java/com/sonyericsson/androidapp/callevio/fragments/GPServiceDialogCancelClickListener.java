/*
 * Handles the cancel button of the Play services dialog: it closes the alert dialog and its
 * hosting fragment, then reports CANCELLED.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class GPServiceDialogCancelClickListener implements View.OnClickListener {
    public final GPServiceFragment gpServiceFragment;
    public final Dialog dialog;

    public GPServiceDialogCancelClickListener(GPServiceFragment fragment, AlertDialog dialogParam) {
        this.gpServiceFragment = fragment;
        this.dialog = dialogParam;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        gpServiceFragment.dismiss();
        // The update listener is optional; without one, the cancel reports nothing.
        if (gpServiceFragment.updateListener != null) {
            gpServiceFragment.updateListener
                    .onStatusChanged(GPServiceFragment.Status.CANCELLED);
        }
    }
}
