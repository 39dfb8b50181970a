/*
 * Dialog button click handler that ignores every click, whichever button index it receives.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.DialogInterface;

public final class EmptyDialogButtonClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
