/*
 * Receives a dialog's cancel and dismiss callbacks and keeps the DialogHelper.DialogHelperListener
 * given at construction; both callbacks return without acting.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.DialogInterface;

public final class DialogHelperCloseListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /**
     * Set once in the constructor and never reassigned.
     */
    public final DialogHelper.DialogHelperListener dialogListener;

    public DialogHelperCloseListener(DialogHelper.DialogHelperListener dialogHelperListener) {
        this.dialogListener = dialogHelperListener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }
}
