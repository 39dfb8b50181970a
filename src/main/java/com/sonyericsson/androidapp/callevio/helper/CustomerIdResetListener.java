/*
 * Resets the stored device id through PreferencesUtil and then shows, on the label, the
 * preferences_debug_set_uid_new text followed by whatever getXsDeviceId returns after the reset.
 * The label therefore shows the value as read back rather than the value written.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

public final class CustomerIdResetListener implements View.OnClickListener {

    public final WebViewActivity activity;
    public final TextView label;

    public CustomerIdResetListener(WebViewActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        Context context = activity;

        PreferencesUtil.setXsDeviceId(context, "");

        label.setText(context.getString(R.string.preferences_debug_set_uid_new) + PreferencesUtil.getXsDeviceId(context));
    }
}
