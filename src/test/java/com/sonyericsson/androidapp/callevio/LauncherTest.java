package com.sonyericsson.androidapp.callevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Launcher tests: config verification, the fatal error dialogs, the agreement buttons, deep links
 * and the Play services check. PlayServicesShadow lets a test choose the availability status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class LauncherTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
    }

    private Launcher launch(Intent intent) throws InterruptedException {
        Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        // The config loads off the main thread, so wait until it either succeeds or an error
        // dialog appears. In the error tests configLoaded alone would never become true.
        Device.idleUntil(() -> launcher.configLoaded || ShadowAlertDialog.getLatestAlertDialog() != null);
        return launcher;
    }

    private Launcher launch() throws InterruptedException {
        // The plain launcher intent, as the home screen sends it.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private SharedPreferences prefs() {
        // The preference file Launcher writes the config URLs and the agreement to. The tests read
        // its keys directly.
        return app.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE);
    }

    @Test
    public void verifiedConfigStoresItsUrlsAndShowsTheAgreementScreen() throws Exception {
        Launcher launcher = launch();
        assertTrue(launcher.configLoaded);
        String base = standin.ConfigServer.BASE;
        assertEquals(base + "/pages/terms.html", prefs().getString("TermsUri", null));
        assertEquals(base + "/pages/privacy.html", prefs().getString("PrivacyUri", null));
        assertEquals(base + "/pages/top.html", prefs().getString("TopPageUri", null));
        assertEquals(base + "/pages/initial.html", prefs().getString("InitialUrl", null));
        // The include and exclude rules are stored as JSON arrays. Only the first entry of each is
        // checked.
        assertEquals(base + "/pages/", new JSONArray(prefs().getString("WebViewIncludeUrls", null)).get(0));
        assertEquals(base + "/pages/outside/", new JSONArray(prefs().getString("WebViewExcludeUrls", null)).get(0));
        assertTrue(launcher.findViewById(R.id.btn_legal_accept).isShown());
        // Device.screen lists the views as text lines, where a web view appears as "web view: "
        // followed by its URL.
        assertTrue(Device.screen(launcher.getWindow().getDecorView()).contains("web view: " + base + "/pages/agree.html"));
    }

    @Test
    public void tamperedSignatureShowsTheConfigErrorAndItsButtonFinishes() throws Exception {
        // A config whose signature fails must be rejected before any of its URLs is stored, as the
        // null TermsUri below shows.
        Device.server.tamperSignature = true;
        Launcher launcher = launch();
        assertErrorDialogFinishes(launcher, R.string.config_error_title);
        assertNull(prefs().getString("TermsUri", null));
    }

    @Test
    public void offlineShowsTheNetworkErrorAndItsButtonFinishes() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both calls are needed so no network is reported at all: no active default network and
        // none listed.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).clearAllNetworks();
        Launcher launcher = launch();
        assertErrorDialogFinishes(launcher, R.string.network_error_title);
    }

    /**
     * Shared check for a fatal dialog. The title must match, and the positive button must finish
     * the launcher. The looper is idled so anything the click posts runs before the check.
     */
    private void assertErrorDialogFinishes(Launcher launcher, int title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void acceptRecordsTheAgreementAndHandsOverToWebViewActivity() throws Exception {
        Launcher launcher = launch();
        launcher.findViewById(R.id.btn_legal_accept).performClick();
        assertTrue(PreferencesUtil.isUserAgreed(app));
        assertNotNull(prefs().getString("AgreementAcceptDate", null));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.sonyericsson.androidapp.callevio.action.ACTION_WEB_VIEW", next.getAction());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void declineClearsTheAgreementAndFinishes() throws Exception {
        // Seeds an accept date so the test proves that decline removes it, not merely that it was
        // never set.
        prefs().edit().putString("AgreementAcceptDate", "2026-01-01T00:00:00Z").apply();
        Launcher launcher = launch();
        launcher.findViewById(R.id.btn_legal_decline).performClick();
        assertFalse(PreferencesUtil.isUserAgreed(app));
        assertNull(prefs().getString("AgreementAcceptDate", null));
        assertTrue(launcher.isFinishing());
        // Declining must not hand over to WebViewActivity.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void deepLinksHandTheirDecodedUrlToWebViewActivity() throws Exception {
        // Agreed beforehand so the deep link is passed on instead of stopping at the agreement
        // screen.
        PreferencesUtil.setUserAgreed(app);
        String page = standin.ConfigServer.BASE + "/pages/news.html?a=1&b=2";
        // The two entry points encode differently. The scheme link carries the URL encoded once in
        // an extra, and the app link carries it encoded twice in its query. Both must arrive as
        // the plain URL, with "?a=1&b=2" intact.
        Intent scheme = new Intent(Intent.ACTION_VIEW, Uri.parse("xljapp://open"))
                .putExtra("url", Uri.encode(page));
        Intent appLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app.getString(R.string.applink_host)
                + "/open?url=" + Uri.encode(Uri.encode(page))));
        for (Intent link : List.of(scheme, appLink)) {
            Intent next = shadowOf(launch(link)).getNextStartedActivity();
            assertEquals(page, next.getStringExtra("url"));
            assertTrue(next.getBooleanExtra("extra_from_external_browser", false));
        }
    }

    @Test
    public void missingPlayServicesShowsTheSystemMessageAndCancelFinishes() throws Exception {
        PreferencesUtil.setUserAgreed(app);
        // A missing service should bring up the Play services error dialog instead of a hand-over.
        PlayServicesShadow.status = ConnectionResult.SERVICE_MISSING;
        Launcher launcher = launch();
        // The fragment and its dialog appear after launch returns, so wait for both.
        Device.idleUntil(() -> launcher.playServiceFragment != null && launcher.playServiceFragment.getDialog() != null);
        TextView message = launcher.playServiceFragment.getDialog().findViewById(R.id.error_message);
        assertTrue(message.getText().length() > 0);
        launcher.playServiceFragment.getDialog().findViewById(R.id.playServiceErrorCancelButton).performClick();
        // Cancel finishes without starting anything.
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
