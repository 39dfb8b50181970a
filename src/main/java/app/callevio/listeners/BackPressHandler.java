/*
 * Decides what a back gesture does for one host activity, with the mode fixed at construction.
 * Mode 0 treats the host as a Launcher and ends its task. Every other mode treats it as a
 * WebViewActivity and removes one layer per gesture in this order: the open inbox, settings, a
 * sub-page, a fullscreen custom view, web history, and finally an exit dialog. Each branch returns
 * after the first layer it handles, so one gesture never closes two layers.
 */
package app.callevio.listeners;

import android.window.OnBackInvokedCallback;

import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.fragments.WebViewFragment;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

import androidx.appcompat.app.AppCompatActivity;

public final class BackPressHandler implements OnBackInvokedCallback {
    /**
     * Read on every back event: 0 means the launcher, and any other value means the web-view
     * screen.
     */
    public final int mode;
    /**
     * Cast to Launcher or WebViewActivity inside onBackInvoked according to mode; a host of the
     * other type throws ClassCastException.
     */
    public final AppCompatActivity host;

    public BackPressHandler(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onBackInvoked() {
        switch (mode) {
            case 0:
                ((Launcher) host).finishAndRemoveTask();
                return;
            case 1:
            default:
                WebViewActivity webViewActivity = (WebViewActivity) host;
                // The keyboard is hidden before the inbox fragment is removed, and the status flag
                // is cleared afterwards so the next gesture falls through to the later checks.
                if (webViewActivity.inboxViewModel.getInboxStatus()) {
                    WebViewActivity webViewActivity2 = (WebViewActivity) host;
                    webViewActivity2.hideSoftKeyboard(webViewActivity2.getWindow().getDecorView().getRootView());
                    WebViewActivity webViewActivity3 = (WebViewActivity) host;
                    webViewActivity3.helper.closeInbox(webViewActivity3.getSupportFragmentManager());

                    ((WebViewActivity) host).inboxViewModel.setInboxStatus(Boolean.FALSE);
                    return;
                } else if (webViewActivity.helper.closeSettings(webViewActivity.getSupportFragmentManager(), true)) {
                    return;
                } else if (webViewActivity.helper.closeSubPage(webViewActivity.getSupportFragmentManager(), true, true)) {
                    return;
                } else {
                    // While the loading overlay is shown, the gesture is consumed and nothing
                    // happens.
                    if (((WebViewActivity) host).webViewFragment.loadingLayout.isShown()) {
                        return;
                    }
                    WebViewFragment webViewFragment = ((WebViewActivity) host).webViewFragment;
                    // A non-null customView means the chrome client is showing a fullscreen view;
                    // hiding it comes before web navigation.
                    if (webViewFragment.chromeClient.customView != null) {
                        webViewFragment.chromeClient.onHideCustomView();
                        return;
                    } else if (webViewFragment.webView.canGoBack()) {
                        webViewFragment.webView.handleEvent(CustomWebView.EventType.BACK, null);
                        return;
                    } else {
                        ((WebViewActivity) host).showExitDialog();
                        return;
                    }
                }
        }
    }
}
