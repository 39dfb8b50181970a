package com.sonyericsson.androidapp.callevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.google.android.gms.common.ConnectionResult;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.helper.VolleyHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import com.sonyericsson.androidapp.callevio.adid.AdIdVolleyHelper;
import standin.AdIdServer;
import standin.ConfigServer;
import standin.PrcServer;

/**
 * The host's part for the start and the tests: the stand-in servers, and what a device has that Robolectric
 * lacks (Play services, a WebView package, WorkManager's initialisation), on a fresh process state.
 */
public final class Device {
    /**
     * Static, so tests reach the servers the last setUp prepared.
     */
    public static ConfigServer server;
    public static AdIdServer adIdServer;
    public static PrcServer prcServer;

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ConfigServer.start();
        // Fields are reset after start, so each setUp begins from the same values whatever an
        // earlier test changed.
        server.revisionDate = "20260801";
        server.tamperSignature = false;
        adIdServer = AdIdServer.start();
        adIdServer.posts.clear();
        adIdServer.refused = 0;
        prcServer = PrcServer.start();
        prcServer.clear();
        // Trust is set before any HTTPS request the app makes.
        trust(prcServer.certificate);
        // Play services report available; a test may change the status afterwards.
        PlayServicesShadow.status = ConnectionResult.SUCCESS;
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.0";
        // Gives code that reads the current WebView package one to find.
        ShadowWebView.setCurrentWebViewPackage(webView);
        // The device's shared storage, one per process as on a device: its public Download directory lies under its root.
        java.nio.file.Path storage = java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "storage-" + ProcessHandle.current().pid());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Direct executors: enqueued work runs on the enqueuing thread. BackgroundJobsTest
        // replaces this.
        Executor direct = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(direct), true));
        // Installed before the singletons are rebuilt, so keys are generated in the fresh
        // keystore.
        KeystoreProvider.install();
        // A new process: the app's singletons start empty, and the last one's requests answer nobody.
        if (VolleyHelper.instance != null) {
            // Cancelled and stopped so no late answer reaches listeners of the next start.
            VolleyHelper.instance.getRequestQueue().cancelAll(request -> true);
            VolleyHelper.instance.getRequestQueue().stop();
        }
        // Cleared so the next getInstance builds each one against this start's application.
        SQLiteHelper.instance = null;
        VolleyHelper.instance = null;
        AdIdVolleyHelper.instance = null;
        com.sonyericsson.androidapp.callevio.prc.PushRegister.registerClient = null;
        return app;
    }

    /** The device's trust store: the stand-in servers' certificate, as a device with it installed trusts it. */
    private static void trust(java.security.cert.X509Certificate certificate) throws Exception {
        java.security.KeyStore store = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        // Loading with null creates an empty store, so it trusts only the certificate added next.
        store.load(null, null);
        store.setCertificateEntry("standin", certificate);
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(
                javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Process-wide: every HttpsURLConnection opened afterwards trusts only this certificate,
        // not the default authorities.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Runs the main looper (where Volley answers) until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten-second cap; on timeout it returns without failing, so callers assert afterwards.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Real sleep lets background threads, such as workers and network answers, make
            // progress.
            Thread.sleep(20);
            // The device's clock moves as the host's does, so delayed posts (Volley's batched image answers) run.
            shadowOf(Looper.getMainLooper()).idleFor(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // One more idle runs what the step meeting the condition posted; with a condition already
        // true, this is the only idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a screen shows: its texts, web view URLs and the dialog on top, one line each. */
    public static List<String> screen(View root) {
        List<String> lines = new ArrayList<>();
        describe(root, lines);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs once shown stay listed, so only those still showing are printed.
            if (dialog.isShowing()) {
                lines.add("dialog:");
                describe(dialog.getWindow().getDecorView(), lines);
            }
        }
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        // Views that are not visible are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The navigation bar is listed by its menu titles and its children are not walked.
        if (view instanceof com.google.android.material.bottomnavigation.BottomNavigationView) {
            android.view.Menu menu = ((com.google.android.material.bottomnavigation.BottomNavigationView) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                lines.add("navigation: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
            }
            return;
        }
        if (view instanceof WebView) {
            lines.add("web view: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}
