/*
 * Turns a WebView download request into a DownloadTask and either starts it at once or asks for
 * storage permission first. The task is always parked in helper.downloadStarter before the
 * decision. On API 33 and higher, or when write permission is already granted, it starts
 * immediately and the slot is cleared; otherwise permission is requested with code 1207.
 */
package app.webview.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.DownloadListener;

import com.sonyericsson.androidapp.callevio.helper.DownloadHelper;

public final class DownloadStartListener implements DownloadListener {

    public final DownloadHelper helper;

    public DownloadStartListener(DownloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadTask task;
        task = new DownloadTask(helper, url, contentDisposition, mimeType);
        helper.downloadStarter = task;
        // From API 33 no write-storage check is made at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DownloadTask.startDownload(task);
            // Clearing the slot after each immediate start means a non-null downloadStarter marks
            // a task waiting on permission.
            helper.downloadStarter = null;
        } else if (helper.activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The pending task is kept until the permission result arrives
            helper.activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1207);
        } else {
            DownloadTask.startDownload(helper.downloadStarter);
            helper.downloadStarter = null;
        }
    }

}
