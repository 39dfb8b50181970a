package com.sonyericsson.androidapp.callevio.webview;

/**
 * Maps a status code of HttpStatusNotifier (1 to 4) to the branch WebViewStatusNotifier takes for
 * it: 0 finished (sets currentUrl), 1 finished after a download, 2 main-frame error or no
 * network, 3 other error.
 */
public final class StatusIndex {
    public static int of(int status) {
        // Example: status 3 gives 2. Values outside 1 to 4 pass through unchecked, so 0 gives -1.
        return status - 1;
    }
}
