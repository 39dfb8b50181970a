package app.callevio.listeners;

import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.util.NotificationUtil;

/**
 * Refreshes the inbox when notifications change.
 */
public final class NotificationRefreshObserver implements NotificationUtil.NotificationObserver {

    /**
     * WebViewActivity instance owned by this instance.
     */
    public final WebViewActivity activity;

    /**
     * Parametrized constructor.
     *
     * @param webViewActivity reference to an instance of
     *                        a {@link WebViewActivity} object.
     */
    public NotificationRefreshObserver(final WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    /**
     * Refreshes the inbox on the UI thread.
     */
    @Override
    public void refreshInbox() {
        // Type 0 is always used here; the runnable treats every type the same.
        Runnable inboxRefreshRunnable = new InboxRefreshRunnable(this, 0);
        // The posted runnable touches views and the badge, so it must run on the UI thread even
        // when notifications change on another thread.
        activity.runOnUiThread(inboxRefreshRunnable);
    }
}
