/*
 * Runs on update and boot broadcasts. On MY_PACKAGE_REPLACED it moves legacy agreement keys in the
 * PrefsLounge preferences to the current agreed flag and fills in a missing agreement date. It
 * then stores version 72800, enables and re-registers push, and either shows an agree or re-agree
 * notification or queues a one-time ConfigCheckWorker. On boot and on update it shows an upgrade
 * or welcome notification when one is due and queues a badge recount. An SQLiteDiskIOException
 * thrown anywhere in the handler is swallowed.
 */
package com.sonyericsson.androidapp.callevio;

import androidx.work.OneTimeWorkRequest;

import androidx.work.WorkManager;

import androidx.work.ExistingWorkPolicy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDiskIOException;
import android.text.TextUtils;

import prc.client.PrcClient;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.prc.PushRegister;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.NotificationUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import java.util.Set;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.common.ServiceDispatcher;


import app.net.RegistrationChecker;

/**
 * Receives update and boot events of the app and:
 * <p/>
 *     <ul>
 *     <li>updates relevant settings</li>
 *     <li>sends notifications about unread messages</li>
 *     <li>schedules the {@link BadgeWorker} </li>
 *     </ul>
 */
public class AppInitReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();

            boolean packageReplaced = "android.intent.action.MY_PACKAGE_REPLACED"
                    .equals(action);


            // Integration check of new app and Lounge
            if (packageReplaced) {
                // Migration is skipped unless the legacy boolean flag is true or AcceptanceKey
                // holds a non-blank value. An AcceptanceKey of "  " trims to empty and counts as
                // not agreed.
                if ((context == null || !context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getBoolean("XperiaServices", false) ) &&
                        (context == null || (context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("AcceptanceKey", null)) == null ||
                                (context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("AcceptanceKey", null)).trim().isEmpty())) {
                    // user has not agreed; nothing to migrate
                } else {
                    //updates the settings
                    PreferencesUtil.setUserAgreed(context);

                    // removes deprecated keys
                    if (context != null) {
                        // The legacy keys are removed after setUserAgreed, so a later update does
                        // not migrate them again.
                        SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
                        editor.remove("XperiaServices");
                        editor.remove("UserAgreeXS");
                        editor.remove("AcceptanceKey");
                        editor.apply();
                    }

                }

                String agreeDate = context != null ? context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString(
                                "AgreementAcceptDate", "") : "";
                // The date is filled only when it is missing and the user has agreed. The XXX
                // pattern writes the zone offset in a form like +09:00.
                if (TextUtils.isEmpty(agreeDate) && PreferencesUtil.isUserAgreed(context)) {
                    // update agreement date to current date
                    String currentDate = AppUtil.formatCurrentDate("yyyy-MM-dd'T'HH:mm:ssXXX");
                    PreferencesUtil.setAgreementAcceptDate(context, currentDate);
                }

                if (context != null) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit();
                    // This stored version is compared at the boot/update check below. apply
                    // updates the in-memory preferences at once, so that check already reads 72800
                    // on the update path.
                    editor.putInt("AppVersion", 72800);
                    editor.apply();
                }

                //enable push notification
                if (!PreferencesUtil.isSecSnfEnabled(context)) {
                    if (context != null) {
                        // This runs only when the preference was not yet enabled; it forces the
                        // SECSnf flag on in the SECampService preferences before the optional
                        // registration.
                        PreferencesUtil.setBooleanPreference(context, "SECampService",
                                "SECSnf", true);
                    }
                    if (PushRegister.getInstance().isPushEnabled(context)) {
                        PushRegister.getInstance().register(context, null);
                    }
                }

                if (PushRegister.getInstance().isRegistered(context)) {
                    // re-register the push token after the update
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext != null && PreferencesUtil.isUserAgreed(applicationContext)
                            && PreferencesUtil.isSecSnfEnabled(applicationContext)) {
                        // registerClient is a static field that is created lazily here, before it
                        // is used.
                        if (PushRegister.registerClient == null) {
                            PushRegister.initialize(applicationContext);
                        }
                        PushRegister.registerClient.getRegistrationToken();
                        PrcClient client = PushRegister.registerClient;
                        ServiceDispatcher callback = new ServiceDispatcher(8);
                        // The RegistrationChecker coroutine runs on the client's own scope, so
                        // onReceive returns without waiting for re-registration.
                        BuildersKt.launch(client.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new RegistrationChecker(client, callback, null, 2));
                    }
                }

                // shows the agreement notification if not agreed or a re-agreement is needed,
                // otherwise schedules the config check
                if (!PreferencesUtil.isUserAgreed(context)) {
                    NotificationUtil.showPromotionAgreeNotification(context);
                    PreferencesUtil.setBooleanPreference(context, "PrefsLounge",
                            "ShowPromotionBadge", true);
                    // ShowPromotionBadge is set just before this call, so the recount shows at
                    // least 1 even with no unread messages.
                    BadgeWorker.scheduleBadgeUpdate(context);
                } else if (context == null ? false
                        : context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getBoolean("NeedReAgreement", false)) {
                    NotificationUtil.showPromotionReagreeNotification(context);
                    PreferencesUtil.setBooleanPreference(context, "PrefsLounge",
                            "ShowPromotionBadge", true);
                    BadgeWorker.scheduleBadgeUpdate(context);
                } else {
                    // The config check runs only for a user who has agreed and needs no
                    // re-agreement.
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(ConfigCheckWorker.class);
                    requestBuilder.addTag("CONFIG_CHECK_WORKER_TAG");
                    OneTimeWorkRequest request = requestBuilder.build();
                    try {
                        // KEEP leaves an already queued, uncompleted config check in place instead
                        // of adding a second one.
                        WorkManager.getInstance(context).enqueueUniqueWork("CONFIG_CHECK_WORKER_TAG", ExistingWorkPolicy.KEEP, request);
                    } catch (IllegalStateException e) {
                        e.getMessage();
                    }
                }

                TrackingWrapper.trackVersionUpgrade(context);
            }

            // notify the user after a boot or an update
            if ("android.intent.action.BOOT_COMPLETED".equals(action) || packageReplaced) {
                // On the update path AppVersion was just set to 72800, so this is false there
                // unless context is null. On a plain boot it is true only when the stored version
                // differs, for example 0 on a fresh install.
                boolean showUpgradeNotify = 72800 != (context == null ? 0 : context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getInt("AppVersion", 0));
                long unreadWelcomeId = PreferencesUtil.getUnreadWelcomeId(context);
                // A welcome id greater than 0 marks an unread welcome message that should still be
                // notified.
                if (showUpgradeNotify || unreadWelcomeId > 0) {
                    NotificationUtil.showNotification(context, showUpgradeNotify, "android.intent.action.MY_PACKAGE_REPLACED".equals(action), unreadWelcomeId);
                }
                BadgeWorker.scheduleBadgeUpdate(context);
            }
        } catch (SQLiteDiskIOException e) {
            e.getMessage();
        }
    }

}
