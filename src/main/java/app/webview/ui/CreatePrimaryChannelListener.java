/*
 * On click, creates the notification channel with the primary id, using the activity's localized
 * channel name and default importance, then refreshes the channel status in the anchor view; mode
 * 0 of ClickActionListener deletes the same id.
 */
package app.webview.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.view.View;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.helper.CustomNotificationChannelDebugHelper;

public final class CreatePrimaryChannelListener implements View.OnClickListener {

    public final WebViewActivity activity;
    public final NotificationManager notificationManager;
    public final View anchorView;

    public CreatePrimaryChannelListener(WebViewActivity webViewActivity, NotificationManager notificationManager, View anchorView) {
        this.activity = webViewActivity;
        this.notificationManager = notificationManager;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(View view) {
        WebViewActivity activity;

        // If a channel with this id already exists, Android only updates its name, so repeated
        // clicks still leave a single channel.
        NotificationChannel channel = new NotificationChannel(
                "xlj_push_notification_channel_id",
                (activity = this.activity).getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        // The refresh runs after creation so the status view reports the channel as present.
        CustomNotificationChannelDebugHelper.updateChannelStatus(activity, anchorView);
    }

}
