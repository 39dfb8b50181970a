/*
 * Handles clicks for two kinds of controls, chosen by the mode fixed at construction. Modes 0 and
 * 1 delete one of two notification channels through the activity held in payload, then refresh the
 * channel status shown in the view held in holder. Any other mode opens a downloaded file by name
 * from the helper's download directory through a content URI; the DownloadHelper constructor
 * always picks this branch. The two Object fields change meaning with the mode, so each branch
 * casts them to the types its constructor stored.
 */
package app.webview.ui;

import androidx.core.app.NotificationManagerCompat;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.helper.CustomNotificationChannelDebugHelper;
import com.sonyericsson.androidapp.callevio.helper.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * 0 and 1 select a channel deletion; every other value takes the file-opening branch.
     */
    public final int mode;
    /**
     * Holds the WebViewActivity for modes 0 and 1, or the file name for the download mode.
     */
    public final Object payload;
    /**
     * Holds the anchor view for modes 0 and 1, or the DownloadHelper for the download mode.
     */
    public final Object holder;

    public ClickActionListener(WebViewActivity activity, View anchorView, int mode) {
        this.mode = mode;
        this.payload = activity;
        this.holder = anchorView;
    }

    public ClickActionListener(DownloadHelper helper, String fileName) {
        this.mode = 2;
        this.holder = helper;
        this.payload = fileName;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from((WebViewActivity) payload);
                WebViewActivity activity = (WebViewActivity) payload;
                // The channel is deleted before the status refresh so the refreshed view reflects
                // its removal.
                notificationManager.deleteNotificationChannel("xlj_push_notification_channel_id");
                CustomNotificationChannelDebugHelper.updateChannelStatus(activity, (View) holder);
                break;
            }
            case 1: {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from((WebViewActivity) payload);
                WebViewActivity activity = (WebViewActivity) payload;
                notificationManager.deleteNotificationChannel("xlj_push_notification_channel_id_2");
                CustomNotificationChannelDebugHelper.updateChannelStatus(activity, (View) holder);
                break;
            }
            default: {
                Activity activity = ((DownloadHelper) holder).activity;
                String path = DownloadHelper.downloadDirectory + File.separator + (String) payload;
                // For a name like report.pdf the extension is pdf and the type becomes
                // application/pdf; an unknown extension leaves type null.
                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String type = extension != null
                        ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
                File file = new File(path);
                Intent intent = new Intent();
                // If the file is gone, the intent stays bare, with no action, data or read grant.
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(activity, "com.sonyericsson.androidapp.callevio.fileprovider", file);
                    intent.setAction(Intent.ACTION_VIEW);
                    // The read grant lets the chosen viewer open the content URI, and NEW_TASK
                    // starts it in its own task.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, type);
                }
                try {
                    // When no app handles the intent, ActivityNotFoundException is caught and
                    // ignored, so the click does nothing visible.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                break;
            }
        }
    }
}
