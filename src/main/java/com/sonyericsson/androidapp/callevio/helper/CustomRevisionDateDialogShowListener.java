/*
 * Wires the save and reset actions of the custom revision date dialog once it is shown, because
 * AlertDialog.getButton returns the buttons only after show. Setting a View.OnClickListener
 * directly on a button replaces the dialog's built-in handling, so the dialog stays open until a
 * listener calls dismiss. This lets the save listener keep it open on empty input. Both listeners
 * read their state from this instance.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.sonyericsson.androidapp.callevio.ActivityHolder;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

public final class CustomRevisionDateDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final EditText dateInput;
    public final WebViewActivity activity;
    public final ActivityHolder activityHolder;

    public CustomRevisionDateDialogShowListener(AlertDialog dialog, EditText dateInput, WebViewActivity activity,
                                                ActivityHolder activityHolder) {
        this.dialog = dialog;
        this.dateInput = dateInput;
        this.activity = activity;
        this.activityHolder = activityHolder;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {

        AlertDialog dialog = this.dialog;

        // Tombol Simpan (BUTTON_POSITIVE)
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new CustomRevisionDateSaveListener(this));

        // Tombol Mengatur Ulang (BUTTON_NEGATIVE)
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new CustomRevisionDateResetListener(this));

    }


}
