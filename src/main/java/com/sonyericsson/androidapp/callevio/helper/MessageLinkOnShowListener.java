/*
 * When a dialog is shown, makes the links in an AlertDialog's message text clickable by giving its
 * message view a link movement method.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public final class MessageLinkOnShowListener implements DialogInterface.OnShowListener {
    public final DialogHelper.DialogHelperListener listener;
    public MessageLinkOnShowListener(DialogHelper.DialogHelperListener listener) {
        this.listener = listener;
    }
    @Override
    public final void onShow(DialogInterface dialog) {
        // Other dialog types, or a dialog whose message view is missing or not a TextView, are
        // left unchanged; the message view can be looked up because the dialog has been shown.
        if (dialog instanceof AlertDialog) {
            View messageView = ((AlertDialog) dialog).findViewById(android.R.id.message);

            if (messageView != null && messageView instanceof TextView) {
                TextView tv = (TextView) messageView;
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
