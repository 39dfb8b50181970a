/*
 * Rewrites the stored staging URL list. It removes the entry whose checkbox is selected, adds the
 * typed URL, and keeps StagingUrlStatus pointing at the same entry. The list is parsed from the
 * StagingUrlList JSON in PrefsCustomLounge, edited, and written back in a single apply. The dialog
 * is then dismissed and the menu_staging_url item is dispatched again. Removal happens before the
 * append, so one save can replace a selected URL with a new one.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

import com.sonyericsson.androidapp.callevio.util.PrefsStringList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class StagingUrlSaveListener implements View.OnClickListener {
    public final StagingUrlDialogShowListener dialogState;

    public StagingUrlSaveListener(StagingUrlDialogShowListener dialogState) {
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(View v) {
        StagingUrlDialogShowListener state = this.dialogState;
        String url = state.urlInput.getText().toString();
        Context context = state.activity;
        int currentlySelectedId = state.selectionHolder.checkedId;
        SharedPreferences prefs = context.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
        String urlListJson = prefs.getString("StagingUrlList", null);
        int stagingUrlStatus = prefs.getInt("StagingUrlStatus", -1);
        PrefsStringList urlList;
        if (urlListJson == null) {
            urlList = new PrefsStringList(1);
            urlList.values = new ArrayList<>();
        } else {
            urlList = new PrefsStringList(1);
            urlList.values = new ArrayList<>();
            // Memuat list JSON dari SharedPreferences
            try {
                JSONArray array = new JSONArray(urlListJson);
                for (int i = 0; i < array.length(); i++) {
                    urlList.values.add(array.getString(i));
                }
            } catch (JSONException ignored) {
            }
        }
        ArrayList urls = urlList.values;
        SharedPreferences.Editor editor = prefs.edit();
        if (currentlySelectedId > -1) {
            // Id checkbox = 95111210 + indeks di list
            int indexToRemove = currentlySelectedId - 95111210;
            // The selected box's id minus the base gives its list position, so id 95111212 removes
            // index 2. Because the list is raw and the argument is an int, this removes by index,
            // not by value.
            urls.remove(indexToRemove);
            // The status holds an index into the list. Removing that entry resets it to -1, and
            // removing an earlier one shifts it down; for example, status 3 becomes 2 after index
            // 1 is removed.
            if (stagingUrlStatus == indexToRemove) {
                editor.putInt("StagingUrlStatus", -1);
            } else if (stagingUrlStatus > indexToRemove) {
                editor.putInt("StagingUrlStatus", stagingUrlStatus - 1);
            }
        }
        // Blank or already-listed URLs are not added, so a save with only a selection just
        // deletes.
        if (url != null && !url.isEmpty() && !urls.contains(url)) {
            urls.add(url);
        }
        editor.putString("StagingUrlList", urlList.toString());
        editor.apply();
        state.dialog.dismiss();

        WebViewActivity act = state.activityHolder.activity;
        act.onOptionsItemSelected(
                act.optionsMenu.findItem(R.id.menu_staging_url)
        );
    }
}
