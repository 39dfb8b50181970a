/*
 * Computes the launcher badge count in the background and writes it to the content provider at
 * badgeUri. scheduleBadgeUpdate queues one unique request named BADGE_WORKER_TAG with KEEP, so a
 * call made while a request is still uncompleted is dropped. doWork trims stored notifications and
 * cancels the system notifications of the trimmed rows. It then counts unread rows, adjusts the
 * count for agreement and the promotion flag, and inserts the result.
 */
package com.sonyericsson.androidapp.callevio;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import java.util.List;
import java.util.Set;

public class BadgeWorker extends Worker {

    public static final Uri badgeUri = Uri.parse("content://com.sonymobile.home.resourceprovider/badge");

    public BadgeWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void scheduleBadgeUpdate(Context context) {
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(BadgeWorker.class);
        requestBuilder.addTag("BADGE_WORKER_TAG");
        OneTimeWorkRequest request = requestBuilder.build();
        try {
            WorkManager.getInstance(context).enqueueUniqueWork("BADGE_WORKER_TAG", ExistingWorkPolicy.KEEP, request);
        } catch (IllegalStateException e) {
            e.getMessage();
        }
    }

    @Override
    public final Result doWork() {
        SQLiteHelper dbHelper = SQLiteHelper.getInstance(this.getApplicationContext());
        // The ids of trimmed rows are returned so that their notifications still shown by the
        // system can be removed too.
        List<Long> removedNotificationIds = dbHelper.trimNotifications(this.getApplicationContext());

        // cancel the notifications of the trimmed entries as well
        NotificationManager manager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (removedNotificationIds != null && removedNotificationIds.size() > 0) {
            for (long rid : removedNotificationIds) {
                // Each long id is narrowed to int, as in ActionLogSenderActivity, so both places
                // cancel the same notification.
                manager.cancel((int) rid);
            }
        }

        int unread = dbHelper.getUnreadCount();

        // in case the user has revoked the acceptance
        if (!PreferencesUtil.isUserAgreed(this.getApplicationContext())) {
            unread = 0;
        }

        Context context =this.getApplicationContext();
        // A promotion badge only lifts a zero count: with the flag set, unread 0 becomes 1 and
        // unread 3 stays 3. With agreement revoked, the count is therefore 0, or 1 while the flag
        // is set.
        if ( (context != null? context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getBoolean("ShowPromotionBadge", false) : false)
                && unread == 0) {
            unread = 1;
        }

        // write into resource provider
        ContentValues contentValues = new ContentValues();
        contentValues.put("badge_count", unread);
        contentValues.put("package_name", this.getApplicationContext().getPackageName());
        contentValues.put("activity_name", Launcher.class.getName());

        ContentResolver clientResolver = this.getApplicationContext().getContentResolver();
        try {
            // A failed insert is swallowed and the job still reports success, so WorkManager does
            // not retry it.
            clientResolver.insert(BadgeWorker.badgeUri, contentValues);
        } catch (Exception ex) {
            ex.getMessage();
        }

        return Result.success();
    }
}
