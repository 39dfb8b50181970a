/*
 * Forwards a notification tap from the inbox fragment to the change listener currently set on the
 * given FragmentHelper, and does nothing while none is set.
 */
package com.sonyericsson.androidapp.callevio.helper;

import com.sonyericsson.androidapp.callevio.fragments.InboxFragment;

public final class InboxForwardListener implements InboxFragment.InboxListener {
    public final FragmentHelper fragmentHelper;
    public InboxForwardListener(FragmentHelper fragmentHelper) {
        this.fragmentHelper = fragmentHelper;
    }
    @Override
    public final void onNotificationClick(SQLiteHelper.NotificationInfo notificationInfo) {
        // Read at each click rather than at construction, so a listener set later is still
        // reached.
        FragmentHelper.FragmentChangeListener listener = this.fragmentHelper.fragmentChangeListener;
        if (listener != null) {
            listener.onNotificationSelected(notificationInfo);
        }

    }
}
