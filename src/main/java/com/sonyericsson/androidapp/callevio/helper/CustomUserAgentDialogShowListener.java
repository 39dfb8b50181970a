/*
 * Attaches the save and reset handlers to the custom user agent dialog's buttons once the dialog
 * is shown, because getButton returns them only after show. These View listeners replace the
 * dialog's own button handling, so the dialog closes only when a handler calls dismiss. This lets
 * an empty entry be rejected while the dialog stays open. Both handlers read their state from this
 * instance.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.sonyericsson.androidapp.callevio.ActivityHolder;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

public final class CustomUserAgentDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final EditText userAgentInput;
    public final WebViewActivity activity;
    public final ActivityHolder activityHolder;

    public CustomUserAgentDialogShowListener(AlertDialog dialog, EditText userAgentInput, WebViewActivity activity,
                                             ActivityHolder activityHolder) {
        this.dialog = dialog;
        this.userAgentInput = userAgentInput;
        this.activity = activity;
        this.activityHolder = activityHolder;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {

        AlertDialog dialog = this.dialog;

        // Tombol Simpan (BUTTON_POSITIVE)
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new CustomUserAgentSaveListener(this));

        // Reset (BUTTON_NEGATIVE)
        Button resetButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        resetButton.setOnClickListener(new CustomUserAgentResetListener(this));

    }


}
