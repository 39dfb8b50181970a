/*
 * Receives load results from a web view client and applies them to the CustomWebView it was built
 * for, setting currentUrl and calling that view's listeners. The switch matches its case labels
 * against StatusIndex.of(status), not against the raw integer passed in.
 */
package com.sonyericsson.androidapp.callevio.webview;

import android.webkit.WebResourceRequest;

public final class WebViewStatusNotifier implements HttpStatusNotifier {

    public final CustomWebView webView;

    public WebViewStatusNotifier(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onStatusChanged(int status, String url, WebResourceRequest request) {

        // Only case 0 stores the URL as currentUrl, which RELOAD and null-target loads later use.
        // An index outside 0 to 4 does nothing.
        switch (StatusIndex.of(status)) {

            case 0:
                webView.currentUrl = url;
                if (webView.loadUrlListener != null) {
                    webView.loadUrlListener.onLoadFinished();
                }
                break;

            case 1:
            case 4:
                if (webView.loadUrlListener != null) {
                    webView.loadUrlListener.onLoadFinished();
                }
                break;

            // With a networkErrListener present, a report without a request always signals the
            // error. A report with a request signals it only when that request is for the main
            // frame.
            case 2:
                if (webView.loadUrlListener != null) {
                    webView.loadUrlListener.onLoadError();
                }
                if (webView.networkErrListener != null) {
                    if (request == null) {
                        webView.networkErrListener.onNetworkError();
                        return;
                    }
                    if (request.isForMainFrame()) {
                        webView.networkErrListener.onNetworkError();
                    }
                }
                break;

            case 3:
                // Once destroyWebView has run, nothing happens here. Otherwise both listeners are
                // called, and the view steps back in history when it can.
                if (!webView.destroyed) {
                    if (webView.loadUrlListener != null) {
                        webView.loadUrlListener.onLoadError();
                    }
                    if (webView.networkErrListener != null) {
                        webView.networkErrListener.onNetworkError();
                    }
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
                break;
        }
    }
}
