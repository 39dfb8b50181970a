/*
 * On click, creates the notification channel with the secondary id, using the same localized name
 * and default importance as the primary channel, then refreshes the status in the anchor view;
 * mode 1 of ClickActionListener deletes this id.
 */
package app.webview.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.view.View;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.helper.CustomNotificationChannelDebugHelper;

public final class CreateSecondaryChannelListener implements View.OnClickListener {
    public final WebViewActivity activity;
    public final NotificationManager notificationManager;
    public final View anchorView;

    public CreateSecondaryChannelListener(WebViewActivity webViewActivity, NotificationManager notificationManager, View anchorView) {
        this.activity = webViewActivity;
        this.notificationManager = notificationManager;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(View view) {
        WebViewActivity activity;
        NotificationManager manager;

        // Only the id differs from the primary channel, so both channels show the same name in
        // system settings.
        NotificationChannel channel = new NotificationChannel(
                "xlj_push_notification_channel_id_2",
                (activity = this.activity).getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        manager = this.notificationManager;
        manager.createNotificationChannel(channel);
        // Runs after creation so the status view picks up the newly created channel.
        CustomNotificationChannelDebugHelper.updateChannelStatus(activity, anchorView);
    }
}
