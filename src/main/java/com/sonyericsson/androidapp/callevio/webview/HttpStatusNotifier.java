package com.sonyericsson.androidapp.callevio.webview;

import android.webkit.WebResourceRequest;

/**
 * Receives the load status of a page from CustomWebViewClient: 1 finished, 2 finished after a file
 * download, 3 main-frame error or no network, 4 other error. request is null when there is none.
 */
public interface HttpStatusNotifier {
    /**
     * StatusIndex.of() turns status into a zero-based branch, so the codes must stay 1 to 4.
     */
    void onStatusChanged(int status, String url, WebResourceRequest request);
}
