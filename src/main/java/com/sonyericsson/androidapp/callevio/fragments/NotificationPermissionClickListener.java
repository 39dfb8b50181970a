/*
 * Handles the button on the notification permission screen: when the fragment has a listener, it
 * reports the permission as handled and then dismisses the fragment.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;

public final class NotificationPermissionClickListener implements View.OnClickListener {
    public final NotificationPermissionReqFragment fragment;

    public NotificationPermissionClickListener(NotificationPermissionReqFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // dismiss() can throw IllegalStateException after state is saved; catching it keeps the
        // click from crashing.
        try {
            NotificationPermissionReqFragment.INotificationPermissionReqFragmentListener listener = fragment.listener;
            if (listener != null) {
                listener.onPermissionHandled();
                fragment.dismiss();
            }
        } catch (IllegalStateException ex) {
            ex.getMessage();
        }
    }
}
