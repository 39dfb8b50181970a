package app.callevio.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.fragments.InboxFragment;
import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.prc.beacon.PrcLogSender;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import androidx.core.app.NotificationManagerCompat;

/**
 * Action 0 marks the inbox as read, 1 retries after a network error, and any other value closes
 * the app.
 */
public final class WebViewInboxDialogListener implements DialogInterface.OnClickListener {

    /**
     * Action int to extend DialogInterface.OnClickListener.
     */
    public final int action;

    /**
     * WebViewActivity instance managed by this listener.
     */
    public final WebViewActivity activity;

    /**
     * Constructor.
     *
     * @param webViewActivity WebViewActivity to attach
     * @param action       int to signify action
     */
    public WebViewInboxDialogListener(final WebViewActivity webViewActivity, final int action) {
        this.action = action;
        this.activity = webViewActivity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface,
                        final int which) {
        // The branch depends on the action fixed at construction, not on which button was pressed.
        switch (this.action) {
            case 0: {
                dialogInterface.dismiss();
                if (activity.helper != null && activity.helper.inboxFragment != null) {
                    InboxFragment inboxFragment = activity.helper.inboxFragment;

                    SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(inboxFragment.getContext());
                    inboxFragment.notifications = sqLiteHelper.getNotifications(inboxFragment.getActivity());

                    if ((inboxFragment.notifications != null) && !inboxFragment.notifications.isEmpty()) {
                        for (int index = 0; index < inboxFragment.notifications.size(); index++) {
                            final SQLiteHelper.NotificationInfo message =
                                    (SQLiteHelper.NotificationInfo) inboxFragment.notifications.get(index);
                            // Status 0 and 2 are both marked seen and have their system
                            // notification cancelled; only status 0 also sends the deletion
                            // events, and status 1 is left untouched.
                            if (message.getStatus() == 0) {
                                // Unread message
                                sqLiteHelper.markAsSeen(message.getId());
                                FragmentActivity context = inboxFragment.getActivity();
                                // The id is narrowed to int to match the id used for the
                                // notification; ids above the int range would wrap and cancel the
                                // wrong notification.
                                int id = (int) message.getId();
                                NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
                                notificationHelper.cancel(null, id);
                                // Remove from Unread Welcome pop up status if it is marked as "Mark unread welcome"
                                if (PreferencesUtil.getUnreadWelcomeId(inboxFragment.getActivity()) == message.getId()) {
                                    PreferencesUtil.setUnreadWelcomeId(inboxFragment.getActivity(), 0L);
                                } else {
                                    PrcLogSender.getInstance()
                                            .sendNotificationEvent(inboxFragment.getActivity(), false, message.getUid());
                                    // Push Notification deleted event
                                    TrackingWrapper.trackPushNotificationDeleted(message.getUrl());
                                }
                            } else if (message.getStatus() == 1) {
                                // Read messages need no cleanup
                            } else if (message.getStatus() == 2) {
                                //mark as seen
                                sqLiteHelper.markAsSeen(message.getId());
                                FragmentActivity context = inboxFragment.getActivity();
                                int id = (int) message.getId();
                                NotificationManagerCompat.from(context).cancel(null, id);
                                // Remove from Unread Welcome pop up status if it is marked as "Mark unread welcome"
                                if (PreferencesUtil.getUnreadWelcomeId(inboxFragment.getActivity()) == message.getId()) {
                                    PreferencesUtil.setUnreadWelcomeId(inboxFragment.getActivity(), 0L);
                                }
                            }
                        }
                    }
                }
                // The badge is updated even when there was no inbox fragment to process.
                activity.updateBadgeCount();
                // if inbox is open refresh data
                if ((activity.helper != null) &&
                        FragmentHelper.isInboxShown(activity.getSupportFragmentManager()) &&
                        (activity.helper.inboxFragment != null)) {
                    activity.helper.inboxFragment.loadNotifications();
                }
                break;
            }
            case 1: {
                // Clearing the flag lets the next network error show the dialog again.
                activity.consentShown = false;
                // With no page to go back to, the task is closed rather than leaving an empty page
                // behind.
                if (!activity.webViewFragment.webView.canGoBackInternal()) {
                    // Finish the task
                    activity.finishAndRemoveTask();
                }
                break;
            }
            default: {
                dialogInterface.dismiss();
                // Finish the task when close button is clicked
                activity.finishAndRemoveTask();
            }
        }
    }
}
