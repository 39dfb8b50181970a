/*
 * Holds the download wiring for a web view: a completion receiver and a start listener, both
 * created with a reference back to this helper. The start listener is handed out as the WebView
 * DownloadListener. A synchronized list and the path of the public Downloads directory are static
 * and set once, when the class loads, so every helper instance shares them.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.Activity;
import android.os.Environment;
import android.webkit.DownloadListener;

import app.webview.ui.DownloadCompleteReceiver;
import app.webview.ui.DownloadStartListener;
import app.webview.ui.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadHelper
{
    public static final List downloads;
    public static final String downloadDirectory;
    public final DownloadCompleteReceiver downloadObserver;
    public final DownloadStartListener downloadListener;
    /**
     * Stays null until setDownloadStarter is called, so getDownloadStarter can return null before
     * then.
     */
    public DownloadTask downloadStarter;
    public final Activity activity;

    public DownloadHelper(final androidx.fragment.app.FragmentActivity activity) {
        this.downloadObserver = new DownloadCompleteReceiver(this);
        this.downloadListener = new DownloadStartListener(this);
        this.activity = activity;
    }

    public DownloadListener getDownloadListener() {
        return this.downloadListener;
    }

    public DownloadTask getDownloadStarter() {
        return this.downloadStarter;
    }

    public void setDownloadStarter(final DownloadTask downloadStarter) {
        this.downloadStarter = downloadStarter;
    }

    static {
        downloads = Collections.synchronizedList(new ArrayList<>());
        downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
