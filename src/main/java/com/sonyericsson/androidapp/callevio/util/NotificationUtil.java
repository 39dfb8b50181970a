/*
 * Posts this app's status-bar notifications. There are two fixed-ID notices, shown after the user
 * agrees or re-agrees, and inbox notifications built either from a newly inserted welcome row or
 * from an existing row of the m_notification table, read through SQLiteHelper. Each method builds
 * a content PendingIntent (to ActionLogSenderActivity or Launcher) and a delete PendingIntent to
 * NotificationCancelService. It then assembles the notification with NotificationCompat and posts
 * it through NotificationManagerCompat, but only when the runtime notification permission allows.
 * showNotification also writes shared preferences, records the welcome row's ID through
 * PreferencesUtil, and, when the static sObserver is set, asks it to refresh the inbox after each
 * posting attempt.
 */
package com.sonyericsson.androidapp.callevio.util;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.PermissionChecker;

import app.callevio.listeners.NotificationRefreshObserver;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import com.sonyericsson.androidapp.callevio.ActionLogSenderActivity;
import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.NotificationCancelService;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知ユーティリティ
 */
public final class NotificationUtil {

    /**
     * Static, process-wide hook that stays null until a caller assigns it. showNotification calls
     * its refreshInbox after every attempt to post, even when posting was skipped for lack of
     * permission or threw and was swallowed, but not when the method returned early.
     */
    public static NotificationRefreshObserver sObserver;

    /**
     * 情報
     */
    public static class NotificationInfo implements Serializable {

        public final String mTitle;
        public final String mSummary;
        public final String mUrl;
        public final String mIcon;
        public final String mUid;

        public NotificationInfo(String title, String summary,
                                String url, String icon, String uid) {
            this.mTitle = title;
            this.mSummary = summary;
            this.mUrl = url;
            this.mIcon = icon;
            this.mUid = uid;
        }

        /**
         * アイコンを取得する
         *
         * @return アイコン
         */
        public String getIcon() {
            return this.mIcon;
        }

        /**
         * 概要を取得する
         *
         * @return 概要
         */
        public String getSummary() {
            return this.mSummary;
        }

        /**
         * タイトルを取得する
         *
         * @return タイトル
         */
        public String getTitle() {
            return this.mTitle;
        }

        /**
         * UIDを取得する
         *
         * @return UID
         */
        public String getUid() {
            return this.mUid;
        }

        /**
         * URLを取得する
         *
         * @return URL
         */
        public String getUrl() {
            return this.mUrl;
        }
    }

    /**
     * 通知の変化を監視するObserverのインタフェース
     */
    public interface NotificationObserver {
        void refreshInbox();
    }

