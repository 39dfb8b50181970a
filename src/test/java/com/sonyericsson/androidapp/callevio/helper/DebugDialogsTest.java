package com.sonyericsson.androidapp.callevio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.sonyericsson.androidapp.callevio.Device;
import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.PlayServicesShadow;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;
import com.sonyericsson.androidapp.callevio.widget.SwitchBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The five debug dialogs of the main screen's options menu, each opened from its menu item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class DebugDialogsTest {
    /** The first checkbox of a debug list; the next entries follow it. */
    private static final int FIRST_ENTRY = 95111210;
    private WebViewActivity activity;

    @Before
    public void start() throws Exception {
        Device.setUp();
        // Notifications allowed, so the first-launch permission prompt does not cover the debug dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The start command's way to the main screen: Launcher, Accept on the agreement screen, WebViewActivity.
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Device.idleUntil(() -> launcher.findViewById(R.id.btn_legal_accept) != null && launcher.findViewById(R.id.btn_legal_accept).isShown());
        launcher.findViewById(R.id.btn_legal_accept).performClick();
        // WebViewActivity is built from the intent Launcher started, so it gets the same extras.
        Device.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The config answer handled, so nothing it starts lands in the middle of a test.
        Device.idleUntil(() -> activity.optionsMenu != null && activity.viewModel.getXlConfigs().getValue() != null);
    }

    @Test
    public void stagingUrlIsAddedPickedAndRemoved() throws Exception {
        AlertDialog dialog = open(R.id.menu_staging_url);
        dialog.findViewById(R.id.editTextBookmarkDebug).performClick();
        dialog.findViewById(R.id.bookmarkItemAssetsDebug).performClick();
        // The bundled test page's URL is filled into the field; the next line checks that the
        // asset exists.
        assertEquals("file:///android_asset/debug_test.html", field(dialog).getText().toString());
        assertNotNull(activity.getAssets().open("debug_test.html"));
        // Neutral adds the field's URL to the list and rebuilds the dialog, so the new one is read
        // next.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        dialog = shown();
        CheckBox entry = dialog.findViewById(FIRST_ENTRY);
        assertEquals("file:///android_asset/debug_test.html", entry.getText().toString());
        entry.performClick();
        // OK stores the checked entry's index, 0 here, as the active URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, prefs().getInt("StagingUrlStatus", -1));
        // OK on the reopened dialog keeps the pick.
        open(R.id.menu_staging_url).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, prefs().getInt("StagingUrlStatus", -1));

        dialog = open(R.id.menu_staging_url);
        entry = dialog.findViewById(FIRST_ENTRY);
        assertTrue(entry.isChecked());
        entry.performClick();
        // Two clicks toggle the checkbox back to checked; the field is then emptied.
        entry.performClick();
        field(dialog).setText("");
        // Neutral with an empty field removes the checked entry, leaving "[]" and status -1,
        // meaning none active.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("[]", prefs().getString("StagingUrlList", null));
        assertEquals(-1, prefs().getInt("StagingUrlStatus", 0));
        assertNull(shown().findViewById(FIRST_ENTRY));

        // Removing an entry before the active one keeps the same URL active.
        prefs().edit().putString("StagingUrlList", "[\"http://a\",\"http://b\"]").putInt("StagingUrlStatus", 1).commit();
        dialog = open(R.id.menu_staging_url);
        ((CheckBox) dialog.findViewById(FIRST_ENTRY)).performClick();
        field(dialog).setText("");
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(0, prefs().getInt("StagingUrlStatus", -1));
    }

    @Test
    public void savedUserAgentUpdatesTheWebViewAndResetRestoresIt() {
        CustomWebView webView = activity.webViewFragment.webView;
        String defaultAgent = webView.getSettings().getUserAgentString();
        AlertDialog dialog = open(R.id.menu_custom_ua_debug);
        // Save with an empty field only shows a toast and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("No user agent entered.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The analytics switch turned off since start: Save rebuilds the web view's agent, which then says so.
        Settings.System.putInt(activity.getContentResolver(), "somc.google_analytics_enabled", 0);
        field(dialog).setText("DebugAgent");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[\"DebugAgent\"]", prefs().getString("CustomUserAgentTextList", null));
        assertEquals(0, prefs().getInt("CustomUACurrentIndex", -1));
        assertEquals(defaultAgent + " ADCflagoff", webView.getSettings().getUserAgentString());

        dialog = open(R.id.menu_custom_ua_debug);
        assertEquals("DebugAgent", field(dialog).getText().toString());
        assertTrue(((CheckBox) dialog.findViewById(FIRST_ENTRY)).isChecked());
        // Analytics turned back on before Reset, so the restored agent equals the default one,
        // without the suffix.
        Settings.System.putInt(activity.getContentResolver(), "somc.google_analytics_enabled", 1);
        // Negative resets: it removes the saved list and the web view gets its default agent back.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(prefs().getString("CustomUserAgentTextList", null));
        assertEquals(defaultAgent, webView.getSettings().getUserAgentString());
        assertNull(shown().findViewById(FIRST_ENTRY));

        // An index saved for a longer list leaves the field empty.
        prefs().edit().putString("CustomUserAgentTextList", "[\"A\",\"B\"]").putInt("CustomUACurrentIndex", 2).commit();
        dialog = open(R.id.menu_custom_ua_debug);
        assertNotNull(dialog.findViewById(FIRST_ENTRY));
        assertEquals("", field(dialog).getText().toString());
    }

    @Test
    public void revisionDateIsSavedPickedAndReset() {
        AlertDialog dialog = open(R.id.menu_custom_rd_debug);
        // Saving an empty field fails with a toast and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Could not save the revision date.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        field(dialog).setText("20270101");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog = shown();
        field(dialog).setText("20280101");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two dates saved, so the second one, at index 1, is the current one.
        assertEquals(1, prefs().getInt("CustomRDCurrentIndex", -1));
        // Saving a stored date again picks it instead of adding it.
        dialog = shown();
        ((CheckBox) dialog.findViewById(FIRST_ENTRY)).performClick();
        assertEquals("20270101", field(dialog).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[\"20270101\",\"20280101\"]", prefs().getString("CustomRevisionDateTextList", null));
        assertEquals(0, prefs().getInt("CustomRDCurrentIndex", -1));
        dialog = shown();
        assertEquals("20270101", field(dialog).getText().toString());
        assertTrue(((CheckBox) dialog.findViewById(FIRST_ENTRY)).isChecked());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(prefs().getString("CustomRevisionDateTextList", null));
        // Reset removes the list and sets the index to -1.
        assertEquals(-1, prefs().getInt("CustomRDCurrentIndex", -1));
        dialog = shown();
        assertEquals("", field(dialog).getText().toString());
        assertNull(dialog.findViewById(FIRST_ENTRY));

        // An index saved for a longer list leaves the field empty.
        prefs().edit().putString("CustomRevisionDateTextList", "[\"20270101\"]").putInt("CustomRDCurrentIndex", 1).commit();
        dialog = open(R.id.menu_custom_rd_debug);
        assertNotNull(dialog.findViewById(FIRST_ENTRY));
        assertEquals("", field(dialog).getText().toString());
    }

    @Test
    public void channelsAreCreatedAndDeletedWithTheirLabels() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        AlertDialog dialog = open(R.id.menu_notification_channel_debug);
        TextView primary = dialog.findViewById(R.id.tv_status_primary);
        TextView secondary = dialog.findViewById(R.id.tv_status_secondary);
        // No channel exists yet.
        assertEquals("なし", primary.getText().toString());

        dialog.findViewById(R.id.btn_create_primary).performClick();
        assertEquals("あり", primary.getText().toString());
        // The channel's visible name is the app's own label, not its id.
        assertEquals("Callevio notifications", manager.getNotificationChannel("xlj_push_notification_channel_id").getName());
        dialog.findViewById(R.id.btn_create_secondary).performClick();
        assertEquals("あり", secondary.getText().toString());
        assertNotNull(manager.getNotificationChannel("xlj_push_notification_channel_id_2"));

        // Deleting one channel changes only its own status label.
        dialog.findViewById(R.id.btn_delete_primary).performClick();
        assertEquals("なし", primary.getText().toString());
        assertEquals("あり", secondary.getText().toString());
        assertNull(manager.getNotificationChannel("xlj_push_notification_channel_id"));
        dialog.findViewById(R.id.btn_delete_secondary).performClick();
        assertEquals("なし", secondary.getText().toString());
        assertNull(manager.getNotificationChannel("xlj_push_notification_channel_id_2"));
    }

    @Test
    public void customXperiaIdIsSavedAndDisabledAndTheDeviceIdReset() {
        // The device id as the app stored it, in its encrypted preferences.
        PreferencesUtil.setXsDeviceId(activity, "XS123");
        // The Xperia ID row of the settings screen, which the dialog shows or hides.
        SwitchBar summary = activity.settingsFragment.getView().findViewById(R.id.xperia_id);
        AlertDialog dialog = open(R.id.menu_xperiaid_debug);
        TextView deviceId = dialog.findViewById(R.id.debugDescriptionTextView);
        assertEquals("Device ID: XS123", deviceId.getText().toString());

        field(dialog).setText("CUSTOM1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(prefs().getBoolean("CustomXperiaIDEnabled", false));
        assertEquals("CUSTOM1", prefs().getString("CustomXperiaIDValue", null));
        assertEquals(View.VISIBLE, summary.getVisibility());
        // The settings summary shows the stored device id, not the custom value.
        assertEquals("Xperia ID: XS123", summary.summaryView.getText().toString());
        dialog = shown();
        assertTrue(Device.screen(dialog.getWindow().getDecorView()).contains("text: Custom Xperia ID: CUSTOM1"));

        // Reset empties the stored device id, and the dialog's label follows at once.
        dialog.findViewById(R.id.debug_xperia_id_reset).performClick();
        assertEquals("Device ID: ", ((TextView) dialog.findViewById(R.id.debugDescriptionTextView)).getText().toString());
        assertEquals("", PreferencesUtil.getXsDeviceId(activity));
        // Negative removes both custom keys, and the settings row is hidden again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(prefs().contains("CustomXperiaIDEnabled"));
        assertFalse(prefs().contains("CustomXperiaIDValue"));
        assertEquals(View.GONE, summary.getVisibility());
        dialog = shown();
        assertTrue(Device.screen(dialog.getWindow().getDecorView()).contains("text: Custom Xperia ID: NOT SET"));
    }

    /**
     * Clicks the options-menu item and returns the dialog it opened, which must be showing.
     */
    private AlertDialog open(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = shown();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The dialog on top, once its show listener has wired its buttons. */
    private static AlertDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the most recently created dialog, so one rebuilt after a button click is
        // returned, not the old one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * All the debug dialogs use this one id for their text field.
     */
    private static EditText field(AlertDialog dialog) {
        return dialog.findViewById(R.id.editTextNotificationPrefDebug);
    }

    /**
     * The debug values live in their own preferences file.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
    }
}
