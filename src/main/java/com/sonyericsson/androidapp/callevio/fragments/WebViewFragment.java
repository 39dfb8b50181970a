/*
 * Hosts the main web view. onCreateView builds it with a custom web client, a load-URL listener, a
 * download handler, third-party cookies and a fullscreen chrome client, then sets the text zoom
 * from the configuration. URLs arrive through loadUrl, loadInitialPage and handleIntent, each of
 * which passes the URL to handleEvent with the DEFAULT event and reports the screen to tracking.
 * Lifecycle callbacks pause and resume the web view, and onDestroyView removes, clears and
 * destroys it. Each method that touches webView outside onCreateView checks it for null first,
 * since it is null before creation and after teardown.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.helper.DownloadHelper;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;
import com.sonyericsson.androidapp.callevio.webview.CustomWebViewClient;

/**
 * Hosts the main CustomWebView. Loads go through lock so they cannot run while onDestroyView() destroys the
 * view and nulls it.
 */
public class WebViewFragment extends Fragment {

    public CustomWebView webView;
    /**
     * Created with the fragment rather than the view; onStop reads its customView to leave
     * fullscreen.
     */
    public final FullscreenChromeClient chromeClient = new FullscreenChromeClient(this);
    public RelativeLayout topLayout;
    public FrameLayout fullscreenContainer;
    public RelativeLayout loadingLayout;
    /**
     * Given to the web view in onCreateView as its load-URL listener.
     */
    public final WebViewLoadUrlListener loadUrlHandler = new WebViewLoadUrlListener(this);
    /**
     * Guards webView in loadUrl, loadInitialPage and onDestroyView.
     */
    public final Object lock = new Object();
    public DownloadHelper downloadHelper = null;

    /**
     * A static helper that takes the fragment explicitly. For true, it shows the loading layout
     * right away. For false, it posts a DelayedTask for the fragment after 300 ms instead of
     * changing visibility here. Nothing happens if the layout is not inflated or is already in the
     * requested state. new Handler() binds to the calling thread's Looper, so it must be called on
     * a looper thread.
     */
    public static void setControlsVisible(WebViewFragment webViewFragment, boolean visibility) {
        if (webViewFragment.loadingLayout != null) {
            int loading_visibility = webViewFragment.loadingLayout.getVisibility();
            if (visibility && loading_visibility != View.VISIBLE) {
                webViewFragment.loadingLayout.setVisibility(View.VISIBLE);
            } else if (!visibility && loading_visibility != View.INVISIBLE) {
                new Handler().postDelayed(new DelayedTask(5, webViewFragment), 300/* delay time in mSec */);
            }
        }
    }

    public final void loadUrl(String url) {
        synchronized (lock) {
            // Empty or null URLs are ignored, and a URL is also dropped when the view no longer
            // exists.
            if (!TextUtils.isEmpty(url)) {
                if (webView != null) {
                    webView.handleEvent(CustomWebView.EventType.DEFAULT, url);
                    // Tracking is reported only when the load was actually passed to the web view.
                    TrackingWrapper.trackScreen(TrackingWrapper.buildWebViewName(url, true), true);
                }
            }
        }
    }

    public final void loadInitialPage() {
        // Without an activity there is no context or intent to read, so nothing loads.
        if (getActivity() == null) {
            return;
        }
        String url;

        // The top page is used when neither the push URL nor a saved initial URL applies.
        url = URIUtil.getTopPageUri(getActivity());

        Intent intent = getActivity().getIntent();
        String pushNotificationUrl = AppUtil.getUrlFromIntent(getActivity().getApplicationContext(), intent);
        if (!TextUtils.isEmpty(pushNotificationUrl)) { //push_url has highest priority
            url = pushNotificationUrl;
        } else {
            Context appContext = getActivity().getApplicationContext();
            // The saved InitialUrl is read only while the ShowInitialUrl flag in SECampService is
            // true. The flag is cleared afterwards even if the saved URL was empty, so it affects
            // only a single call.
            if (appContext != null
                    && appContext.getSharedPreferences("SECampService", Context.MODE_PRIVATE).getBoolean("ShowInitialUrl", false)) {
                Context prefsContext = getActivity().getApplicationContext();
                String resumeUrl = "";
                if (prefsContext != null) {
                    resumeUrl = prefsContext.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("InitialUrl", "");
                }
                if (!TextUtils.isEmpty(resumeUrl)) { //initial url has 2nd higher priority
                    url = resumeUrl;
                }
                // clear the "show initial url" flag
                Context context = getActivity().getApplicationContext();
                if (context != null) {
                    PreferencesUtil.setBooleanPreference(context, "SECampService", "ShowInitialUrl", false);
                }
            }
        }

        // Loading runs under the lock because onDestroyView() may have destroyed and nulled webView meanwhile.
        synchronized (lock) {
            if (webView != null) {
                webView.handleEvent(CustomWebView.EventType.DEFAULT, url);
                TrackingWrapper.trackScreen(TrackingWrapper.buildWebViewName(url, true), true);
            }
        }
    }

