/*
 * Dismisses whichever dialog reports the click, whatever button was pressed.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
