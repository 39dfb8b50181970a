/*
 * Handles the XperiaID dialog's neutral button: it closes the dialog without touching preferences.
 * It then asks the settings fragment, when the current activity has one, to refresh its summary
 * text so the summary matches whatever is stored.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.view.View;

import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.fragments.SettingsFragment;

public final class SettingsDialogCancelListener implements View.OnClickListener {
    public final XperiaIdDialogShowListener dialogState;

    public SettingsDialogCancelListener(XperiaIdDialogShowListener dialogState) {
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(View v) {
        XperiaIdDialogShowListener state = this.dialogState;

        state.dialog.dismiss();

        WebViewActivity activity = state.activityHolder.activity;
        SettingsFragment settingsFragment = activity.settingsFragment;

        if (settingsFragment != null) {
            settingsFragment.updateSummaryText();
        }

    }
}
