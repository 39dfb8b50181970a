package app.callevio.listeners;

import com.sonyericsson.androidapp.callevio.fragments.InboxFragment;
import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;

/**
 * Refreshes the badge count and, if the inbox is shown, its contents.
 */
public final class InboxRefreshRunnable implements Runnable {

    /**
     * Type of the request; every type refreshes the same way.
     */
    public final int type;

    /**
     * Owner for this {@link InboxRefreshRunnable} instance.
     */
    public final NotificationRefreshObserver owner;

    /**
     * Parametrized constructor.
     *
     * @param owner is the observer that posts this runnable.
     * @param actionType is the type of the request
     */
    public InboxRefreshRunnable(final NotificationRefreshObserver owner, final int actionType) {
        this.type = actionType;
        this.owner = owner;
    }

    /**
     * All three branches are identical: update the badge, then reload notifications if the inbox
     * is shown and its fragment exists.
     */
    @Override
    public void run() {
        switch (type) {
            case 0:
                this.owner.activity.updateBadgeCount();
                // if inbox is open refresh data
                if ((this.owner.activity.helper != null) &&
                        FragmentHelper.isInboxShown(this.owner.activity.getSupportFragmentManager())) {
                    InboxFragment inboxFragment = this.owner.activity.helper.inboxFragment;
                    if (inboxFragment != null) {
                        inboxFragment.loadNotifications();
                    }
                }
                break;
            case 1:
                this.owner.activity.updateBadgeCount();
                // if inbox is open refresh data
                if ((this.owner.activity.helper != null) &&
                        FragmentHelper.isInboxShown(this.owner.activity.getSupportFragmentManager())) {
                    InboxFragment inboxFragment = this.owner.activity.helper.inboxFragment;
                    if (inboxFragment != null) {
                        inboxFragment.loadNotifications();
                    }
                }
                break;
            default:
                this.owner.activity.updateBadgeCount();
                // if inbox is open refresh data
                if ((this.owner.activity.helper != null) &&
                        FragmentHelper.isInboxShown(this.owner.activity.getSupportFragmentManager())) {
                    InboxFragment inboxFragment = this.owner.activity.helper.inboxFragment;
                    if (inboxFragment != null) {
                        inboxFragment.loadNotifications();
                    }
                }
                break;
        }
    }
}
