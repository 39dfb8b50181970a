package com.sonyericsson.androidapp.callevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import androidx.fragment.app.DialogFragment;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.ConfigServer;

/** The main screen as Launcher hands over to it (the user has agreed), against the config stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class WebViewActivityTest {
    /**
     * The action Launcher uses to hand over to the main screen.
     */
    private static final String ACTION_WEB_VIEW = "com.sonyericsson.androidapp.callevio.action.ACTION_WEB_VIEW";
    private static final String PAGES = ConfigServer.BASE + "/pages/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        PreferencesUtil.setUserAgreed(app);
        // The stored revision equals the server's, so no re-agreement dialog interrupts these
        // tests.
        PreferencesUtil.setCompareRevisionDate(app, Device.server.revisionDate);
        // Granted so the permission request dialog stays out of the way.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    private static WebViewActivity start(Intent intent) throws InterruptedException {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // A visible bottom navigation is taken as the sign that the config has been applied.
        Device.idleUntil(() -> activity.bottomNavigation.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static Intent handOver(String url) {
        // The intent Launcher sends for a deep link: the URL plus the external-browser flag.
        return new Intent(ACTION_WEB_VIEW).putExtra("extra_from_external_browser", true).putExtra("url", url);
    }

    /** A browser app on the device that opens the URL. */
    private void installBrowserFor(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registered for this exact URL only. Other URLs stay unresolved.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    private static List<String> screen(WebViewActivity activity) {
        return Device.screen(activity.getWindow().getDecorView());
    }

    /**
     * Joins the titles of the visible menu items with spaces. Hidden items are left out, so the
     * result shows the navigation the config enabled.
     */
    private static String titles(WebViewActivity activity) {
        Menu menu = activity.bottomNavigation.getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).isVisible() ? menu.getItem(i).getTitle() + " " : "");
        }
        return titles.toString().trim();
    }

    @Test
    public void goodConfigSetsNavigationAndLoadsTopPage() throws Exception {
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        assertEquals(View.VISIBLE, activity.bottomNavigation.getVisibility());
        assertEquals("Home News", titles(activity));
        assertTrue(screen(activity).toString(), screen(activity).contains("web view: " + PAGES + "top.html"));
    }

    @Test
    public void viewIntentWithoutDataOpensTheMainScreen() throws Exception {
        // A VIEW intent with no data still opens the normal main screen.
        assertEquals("Home News", titles(start(new Intent(Intent.ACTION_VIEW))));
    }

    @Test
    public void configFailureFallsBackToBundledConfig() throws Exception {
        // When the fetched config fails verification, the navigation comes from the config bundled
        // with the app, which has three entries.
        Device.server.tamperSignature = true;
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        assertEquals("Top Information Support", titles(activity));
    }

    @Test
    public void navigationTapLoadsItsUrl() throws Exception {
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        // Index 1 is the second entry, "News".
        activity.bottomNavigation.setSelectedItemId(activity.bottomNavigation.getMenu().getItem(1).getItemId());
        assertEquals(PAGES + "news.html", shadowOf(activity.webViewFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void exitAsksThenFinishes() throws Exception {
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Exit asks first. The activity must not finish before the positive button is pressed.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsOpensAndBackClosesIt() throws Exception {
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Device.idleUntil(() -> activity.settingsFragment.isVisible());
        assertTrue(activity.settingsFragment.isVisible());
        assertFalse(activity.webViewFragment.isVisible());
        // The back callback is invoked directly rather than through a key event.
        activity.backCallback.onBackInvoked();
        Device.idleUntil(() -> activity.webViewFragment.isVisible());
        assertFalse(activity.settingsFragment.isVisible());
        assertTrue(activity.webViewFragment.isVisible());
    }

    @Test
    public void reloadLoadsThePageLastFinished() throws Exception {
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        WebView webView = activity.webViewFragment.webView;
        // Reports a finished page so that reload has a URL. Reload must reuse the last finished
        // page, not the last requested one.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGES + "news.html");
        Device.idleUntil(() -> !activity.webViewFragment.loadingLayout.isShown());
        shadowOf(activity).clickMenuItem(R.id.menu_reload);
        assertEquals(PAGES + "news.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backLeavesFullScreenVideoThenAsksToExit() throws Exception {
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        WebView webView = activity.webViewFragment.webView;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGES + "top.html");
        Device.idleUntil(() -> !activity.webViewFragment.loadingLayout.isShown());
        boolean[] hidden = {false};
        // An empty view plays the full-screen video. The callback records that the activity hid
        // it.
        activity.webViewFragment.chromeClient.onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertTrue(activity.webViewFragment.fullscreenContainer.isShown());
        // The first back press only leaves full screen, with no dialog. The second asks to exit.
        activity.backCallback.onBackInvoked();
        assertTrue(hidden[0]);
        assertFalse(activity.webViewFragment.fullscreenContainer.isShown());
        assertNull(ShadowAlertDialog.getLatestDialog());
        activity.backCallback.onBackInvoked();
        assertTrue(screen(activity).toString(), screen(activity).contains("text: Do you want to exit Callevio?"));
    }

    @Test
    public void infoMenuOpensTermsOutsideAndShowsPrivacyNoticeAndVersion() throws Exception {
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        // Terms open outside the app, so a browser must resolve the URL.
        installBrowserFor(PAGES + "terms.html");
        shadowOf(activity).clickMenuItem(R.id.submenu_terms);
        assertEquals(PAGES + "terms.html", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.submenu_privacy);
        Device.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_tag") != null);
        assertTrue(activity.helper.privacyPolicyFragment.getDialog().isShowing());
        shadowOf(activity).clickMenuItem(R.id.submenu_notice);
        assertTrue(screen(activity).contains("text: Open source licenses"));
        shadowOf(activity).clickMenuItem(R.id.submenu_app_info);
        // Only the start of the version line is checked.
        assertTrue(screen(activity).stream().anyMatch(line -> line.startsWith("text: Version 7.28.00")));
    }

    @Test
    public void settingsShowTheDevicesXperiaIdAndItsDialog() throws Exception {
        // Registers the provider under the authority the settings screen reads the device ID from.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.sonymobile.xperiaservices.provider";
        Robolectric.buildContentProvider(XperiaServices.class).create(info);
        WebViewActivity activity = start(new Intent(ACTION_WEB_VIEW));
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Device.idleUntil(() -> activity.settingsFragment.isVisible());
        assertTrue(screen(activity).toString(), screen(activity).contains("text: Xperia ID: XS-0042"));
        activity.findViewById(R.id.button1).performClick();
        Device.idleUntil(() -> activity.settingsFragment.xperiaIdFragment.getDialog() != null);
        DialogFragment dialog = activity.settingsFragment.xperiaIdFragment;
        assertTrue(Device.screen(dialog.getDialog().getWindow().getDecorView()).contains("text: XS-0042"));
        // Showing the ID also stores it in preferences.
        assertEquals("XS-0042", PreferencesUtil.getXsDeviceId(app));
    }

    /** The device's Xperia services provider, holding this device's ID. */
    public static class XperiaServices extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the same single-column row for every query, whatever the URI or selection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"xs_android_id"});
            cursor.addRow(new Object[] {"XS-0042"});
            return cursor;
        }
        /**
         * Read-only: writes do nothing and report no rows changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void handedOverUrlLoadsWhenAllowedAndGoesOutsideWhenExcluded() throws Exception {
        WebViewActivity allowed = start(handOver(PAGES + "news.html"));
        assertEquals(PAGES + "news.html", shadowOf(allowed.webViewFragment.webView).getLastLoadedUrl());
        // An allowed URL loads in the app and starts nothing else.
        assertNull(shadowOf(allowed).getNextStartedActivity());

        String outside = PAGES + "outside/offer.html";
        installBrowserFor(outside);
        // An excluded URL goes to the browser while the web view falls back to the top page.
        WebViewActivity excluded = start(handOver(outside));
        Intent started = shadowOf(excluded).getNextStartedActivity();
        assertEquals(outside, started.getDataString());
        assertEquals(PAGES + "top.html", shadowOf(excluded.webViewFragment.webView).getLastLoadedUrl());

        // A later hand-over reaches the running screen through onNewIntent, after the config is fetched again.
        ActivityController<WebViewActivity> running = Robolectric.buildActivity(WebViewActivity.class, new Intent(ACTION_WEB_VIEW)).setup();
        running.newIntent(handOver(PAGES + "shop.html"));
        WebView webView = running.get().webViewFragment.webView;
        // The URL loads only once the config is back, so wait for it rather than checking at once.
        Device.idleUntil(() -> (PAGES + "shop.html").equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(PAGES + "shop.html", shadowOf(webView).getLastLoadedUrl());
    }
}