    /**
     * 同意したときに出す通知
     *
     * @param context コンテキスト
     */
    public static void showPromotionAgreeNotification(Context context) {
        // Opening the notification starts ActionLogSenderActivity with this action, addressed by
        // class name inside this app's own package, so the intent is explicit.
        final Intent intent = new Intent();
        intent.setAction("com.sonyericsson.androidapp.callevio.action.OPENED_PROMOTION_AGREE");
        intent.setClassName(context.getPackageName(), ActionLogSenderActivity.class.getName());
        // The request code is the millisecond clock cast to int, which keeps only its low 32 bits.
        // It varies between calls, and because this intent and the delete intent below target
        // different components, the two PendingIntents stay distinct even when both codes are
        // equal.
        int logRequestCode = (int) System.currentTimeMillis();
        // FLAG_IMMUTABLE stops the receiving side from filling in the intent; Android 12 and later
        // require either this flag or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, logRequestCode, intent, PendingIntent.FLAG_IMMUTABLE);

        // Swiping the notification away starts NotificationCancelService with the
        // CANCELLED_PROMOTION_AGREE action, so dismissal can be told apart from opening.
        final Intent deleteIntent = new Intent();
        deleteIntent.setAction("com.sonyericsson.androidapp.callevio.action.CANCELLED_PROMOTION_AGREE");
        deleteIntent.setClassName(context.getPackageName(), NotificationCancelService.class.getName());
        int deleteRequestCode = (int) System.currentTimeMillis();
        PendingIntent deletePendingIntent = PendingIntent.getService(
                context, deleteRequestCode, deleteIntent, PendingIntent.FLAG_IMMUTABLE); // 削除時Intent
        // On Android 8 and later the notification is shown only if a channel with this ID has
        // already been created.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "xlj_verup_notification_channel_id");
        builder.setContentTitle(context.getString(R.string.notification_agree_ticker));
        builder.setContentText(context.getString(R.string.notification_agree_message));
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deletePendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        long when = System.currentTimeMillis();
        builder.setWhen(when);
        // Marked as the summary of group "xlj_group", the same group that showNotification uses
        // below Android 13.
        builder.setGroup("xlj_group");
        builder.setGroupSummary(true);
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        // Sound and vibration are cleared on the builder; on Android 8 and later the channel's own
        // settings decide instead.
        builder.setSound(null);
        builder.setVibrate(null);

        final Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting failures surface as RuntimeException and are swallowed, so the caller never
        // learns whether the notification appeared.
        try {
            // From Android 13 the app needs the POST_NOTIFICATIONS runtime permission; without it
            // nothing is posted and no error is raised. Older versions post directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//33
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Fixed notification ID, so a repeat call replaces the notice already shown
                    // rather than adding a second one.
                    notificationManager.notify(95111213, notification);
                }
            } else {
                notificationManager.notify(95111213, notification);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * 再同意したときに出す通知
     *
     * @param context コンテキスト
     */
    public static void showPromotionReagreeNotification(Context context) {
        // Same structure as the agree notice. It differs only in its two actions, its message text
        // and its fixed ID, so both notices can be on screen together and each replaces only
        // itself.
        final Intent intent = new Intent();
        intent.setAction("com.sonyericsson.androidapp.callevio.action.OPENED_PROMOTION_REAGREE");
        intent.setClassName(context.getPackageName(), ActionLogSenderActivity.class.getName());
        int logRequestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, logRequestCode, intent, PendingIntent.FLAG_IMMUTABLE);

        final Intent deleteIntent = new Intent();
        deleteIntent.setAction("com.sonyericsson.androidapp.callevio.action.CANCELLED_PROMOTION_REAGREE");
        deleteIntent.setClassName(context.getPackageName(), NotificationCancelService.class.getName());
        int deleteRequestCode = (int) System.currentTimeMillis();
        PendingIntent deletePendingIntent = PendingIntent.getService(
                context, deleteRequestCode, deleteIntent, PendingIntent.FLAG_IMMUTABLE); // 削除時Intent
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "xlj_verup_notification_channel_id");
        builder.setContentTitle(context.getString(R.string.notification_agree_ticker));
        // The title reuses the agree ticker string; only the body text differs from the agree
        // notice.
        builder.setContentText(context.getString(R.string.notification_reagree_message));
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deletePendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        long when = System.currentTimeMillis();
        builder.setWhen(when);
        builder.setGroup("xlj_group");
        builder.setGroupSummary(true);
        builder.setAutoCancel(true);
        builder.setSound(null);
        builder.setVibrate(null);

