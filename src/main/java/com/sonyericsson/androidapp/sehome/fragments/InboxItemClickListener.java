package com.sonyericsson.androidapp.sehome.fragments;

import app.holder.ViewModelFactory;

import notifications.NotificationChannelHelper;

import android.view.View;

import com.sonyericsson.androidapp.sehome.BadgeWorker;
import com.sonyericsson.androidapp.sehome.InboxViewModel;
import com.sonyericsson.androidapp.sehome.helper.SQLiteHelper;
import com.sonyericsson.androidapp.sehome.util.PreferencesUtil;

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
                notification = inboxFragment.notifications.get(position);
        SQLiteHelper dbHelper = SQLiteHelper.getInstance(inboxFragment.getContext());
        inboxFragment.getActivity();
        dbHelper.markAsSeen(notification.getId());
        new NotificationChannelHelper(inboxFragment.getActivity()).notificationManager.cancel(null,
                (int) notification.getId());
        // The badge is refreshed only when the status is not 1.
        if (notification.getStatus() != 1) {
            BadgeWorker.updateBadge(inboxFragment.getActivity());
        }
        // If this was the unread welcome message, the stored ID is reset to 0 so it no longer
        // counts as unread.
        if (PreferencesUtil.getUnreadWelcomeId(inboxFragment.getActivity())
                == notification.getId()) {
            PreferencesUtil.setUnreadWelcomeId(inboxFragment.getActivity(), 0L);
        }
        inboxFragment.loadNotifications();
        inboxFragment.listener.onNotificationSelected(notification);
        InboxViewModel inboxViewModel = new ViewModelFactory(inboxFragment.C()).get(InboxViewModel.class);
        inboxViewModel.setInboxStatus(false);
    }
}
