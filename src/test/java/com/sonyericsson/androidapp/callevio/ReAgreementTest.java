package com.sonyericsson.androidapp.callevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import com.sonyericsson.androidapp.callevio.fragments.NotificationPermissionReqFragment;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs WebViewActivity opens after a config: re-agreement, notification permission, privacy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class ReAgreementTest {
    /**
     * These tests cover the order WebViewActivity shows its dialogs in: re-agreement first, then
     * the permission request, and privacy on demand.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        prefs = app.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
        PreferencesUtil.setUserAgreed(app);
        // A stored revision older than the server's makes WebViewActivity ask for re-agreement.
        PreferencesUtil.setCompareRevisionDate(app, "20260101");
    }

    private WebViewActivity start() throws InterruptedException {
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup();
        WebViewActivity activity = controller.get();
        // Waits until the config has arrived and one dialog is showing. Tests that expect no
        // dialog cannot use this.
        Device.idleUntil(() -> activity.viewModel.getXlConfigs().getValue() != null && shown(activity) != null);
        return activity;
    }

    /** The dialog fragment on screen, if any. */
    private static DialogFragment shown(WebViewActivity activity) {
        // Returns the first of the three whose dialog is actually showing. A fragment that exists
        // but has a hidden dialog does not count.
        for (DialogFragment f : new DialogFragment[] {activity.helper.reAgreementFragment,
                activity.helper.notificationPermissionFragment, activity.helper.privacyPolicyFragment}) {
            if (f != null && f.getDialog() != null && f.getDialog().isShowing()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Sends a full back press (down and up) to the dialog. True means back did not dismiss it.
     */
    private static boolean swallowsBack(DialogFragment fragment) {
        fragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return fragment.getDialog().isShowing();
    }

    @Test
    public void newerRevisionOpensReAgreementAndAgreeStoresIt() throws Exception {
        WebViewActivity activity = start();
        assertEquals(activity.helper.reAgreementFragment, shown(activity));
        List<String> screen = Device.screen(activity.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("web view: " + standin.ConfigServer.BASE + "/pages/reagree.html"));
        assertTrue(screen.toString(), screen.contains("text: Agree") && screen.contains("text: Disagree"));
        // The fallback page loaded into the dialog's error web view.
        assertEquals("file:///android_asset/htmls/error_reagree.html",
                shadowOf(activity.helper.reAgreementFragment.errorWebView).getLastLoadedUrl());
        // The flag is set while the re-agreement is pending.
        assertTrue(prefs.getBoolean("NeedReAgreement", false));
        assertTrue(swallowsBack(activity.helper.reAgreementFragment));

        activity.helper.reAgreementFragment.getDialog().findViewById(R.id.button_re_agree_custom).performClick();
        // Wait until the re-agreement dialog is no longer the one showing.
        Device.idleUntil(() -> shown(activity) != activity.helper.reAgreementFragment);

        // Agreeing stores the server's revision, so the same revision won't ask again.
        assertEquals("20260801", prefs.getString("CompareRevisionDate", ""));
        assertFalse(prefs.getBoolean("NeedReAgreement", true));
        assertNotNull(prefs.getString("ReAgreementAcceptDate", null));
        assertFalse(activity.isFinishing());
        // Agreed: the notification permission request follows.
        assertEquals(activity.helper.notificationPermissionFragment, shown(activity));
    }

    @Test
    public void disagreeClearsTheAgreementAndFinishes() throws Exception {
        WebViewActivity activity = start();
        activity.helper.reAgreementFragment.getDialog().findViewById(R.id.button_re_disagree_custom).performClick();
        Device.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertFalse(PreferencesUtil.isUserAgreed(app));
        // Disagree empties the stored revision as well as the agreement.
        assertEquals("", prefs.getString("CompareRevisionDate", ""));
    }

    @Test
    public void deniedPermissionCountsUpToTheOsSettingsDialog() throws Exception {
        // The stored revision matches the server, so re-agreement is skipped and the permission
        // request comes first.
        PreferencesUtil.setCompareRevisionDate(app, "20260801");
        WebViewActivity activity = start();
        DialogFragment permission = activity.helper.notificationPermissionFragment;
        assertEquals(permission, shown(activity));
        assertEquals("file:///android_asset/htmls/error_push.html",
                shadowOf(activity.helper.notificationPermissionFragment.errorWebView).getLastLoadedUrl());
        assertTrue(swallowsBack(permission));

        ShadowActivity.PermissionsRequest request = null;
        // Two denials are counted. The third press goes to the OS settings alert instead of asking
        // again.
        for (int denial = 1; denial <= 2; denial++) {
            if (shown(activity) == null) {
                // As the inbox button does while the user may still be asked.
                activity.helper.showPushPermissionDialog(activity.getSupportFragmentManager(), null);
                Device.idleUntil(() -> shown(activity) != null);
            }
            activity.helper.notificationPermissionFragment.getDialog().findViewById(R.id.button_positive).performClick();
            // Each press must raise a new system request, not leave the previous one in place.
            assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
            request = shadowOf(activity).getLastRequestedPermission();
            assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
            // The answer arrives as the system delivers it, which also ends the pending request.
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                    Activity.RESULT_OK, new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                                    new int[] {PackageManager.PERMISSION_DENIED}));
            // Lets the main looper run the result handling before the checks.
            Device.idleUntil(() -> true);
            // The deny count rises by one per denial: 1, then 2.
            assertEquals(denial, PreferencesUtil.getDenyCountOfPushPermission(app));
            assertEquals(View.VISIBLE, activity.listText.getVisibility());
            // No settings alert may appear during the first two attempts.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
        }
        // The dismissed dialog's web views are destroyed.
        assertNull(((NotificationPermissionReqFragment) permission).webView);

        // Third attempt: with two denials counted, no new request is made and the settings alert
        // shows instead.
        activity.helper.showPushPermissionDialog(activity.getSupportFragmentManager(), null);
        Device.idleUntil(() -> shown(activity) != null);
        activity.helper.notificationPermissionFragment.getDialog().findViewById(R.id.button_positive).performClick();
        // The same request object means no new permission request was raised.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        AlertDialog osSettings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(osSettings.isShowing());
        osSettings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil(() -> !osSettings.isShowing());
        // The settings screen is started for this app's own package.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void privacyDialogShowsLinksAndOkDismisses() throws Exception {
        PreferencesUtil.setCompareRevisionDate(app, "20260801");
        // Turning off the first-launch flag keeps the permission request from opening, so the
        // privacy dialog can be tested alone.
        prefs.edit().putBoolean("PushPermissionMessageFirstLaunch", false).commit();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class)).setup().get();
        Device.idleUntil(() -> activity.viewModel.getXlConfigs().getValue() != null);
        activity.helper.showPrivacyPolicy(activity.getSupportFragmentManager());
        Device.idleUntil(() -> shown(activity) != null);

        DialogFragment privacy = activity.helper.privacyPolicyFragment;
        assertEquals(privacy, shown(activity));
        List<String> screen = Device.screen(privacy.getDialog().getWindow().getDecorView());
        assertTrue(screen.toString(), screen.stream().anyMatch(l -> l.contains("Terms of Use")));
        // The privacy dialog also ignores back; only its OK button closes it.
        assertTrue(swallowsBack(privacy));
        ((AlertDialog) privacy.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil(() -> shown(activity) == null);
        assertNull(shown(activity));
    }
}
