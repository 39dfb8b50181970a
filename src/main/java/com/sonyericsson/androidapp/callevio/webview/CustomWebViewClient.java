/*
 * Handles WebView page callbacks to drive focus, zoom reset, status reporting and analytics
 * tracking. Page finishes and load errors are turned into the integer codes 1 to 4 and passed to
 * an HttpStatusNotifier. shouldOverrideUrlLoading decides whether a link loads in the app view
 * through CustomWebView.handleEvent, opens outside the app through AppUtil.openUri, or is left for
 * the WebView to load. isFileDownload and lastTrackedUrl carry state between callbacks. The first
 * makes the next finish report 2, and the second keeps one load from being tracked twice.
 */
package com.sonyericsson.androidapp.callevio.webview;

import androidx.lifecycle.ViewModelProvider;

import com.sonyericsson.androidapp.callevio.fragments.FragmentHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.sonyericsson.androidapp.callevio.WebViewActivityViewModel;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;

public class CustomWebViewClient extends WebViewClient {

    public final Context context;
    public final HttpStatusNotifier statusListener;
    public final FragmentHolder fragmentHolder;
    /**
     * Set by shouldOverrideUrlLoading for URLs ending in pdf or mp3. The next onPageFinished
     * clears it and reports status 2 instead of 1.
     */
    public boolean isFileDownload = false;
    /**
     * Holds the URL last passed to trackDeepLink from onPageFinished. Page start and link override
     * reset it to empty, so a fresh visit to the same URL is tracked again. Repeated finish
     * callbacks within one load are not tracked again.
     */
    public String lastTrackedUrl = null;

    public CustomWebViewClient(FragmentActivity context, HttpStatusNotifier statusListener, FragmentHolder fragmentHolder) {
        this.context = context;
        this.statusListener = statusListener;
        this.fragmentHolder = fragmentHolder;
    }

    public interface PageStartUrlListener {}

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!view.hasFocus()) {
            view.requestFocus();
            view.dispatchWindowFocusChanged(true);
            view.clearFocus();
        }
        if (!view.isFocusableInTouchMode()) {
            view.setFocusableInTouchMode(true);
        }
        if (statusListener != null) {
            if (isFileDownload) {
                isFileDownload = false;
                statusListener.onStatusChanged(2, url, null);
            } else {
                statusListener.onStatusChanged(1, url, null);
            }
        }
        // Skips empty URLs, the URL already tracked, and URLs that URIUtil.isAdobeTargetUrl
        // accepts.
        if (!TextUtils.isEmpty(url) && !url.equals(lastTrackedUrl) && !URIUtil.isAdobeTargetUrl(context, url)) {
            String deeplinkName = TrackingWrapper.buildWebViewName(url, false);
            TrackingWrapper.trackDeepLink(deeplinkName, url);
            lastTrackedUrl = url;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        lastTrackedUrl = "";
        if (fragmentHolder != null) {
            // Sends the starting URL to the activity-scoped WebViewActivityViewModel.
            // fragment.getActivity() must be non-null at this point, or the ViewModelProvider
            // construction fails.
            WebViewActivityViewModel mainActivityViewModel = new ViewModelProvider(fragmentHolder.fragment.getActivity()).get(WebViewActivityViewModel.class);
            mainActivityViewModel.setCheckBottomNavi(url);
        }
        if (view != null) {
            // Re-applies overview mode, and setInitialScale(0) restores the default scale, so each
            // new page starts from the platform's default zoom.
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setLoadWithOverviewMode(true);
            view.setInitialScale(0);
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        int errorCode = error.getErrorCode();

        if (statusListener != null) {
            // Negative codes are the WebViewClient ERROR_* constants. ERROR_UNKNOWN and
            // subresource failures are ignored, and a main-frame failure is reported as 3.
            // Non-negative codes are reported as 4 for any frame.
            if (errorCode < 0) {
                if (errorCode == ERROR_UNKNOWN) {
                    return;
                }
                if (!request.isForMainFrame()) {
                    return;
                }
                String failingUrl = request.getUrl().toString();
                statusListener.onStatusChanged(3, failingUrl, request);
            } else {
                String failingUrl = request.getUrl().toString();
                statusListener.onStatusChanged(4, failingUrl, request);
            }
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Returning true stops the WebView from loading the URL itself. A webbrowser=1 marker anywhere
     * in the URL sends it to an external app and tracks it.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        lastTrackedUrl = "";

        String url = request.getUrl().toString();
        if (url.contains("webbrowser=1")) {
            view.stopLoading();
            Uri uri = Uri.parse(url);

            AppUtil.openUri(context, uri);
            String deepLinkName = TrackingWrapper.buildWebViewName(url, false);
            TrackingWrapper.trackDeepLink(deepLinkName, url);

            return true;
        }

        isFileDownload = false;
        // The suffix test covers the whole URL string. A query ending in pdf matches, while a .pdf
        // path followed by ?x=1 does not.
        if (url.endsWith("pdf") || url.endsWith("mp3")) {
            isFileDownload = true;
        }
        if (url.matches("gclink://.*") || url.matches("gclinks://.*")
                || (URIUtil.isWebViewIncludeUrl(context, url) && !URIUtil.isWebViewExcludeUrl(context, url)) && !isFileDownload) {

            try {
                if (view instanceof CustomWebView) {
                    CustomWebView customWebView = (CustomWebView) view;
                    // The link is consumed whether or not this throws, because any exception is
                    // caught and true is still returned.
                    customWebView.handleEvent(CustomWebView.EventType.DEFAULT, url);
                    TrackingWrapper.buildWebViewName(url, true);
                }
            } catch (Exception e) {
            }
            return true;
        } else {
            // When offline with a status listener, the link reports status 3 and is consumed.
            // Without a listener, handling continues below.
            if (!AppUtil.isNetworkAvailable(context)) {
                if (statusListener != null) {
                    statusListener.onStatusChanged(3, url, null);
                    return true;
                }
            }

            // Downloads return false, so the WebView loads them itself.
            if (isFileDownload) {
                return false;
            }

            AppUtil.openUri(context, Uri.parse(url));
            String deepLinkName = TrackingWrapper.buildWebViewName(url, false);
            TrackingWrapper.trackDeepLink(deepLinkName, url);
            return true;
        }
    }
}
