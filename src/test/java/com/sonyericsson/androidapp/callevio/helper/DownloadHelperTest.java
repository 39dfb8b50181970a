package com.sonyericsson.androidapp.callevio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import com.sonyericsson.androidapp.callevio.Device;
import com.sonyericsson.androidapp.callevio.PlayServicesShadow;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class DownloadHelperTest {
    private Application app;
    private WebViewActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        // Agreement is stored first because the activity is built directly, without going through
        // Launcher.
        PreferencesUtil.setUserAgreed(app);
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    /**
     * Calls the web view's download listener as a page link would. The content length of 4 matches
     * the four bytes of "%PDF" written later.
     */
    private void offerDownload(String name) {
        View webView = activity.findViewById(R.id.home_webview);
        shadowOf((android.webkit.WebView) webView).getDownloadListener().onDownloadStart(
                standin.ConfigServer.BASE + "/files/get?name=" + name, "agent", "attachment; filename=\"" + name + "\"",
                "application/pdf", 4);
    }

    /** The system's permission screen answers as a device's does. */
    private void answerStoragePermission(int result) {
        // The permission answer arrives as the activity result of the system's request screen,
        // with matching names and results extras.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    @Test
    public void belowApi33TheDownloadWaitsForTheStoragePermission() {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        int sdk = Build.VERSION.SDK_INT;
        // Forced below 33, where writing the file needs the storage permission. The finally block
        // restores the real level for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            offerDownload("refused.pdf");
            assertEquals(1207, shadowOf(activity).getLastRequestedPermission().requestCode);
            answerStoragePermission(PackageManager.PERMISSION_DENIED);
            assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
            // A refusal shows the failure toast and sends no request to the download manager.
            assertEquals(0, shadowOf(manager).getRequestCount());

            offerDownload("granted.pdf");
            answerStoragePermission(PackageManager.PERMISSION_GRANTED);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A grant starts the held download: one request in all, since the refused one was never
        // sent.
        assertEquals(app.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void pageDownloadStartsAndItsCompletionOffersToOpenTheFile() throws Exception {
        offerDownload("report.pdf");
        assertEquals(app.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        // The last tracked id belongs to this download.
        long id = (Long) DownloadHelper.downloads.get(DownloadHelper.downloads.size() - 1);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(Uri.parse(standin.ConfigServer.BASE + "/files/get?name=report.pdf"), shadowOf(request).getUri());
        assertEquals("report.pdf", shadowOf(request).getTitle());

        // The device's download manager fetches the file into Download/ and reports it.
        Files.write(new File(DownloadHelper.downloadDirectory, "report.pdf").toPath(), "%PDF".getBytes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The completion is handled asynchronously; the snackbar appears once it is done.
        Device.idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);

        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("report.pdf", text.getText().toString());
        assertEquals(app.getString(R.string.download_open), action.getText().toString());
        action.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is opened through the app's FileProvider content URI under download/.
        assertEquals("content://com.sonyericsson.androidapp.callevio.fileprovider/download/report.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());
    }
}
