/*
 * Installs the XperiaID dialog's three button handlers once the dialog is shown, because getButton
 * returns the buttons only then. Save, disable and cancel each receive this instance and read the
 * dialog, ID field, activity and activity holder they need from it. The handlers replace the
 * dialog's own button behaviour, so the dialog closes only when one of them calls dismiss, which
 * each of the three does.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.ActivityHolder;

public final class XperiaIdDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final EditText idInput;
    public final WebViewActivity activity;
    public final ActivityHolder activityHolder;

    public XperiaIdDialogShowListener(AlertDialog dialog, EditText idInput, WebViewActivity activity,
                                      ActivityHolder activityHolder) {
        this.dialog = dialog;
        this.idInput = idInput;
        this.activity = activity;
        this.activityHolder = activityHolder;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {

        AlertDialog dialog = this.dialog;

        // Tombol Simpan (BUTTON_POSITIVE)
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new XperiaIdSaveListener(this));

        // Nonaktifkan (BUTTON_NEGATIVE)
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new XperiaIdDisableListener(this));

        // Batal (BUTTON_NEUTRAL)
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new SettingsDialogCancelListener(this));


    }


}
