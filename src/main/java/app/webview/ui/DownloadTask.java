/*
 * Holds the details of one WebView download and, through startDownload, hands it to the system
 * DownloadManager. The guessed file name serves as the notification title and as the file name in
 * the public Downloads directory. The returned id is added to DownloadHelper.downloads so
 * DownloadCompleteReceiver can recognize the completion. Any exception while building or
 * enqueueing the request shows a failure toast instead of propagating.
 */
package app.webview.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.helper.DownloadHelper;

public final class DownloadTask {
    public final DownloadHelper helper;
    public final String url;
    public final String contentDisposition;
    public final String mimeType;

    public DownloadTask(DownloadHelper helper, String url, String contentDisposition, String mimeType) {
        this.helper = helper;
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    public static void startDownload(DownloadTask task) {
        String url = task.url;
        // A filename in the content disposition wins; otherwise a URL ending in /files/report.pdf
        // gives report.pdf.
        String fileName = URLUtil.guessFileName(url, task.contentDisposition, task.mimeType);
        DownloadHelper helper = task.helper;

        try {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setTitle(fileName);
            // The system notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName);
            long id = ((DownloadManager) helper.activity
                    .getSystemService(Context.DOWNLOAD_SERVICE))
                    .enqueue(request);
            // Without this entry the completion receiver ignores the broadcast and shows no
            // snackbar.
            DownloadHelper.downloads.add(Long.valueOf(id));
            Toast.makeText(helper.activity,
                    R.string.download_started, Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            Toast.makeText(helper.activity,
                    R.string.download_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
