package com.sonyericsson.androidapp.callevio;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;

public class BlockStateChangedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        if(intent != null && intent.getAction() != null){

            String action = intent.getAction();

            // received when the notification is disabled by the whole app
            // (from sub settings menu or apps)
            if(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED.equals(action)){
                // track action
                TrackingWrapper.trackNotificationSettingsChanged(context);
                return;
            }


            // received when a notification channel group is blocked or unblocked
            if(NotificationManager.ACTION_NOTIFICATION_CHANNEL_GROUP_BLOCK_STATE_CHANGED.equals(action)){
                // do nothing. we are not interested in the grouping
                return;
            }

            // received when the notification is disabled per notification channel
            // (from sub settings menu of apps)
            if(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED.equals(action)){
                // track action
                String channelId = intent.getStringExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID);
                if("xlj_push_notification_channel_id_2".equals(channelId)) {
                    TrackingWrapper.trackNotificationSettingsChanged(context);
                    return;
                }
            }
        }

    }
}
