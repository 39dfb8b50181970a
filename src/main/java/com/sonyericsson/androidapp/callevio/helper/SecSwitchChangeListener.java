/*
 * Stores a switch's checked state as a boolean preference each time it changes, using the activity
 * it was built with as the Context.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.widget.CompoundButton;

import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

public final class SecSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final WebViewActivity webViewActivity;

    public SecSwitchChangeListener(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Writes the new value on every toggle, without comparing it to the stored one.
        PreferencesUtil.setBooleanPreference(this.webViewActivity, "SECampService", "SECSwl", isChecked);
    }
}
