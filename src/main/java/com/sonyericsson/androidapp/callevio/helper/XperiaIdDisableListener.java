/*
 * Turns the custom XperiaID off by removing both its enabled flag and its value from
 * PrefsCustomLounge, undoing what the save handler writes. It then dismisses the dialog, refreshes
 * the settings fragment's summary when the current activity has one, and dispatches the
 * menu_xperiaid_debug item through onOptionsItemSelected. The keys are removed with apply before
 * the refresh, and apply updates the in-memory preferences immediately, so later reads see them
 * gone.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.fragments.SettingsFragment;

public final class XperiaIdDisableListener implements View.OnClickListener {
    public final XperiaIdDialogShowListener dialogState;

    public XperiaIdDisableListener(XperiaIdDialogShowListener dialogState) {
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(View v) {
        XperiaIdDialogShowListener state = this.dialogState;

        // Hapus data XperiaID kustom
        Context ctx = state.activity;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("CustomXperiaIDEnabled");
        editor.remove("CustomXperiaIDValue");
        editor.apply();
        state.dialog.dismiss();

        WebViewActivity activity = state.activityHolder.activity;
        SettingsFragment settingsFragment = activity.settingsFragment;

        if (settingsFragment != null) {
            settingsFragment.updateSummaryText();
        }

        Menu menu = activity.optionsMenu;
        MenuItem xperiaIdItem = menu.findItem(R.id.menu_xperiaid_debug);

        activity.onOptionsItemSelected(xperiaIdItem);


    }
}
