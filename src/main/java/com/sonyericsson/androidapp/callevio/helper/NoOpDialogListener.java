/*
 * Dialog click handler whose onClick does nothing with either the dialog or the button pressed.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
