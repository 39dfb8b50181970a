/*
 * Builds and immediately shows a debug dialog for deleting, creating and inspecting two
 * notification channels. The view is inflated from a layout resource and passed to every button
 * listener: the two delete buttons use one listener class told apart by the index 0 or 1, and each
 * create button has its own listener sharing one NotificationManager. updateChannelStatus writes
 * each channel's presence into the view's two status labels. It needs only the activity and the
 * view, so it can refresh the labels at any time.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

import app.webview.ui.ClickActionListener;
import app.webview.ui.CreatePrimaryChannelListener;
import app.webview.ui.CreateSecondaryChannelListener;
import app.callevio.listeners.DismissDialogClickListener;
import androidx.core.app.NotificationManagerCompat;

public final class CustomNotificationChannelDebugHelper {

    public static AlertDialog createDialog(WebViewActivity activity) {
        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Control Notification Channel");

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating against the content view with attachToRoot false gives the layout matching
        // layout params without attaching it; the dialog takes it through setView below.
        View channelView = inflater.inflate(R.layout.dialog_debug_notificationchannel, (ViewGroup) activity.findViewById(android.R.id.content), false);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        Button primaryDeleteButton = (Button) channelView.findViewById(R.id.btn_delete_primary);
        primaryDeleteButton.setOnClickListener(
                new ClickActionListener(activity, channelView, 0)
        );

        Button primaryCreateButton = (Button) channelView.findViewById(R.id.btn_create_primary);
        primaryCreateButton.setOnClickListener(
                new CreatePrimaryChannelListener(activity, notificationManager, channelView)
        );

        Button secondaryDeleteButton = (Button) channelView.findViewById(R.id.btn_delete_secondary);
        secondaryDeleteButton.setOnClickListener(
                new ClickActionListener(activity, channelView, 1)
        );

        Button secondaryCreateButton = (Button) channelView.findViewById(R.id.btn_create_secondary);
        secondaryCreateButton.setOnClickListener(
                new CreateSecondaryChannelListener(activity, notificationManager, channelView)
        );

        // The labels are filled before the dialog is shown, so they are correct on first display.
        updateChannelStatus(activity, channelView);

        builder.setView(channelView);
        builder.setCancelable(false);
        // This is the only button, and with the two cancel settings below it is the only way to
        // close the dialog.
        builder.setPositiveButton("Close", new DismissDialogClickListener(3));

        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        // A show failure, such as a BadTokenException when the activity window is no longer valid,
        // is swallowed, and the dialog is returned either way, possibly unshown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        } catch (RuntimeException ignored) {
        }

        return dialog;
    }

    public static void updateChannelStatus(WebViewActivity activity, View channelView) {

        String primaryChannelId = "xlj_push_notification_channel_id";
        // getNotificationChannel returns null when no channel has this id, and also on platform
        // versions before notification channels existed, so both labels then show the absent text.
        NotificationManagerCompat primaryManager = NotificationManagerCompat.from(activity);
        NotificationChannel primaryChannel = primaryManager.getNotificationChannel(primaryChannelId);
        // The label starts as the absent text and changes only when the lookup returns a channel;
        // the second channel below follows the same steps.
        String primaryStatus = "なし";
        if (primaryChannel != null) {
            primaryStatus = "あり";
        }
        TextView primaryStatusTextView = (TextView) channelView.findViewById(R.id.tv_status_primary);
        primaryStatusTextView.setText(primaryStatus);

        String secondaryChannelId = "xlj_push_notification_channel_id_2";
        NotificationManagerCompat secondaryManager = NotificationManagerCompat.from(activity);
        NotificationChannel secondaryChannel = secondaryManager.getNotificationChannel(secondaryChannelId);
        String secondaryStatus = "なし";
        if (secondaryChannel != null) {
            secondaryStatus = "あり";
        }
        TextView secondaryStatusTextView = (TextView) channelView.findViewById(R.id.tv_status_secondary);
        secondaryStatusTextView.setText(secondaryStatus);
    }
}
