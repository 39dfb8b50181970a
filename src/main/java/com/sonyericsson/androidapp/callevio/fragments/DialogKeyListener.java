package com.sonyericsson.androidapp.callevio.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the non-cancellable dialogs: it consumes the back key so the dialog stays open.
 * Kind: 0 GPService, 1 push permission, 2 privacy policy, 3 re-agreement, 4 Xperia ID.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;

    public DialogKeyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for back consumes both its down and up events; every other key is left to
        // the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
