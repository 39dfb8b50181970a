/*
 * Shows a non-cancelable dialog that hosts a notification permission web page and one positive
 * button. createView picks the page URL and the button's text and colors in three layers: the
 * bundled domain info, then the screenSettings defaults, then the target device catalog, with each
 * later non-empty value winning. It sets up two web views: the main one loads the page only when
 * the network is available, and the second one loads a bundled error page. The host activity
 * becomes the listener in onAttach if it implements the interface. Back is handled by a key
 * listener and, on API 33 and above, by a callback removed in onDestroy; both web views are
 * destroyed in onDestroyView.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.callevio.listeners.BackCallbackRegistrar;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.model.ButtonItem;
import com.sonyericsson.androidapp.callevio.model.ScreenSettings;
import com.sonyericsson.androidapp.callevio.model.ScreenSettingsItem;
import com.sonyericsson.androidapp.callevio.model.UrlsItem;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.AssetsUtil;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

public class NotificationPermissionReqFragment extends DialogFragment {
    /**
     * Must be assigned before the dialog is created to take effect. When it is null, only the
     * bundled URL and the layout's own button look are used.
     */
    public ScreenSettings screenSettings;
    public CustomWebView webView;
    public CustomWebView errorWebView;
    public INotificationPermissionReqFragmentListener listener;
    /**
     * Kept so that onDestroy can reach the dialog's back dispatcher.
     */
    public AlertDialog dialog;
    public BackInvokedCallback backCallback;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public NotificationPermissionReqFragment() {}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Used only as the parent for layout params, because createView inflates without
        // attaching.
        ViewGroup root = activity.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = createView(activity.getLayoutInflater(), root);

        builder.setView(view);
        // Cancel is turned off on both the builder and the created dialog, and outside taps do not
        // dismiss it. Key events go to the DialogKeyListener.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogKeyListener(1));
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The dialog's OnBackInvokedDispatcher exists only from API 33, so the callback is created
        // and registered only there; on older versions backCallback stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = new BackInvokedCallback(1);
            BackCallbackRegistrar.registerPanelCallback(dialog.getOnBackInvokedDispatcher(), backCallback);
        }

        return dialog;
    }

    /**
     * Create the notification permission request dialog UI
     */
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View fragmentView = inflater.inflate(R.layout.fragment_notification_permission_req, container, false);

        String webUrl;
        AssetsUtil.DomainInfo domainInfo = AssetsUtil.getDomainInfo(getActivity().getApplicationContext());
        // The fallback URL is the static domain plus the notification permission path.
        webUrl = (domainInfo.getStaticDomainUrl() + domainInfo.getNotificationPermissionPath());
        // An empty value means the layout's own value is kept, because each setting is applied
        // below only when non-empty.
        String buttonText = "";
        String buttonBackColor = "";
        String buttonTextColor = "";
        if (screenSettings != null) {
            ScreenSettingsItem gcDefault = screenSettings.getDefaults();
            if (gcDefault != null) {
                UrlsItem gcUrls = gcDefault.getUrlsItem();
                if (gcUrls != null && !TextUtils.isEmpty(gcUrls.getPush())) {
                    // A non-empty default push URL replaces the bundled URL.
                    webUrl = gcUrls.getPush();
                }

                ButtonItem button = gcDefault.getPushButtonItem();
                if (button != null) {
                    // The default values are copied as they are, including empty or null ones,
                    // because emptiness is checked only when the values are applied.
                    buttonText = button.getText();
                    buttonBackColor = button.getBackColor();
                    buttonTextColor = button.getTextColor();
                }
            }

            ScreenSettingsItem tdc = screenSettings.getTargetDeviceCatalog();
            if (tdc != null) {
                UrlsItem tdcUrls = tdc.getUrlsItem();
                if (tdcUrls != null && !TextUtils.isEmpty(tdcUrls.getPush())) {
                    // The catalog URL wins over both earlier values. With a default of "A" and a
                    // catalog value of "B" the page is "B"; with an empty catalog value it stays
                    // "A".
                    webUrl = tdcUrls.getPush();
                }

                ButtonItem button = tdc.getPushButtonItem();
                if (button != null) {
                    // Each catalog field overrides only when it is non-empty. For example, default
                    // text "Allow" with catalog text "" keeps "Allow", while a catalog color
                    // "#00FF00" still replaces the default color.
                    if (!TextUtils.isEmpty(button.getText())) {
                        buttonText = button.getText();
                    }
                    if (!TextUtils.isEmpty(button.getBackColor())) {
                        buttonBackColor = button.getBackColor();
                    }
                    if (!TextUtils.isEmpty(button.getTextColor())) {
                        buttonTextColor = button.getTextColor();
                    }
                }
            }
        }

        // Init loading webview
        webView = fragmentView.findViewById(R.id.web_view);
        webView.configureWebSettings(getActivity(), false);
        // Third-party cookies are enabled per WebView instance, so each of the two web views needs
        // its own call.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Init error webview
        errorWebView = fragmentView.findViewById(R.id.error_web_view);
        errorWebView.configureWebSettings(getActivity(), false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(errorWebView, true);

        // With no network or an empty URL, the main web view loads nothing.
        if (AppUtil.isNetworkAvailable(webView.context) && !webUrl.isEmpty()) {
            webView.loadUrlWithTracking(webUrl);
        }
        webView.setWebViewClient(new AgreementWebViewClient(1, this));

        // The bundled error page is loaded whatever the network state.
        errorWebView.loadUrl("file:///android_asset/htmls/error_push.html");
        errorWebView.setWebViewClient(new ErrorWebViewClient(1));

        // Custom button text and colors
        Button agreeCustomButton = fragmentView.findViewById(R.id.button_positive);

        if (!TextUtils.isEmpty(buttonText)) {
            // Any failure here is swallowed, and the layout's default stays in place.
            try {
                agreeCustomButton.setText(buttonText);
            } catch (Exception e) { }
        }
        if (!TextUtils.isEmpty(buttonBackColor)) {
            try {
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
                // "#1A73E8" parses; "blue-ish" does not, and the button is left untinted.
                int colorCode = Color.parseColor(buttonBackColor);
                // This tints the button's existing background drawable rather than replacing it.
                agreeCustomButton.getBackground().setTint(colorCode);
            } catch (Exception e) { }
        }
        if (!TextUtils.isEmpty(buttonTextColor)) {
            try {
                int colorCode = Color.parseColor(buttonTextColor);
                agreeCustomButton.setTextColor(colorCode);
            } catch (Exception e) { }
        }

        agreeCustomButton.setOnClickListener(new NotificationPermissionClickListener(this));

        return fragmentView;
    }

    public interface INotificationPermissionReqFragmentListener {
        void onPermissionHandled();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the host does not implement the interface.
        if (context instanceof INotificationPermissionReqFragmentListener) {
            listener = (INotificationPermissionReqFragmentListener) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached host.
        listener = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        // In dialog mode the view is built by onCreateDialog(), so returning a view here too would build it
        // twice.
        if (getShowsDialog()) {
            result = null;
        } else {
            result = createView(inflater, container);
        }
        return result;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroyView() {
        if (webView != null) {
            ViewGroup rootView = (ViewGroup) webView.getParent();
            // errorWebView is removed from the same parent as webView before both are destroyed.
            if (rootView != null) {
                rootView.removeView(webView);
                rootView.removeView(errorWebView);
            }
            if (webView != null) {
                // The cache is cleared before the web view is destroyed. Nulling the fields makes
                // a later call to this method skip the teardown.
                webView.clearWebCache();
                webView.destroyWebView();
                webView = null;
            }
            if (errorWebView != null) {
                errorWebView.clearWebCache();
                errorWebView.destroyWebView();
                errorWebView = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // The back callback registered in onCreateDialog() is unregistered here, on API 33 and above.
        if (dialog != null && backCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        }
        super.onDestroy();
    }

    public NotificationPermissionReqFragment(int i) {}
}
