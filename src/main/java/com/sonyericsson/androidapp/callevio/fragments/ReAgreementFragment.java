/*
 * Shows a non-cancelable re-agreement dialog with a web page, terms and privacy links, and custom
 * agree and disagree buttons. The URL and both buttons' text and colors come in three layers: the
 * bundled domain info, then the screenSettings defaults, then the target device catalog, with the
 * catalog's non-empty values winning. The main web view loads only when the network is available
 * and the URL is non-empty, while a second web view always loads a bundled error page. Back is
 * handled by a key listener and, on API 33 and above, by a menu callback removed in onDestroy; the
 * web views are destroyed in onDestroyView.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.callevio.listeners.BackCallbackRegistrar;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.helper.FragmentHelper;
import com.sonyericsson.androidapp.callevio.helper.MovementMethod;
import com.sonyericsson.androidapp.callevio.model.ButtonItem;
import com.sonyericsson.androidapp.callevio.model.ScreenSettings;
import com.sonyericsson.androidapp.callevio.model.ScreenSettingsItem;
import com.sonyericsson.androidapp.callevio.model.UrlsItem;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.AssetsUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

public class ReAgreementFragment extends DialogFragment {
    /**
     * Must be assigned before the dialog is created. When it is null, only the bundled URL and the
     * layout's button looks are used.
     */
    public ScreenSettings screenSettings;
    public FragmentHelper.FragmentChangeListener fragmentChangeListener;
    public CustomWebView webView;
    public CustomWebView errorWebView;
    /**
     * Kept so that onDestroy can unregister the back callback from this dialog's dispatcher.
     */
    public AlertDialog dialog;
    public BackInvokedCallback backCallback;

    /**
     * A public no-argument constructor is required for the framework to recreate the fragment.
     */
    public ReAgreementFragment() {}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        ViewGroup root = activity.findViewById(android.R.id.content);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = createView(activity.getLayoutInflater(), root);

        builder.setView(view);
        builder.setCancelable(false);
        // This dialog passes 3 to both DialogKeyListener and BackInvokedCallback, where the
        // permission and privacy dialogs pass 1 and 2.
        builder.setOnKeyListener(new DialogKeyListener(3));
        dialog = builder.create();
        // Cancel is off on both the builder and the dialog, and outside taps do not dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = new BackInvokedCallback(3);
            // Registered through registerMenuCallback only on API 33 and above; otherwise
            // backCallback stays null.
            BackCallbackRegistrar.registerMenuCallback(dialog.getOnBackInvokedDispatcher(), backCallback);
        }

        return dialog;
    }

    /**
     * Create the re-agree dialog UI
     */
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View fragmentView = inflater.inflate(R.layout.fragment_re_agreement, container, false);

        String webUrl;
        AssetsUtil.DomainInfo domainInfo = AssetsUtil.getDomainInfo(getActivity().getApplicationContext());
        // The fallback URL is the static domain plus the re-agree path.
        webUrl = (domainInfo.getStaticDomainUrl() + domainInfo.getReagreePath());
        // Six settings, three per button. An empty value means the layout's own value is kept.
        String agreeText = "";
        String agreeButtonBackColor = "";
        String agreeButtonTextColor = "";
        String disAgreeText = "";
        String disAgreeButtonBackColor = "";
        String disAgreeButtonTextColor = "";
        if (screenSettings != null) {
            ScreenSettingsItem gcDefault = screenSettings.getDefaults();
            if (gcDefault != null) {
                UrlsItem gcUrls = gcDefault.getUrlsItem();
                if (gcUrls != null && !TextUtils.isEmpty(gcUrls.getReagree())) {
                    // A non-empty default re-agree URL replaces the bundled URL.
                    webUrl = gcUrls.getReagree();
                }

                ButtonItem agreeButton = gcDefault.getReAgreeButtonItem();
                if (agreeButton != null) {
                    // The default values are copied as they are, including empty or null ones,
                    // because emptiness is checked only when the values are applied.
                    agreeText = agreeButton.getText();
                    agreeButtonBackColor = agreeButton.getBackColor();
                    agreeButtonTextColor = agreeButton.getTextColor();
                }

                ButtonItem disAgreeButton = gcDefault.getReDisAgreeButtonItem();
                if (disAgreeButton != null) {
                    disAgreeText = disAgreeButton.getText();
                    disAgreeButtonBackColor = disAgreeButton.getBackColor();
                    disAgreeButtonTextColor = disAgreeButton.getTextColor();
                }
            }

            ScreenSettingsItem tdc = screenSettings.getTargetDeviceCatalog();
            if (tdc != null) {
                UrlsItem tdcUrls = tdc.getUrlsItem();
                if (tdcUrls != null && !TextUtils.isEmpty(tdcUrls.getReagree())) {
                    // The catalog URL beats both the default and the bundled URL. With a default
                    // of "A" and a catalog value of "", the page stays "A".
                    webUrl = tdcUrls.getReagree();
                }

                ButtonItem agreeButton = tdc.getReAgreeButtonItem();
                if (agreeButton != null) {
                    // Catalog fields override one at a time and only when non-empty. A catalog
                    // entry with only a back color therefore keeps the default's text and text
                    // color.
                    if (!TextUtils.isEmpty(agreeButton.getText())) {
                        agreeText = agreeButton.getText();
                    }
                    if (!TextUtils.isEmpty(agreeButton.getBackColor())) {
                        agreeButtonBackColor = agreeButton.getBackColor();
                    }
                    if (!TextUtils.isEmpty(agreeButton.getTextColor())) {
                        agreeButtonTextColor = agreeButton.getTextColor();
                    }
                }

                ButtonItem disAgreebutton = tdc.getReDisAgreeButtonItem();
                // The disagree button follows the same rule, independently of the agree button.
                if (disAgreebutton != null) {
                    if (!TextUtils.isEmpty(disAgreebutton.getText())) {
                        disAgreeText = disAgreebutton.getText();
                    }
                    if (!TextUtils.isEmpty(disAgreebutton.getBackColor())) {
                        disAgreeButtonBackColor = disAgreebutton.getBackColor();
                    }
                    if (!TextUtils.isEmpty(disAgreebutton.getTextColor())) {
                        disAgreeButtonTextColor = disAgreebutton.getTextColor();
                    }
                }
            }
        }

        // Init loading webview
        webView = fragmentView.findViewById(R.id.web_view_reagree);
        webView.configureWebSettings(getActivity(), false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Init error webview
        errorWebView = fragmentView.findViewById(R.id.error_web_view_reagree);
        errorWebView.configureWebSettings(getActivity(), false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(errorWebView, true);

        // With no network, or with a null or empty URL, the main web view stays blank.
        if (AppUtil.isNetworkAvailable(webView.context) && !TextUtils.isEmpty(webUrl)) {
            webView.loadUrlWithTracking(webUrl);
        }
        // AgreementWebViewClient is given code 2 and this fragment.
        webView.setWebViewClient(new AgreementWebViewClient(2, this));

        // The bundled error page loads whatever the network state.
        errorWebView.loadUrl("file:///android_asset/htmls/error_reagree.html");
        errorWebView.setWebViewClient(new ErrorWebViewClient(2));

        // Terms and privacy links
        View policyView = fragmentView.findViewById(R.id.policy_view);
        // The policy area is made visible regardless of the layout.
        policyView.setVisibility(View.VISIBLE);

        TextView terms = fragmentView.findViewById(R.id.reagree_terms);
        String termsString = getString(R.string.reagree_terms_desc);
        String termsLinkString = URIUtil.getTermsUri(getActivity()).toString();
        // The "android:terms" placeholder is replaced by the terms URI before the text is made
        // spannable. Without the placeholder, the text is shown unchanged.
        terms.setText(AppUtil.toSpannable(termsString.replace("android:terms", termsLinkString)));
        // The listener is registered under the same URL that was put into the text, with code 1
        // for terms and 2 for privacy below.
        MovementMethod.registerClickEvent(termsLinkString, new LegalLinkClickListener(this, 1));
        terms.setMovementMethod(MovementMethod.getInstance());
        terms.setVisibility(View.VISIBLE);

        TextView privacy = fragmentView.findViewById(R.id.reagree_privacy);
        String privacyString = getString(R.string.reagree_privacy_desc);
        String privacyLinkString = URIUtil.getPrivacyUri(getActivity()).toString();
        privacy.setText(AppUtil.toSpannable(privacyString.replace("android:privacy", privacyLinkString)));
        MovementMethod.registerClickEvent(privacyLinkString, new LegalLinkClickListener(this, 2));
        // The privacy text keeps its layout visibility, unlike the terms text.
        privacy.setMovementMethod(MovementMethod.getInstance());

        // Custom button texts and colors
        Button agreeCustomButton = fragmentView.findViewById(R.id.button_re_agree_custom);

        if (!TextUtils.isEmpty(agreeText)) {
            // Failures are swallowed, and the layout default stays in place.
            try {
                agreeCustomButton.setText(agreeText);
            } catch (Exception e) { }
        }
        if (!TextUtils.isEmpty(agreeButtonBackColor)) {
            try {
                // Color.parseColor throws on strings it cannot parse. "#FF5722" tints the button,
                // while "orange-ish" leaves it as it was.
                int colorCode = Color.parseColor(agreeButtonBackColor);
                agreeCustomButton.getBackground().setTint(colorCode);
            } catch (Exception e) { }
        }
        if (!TextUtils.isEmpty(agreeButtonTextColor)) {
            try {
                int colorCode = Color.parseColor(agreeButtonTextColor);
                agreeCustomButton.setTextColor(colorCode);
            } catch (Exception e) { }
        }

        // ReAgreeClickListener receives this fragment.
        agreeCustomButton.setOnClickListener(new ReAgreeClickListener(this));

        Button disAgreeCustomButton = fragmentView.findViewById(R.id.button_re_disagree_custom);

        // The disagree button is styled the same way, from its own three values.
        if (!TextUtils.isEmpty(disAgreeText)) {
            try {
                disAgreeCustomButton.setText(disAgreeText);
            } catch (Exception e) { }
        }
        if (!TextUtils.isEmpty(disAgreeButtonBackColor)) {
            try {
                int colorCode = Color.parseColor(disAgreeButtonBackColor);
                disAgreeCustomButton.getBackground().setTint(colorCode);
            } catch (Exception e) { }
        }
        if (!TextUtils.isEmpty(disAgreeButtonTextColor)) {
            try {
                int colorCode = Color.parseColor(disAgreeButtonTextColor);
                disAgreeCustomButton.setTextColor(colorCode);
            } catch (Exception e) { }
        }

        // ReDisAgreeClickListener receives this fragment.
        disAgreeCustomButton.setOnClickListener(new ReDisAgreeClickListener(this));

        return fragmentView;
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
            // errorWebView is removed from webView's parent so that both are detached before being
            // destroyed.
            if (rootView != null) {
                rootView.removeView(webView);
                rootView.removeView(errorWebView);
            }
            if (webView != null) {
                // The cache is cleared before the web view is destroyed. Nulling the fields makes
                // a later call skip the teardown.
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
        // The back callback registered in onCreateDialog() is removed here, on API 33 and above.
        if (dialog != null && backCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Runs only when both the dialog and the callback exist, which on API 33 and above
            // means onCreateDialog has run.
            dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        }
        super.onDestroy();
    }

    public ReAgreementFragment(int i) {}
}
