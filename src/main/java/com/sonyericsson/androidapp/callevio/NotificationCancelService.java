/*
 * Handles notification dismissal intents on the IntentService worker thread. For the CANCELLED
 * action, an app-init welcome notification only resets the unread welcome id and is marked read,
 * with no logging or tracking. Any other notification sends a not-opened event, tracks the
 * deletion with its URL and is marked read. The three other cancel actions are matched but trigger
 * nothing.
 */
package com.sonyericsson.androidapp.callevio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.prc.beacon.PrcLogSender;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

/**
 * Service to cancel notification.
 */
public class NotificationCancelService extends IntentService {

    public NotificationCancelService() {
        super("NotificationCancelService");
    }

    @Override
    public final void onHandleIntent(final Intent intent) {
        Context context = getApplicationContext();

        if (intent != null) {
            if (intent.getAction() != null) {
                // A missing extra_id defaults to 0, so markAsRead is then called with id 0.
                long notificationId = intent.getLongExtra("extra_id", 0);
                String messageId = intent.getStringExtra("message_uid");
                String url = intent.getStringExtra("extra_url");

                if ("com.sonyericsson.androidapp.callevio.action.CANCELLED".equals(intent.getAction())) {
                    SQLiteHelper sqlLiteHelper = SQLiteHelper.getInstance(context);
                    // The welcome case returns early, so the log and tracking calls below run only
                    // for ordinary notifications.
                    if (intent.getBooleanExtra("extra_app_init", false)) {
                        PreferencesUtil.setUnreadWelcomeId(context, 0);
                        sqlLiteHelper.markAsRead(notificationId);
                        return;
                    }

                    PrcLogSender.getInstance().sendNotificationEvent(context, false, messageId);
                    TrackingWrapper.trackPushNotificationDeleted(url);
                    sqlLiteHelper.markAsRead(notificationId);

                } else if ("com.sonyericsson.androidapp.callevio.action.CANCELED_IDD_NOTIFY".equals(intent.getAction())
                        || "com.sonyericsson.androidapp.callevio.action.CANCELLED_PROMOTION_AGREE".equals(intent.getAction())
                        || "com.sonyericsson.androidapp.callevio.action.CANCELLED_PROMOTION_REAGREE".equals(intent.getAction())) {
                    // Nothing to do for these actions
                }
            }
        }
    }
}
