/*
 * Dialog click handler whose onClick returns at once, ignoring the dialog and the button index.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
