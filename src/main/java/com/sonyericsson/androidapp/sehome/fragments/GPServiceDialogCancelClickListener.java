package com.sonyericsson.androidapp.sehome.fragments;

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
        gpServiceFragment.G(false, false);
        if (gpServiceFragment.updateListener != null) {
            gpServiceFragment.updateListener
                    .onStatusChanged(GPServiceFragment.Status.CANCELLED);
        }
    }
}
