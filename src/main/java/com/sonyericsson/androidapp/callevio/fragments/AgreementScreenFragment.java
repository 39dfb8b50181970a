/*
 * Builds the legal agreement screen. onCreateView inflates the layout, picks the agreement URL and
 * the accept and decline button text and colors, and wires two web views, two legal-link texts and
 * two buttons. onDestroyView tears the web views down again. Values are resolved in three layers:
 * the domain info URL, then the screenSettings defaults, then the target device catalog, with a
 * later layer winning whenever it supplies a non-empty value. screenSettings must be assigned
 * before the view is created, because only onCreateView reads it. The two web view fields are
 * shared by both lifecycle methods.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.helper.MovementMethod;
import com.sonyericsson.androidapp.callevio.model.ButtonItem;
import com.sonyericsson.androidapp.callevio.model.ScreenSettings;
import com.sonyericsson.androidapp.callevio.model.ScreenSettingsItem;
import com.sonyericsson.androidapp.callevio.model.UrlsItem;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.AssetsUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

import app.callevio.listeners.LauncherScreenButtonListener;

public class AgreementScreenFragment extends Fragment {
    /**
     * Bundled HTML page loaded into errorWebView on every view creation, whatever the network
     * state.
     */
    private static final String ASSETS_AGREEMENT_ERROR_PAGE = "file:///android_asset/htmls/error_agree.html";
    public LauncherScreenButtonListener screenSettingsProvider = null;

    /**
     * Read only during onCreateView; when null, the agreement URL comes from domain info and both
     * buttons keep the text and colors from the layout.
     */
    public ScreenSettings screenSettings = null;
    /**
     * Root inflated in onCreateView; every view lookup in that method goes through it.
     */
    public RelativeLayout rootLayout = null;

    /**
     * Both web views are created in onCreateView and set to null in onDestroyView, so they are
     * null between a destroyed view and the next creation.
     */
    public CustomWebView agreementWebView;
    public CustomWebView errorWebView;

    public interface ScreenButtonClickListener {
    }

    public AgreementScreenFragment() {
    }

    /**
     * The int argument is ignored; this behaves like the no-argument constructor.
     */
    public AgreementScreenFragment(int i) {
    }

    /**
     * Returns the fully wired root layout, or null when the fragment is being restored from saved
     * state.
     */
    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // On restore from saved state no view is built and none of the setup below runs.
        if (savedInstanceState != null) {
            return null;
        }

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_fragment_agreement, container, false);

        AssetsUtil.DomainInfo domainInfo = AssetsUtil.getDomainInfo(getActivity());
        // Base URL is a plain concatenation of the static domain and the agree path, so any
        // separating slash must already be in one of them; the layers below may replace it.
        String agreeUrl = domainInfo.getStaticDomainUrl() + domainInfo.getAgreePath();

        // An empty string means the layout's own value is kept; each value is applied further down
        // only if it is non-empty.
        String agreeText = "";
        String agreeBackColor = "";
        String agreeTextColor = "";

        String disAgreeText = "";
        String disAgreeBackColor = "";
        String disAgreeTextColor = "";

        if (screenSettings != null) {
            ScreenSettingsItem defaults = screenSettings.getDefaults();
            if (defaults != null) {
                UrlsItem urlsItem = defaults.getUrlsItem();
                // An empty or missing agree URL in the defaults keeps the domain-info URL.
                if (urlsItem != null && !TextUtils.isEmpty(urlsItem.getAgree())) {
                    agreeUrl = urlsItem.getAgree();
                }

                // Defaults are copied as they come, even when empty or null; the later isEmpty
                // checks treat both the same as absent.
                ButtonItem agreeButton = defaults.getAgreeButtonItem();
                if (agreeButton != null) {
                    agreeText = agreeButton.getText();
                    agreeBackColor = agreeButton.getBackColor();
                    agreeTextColor = agreeButton.getTextColor();
                }

                ButtonItem disAgreeButton = defaults.getDisAgreeButtonItem();
                if (disAgreeButton != null) {
                    disAgreeText = disAgreeButton.getText();
                    disAgreeBackColor = disAgreeButton.getBackColor();
                    disAgreeTextColor = disAgreeButton.getTextColor();
                }
            }
            // The target device catalog overrides field by field and only with non-empty values.
            // For example, a default agree text OK with an empty catalog agree text leaves OK,
            // while a catalog back color #00FF00 replaces any default color.
            ScreenSettingsItem targetDeviceCatalog = screenSettings.getTargetDeviceCatalog();
            if (targetDeviceCatalog != null) {
                UrlsItem urlsItem = targetDeviceCatalog.getUrlsItem();
                if (urlsItem != null && !TextUtils.isEmpty(urlsItem.getAgree())) {
                    agreeUrl = urlsItem.getAgree();
                }

                ButtonItem agreeButton = targetDeviceCatalog.getAgreeButtonItem();
                if (agreeButton != null) {
                    if (!TextUtils.isEmpty(agreeButton.getText())) {
                        agreeText = agreeButton.getText();
                    }
                    if (!TextUtils.isEmpty(agreeButton.getBackColor())) {
                        agreeBackColor = agreeButton.getBackColor();
                    }
                    if (!TextUtils.isEmpty(agreeButton.getTextColor())) {
                        agreeTextColor = agreeButton.getTextColor();
                    }
                }

                ButtonItem disAgreeButton = targetDeviceCatalog.getDisAgreeButtonItem();
                if (disAgreeButton != null) {
                    if (!TextUtils.isEmpty(disAgreeButton.getText())) {
                        disAgreeText = disAgreeButton.getText();
                    }
                    if (!TextUtils.isEmpty(disAgreeButton.getBackColor())) {
                        disAgreeBackColor = disAgreeButton.getBackColor();
                    }
                    if (!TextUtils.isEmpty(disAgreeButton.getTextColor())) {
                        disAgreeTextColor = disAgreeButton.getTextColor();
                    }
                }
            }
        }

        agreementWebView = rootLayout.findViewById(R.id.webview_agreement);
        // Both web views get the same settings and accept third-party cookies for the pages they
        // load.
        agreementWebView.configureWebSettings(getActivity(), false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(agreementWebView, true);

        errorWebView = rootLayout.findViewById(R.id.webview_error_agree);
        errorWebView.configureWebSettings(getActivity(), false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(errorWebView, true);

        // The agreement page is requested only when a network is available and the URL is
        // non-empty; otherwise agreementWebView stays unloaded and only the bundled error page has
        // content.
        if (AppUtil.isNetworkAvailable(agreementWebView.context) && !TextUtils.isEmpty(agreeUrl)) {
            agreementWebView.loadUrlWithTracking(agreeUrl);
        }
        // AgreementWebViewClient is given this fragment, and it is installed even when no page was
        // requested above.
        agreementWebView.setWebViewClient(new AgreementWebViewClient(0, this));

        // The error page is always loaded from assets, so it has content regardless of the
        // network.
        errorWebView.loadUrl(ASSETS_AGREEMENT_ERROR_PAGE);
        errorWebView.setWebViewClient(new ErrorWebViewClient(0));

        TextView txtTerms = rootLayout.findViewById(R.id.text_view_terms);
        getString(R.string.agree_terms_html);
        // The HTML string contains the literal token android:terms, which is replaced by the terms
        // URI so that the link points there.
        String bodyTerms = getString(R.string.agree_terms_html);
        String urlTerms = URIUtil.getTermsUri(getActivity()).toString();
        String replacedTerms = bodyTerms.replace("android:terms", urlTerms);
        txtTerms.setText(AppUtil.toSpannable(replacedTerms));
        // The click handler is keyed by the same URL string that was put into the text, so the two
        // must stay identical; the terms link passes 1 to LegalLinkClickListener and the privacy
        // link passes 2.
        MovementMethod.registerClickEvent(urlTerms, new LegalLinkClickListener(this, 1));
        txtTerms.setMovementMethod(MovementMethod.getInstance());
        // Only the terms text is made visible here; the privacy text keeps the visibility set in
        // the layout.
        txtTerms.setVisibility(View.VISIBLE);

        TextView txtPrivacy = rootLayout.findViewById(R.id.text_view_privacy);
        getString(R.string.agree_privacy_html);
        String bodyPrivacy = getString(R.string.agree_privacy_html);
        String urlPrivacy = URIUtil.getPrivacyUri(getActivity()).toString();
        String replacedPrivacy = bodyPrivacy.replace("android:privacy", urlPrivacy);
        txtPrivacy.setText(AppUtil.toSpannable(replacedPrivacy));
        MovementMethod.registerClickEvent(urlPrivacy, new LegalLinkClickListener(this, 2));
        txtPrivacy.setMovementMethod(MovementMethod.getInstance());

        Button btnAgree = rootLayout.findViewById(R.id.btn_legal_accept);
        // Each property is applied only when non-empty, each in its own try so one bad value does
        // not stop the others. For example, #FF0000 tints the background red, while a malformed
        // color such as #12 makes Color.parseColor throw IllegalArgumentException and the layout's
        // color stays.
        if (!TextUtils.isEmpty(agreeText)) {
            try {
                btnAgree.setText(agreeText);
            } catch (Exception ex) {
            }
        }
        if (!TextUtils.isEmpty(agreeBackColor)) {
            try {
                int convert = Color.parseColor(agreeBackColor);
                btnAgree.getBackground().setTint(convert);
            } catch (Exception ex) {
            }
        }
        if (!TextUtils.isEmpty(agreeTextColor)) {
            try {
                btnAgree.setTextColor(Color.parseColor(agreeTextColor));
            } catch (Exception ex) {
            }
        }

        // The button is shown and wired whether or not any custom value was applied.
        btnAgree.setVisibility(View.VISIBLE);
        btnAgree.setOnClickListener(new AgreementAcceptClickListener(this));

        // The decline button follows the same rules as accept: only non-empty values are applied,
        // and a failure keeps the layout value.
        Button btnDisAgree = rootLayout.findViewById(R.id.btn_legal_decline);
        if (!TextUtils.isEmpty(disAgreeText)) {
            try {
                btnDisAgree.setText(disAgreeText);
            } catch (Exception ex) {
            }
        }
        if (!TextUtils.isEmpty(disAgreeBackColor)) {
            try {
                int convert = Color.parseColor(disAgreeBackColor);
                btnDisAgree.getBackground().setTint(convert);
            } catch (Exception ex) {
            }
        }
        if (!TextUtils.isEmpty(disAgreeTextColor)) {
            try {
                btnDisAgree.setTextColor(Color.parseColor(disAgreeTextColor));
            } catch (Exception ex) {
            }
        }
        btnDisAgree.setVisibility(View.VISIBLE);
        btnDisAgree.setOnClickListener(new AgreementDeclineClickListener(this));

        return rootLayout;
    }

    /**
     * Cleanup runs only while the fragment still has a view. The web views are removed from their
     * container first, then cleared and destroyed, and each field is nulled so a second pass skips
     * it.
     */
    @Override
    public final void onDestroyView() {
        if (getView() != null) {
            // Detaching before destroying keeps the destroyed web views out of the view hierarchy.
            ViewGroup webviewContainer = getView().findViewById(R.id.webview_layout);
            if (webviewContainer != null) {
                webviewContainer.removeView(agreementWebView);
                webviewContainer.removeView(errorWebView);
            }

            if (agreementWebView != null) {
                agreementWebView.clearWebCache();
                agreementWebView.destroyWebView();
                agreementWebView = null;
            }
            if (errorWebView != null) {
                errorWebView.clearWebCache();
                errorWebView.destroyWebView();
                errorWebView = null;
            }
        }

        // The superclass call comes last, after the web views are released.
        super.onDestroyView();
    }
}
