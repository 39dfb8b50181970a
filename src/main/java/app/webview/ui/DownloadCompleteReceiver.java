/*
 * Reacts to download-completion broadcasts for downloads the app itself enqueued. It matches the
 * broadcast id against DownloadHelper.downloads, which DownloadTask.startDownload fills, and
 * removes it. It then queries the DownloadManager for that entry and, on success, shows a snackbar
 * whose action opens the file through ClickActionListener. Every broadcast, matched or not, ends
 * with a media scan request.
 */
package app.webview.ui;

import com.google.android.material.snackbar.Snackbar;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.helper.DownloadHelper;

import java.io.File;
import java.util.List;

public final class DownloadCompleteReceiver extends BroadcastReceiver {

    public final DownloadHelper helper;

    public DownloadCompleteReceiver(DownloadHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // This key is the value of DownloadManager.EXTRA_DOWNLOAD_ID; the id defaults to 0 when
        // absent.
        long downloadId = intent.getLongExtra("extra_download_id", 0L);
        List<Long> downloads = DownloadHelper.downloads;
        // Stays empty unless the download succeeded, so for unmatched or failed ids the final scan
        // gets no file name.
        String title = "";
        if (downloads.contains(Long.valueOf(downloadId))) {
            // Removing the id before querying means a repeated broadcast for the same download is
            // ignored.
            downloads.remove(Long.valueOf(downloadId));
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
            if (cursor != null) {
                // Only a successful status shows the snackbar; other outcomes lead only to the
                // scan.
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("status")) == DownloadManager.STATUS_SUCCESSFUL) {
                    // The title is the file name DownloadTask set, so it labels the snackbar and
                    // names the file the action opens and the scan targets.
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    DownloadHelper downloadHelper = this.helper;
                    // The snackbar attaches to the first child of the activity's content frame.
                    View content = ((ViewGroup) downloadHelper.activity.findViewById(android.R.id.content)).getChildAt(0);
                    Snackbar snackbar = Snackbar.make(content, title, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(downloadHelper.activity.getResources().getColor(R.color.download_snackbar_action, null));
                    snackbar.setTextColor(downloadHelper.activity.getResources().getColor(R.color.download_snackbar_text, null));
                    snackbar.setBackgroundTint(downloadHelper.activity.getResources().getColor(R.color.download_snackbar_background, null));
                    ClickActionListener clickActionListener = new ClickActionListener(downloadHelper, title);
                    CharSequence text = snackbar.getContext().getText(R.string.download_open);
                    snackbar.setAction(text, clickActionListener);

                    snackbar.show();
                }

                // Closed whether or not the row matched, once the cursor was obtained.
                cursor.close();
            }
        }

        MediaScannerConnection.scanFile(context, new String[]{new File(DownloadHelper.downloadDirectory, title).getPath()}, null, new EmptyScanCompletedListener());
    }
}
