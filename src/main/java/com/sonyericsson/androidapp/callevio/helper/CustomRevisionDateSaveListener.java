/*
 * Saves the typed revision date into the stored list in PrefsCustomLounge and records which entry
 * is selected. Empty input only shows a toast and leaves the dialog open. Otherwise the stored
 * JSON list is checked for the value: a known value selects its existing index, and a new value is
 * appended and the last index is selected. The index goes to CustomRDCurrentIndex, the dialog
 * closes, and menu_custom_rd_debug is dispatched again.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

import com.sonyericsson.androidapp.callevio.util.PrefsStringList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class CustomRevisionDateSaveListener implements View.OnClickListener {
    public final CustomRevisionDateDialogShowListener dialogState;

    public CustomRevisionDateSaveListener(CustomRevisionDateDialogShowListener dialogState) {
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(View v) {
        CustomRevisionDateDialogShowListener state = this.dialogState;

        WebViewActivity act = state.activity;
        String revisionDate = state.dateInput.getText().toString();

        if (revisionDate.isEmpty()) {
            Toast.makeText(act, R.string.revision_date_failed_to_save, Toast.LENGTH_SHORT).show();

            return; // text is empty
        }

        final String keyRevisionDateList = "CustomRevisionDateTextList";

        int currentIndex;
        PrefsStringList revisionDateList = CustomRevisionDateDebugHelper.loadRevisionDates(act);
        boolean alreadyStored = false;

        // Cek apakah nilai sudah ada di list
        SharedPreferences prefs = act.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
        String json = prefs.getString(keyRevisionDateList, null);

        // A JSONException is swallowed, so the check runs against whatever items were read before
        // the failure; unreadable text makes the value look new.
        if (json != null && !json.isEmpty()) {

            ArrayList<String> items = new ArrayList<>();

            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getString(i));
                }
            } catch (JSONException ignored) {
            }

            alreadyStored = items.contains(revisionDate);

        }

        // For a known value, the index comes from the list loaded by
        // CustomRevisionDateDebugHelper, not from the items parsed here.
        if (alreadyStored) {

            // Nilai sudah ada, Set index ke item yang sudah ada
            currentIndex = revisionDateList.values.indexOf(revisionDate);
        } else {
            // Nilai belum ada, maka simpan ke list
            SharedPreferences prefs2 = act.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);

            String storedJson = prefs2.getString(keyRevisionDateList, null);
            // A missing key starts an empty list; otherwise the stored text is parsed. Both paths
            // pass 2.
            PrefsStringList dateList = storedJson == null
                    ? new PrefsStringList(2)
                    : new PrefsStringList(storedJson, 2);
            ArrayList dates = dateList.values;
            SharedPreferences.Editor editor = prefs2.edit();

            // The contains test keeps a duplicate out of the list that is written back.
            if (!revisionDate.isEmpty() && !dates.contains(revisionDate)) {
                // Tambahkan nilai baru ke list
                dates.add(revisionDate);
            }

            editor.putString(keyRevisionDateList, dateList.toString());
            editor.apply();

            ArrayList items = dateList.values;
            if (items != null) {
                currentIndex = items.size();
            } else {
                currentIndex = 0;
            }

            // Size minus one is the last entry, normally the value just appended. For example, two
            // stored dates plus the new one give size 3 and index 2, and a null list gives -1.
            currentIndex -= 1;
        }

        SharedPreferences prefs3 = act.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
        // Simpan indeks terpilih
        prefs3.edit().putInt("CustomRDCurrentIndex", currentIndex).apply();
        // The dialog is dismissed only after the index is applied, and the menu is taken from the
        // holder's activity rather than from the one used for preferences.
        state.dialog.dismiss();

        WebViewActivity webActivity = state.activityHolder.activity;
        MenuItem menuItem = webActivity.optionsMenu.findItem(R.id.menu_custom_rd_debug);
        webActivity.onOptionsItemSelected(menuItem);



    }

}
