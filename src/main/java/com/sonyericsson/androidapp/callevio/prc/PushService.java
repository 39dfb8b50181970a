package com.sonyericsson.androidapp.callevio.prc;

import G3.v_2;

import app.holder.ViewModelFactory;

import P.g_2;
import P.i;
import P.p_2;

import app.beacon.transport.BeaconUid;

import Q.b_2;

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
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sonyericsson.androidapp.callevio.ActionLogSenderActivity;
import com.sonyericsson.androidapp.callevio.BadgeWorker;
import com.sonyericsson.androidapp.callevio.NotificationCancelService;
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

import p.e;
import p.j_2;

/**
 * PushService
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public final void c(v_2 message) {
        Context context = this;
        boolean isAgreed = PreferencesUtil.isUserAgreed(this);
        // Nothing is stored, shown or logged unless the user has both agreed and opted in.
        if (!PreferencesUtil.isSecSnfEnabled(this) || !isAgreed) {
            return;
        }
        // Collects the string entries of the data payload once
        if (message.c == null) {
            BaseBundle bundle = message.b;
            e payload = new e(0);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    // Reserved transport keys are dropped so only the sender's own data fields
                    // remain.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        payload.put(key, text);
                    }
                }
            }
            message.c = payload;
        }
        j_2 data = message.c;
        String uid = (String) data.get("uid");
        String title = (String) data.get("title");
        String summary = (String) data.get("summary");
        String url = (String) data.get("url");
        String imageUrl = (String) data.get("image_url");

        // A url whose push_event parameter is "remove" turns the push into a delete command
        // instead of a new notification.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String verb = "push_event";
            String pushVerb;
            try {
                // getQueryParameter throws for opaque URIs such as "mailto:x"; that case is
                // treated as no verb.
                pushVerb = uri.getQueryParameter(verb);
            } catch (UnsupportedOperationException ignored) {
                pushVerb = "";
                ignored.getMessage();
            }
            if ("remove".equalsIgnoreCase(pushVerb)) {
                String messageIds;
                verb = "message_id";
                try {
                    messageIds = uri.getQueryParameter(verb);
                } catch (UnsupportedOperationException ignored) {
                    messageIds = "";
                    ignored.getMessage();
                }
                // An empty message_id list returns without work; a remove push never falls through
                // to create a notification.
                if (!TextUtils.isEmpty(messageIds)) {
                    // message_id may hold several comma-separated uids, e.g. "a1,,b2" deletes a1
                    // and b2 and skips the empty part.
                    String[] ids = messageIds.split(",");
                    if (ids != null) {
                        for (String idOne : ids) {
                            if (!TextUtils.isEmpty(idOne)) {
                                SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(context);
                                Cursor c = sqLiteHelper.getReadableDatabase()
                                    .rawQuery("SELECT _id,title,summary,url,time,cur_status,uid FROM m_notification WHERE uid = ?  ORDER BY time DESC", new String[]{idOne});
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
                                    p_2 nc = new p_2(context);
                                    // The shown notification is cancelled with the same id it was
                                    // posted under, the database row id.
                                    nc.b.cancel(null, (int) rowId);
                                    SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
                                    String tableName = "m_notification";
                                    String where = "uid = ?";
                                    String[] selectionArgs = {String.valueOf(idOne)};
                                    try {
                                        // Deletes every row with this uid, not just the newest; a
                                        // disk error is ignored, so the row can remain.
                                        db.delete(tableName, where, selectionArgs);
                                    } catch (SQLiteDiskIOException e) {
                                        e.getMessage();
                                    }
                                    NotificationRefreshObserver observer = NotificationUtil.refreshObserver;
                                    if (observer != null) {
                                        observer.activity.runOnUiThread(new InboxRefreshRunnable(observer, 2));
                                    }
                                    BadgeWorker.updateBadge(context);
                                }
                            }
                        }
                    }
                    // push通知によるSQLite更新はログ送信の対象外
                    return;
                }
            }
        }

        NotificationUtil.NotificationInfo info
            = new NotificationUtil.NotificationInfo(title, summary, url, imageUrl, uid);
        SQLiteHelper sqLiteHelper = SQLiteHelper.getInstance(context);
        sqLiteHelper.init(context);
        String[] uidArgs = {info.getUid()};
        Cursor c = SQLiteHelper.instance.getReadableDatabase()
            .rawQuery("SELECT * FROM m_notification WHERE uid = ?", uidArgs);
        boolean isNew = true;
        if (c != null) {
            if (c.getCount() > 0) {
                isNew = false;
            }
            c.close();
        }
        // A uid already stored means a duplicate delivery, so nothing is shown again.
        if (!isNew) {
            return;
        }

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
        // The current time in milliseconds, cast to int, serves as the request code so each push
        // gets its own PendingIntent instead of reusing an earlier one's extras.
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

        i notification = new i(context,
            "xlj_push_notification_channel_id_2");
        // 通知領域のタイトル設定
        notification.e = i.b(info.getTitle());
        // 通知領域のサマリー
        notification.d(info.getSummary());

        g_2 style = new g_2();
        style.b = i.b(info.getSummary());
        notification.f(style);

        // クリック、キャンセルはIntent
        notification.g = openPending;
        // Dismissing the notification starts the cancel service with the same row id and uid.
        notification.u.deleteIntent = cancelPending;

        // 通知ドロワーバーの小さいアイコン
        notification.u.icon = 2131231015;
        Bitmap imageResource;
        imageResource = null;
        if (info.getIcon() != null) {// 大きいアイコン (右のアイコン)。
            // The large icon is downloaded synchronously on this thread; any IO failure falls back
            // to the bundled image.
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
                imageResource = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                // do nothing
            } finally {
                // The stream and the connection are each released even when decoding fails.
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
        if (imageResource != null) {
            IconCompat icon11 = new IconCompat(1);
            icon11.b = imageResource;
            notification.h_2 = icon11;
        } else {
            Bitmap resource = BitmapFactory
                .decodeResource(context.getResources(), 2131231010);
            if (resource != null) {
                IconCompat icon12 = new IconCompat(1);
                icon12.b = resource;
                notification.h_2 = icon12;
            } else {
                notification.h_2 = null;
            }
        }
        long when = System.currentTimeMillis();
        notification.u.when = when;

        // Grouping is set only below API 33; from 33 on notifications are not grouped here.
        if (Build.VERSION.SDK_INT < 33) {
            // Android Ver.13未満の場合はグループ化可にする
            notification.m = "xlj_group";
            notification.n = true;
        }

        notification.c(true);
        Notification noti = notification.a();

        p_2 channelHelper = new p_2(context);
        try {
            // From API 33 on posting needs the runtime notification permission; without it the
            // notification is silently not shown but stays stored.
            if (Build.VERSION.SDK_INT >= 33) {
                //Android 13から通知許可の確認必要
                if (b_2.a(context, "android.permission.POST_NOTIFICATIONS")
                    == PackageManager.PERMISSION_GRANTED) {
                    // The row id doubles as the notification id; a long id beyond int range wraps
                    // when cast.
                    channelHelper.a((int) idx, noti);
                }
            } else {
                channelHelper.a((int) idx, noti);
            }
        } catch (RuntimeException re) {
            re.getMessage();
        }
        NotificationRefreshObserver refreshObserver = NotificationUtil.refreshObserver;
        if (refreshObserver != null) {
            refreshObserver.refresh();
        }

        // Log send
        PrcLogSender.getInstance();
        String messageUid = info.getUid();
        if (PreferencesUtil.isUserAgreed(this)) {
            ViewModelFactory logConfig = PrcLogSenderConfig.create(this);
            CustomizedBeacon beacon = new CustomizedBeacon();
            beacon.params = new HashMap<>();
            // A missing, empty or "0" uid is logged under the all-zero UUID.
            String beaconUid = messageUid == null || messageUid.equals("0") || messageUid.isEmpty()
                ? "00000000-0000-0000-0000-000000000000"
                : messageUid;
            beacon.uid = new BeaconUid(beaconUid);
            beacon.type = 300;
            String model = Build.MODEL;
            String actionTime = AppUtil.formatTime(System.currentTimeMillis());
            beacon.addAction(new XljActionInfo("notification", actionTime, null, "display", null));
            logConfig.send(this, beacon);
        }

        String url2 = info.getUrl();
        // adobe データ送信
        try {
            HashMap<String, String> contextData = new HashMap<>();
            String value = "\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u53d7\u4fe1\u6642";
            contextData.put("&&c1", value);
            String time = DateUtil.format(DateUtil.now());
            contextData.put("&&c10", time);
            //存在するアクションのイヴェント番号
            contextData.put("&&events", "event10");
            if (!TextUtils.isEmpty(url2)) {
                try {
                    // The url is decoded once before parsing, so an s_tc parameter encoded inside
                    // it becomes readable.
                    url2 = URLDecoder.decode(url2, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                }

                Uri uri = Uri.parse(url2);
                String tcValue = "";
                try {
                    tcValue = uri.getQueryParameter("s_tc");
                } catch (UnsupportedOperationException ignored) {
                    ignored.getMessage();
                }

                // The campaign entry is added only when s_tc holds a value.
                if (!TextUtils.isEmpty(tcValue)) {
                    contextData.put("&&campaign", tcValue);
                }
            }
            String c11 = contextData.get("&&events");
            String c1 = contextData.get("&&c1");
            String c10 = contextData.get("&&c10");
            String c12 = contextData.get("&&campaign");
            TrackingHelper.trackAction(value, contextData);
        } catch (Exception e) {
            e.getMessage();
        }
        // アプリアイコンバッジ表示数更新
        BadgeWorker.updateBadge(context);
    }
}