        final Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//33
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // This ID differs from the agree notice's, so the two never replace each
                    // other.
                    notificationManager.notify(95111214, notification);
                }
            } else {
                notificationManager.notify(95111214, notification);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * 通知表示
     *
     * @param context         アプリのコンテキスト
     * @param isUserAgree     同意時のウェルカム通知を出す場合は true
     * @param isAppInit       アプリ初回起動時は true
     * @param notificationUid 選択した通知の ID
     */
    public static void showNotification(Context context, boolean isUserAgree,
                                        boolean isAppInit, long notificationUid) {
        // Defaults used for the welcome notification; the lookup branch overwrites them with the
        // stored row's text.
        String title = context.getString(R.string.notification_default_title);
        String summary = context.getString(R.string.notification_default_message);
        SQLiteHelper helper = SQLiteHelper.getInstance(context);
        long id;
        // Welcome path: record the app version, then, unless this is the first launch, store a new
        // welcome row and post it.
        if (isUserAgree) {
            final SharedPreferences.Editor editor =
                    context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
            // アプリのバージョンを保存する。
            editor.putInt("AppVersion", 72800);
            // The version is written even when isAppInit causes the early return below.
            editor.apply();

            // On first launch only the version is saved; no row is inserted and nothing is posted.
            if (isAppInit) {
                return;
            }
            // The ID of the new row, stored with a null URL, becomes both the intent extra and the
            // notification ID.
            id = helper.insertNotification(title, summary, null, "0");
            // 未読通知を記録
            PreferencesUtil.setUnreadWelcomeId(context, id);
        } else {
            // Lookup path: load the row whose _id equals notificationUid. Only the first row of
            // the result is used.
            final Cursor cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT _id,title,summary,url,time,cur_status FROM m_notification WHERE _id = ?  ORDER BY time DESC",
                    new String[]{String.valueOf(notificationUid)});
            SQLiteHelper.NotificationInfo notificationInfo;
            if (cursor != null) {
                // getCount() > 0 guards against an empty result; moveToNext then steps from the
                // initial position before the first row onto that row.
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    long rowId = cursor.getLong(0);
                    String rowTitle = cursor.getString(1);
                    String rowSummary = cursor.getString(2);
                    String rowUrl = cursor.getString(3);
                    // The time column is read as epoch milliseconds and formatted through
                    // SQLiteHelper.formatDate.
                    String rowTime = SQLiteHelper.formatDate(new Date(cursor.getLong(4)));
                    int rowStatus = cursor.getInt(5);
                    notificationInfo = new SQLiteHelper.NotificationInfo(
                            rowId, rowTitle, rowSummary, rowUrl, rowTime, rowStatus, null);
                } else {
                    notificationInfo = null;
                }
                // The cursor is closed on both the found and the not-found paths.
                cursor.close();
            } else {
                notificationInfo = null;
            }
            // No matching row, or a null cursor, ends the call without posting and without calling
            // sObserver.
            if (notificationInfo == null) {
                return;
            }
            id = notificationInfo.getId();
            title = notificationInfo.getTitle();
            summary = notificationInfo.getSummary();
        }
        // Tapping opens Launcher in a new task with the row ID in extra_id. extra_app_init is true
        // here whichever path ran.
        final Intent intent = new Intent(context, Launcher.class);
        intent.setAction("com.sonyericsson.androidapp.callevio.action.ACTION_LAUNCHER_VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_app_init", true);
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);

        // The delete intent carries the same two extras, so NotificationCancelService receives the
        // ID of the dismissed row.
        final Intent deleteIntent = new Intent();
        deleteIntent.setAction("com.sonyericsson.androidapp.callevio.action.CANCELLED");
        deleteIntent.setClassName(context.getPackageName(), NotificationCancelService.class.getName());
        deleteIntent.putExtra("extra_id", id);
        deleteIntent.putExtra("extra_app_init", true);
        int deleteRequestCode = (int) System.currentTimeMillis();
        PendingIntent deletePendingIntent = PendingIntent.getService(
                context, deleteRequestCode, deleteIntent, PendingIntent.FLAG_IMMUTABLE); // 削除時Intent

        // 通知チャンネル設定
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "xlj_push_notification_channel_id_2");

        builder.setContentTitle(title);
        builder.setContentText(summary);
        // BigTextStyle shows the whole summary when the notification is expanded, whereas the
        // plain content text is cut to one line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(summary);
        builder.setStyle(style);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deletePendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification_small);

        // decodeResource returns null when the resource cannot be decoded as a bitmap; in that
        // case no large icon is set.
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large);
        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }

        long when = System.currentTimeMillis(); // 現在の時間をミリ秒単位で取得
        builder.setWhen(when);

        // Group and summary flags are applied only below Android 13; from 13 on, these
        // notifications are posted ungrouped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {//33
            builder.setGroup("xlj_group");
            builder.setGroupSummary(true);
        }

        builder.setAutoCancel(true);

        builder.setSound(null);
        builder.setVibrate(null);

        final Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Same permission check and error handling as the promotion notices.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//33以上
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The row ID is cast to int, keeping its low 32 bits, and used as the
                    // notification ID. Each row therefore gets its own notification, and showing
                    // the same row again replaces it. For example, row 42 is posted with ID 42.
                    notificationManager.notify((int) id, notification);
                }
            } else {
                notificationManager.notify((int) id, notification);
            }
        } catch (RuntimeException ignored) {
        }

        if (sObserver != null) {
            sObserver.refreshInbox();
        }
    }
}
