/*
 * Clears every stored custom revision date setting and then refreshes the debug menu. The list,
 * the current value and the current index are removed from PrefsCustomLounge in one apply. The
 * dialog is then dismissed, and the menu_custom_rd_debug item is dispatched through
 * onOptionsItemSelected as if it were chosen again.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

public final class CustomRevisionDateResetListener implements View.OnClickListener {
    public final CustomRevisionDateDialogShowListener dialogState;

    public CustomRevisionDateResetListener(CustomRevisionDateDialogShowListener dialogState) {
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(View v) {
        CustomRevisionDateDialogShowListener state = this.dialogState;

        // Hapus semua data revision date kustom
        WebViewActivity act = state.activity;
        SharedPreferences sharedPreferences = act.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("CustomRevisionDateTextList");
        editor.remove("CustomRDCurrentValue");
        editor.remove("CustomRDCurrentIndex");
        editor.apply();
        state.dialog.dismiss();

        // Preferences use the activity captured with the dialog, while the menu comes from the
        // holder's current activity.
        WebViewActivity webActivity = state.activityHolder.activity;
        MenuItem menuItem = webActivity.optionsMenu.findItem(R.id.menu_custom_rd_debug);
        webActivity.onOptionsItemSelected(menuItem);

    }
}
