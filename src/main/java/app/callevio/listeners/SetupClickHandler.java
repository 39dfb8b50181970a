/*
 * Button handler for the setup wizard, where mode picks one of two paths. Mode 0 records consent,
 * the accept and comparison dates and tracking, then queues ad-ID and badge work. It also
 * registers for push when the app is not registered and push is enabled, marks the initial URL to
 * be shown, records and reports the launch, and finishes setup either directly or after a
 * notification permission request. Any other mode clears the agreement state and finishes setup
 * without recording consent.
 */
package app.callevio.listeners;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.sonyericsson.androidapp.callevio.BadgeWorker;
import com.sonyericsson.androidapp.callevio.SetupWizardActivity;
import com.sonyericsson.androidapp.callevio.adid.AdIdSendWorker;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.prc.PushRegister;
import com.sonyericsson.androidapp.callevio.prc.beacon.PrcLogSender;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import permissions.PermissionCheck;

public final class SetupClickHandler implements View.OnClickListener {

    public final int mode;
    public final SetupWizardActivity activity;

    public SetupClickHandler(SetupWizardActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            // The default branch covers every mode except 0.
            default:
                SetupWizardActivity setupWizardActivity1 = activity;
                AppUtil.clearAgreementState(setupWizardActivity1);
                SetupWizardActivity.finishSetup(setupWizardActivity1);
                break;

            case 0:
                SetupWizardActivity self = activity;
                PreferencesUtil.setUserAgreed(self);
                // The same moment is stored twice: a full timestamp with zone offset as the accept
                // date, and a compact year-month-day string as the comparison revision date.
                PreferencesUtil.setAgreementAcceptDate(self, AppUtil.formatCurrentDate("yyyy-MM-dd'T'HH:mm:ssXXX"));
                PreferencesUtil.setCompareRevisionDate(self, AppUtil.formatCurrentDate("yyyyMMdd"));
                TrackingWrapper.trackConsentAgreed(self);
                AdIdSendWorker.enqueueAdIdSend(self);

                // Registration runs only when the app is not already registered and push is
                // enabled; register receives null as its second argument.
                PushRegister instance = PushRegister.getInstance();
                Context appContext = self.getApplicationContext();
                instance.getClass();
                boolean isRegistered = PushRegister.isRegistered(appContext);

                if (!isRegistered) {
                    PushRegister instance2 = PushRegister.getInstance();
                    Context appContext3 = self.getApplicationContext();
                    instance2.getClass();
                    boolean isPushEnabled = PushRegister.isPushEnabled(appContext3);

                    if (isPushEnabled) {
                        PushRegister instance3 = PushRegister.getInstance();
                        Context appContext2 = self.getApplicationContext();
                        instance3.getClass();
                        PushRegister.register(appContext2, null);
                    }
                }

                // This write goes to the "SECampService" preference file, separate from the
                // "PrefsLounge" file that ConfigCheckCallback uses.
                PreferencesUtil.setBooleanPreference(self, "SECampService", "ShowInitialUrl", true);
                PreferencesUtil.recordLaunch(self);

                PrcLogSender instance4 = PrcLogSender.getInstance();
                instance4.getClass();
                PrcLogSender.sendLaunchEvent(self);

                // Badge work is queued before the permission branch, so it is queued even when
                // setup then waits on the permission request.
                BadgeWorker.enqueue(self);

                // Below API 33 setup finishes right away; on 33 and above, setup
                // finishes right away if notifications are granted, otherwise after the permission
                // request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int permissionResult = PermissionCheck.checkSelfPermission(self.getApplicationContext(), "android.permission.POST_NOTIFICATIONS");
                    // A result of 0 equals PackageManager.PERMISSION_GRANTED.
                    if (permissionResult == 0) {
                        SetupWizardActivity.finishSetup(self);
                    } else {
                        // launch only starts the request; this method returns without calling
                        // finishSetup on this path.
                        self.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                    }
                } else {
                    SetupWizardActivity.finishSetup(self);
                }

                break;
        }
    }
}
