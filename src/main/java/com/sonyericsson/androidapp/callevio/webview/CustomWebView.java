/*
 * Wraps the platform WebView with the app's settings, headers and loading rules.
 * configureWebSettings must run once before any load: it fills baseUserAgent, which
 * updateUserAgent builds on, and extraHeaders, which every loadUrlWithTracking call sends.
 * Navigation requests enter through handleEvent, which checks connectivity and then loads a URL,
 * reloads currentUrl or goes back. Load results come back through the WebViewStatusNotifier built
 * in the constructor, which sets currentUrl and calls the listeners stored here. destroyWebView
 * sets the destroyed flag that the notifier checks before acting on network errors.
 */
package com.sonyericsson.androidapp.callevio.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.sonyericsson.androidapp.callevio.js.BrowserJavaScript;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.AssetsUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

@SuppressLint("SetJavaScriptEnabled")
public class CustomWebView extends WebView {

    /**
     * Created once per view and returned by getHttpStatusNotifier, so a web view client can report
     * results back into this view's fields and listeners.
     */
    public final WebViewStatusNotifier statusNotifier;
    public final Context context;
    /**
     * Set by WebViewStatusNotifier when a load finishes and null until then. RELOAD uses it, and
     * loadUrlWithTracking falls back to it when given null.
     */
    public String currentUrl;
    /**
     * Platform user agent captured before any app tokens are added. updateUserAgent always starts
     * from this value, so calling it again replaces the tokens instead of stacking them.
     */
    public String baseUserAgent;
    public LoadUrlListener loadUrlListener;
    public NetworkErrListener networkErrListener = null;
    /**
     * Sent with every loadUrlWithTracking call. It is empty until configureWebSettings fills it,
     * so earlier loads carry no extra headers.
     */
    public final HashMap extraHeaders = new HashMap<>();
    /**
     * Set only by destroyWebView. WebViewStatusNotifier skips its network-error handling once this
     * is true.
     */
    public boolean destroyed = false;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.statusNotifier = new WebViewStatusNotifier(this);
        this.context = context;
    }

    /**
     * Turns on JavaScript and DOM storage and turns off file and content access. LOAD_NO_CACHE
     * makes every load bypass the cache. When isWebViewScalable is true, pinch zoom is enabled but
     * the on-screen zoom buttons stay hidden. The fragment is used only to read the domain info
     * header.
     */
    public final void configureWebSettings(FragmentActivity fragment, boolean isWebViewScalable) {
        WebSettings settings = getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(false);

        if (isWebViewScalable) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Must be captured before updateUserAgent runs, because updateUserAgent copies this value.
        baseUserAgent = settings.getUserAgentString();
        updateUserAgent();

        // Replace the model in the user agent metadata with the device model
        // is not done: the served androidx.webkit (1.4.0) has no user agent metadata API, so the
        // platform metadata stays as it is.

        BrowserJavaScript browserClient = new BrowserJavaScript();
        browserClient.context = context;
        // Page scripts reach the BrowserJavaScript instance through the global name xljs. Its
        // context is assigned before it is exposed.
        addJavascriptInterface(browserClient, "xljs");

        String domainInfoHeader = AssetsUtil.getDomainInfo(fragment).getHeader();
        extraHeaders.put("X-WEB-APP", domainInfoHeader);
        extraHeaders.put("X-Application-Android-Version",
                String.valueOf(android.os.Build.VERSION.SDK_INT));
        extraHeaders.put("X-Application-Application-Version", String.valueOf(72800));
        extraHeaders.put("Accept-Charset", "UTF-8");
    }

    public HttpStatusNotifier getHttpStatusNotifier() {
        return statusNotifier;
    }

    public interface LoadUrlListener {
        void onLoadStart();

        void onLoadFinished();

        void onLoadError();
    }

    public enum EventType {
        DEFAULT,
        BACK,
        RELOAD,
        HTTPS
    }

    /**
     * When the network is down and a networkErrListener is set, the listener is told and nothing
     * loads. Without a listener, the event proceeds as if the network were up. HTTPS and DEFAULT
     * are handled identically.
     */
    public final void handleEvent(EventType type, String url) {
        if (!AppUtil.isNetworkAvailable(context)) {
            if (networkErrListener != null) {
                networkErrListener.onNetworkError();
                return;
            }
        }

        switch (type) {
            case HTTPS:
            case DEFAULT:
                loadUrlWithTracking(url);
                break;
            case RELOAD:
                loadUrlWithTracking(currentUrl);
                break;
            case BACK:
                super.goBack();
                break;
        }
    }

    /**
     * A null target falls back to currentUrl. For URLs that URIUtil.isAdobeTargetUrl accepts, an
     * sc_uuid parameter holding the stored or newly created user UUID is appended unless one is
     * already present. For example, a URL ending in ?a=1 becomes ?a=1&sc_uuid=<id>. All other URLs
     * load unchanged. onLoadStart fires before the load is issued.
     */
    public final void loadUrlWithTracking(String targetUrl) {
        if (targetUrl == null) {
            targetUrl = this.currentUrl;
        }

        String urlWithTracking = "";

        try {
            if (URIUtil.isAdobeTargetUrl(context, targetUrl)) {
                String scUuid = "";
                try {
                    // For opaque URIs, getQueryParameter throws UnsupportedOperationException.
                    // That exception is caught, so scUuid stays empty and the append branch runs.
                    Uri uri = Uri.parse(targetUrl);
                    scUuid = uri.getQueryParameter("sc_uuid");
                } catch (UnsupportedOperationException e) {
                    e.getMessage();
                }

                if (TextUtils.isEmpty(scUuid)) {
                    Uri uriWithTracking = Uri.parse(targetUrl)
                            .buildUpon()
                            .appendQueryParameter("sc_uuid", PreferencesUtil.getOrCreateUserUuid(context.getApplicationContext()))
                            .build();
                    if (uriWithTracking != null) {
                        urlWithTracking = uriWithTracking.toString();
                    }
                } else {
                    urlWithTracking = targetUrl;
                }
            } else {
                urlWithTracking = targetUrl;
            }
        } catch (Exception e) {
            e.getMessage();
        }

        if (this.loadUrlListener != null) {
            this.loadUrlListener.onLoadStart();
        }
        super.loadUrl(urlWithTracking, extraHeaders);
    }

    public void setLoadUrlListener(LoadUrlListener loadUrlListener) {
        this.loadUrlListener = loadUrlListener;
    }

    /**
     * The result is baseUserAgent plus an app token, then optional flag, customer id and model
     * tokens. Calling this before configureWebSettings fails, because new StringBuilder with a
     * null string throws NullPointerException.
     */
    public final void updateUserAgent() {
        WebSettings settings = getSettings();

        StringBuilder newUserAgent = new StringBuilder(baseUserAgent);
        newUserAgent.append(" XLJ/7.28.00");

        if (!AppUtil.isLegacyDevice()) {
            // The setting defaults to 1 when it is absent. ADCflagoff is therefore added only when
            // the setting holds some other value, and legacy devices never get it.
            boolean isGAEnabled = Settings.System.getInt(context.getContentResolver(), "somc.google_analytics_enabled", 1) == 1;
            if (!isGAEnabled)
                newUserAgent.append(" ADCflagoff");
        }

        String customerId = AppUtil.getCustomerId();
        if (!TextUtils.isEmpty(customerId)) {
            newUserAgent.append(" ").append(customerId);
        }

        // The device model is appended only on API level 36 and above.
        if (android.os.Build.VERSION.SDK_INT >= 36)
            newUserAgent.append(" ").append(Build.MODEL);

        settings.setUserAgentString(newUserAgent.toString());
    }

    public interface NetworkErrListener {
        boolean onNetworkError();
    }

    public void setNetworkErrListener(NetworkErrListener networkErrListener) {
        this.networkErrListener = networkErrListener;
    }

    public final void clearWebCache() {
        super.clearCache(true);
    }

    public final boolean canGoBackInternal() {
        return super.canGoBack();
    }

    /**
     * Stops any load and detaches the client before the platform destroy. It also sets destroyed,
     * so the notifier ignores late network-error reports.
     */
    public final void destroyWebView() {
        stopLoading();
        removeAllViews();
        setWebViewClient(null);
        destroyed = true;
        super.destroy();
    }
}
