package com.sonyericsson.androidapp.callevio.fragments;

import android.window.OnBackInvokedCallback;

/**
 * Back callback that the non-cancellable dialogs register on API 33 and above. It swallows the
 * back gesture, so those dialogs can only be left through their buttons. Kind: 0 GPService, 1 push
 * permission, 2 privacy policy, 3 re-agreement, 4 Xperia ID.
 */
public final class BackInvokedCallback implements OnBackInvokedCallback {
    /**
     * Stored for each dialog; the callback behaves the same for every value.
     */
    public final int kind;

    public BackInvokedCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onBackInvoked() {
        // Every kind consumes back and does nothing else.
    }
}
