/*
 * Discards the custom user agent settings and puts a default agent string back on the live web
 * view. The list, current value and current index keys are removed from PrefsCustomLounge, and the
 * dialog is dismissed. If the current activity's web view exists, its agent is rebuilt from
 * baseUserAgent plus fixed and device-dependent suffixes. The menu_custom_ua_debug item is then
 * dispatched through onOptionsItemSelected, whether or not a web view was found.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

public final class CustomUserAgentResetListener implements View.OnClickListener {
    public final CustomUserAgentDialogShowListener dialogState;

    public CustomUserAgentResetListener(CustomUserAgentDialogShowListener dialogState) {
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(View v) {
        CustomUserAgentDialogShowListener state = this.dialogState;

        // Hapus semua data user agent kustom
        WebViewActivity act = state.activity;
        SharedPreferences sharedPreferences = act.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove("CustomUserAgentTextList");
        editor.remove("CustomUACurrentValue");
        editor.remove("CustomUACurrentIndex");
        editor.apply();
        state.dialog.dismiss();

        WebViewActivity webActivity = state.activityHolder.activity;

        CustomWebView webView = webActivity.webViewFragment.webView;
        if (webView != null) {
            WebSettings settings = webView.getSettings();

            // Suffixes are appended in this order: the fixed XLJ token, then ADCflagoff when the
            // system setting is not 1 on non-legacy devices, then the customer id when it is
            // non-empty, then the model on SDK 36 and up. For example, base B, setting 0, id C and
            // SDK 34 give "B XLJ/7.28.00 ADCflagoff C".
            StringBuilder sb = new StringBuilder(webView.baseUserAgent);
            sb.append(" XLJ/7.28.00");

            if (!AppUtil.isLegacyDevice()) {
                // A missing setting reads as 1, so by default no flag is added.
                int googleAnalyticsEnabled = Settings.System.getInt(webView.context.getContentResolver(), "somc.google_analytics_enabled", 1);

                if (googleAnalyticsEnabled != 1) {
                    sb.append(" ADCflagoff");
                }
            }

            String customerId = AppUtil.getCustomerId();
            if (!TextUtils.isEmpty(customerId)) {
                sb.append(" ").append(customerId);
            }

            if (Build.VERSION.SDK_INT >= 36) {
                sb.append(" ").append(Build.MODEL);
            }

            settings.setUserAgentString(sb.toString());
        }

        MenuItem menuItem = webActivity.optionsMenu.findItem(R.id.menu_custom_ua_debug);
        webActivity.onOptionsItemSelected(menuItem);


    }
}