    /**
     * Loads and tracks the URL carried by the given intent; if the intent has none, only the
     * current web view name is tracked.
     */
    public final void handleIntent(Intent intent) {
        if (getActivity() != null) {
            String url = AppUtil.getUrlFromIntent(getActivity().getApplicationContext(), intent);
            if (!TextUtils.isEmpty(url)) {
                if (webView != null) {
                    webView.handleEvent(CustomWebView.EventType.DEFAULT, url);
                    TrackingWrapper.trackScreen(TrackingWrapper.buildWebViewName(url, true), true);
                }
            } else {
                TrackingWrapper.trackScreen(TrackingWrapper.getWebViewName(), true);
            }
        }
    }

    /**
     * Only the value 85 maps to a 75% zoom. Every other value, such as 110, is the zoom itself.
     */
    public final void applyTextZoom(int scaleTextSize) {
        // Does nothing before onCreateView or after onDestroyView.
        if (webView == null) {
            return;
        }
        if (scaleTextSize == 85) {
            webView.getSettings().setTextZoom(75);
        } else {
            webView.getSettings().setTextZoom(scaleTextSize);
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Hiding pauses the JavaScript timers and the web view; showing resumes both. pauseTimers
        // affects every WebView in the process, not just this one.
        if (hidden) {
            if (webView != null) {
                webView.pauseTimers();
                webView.onPause();
            }
        } else {
            if (webView != null) {
                webView.resumeTimers();
                webView.onResume();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The user agent is refreshed on every resume, while timers are resumed in onStart.
        if (webView != null) {
            webView.updateUserAgent();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // This pause pairs with the resume in onStart.
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }
        // If a fullscreen custom view is showing, it is closed before the fragment goes to the
        // background.
        if (chromeClient.customView != null) {
            chromeClient.onHideCustomView();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment_layout, container, false);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);

        // The layout must contain a CustomWebView with this id, or the cast throws.
        webView = (CustomWebView) view.findViewById(R.id.home_webview);
        webView.configureWebSettings(getActivity(), true);
        // The client receives this web view's HTTP status notifier and a holder that refers to
        // this fragment.
        webView.setWebViewClient(new CustomWebViewClient(getActivity(), webView.getHttpStatusNotifier(),
                new FragmentHolder(this)));

        webView.setLoadUrlListener(loadUrlHandler);

        downloadHelper = new DownloadHelper(getActivity());
        webView.setDownloadListener(downloadHelper.getDownloadListener());
        CookieManager cookieManager = CookieManager.getInstance();
        // WebView blocks third-party cookies by default on recent Android versions, so they are
        // allowed explicitly for this view.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        fullscreenContainer = (FrameLayout) view.findViewById(R.id.fullscreen_container);
        webView.setWebChromeClient(chromeClient);

        // Runs after webView is assigned, because applyTextZoom returns early while webView is
        // null.
        setWebViewFontSize(getResources().getConfiguration());

        return view;
    }

    @Override
    public final void onDestroyView() {
        View view = getView();
        if (view != null) {
            ViewGroup webviewParent = (ViewGroup) view.findViewById(R.id.webview_frame);
            if (webviewParent != null) {
                webviewParent.removeView(webView);
            }
            // Teardown runs under the lock, so a concurrent load sees either the live view or
            // null.
            synchronized (lock) {
                if (webView != null) {
                    webView.clearWebCache();
                    webView.destroyWebView();
                    webView = null;
                }
            }
        }
        super.onDestroyView();
    }

    /**
     * Has an effect only while the view exists; a listener set before creation or after teardown
     * is dropped.
     */
    public void setNetworkErrListener(CustomWebView.NetworkErrListener listener) {
        if (webView != null) {
            webView.setNetworkErrListener(listener);
        }
    }

    public void setWebViewFontSize(Configuration config) {
        // Masks the screen-size bits; small and normal sizes, which are below LARGE, take the
        // phone branch.
        int size = config.screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isSmallOrNormal = size < android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isSmallOrNormal) {  //phone
            float fontScale = config.fontScale;
            // Exact float comparison, so only these exact scale steps match. Example: fontScale
            // 0.85 calls applyTextZoom(85), which sets 75.
            if (Float.compare(fontScale, 0.85F) == 0) {
                applyTextZoom(85);
            } else if (Float.compare(config.fontScale, 1.15F) == 0
                    || Float.compare(config.fontScale, 1.30F) == 0) {
                // For 1.15 or 1.30 the zoom is 110, except in multi-window portrait, where it
                // drops to 85 (zoom 75). Without an activity, the 110 path is taken.
                if (getActivity() != null) {
                    if (getActivity().isInMultiWindowMode() && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        applyTextZoom(85);    //shrink the font size in split mode
                    } else {
                        applyTextZoom(110);
                    }
                } else {
                    applyTextZoom(110);
                }
            } else {
                // Any other scale, such as 1.0 or 2.0, gets 100, or the split-mode 85.
                if (getActivity() != null) {
                    if (getActivity().isInMultiWindowMode() && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        applyTextZoom(85);        //shrink the font size in split mode
                    } else {
                        applyTextZoom(100);
                    }
                } else {
                    applyTextZoom(100);
                }
            }
        } else {
            // Larger screens follow the system scale directly; for example, 1.5 gives 150, and
            // fractions are truncated. This branch bypasses applyTextZoom, so its 85-to-75 mapping
            // does not apply here.
            int currentFontSize = Float.valueOf(100 * config.fontScale).intValue();
            if (webView != null) {
                webView.getSettings().setTextZoom(currentFontSize);
            }
        }
    }
}
