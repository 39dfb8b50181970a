/*
 * Handles incoming push data messages, and only when the user has agreed and the opt-in setting is
 * on. A message whose url has push_event=remove deletes the stored rows for each uid in its
 * message_id list, cancels their system notifications and refreshes the inbox and badge. Any other
 * message is stored in m_notification unless its uid already exists, then posted as a system
 * notification whose id is the new row id, with open and delete intents carrying that row id. A
 * stored message is then reported as a display beacon and a tracked analytics action, and a badge
 * update is scheduled.
 */
package com.sonyericsson.androidapp.callevio.prc;

import com.google.firebase.messaging.RemoteMessage;

import prc.beacon.BeaconSender;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import prc.beacon.MessageId;

import androidx.core.content.ContextCompat;

import app.callevio.listeners.InboxRefreshRunnable;
import app.callevio.listeners.NotificationRefreshObserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;


import com.google.firebase.messaging.FirebaseMessagingService;
import com.sonyericsson.androidapp.callevio.ActionLogSenderActivity;
import com.sonyericsson.androidapp.callevio.BadgeWorker;
import com.sonyericsson.androidapp.callevio.NotificationCancelService;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.adobe.TrackingHelper;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.prc.beacon.CustomizedBeacon;
import com.sonyericsson.androidapp.callevio.prc.beacon.PrcLogSender;
import com.sonyericsson.androidapp.callevio.prc.beacon.PrcLogSenderConfig;
import com.sonyericsson.androidapp.callevio.prc.beacon.XljActionInfo;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.DateUtil;
import com.sonyericsson.androidapp.callevio.util.NotificationUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * PushService
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        Context context = this;
        boolean isAgreed = PreferencesUtil.isUserAgreed(this);
        // These are the same two preferences PushRegister.isPushEnabled checks; with either off
        // the message is dropped entirely.
        if (!PreferencesUtil.isSecSnfEnabled(this) || !isAgreed) {
            return;
        }
        // Collects the string entries of the data payload once
        Map<String, String> data = message.getData();
        // The uid is the key for duplicate detection, for removal by message_id and for the
        // beacon's message id.
        String uid = data.get("uid");
        String title = data.get("title");
        String summary = data.get("summary");
        String url = data.get("url");
        String imageUrl = data.get("image_url");

        // Only a non-empty url can carry a push_event, so a message without a url goes straight to
        // storage and display.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String parameter = "push_event";
            String pushVerb;
            // Uri.getQueryParameter throws UnsupportedOperationException for a non-hierarchical
            // URI such as "mailto:x"; that case is treated as having no verb.
            try {
                pushVerb = uri.getQueryParameter(parameter);
            } catch (UnsupportedOperationException ignored) {
                pushVerb = "";
            }
            if ("remove".equalsIgnoreCase(pushVerb)) {
                String messageIds;
                parameter = "message_id";
                try {
                    messageIds = uri.getQueryParameter(parameter);
                } catch (UnsupportedOperationException ignored) {
                    messageIds = "";
                }
                // Splitting "a,,b" yields "a", "" and "b"; the empty entry is skipped by the check
                // inside the loop.
                if (!TextUtils.isEmpty(messageIds)) {
                    String[] ids = messageIds.split(",");
                    if (ids != null) {
                        for (String messageId : ids) {
                            if (!TextUtils.isEmpty(messageId)) {
                                SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(context);
                                // Only the newest row for the uid is read, because the query
                                // orders by time descending and the cursor advances once; its _id
                                // is needed to cancel the system notification.
                                Cursor c = sqLiteHelper.getReadableDatabase()
                                    .rawQuery("SELECT _id,title,summary,url,time,cur_status,uid FROM m_notification WHERE uid = ?  ORDER BY time DESC", new String[]{messageId});
                                SQLiteHelper.NotificationInfo info = null;
                                if (c != null) {
                                    if (c.getCount() > 0) {
                                        if (c.moveToNext()) {
                                            long id = c.getLong(0);
                                            String tTitle = c.getString(1);
                                            String tSummary = c.getString(2);
                                            String tUrl = c.getString(3);
                                            long time = c.getLong(4);

                                            String formatTime = SQLiteHelper.formatDate(new Date(time));
                                            int tCurStatus = c.getInt(5);
                                            String tUid = c.getString(6);

                                            info = new SQLiteHelper.NotificationInfo(
                                                id, tTitle, tSummary, tUrl, formatTime, tCurStatus, tUid);
                                        }
                                    }
                                    c.close();
                                }
                                if (info != null) {
                                    long rowId = info.getId();
                                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                                    // New notifications are posted with their inserted row id cast
                                    // to int, so cancelling with the same cast row id removes the
                                    // matching one.
                                    notificationManager.cancel(null, (int) rowId);
                                    SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
                                    String tableName = "m_notification";
                                    String where = "uid = ?";
                                    String[] selectionArgs = {String.valueOf(messageId)};
                                    try {
                                        // The delete removes every row with this uid, not only the
                                        // one that was read; a disk I/O failure is swallowed and
                                        // the inbox refresh and badge update still run.
                                        db.delete(tableName, where, selectionArgs);
                                    } catch (SQLiteDiskIOException e) {
                                    }
                                    NotificationRefreshObserver observer = NotificationUtil.sObserver;
                                    if (observer != null) {
                                        // The refresh is posted to the observer's activity UI
                                        // thread because this method runs on the messaging
                                        // service's background thread.
                                        observer.activity.runOnUiThread(new InboxRefreshRunnable(observer, 2));
                                    }
                                    BadgeWorker.scheduleBadgeUpdate(context);
                                }
                            }
                        }
                    }
                    // push通知によるSQLite更新はログ送信の対象外
                    return;
                }
                // A remove message without any message_id also stops here, so remove messages are
                // never stored, displayed or logged.
                return;
            }
        }

        NotificationUtil.NotificationInfo info
            = new NotificationUtil.NotificationInfo(title, summary, url, imageUrl, uid);
        SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(context);
        // Old rows are pruned before the duplicate check and the insert.
        sqLiteHelper.deleteOldNotifications(this);
        String[] uidArgs = {info.getUid()};
        // A null uid skips the query, so such a message always counts as new and is stored again
        // each time it arrives.
        Cursor c = info.getUid() == null ? null : SQLiteHelper.instance.getReadableDatabase()
            .rawQuery("SELECT * FROM m_notification WHERE uid = ?", uidArgs);
        boolean isNew = true;
        if (c != null) {
            if (c.getCount() > 0) {
                isNew = false;
            }
            c.close();
        }
        // A message whose uid is already stored is dropped with no notification, beacon, tracking
        // or badge update.
        if (!isNew) {
            return;
        }

        // The returned row id becomes the notification id and the extra_id of both intents.
        long idx = sqLiteHelper.insertNotification(info.getTitle(), info.getSummary(),
            info.getUrl(), info.getUid());

        Intent openIntent = new Intent();
        openIntent.setAction("com.sonyericsson.androidapp.callevio.action.OPENED");
        openIntent.setClassName(getPackageName(), ActionLogSenderActivity.class.getName());
        openIntent.putExtra("extra_id", idx);
        openIntent.putExtra("message_uid", info.getUid());
        if (info.getUrl() != null) {
            openIntent.putExtra("extra_url", info.getUrl());
        }
        // A PendingIntent matching an earlier one is reused with its old extras when neither
        // FLAG_UPDATE_CURRENT nor FLAG_CANCEL_CURRENT is set, so the time-based request code keeps
        // each notification's extras distinct; the int cast truncates, but the value still changes
        // every millisecond.
        PendingIntent openPending = PendingIntent
            .getActivity(context, (int) (System.currentTimeMillis()), openIntent,
                PendingIntent.FLAG_IMMUTABLE);

        Intent cancelIntent = new Intent();
        cancelIntent.setAction("com.sonyericsson.androidapp.callevio.action.CANCELLED");
        cancelIntent.setClassName(getPackageName(), NotificationCancelService.class.getName());
        cancelIntent.putExtra("extra_id", idx);
        cancelIntent.putExtra("message_uid", info.getUid());
        if (info.getUrl() != null) {
            cancelIntent.putExtra("extra_url", info.getUrl());
        }
        PendingIntent cancelPending = PendingIntent
            .getService(context, (int) (System.currentTimeMillis()), cancelIntent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
            "xlj_push_notification_channel_id_2");
        // 通知領域のタイトル設定
        builder.setContentTitle(info.getTitle());
        // 通知領域のサマリー
        builder.setContentText(info.getSummary());

        // The big text style shows the full summary when the notification is expanded, while the
        // collapsed view uses the content text.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(info.getSummary());
        builder.setStyle(style);

        // クリック、キャンセルはIntent
        builder.setContentIntent(openPending);
        builder.setDeleteIntent(cancelPending);

        // 通知ドロワーバーの小さいアイコン
        builder.setSmallIcon(R.drawable.ic_notification_small);
        Bitmap largeIcon = null;
        // The image is fetched synchronously on this thread; an IOException or undecodable data
        // leaves largeIcon null so the bundled icon is used.
        if (info.getIcon() != null) {// 大きいアイコン (右のアイコン)。
            String imageLink =
                info.getIcon();
            InputStream is = null;
            HttpURLConnection connection = null;
            try {
                URL link = new URL(imageLink);
                connection = (HttpURLConnection) link.openConnection();
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
                largeIcon = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                // do nothing
            } finally {
                // The stream and the connection are released in finally, so a failed download does
                // not leave the connection open.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // The large icon falls back from the downloaded image to the bundled resource, and to none
        // if that cannot be decoded.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        } else {
            Bitmap bundledIcon = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.ic_notification_large);
            if (bundledIcon != null) {
                builder.setLargeIcon(bundledIcon);
            } else {
                builder.setLargeIcon(null);
            }
        }
        long when = System.currentTimeMillis();
        builder.setWhen(when);

        // Below API 33 each notification is both in "xlj_group" and marked as a group summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Android Ver.13未満の場合はグループ化可にする
            builder.setGroup("xlj_group");
            builder.setGroupSummary(true);
        }

        builder.setAutoCancel(true);
        Notification notification = builder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // On API 33 and above, without POST_NOTIFICATIONS granted, nothing is posted, yet the
        // stored row, inbox refresh, beacon and tracking still go ahead; a RuntimeException from
        // notify is swallowed for the same reason.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //Android 13から通知許可の確認必要
                if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS")
                    == PackageManager.PERMISSION_GRANTED) {
                    notificationManager.notify((int) idx, notification);
                }
            } else {
                notificationManager.notify((int) idx, notification);
            }
        } catch (RuntimeException re) {
        }
        NotificationRefreshObserver refreshObserver = NotificationUtil.sObserver;
        // The inbox is refreshed only while an observer is registered.
        if (refreshObserver != null) {
            refreshObserver.refreshInbox();
        }

        // Log send
        PrcLogSender.getInstance();
        String messageUid = info.getUid();
        if (PreferencesUtil.isUserAgreed(this)) {
            BeaconSender sender = PrcLogSenderConfig.createSender(this);
            CustomizedBeacon beacon = new CustomizedBeacon();
            beacon.parameters = new HashMap<>();
            // A null, empty or "0" uid is sent as the fixed all-zero id, so MessageId is always
            // built from a non-empty value.
            String beaconUid = messageUid == null || messageUid.equals("0") || messageUid.isEmpty()
                ? "00000000-0000-0000-0000-000000000000"
                : messageUid;
            beacon.messageId = new MessageId(beaconUid);
            beacon.actionId = 300;
            String actionTime = AppUtil.formatIso8601(System.currentTimeMillis());
            // The beacon records a "notification" action of type "display", stamped with the
            // current time in ISO-8601.
            beacon.putActionInfo(new XljActionInfo("notification", actionTime, null, "display", null));
            sender.send(this, beacon);
        }

        String messageUrl = info.getUrl();
        // adobe データ送信
        try {
            HashMap<String, String> contextData = new HashMap<>();
            String actionName = "\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u53d7\u4fe1\u6642";
            contextData.put("&&c1", actionName);
            String time = DateUtil.format(DateUtil.now());
            contextData.put("&&c10", time);
            //存在するアクションのイヴェント番号
            contextData.put("&&events", "event10");
            if (!TextUtils.isEmpty(messageUrl)) {
                try {
                    messageUrl = URLDecoder.decode(messageUrl, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                }

                Uri uri = Uri.parse(messageUrl);
                String tcValue = "";
                try {
                    // getQueryParameter returns null when s_tc is absent; the isEmpty check below
                    // covers both null and empty.
                    tcValue = uri.getQueryParameter("s_tc");
                } catch (UnsupportedOperationException ignored) {
                }

                if (!TextUtils.isEmpty(tcValue)) {
                    contextData.put("&&campaign", tcValue);
                }
            }
            // Any exception from building or sending the tracking data is swallowed, so the badge
            // update after it still runs.
            TrackingHelper.trackAction(actionName, contextData);
        } catch (Exception e) {
        }
        // アプリアイコンバッジ表示数更新
        BadgeWorker.scheduleBadgeUpdate(context);
    }
}
