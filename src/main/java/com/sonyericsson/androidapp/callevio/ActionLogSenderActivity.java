/*
 * Routes a tap on a pushed notification, an inbox entry or a promotion-agreement notification, and
 * finishes itself on every path. onCreate reads the action and extras, logs the open event and
 * analytics, then hands off to WebViewActivity, to AppUtil.openUri or to Launcher. launchIntent is
 * the shared hand-off step: it starts the target, asks the inbox observer held statically in
 * NotificationUtil to refresh, and queues a badge recount. The intent must carry an action, and
 * the id, uid, read status, inbox flag and URL arrive as extras.
 */
package com.sonyericsson.androidapp.callevio;

import app.callevio.listeners.InboxRefreshRunnable;
import app.callevio.listeners.NotificationRefreshObserver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.androidapp.callevio.adobe.TrackingHelper;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.prc.beacon.PrcLogSender;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.DateUtil;
import com.sonyericsson.androidapp.callevio.util.NotificationUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class ActionLogSenderActivity  extends Activity {
    /**
     * The activity itself starts the target, and the context argument is used only to schedule the
     * badge update.
     */
    public final void launchIntent(Context context, Intent intent) {
        // setFlags replaces any flags the caller put on the intent, so every target gets exactly
        // NEW_TASK plus NO_ANIMATION.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        this.startActivity(intent);
        // refresh the inbox on the UI thread
        NotificationRefreshObserver observer = NotificationUtil.sObserver;
        // Skipped when NotificationUtil holds no observer; the refresh is posted to the observer's
        // own activity, not to this one.
        if (observer != null) {
            observer.activity.runOnUiThread(new InboxRefreshRunnable(observer, 1));
        }
        BadgeWorker.scheduleBadgeUpdate(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this.getApplicationContext();
        Intent intent = this.getIntent();
        // Without an action there is nothing to route, so the activity closes before reading any
        // extras.
        if (context == null || intent == null || intent.getAction() == null) {
            this.finish();
            return;
        }

        // Defaults apply when extras are missing: id 0, read status 0 (handled as unread) and the
        // inbox flag false (handled as a notification tap).
        long notificationId = intent.getLongExtra("extra_id", 0L);
        String messageUid = intent.getStringExtra("message_uid");
        int readstatus = intent.getIntExtra("extra_status", 0);
        boolean isFromInbox = intent.getBooleanExtra("extra_from_inbox", false);
        if ("com.sonyericsson.androidapp.callevio.action.OPENED".equals(intent.getAction())) {
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The long id is narrowed to int, so 4294967297L cancels notification 1.
            mNotificationManager.cancel((int)notificationId);
            // A notification tap logs a notification event; an inbox tap logs "read_already" only
            // for status 1 and "read_unread" for any other value.
            if (!isFromInbox) {
                PrcLogSender.getInstance().sendNotificationEvent(context, true, messageUid);
            } else if (readstatus == 1) {
                PrcLogSender.getInstance().sendInboxEvent(context, "read_already", messageUid);
            } else {
                PrcLogSender.getInstance().sendInboxEvent(context, "read_unread", messageUid);
            }

            (SQLiteHelper.getInstance(context)).markAsSeen(notificationId);
            String host;
            Uri url = null;
            // A missing, null or empty URL extra leaves url null and host empty, which sends
            // control to the Launcher branch below.
            if (intent.hasExtra("extra_url") && intent.getStringExtra("extra_url") != null && !intent.getStringExtra("extra_url").isEmpty()) {
                host = intent.getStringExtra("extra_url");
                url = Uri.parse(host);
            } else {
                host = "";
            }

            if (!TextUtils.isEmpty(host) && url != null) {
                String trackingCode = "";

                try {
                    // Uri.getQueryParameter throws UnsupportedOperationException for a
                    // non-hierarchical URI such as "mailto:a@b", and it returns null when the
                    // parameter is absent; both cases end as "".
                    trackingCode = url.getQueryParameter("s_tc");
                } catch (UnsupportedOperationException e) {
                    e.getMessage();
                }

                if (TextUtils.isEmpty(trackingCode)) {
                    trackingCode = "";
                }

                // Three launch codes separate an inbox tap on an unread entry (any status but 1),
                // an inbox tap on a read entry, and a notification tap.
                if (isFromInbox) {
                    if (readstatus != 1) {
                        TrackingWrapper.trackLaunch(context, trackingCode, "320000000000", "");
                    } else {
                        TrackingWrapper.trackLaunch(context, trackingCode, "320000000001", "");
                    }
                } else {
                    TrackingWrapper.trackLaunch(context, trackingCode, "310000000000", "");
                    // Navigation keeps the original, still-encoded url; only this copy is decoded,
                    // and only for the context data.
                    String uriString = url.toString();
                    // Any exception in this block skips only this context-data action; a malformed %
                    // sequence is parsed undecoded. Navigation below still
                    // runs.
                    try {
                        // context data of the notification open event
                        HashMap contextData = new HashMap<>();
                        contextData.put("&&c1", "\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u958b\u5c01\u6642");
                        // Each open records the current time from DateUtil together with the fixed
                        // event name.
                        contextData.put("&&c10", DateUtil.format(DateUtil.now()));
                        contextData.put("&&events", "event11");
                        if (!TextUtils.isEmpty(uriString)) {
                            try {
                                uriString = URLDecoder.decode(uriString, "UTF-8");
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                e.getMessage();
                            }
                            Uri decodedUrl = Uri.parse(uriString);
                            String campaign;
                            try {
                                // A null result from an absent parameter is caught by the isEmpty
                                // check below, so the campaign key is only added when it has a
                                // value.
                                campaign = decodedUrl.getQueryParameter("s_tc");
                            } catch (UnsupportedOperationException e) {
                                e.getMessage();
                                campaign = "";
                            }
                            if (!TextUtils.isEmpty(campaign)) {
                                contextData.put("&&campaign", campaign);
                            }
                            String contentId = "";
                            try {
                                contentId = decodedUrl.getQueryParameter("xl_coi");
                            } catch (UnsupportedOperationException e) {
                                e.getMessage();
                            }
                            // The page name and the content id are recorded only together, when
                            // xl_coi is present.
                            if (!TextUtils.isEmpty(contentId)) {
                                // page name: last path segment, or the one before an empty or "index.html" segment
                                List<String> pathSegments = decodedUrl.getPathSegments();
                                if (pathSegments.size() >= 1) {
                                    // Segments [news, item, index.html] give "item"; a single
                                    // segment [index.html] stays "index.html" because there is no
                                    // earlier segment to use.
                                    String pageName = pathSegments.get(pathSegments.size() - 1);
                                    if ((TextUtils.isEmpty(pageName) || "index.html".equals(pageName)) && pathSegments.size() >= 2) {
                                        pageName = pathSegments.get(pathSegments.size() - 2);
                                    }
                                    contextData.put("&&v14", pageName);
                                }
                                contextData.put("&&v15", contentId);
                            }
                        }
                        // Sent only for notification taps, because this block sits in the
                        // not-from-inbox branch.
                        TrackingHelper.trackAction("\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u958b\u5c01\u6642", contextData);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                if (isFromInbox) {
                    // For inbox taps, URLs accepted by URIUtil.isWebViewIncludeUrl open in the
                    // in-app view; all other URLs leave the app.
                    if (URIUtil.isWebViewIncludeUrl(context, url.toString())) {
                        Intent viewIntent = new Intent("com.sonyericsson.androidapp.callevio.action.ACTION_VIEW", url, context, WebViewActivity.class);
                        viewIntent.putExtra("isFromNotificationTapOrInboxTap", false);
                        this.launchIntent(context, viewIntent);
                    } else {
                        // This path bypasses launchIntent, so no inbox refresh or badge update is
                        // queued for it.
                        AppUtil.openUri(context, url);
                        TrackingWrapper.trackDeepLink(TrackingWrapper.buildWebViewName(url.toString(), false), url.toString());
                    }
                } else {
                    // Notification taps always open the in-app view, whatever the URL, with the
                    // tap flag set to true.
                    Intent viewIntent = new Intent("com.sonyericsson.androidapp.callevio.action.ACTION_VIEW", url, context, WebViewActivity.class);
                    viewIntent.putExtra("isFromNotificationTapOrInboxTap", true);
                    this.launchIntent(context, viewIntent);
                }
            } else {
                // With no usable URL the app's Launcher opens instead, still through launchIntent
                // so that the refresh and badge steps run.
                this.launchIntent(context, new Intent(context, Launcher.class));
                this.finish();
                return;
            }
        } else if (!"com.sonyericsson.androidapp.callevio.action.OPENED_PROMOTION_AGREE".equals(intent.getAction()) && !"com.sonyericsson.androidapp.callevio.action.OPENED_PROMOTION_REAGREE".equals(intent.getAction())) {
            // other actions are ignored
        } else {
            //forward to launcher, refreshing the page.
            Intent launcherIntent = new Intent(context, Launcher.class);
            // The promotion path starts Launcher directly, not through launchIntent, so no inbox
            // refresh or badge update is queued. setPackage keeps resolution inside this app.
            launcherIntent.setPackage(context.getPackageName());
            launcherIntent.putExtra("extra_promotion", true);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.startActivity(launcherIntent);
        }

        this.finish();
    }
}
