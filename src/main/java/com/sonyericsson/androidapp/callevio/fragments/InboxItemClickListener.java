/*
 * Opens the inbox notification at a fixed list position when its row is tapped. It marks the
 * stored record as seen, clears the matching system notification and updates the badge and the
 * unread welcome marker as needed. It then reloads the list, passes the item to the fragment's
 * listener and sets the inbox status to false in the activity-scoped view model.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProvider;

import com.sonyericsson.androidapp.callevio.BadgeWorker;
import com.sonyericsson.androidapp.callevio.InboxViewModel;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

public final class InboxItemClickListener implements View.OnClickListener {
    public final InboxFragment inboxFragment;
    public final int position;

    public InboxItemClickListener(InboxFragment fragment, int itemPosition) {
        this.inboxFragment = fragment;
        this.position = itemPosition;
    }

    @Override
    public final void onClick(View view) {
        SQLiteHelper.NotificationInfo
                notification = (SQLiteHelper.NotificationInfo) inboxFragment.notifications.get(position);
        SQLiteHelper dbHelper = SQLiteHelper.getInstance(inboxFragment.getContext());
        dbHelper.markAsSeen(notification.getId());
        // The long record id is narrowed to int to serve as the notification id.
        NotificationManagerCompat.from(inboxFragment.getActivity()).cancel(null,
                (int) notification.getId());
        // A badge refresh is scheduled only when the status value is not 1.
        if (notification.getStatus() != 1) {
            BadgeWorker.scheduleBadgeUpdate(inboxFragment.getActivity());
        }
        if (PreferencesUtil.getUnreadWelcomeId(inboxFragment.getActivity())
                == notification.getId()) {
            // Resets the stored welcome id to 0 once that welcome item is opened.
            PreferencesUtil.setUnreadWelcomeId(inboxFragment.getActivity(), 0L);
        }
        inboxFragment.loadNotifications();
        inboxFragment.listener.onNotificationClick(notification);
        InboxViewModel inboxViewModel = new ViewModelProvider(inboxFragment.requireActivity()).get(InboxViewModel.class);
        inboxViewModel.setInboxStatus(false);
    }
}
