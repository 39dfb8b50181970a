/*
 * Stores the typed user agent in the PrefsCustomLounge list, marks it as the current entry and
 * applies it to the web view. Empty input shows a toast and returns with the dialog still open.
 * The stored JSON list is parsed to see whether the agent is already known: a known agent keeps
 * its position, and a new one is appended and becomes the last index. After CustomUACurrentIndex
 * is written, the dialog is dismissed, any web view is asked to refresh its agent, and a
 * confirmation toast is shown.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.webview.CustomWebView;

import com.sonyericsson.androidapp.callevio.util.PrefsStringList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class CustomUserAgentSaveListener implements View.OnClickListener {
    public final CustomUserAgentDialogShowListener dialogState;

    public CustomUserAgentSaveListener(CustomUserAgentDialogShowListener dialogState) {
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(View v) {
        CustomUserAgentDialogShowListener state = this.dialogState;

        WebViewActivity act = state.activity;
        String userAgent = state.userAgentInput.getText().toString();

        if (userAgent.isEmpty()) {
            Toast.makeText(act, R.string.toast_user_agent_not_defined, Toast.LENGTH_SHORT).show();
            return; // text is empty
        }

        final String keyUserAgentList = "CustomUserAgentTextList";

        int currentIndex;
        PrefsStringList userAgentList = CustomUserAgentDebugHelper.loadUserAgents(act);
        boolean alreadyStored = false;

        // Cek apakah user agent sudah ada di list
        SharedPreferences prefs = act.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
        String json = prefs.getString(keyUserAgentList, null);

        // On a JSONException the items read so far are used, so unreadable stored text makes the
        // agent look new and leads to the append path.
        if (json != null && !json.isEmpty()) {
            ArrayList<String> items = new ArrayList<>();

            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getString(i));
                }
            } catch (JSONException ignored) {
            }

            alreadyStored = items.contains(userAgent);
        }

        // The existing position is taken from the list CustomUserAgentDebugHelper loaded, not from
        // the items parsed above.
        if (alreadyStored) {
            // User agent sudah ada, Set index ke item yang sudah ada
            currentIndex = userAgentList.values.indexOf(userAgent);
        } else {
            // User agent belum ada, maka simpan ke list
            SharedPreferences prefs2 = act.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
            String userAgentJson = prefs2.getString(keyUserAgentList, null);

            // If nothing is stored, an empty list is started; otherwise the stored text is parsed.
            // Both paths pass 3.
            PrefsStringList userAgentPrefs = userAgentJson == null
                    ? new PrefsStringList(3)
                    : new PrefsStringList(userAgentJson, 3);
            ArrayList<String> userAgents = userAgentPrefs.values;
            SharedPreferences.Editor editor = prefs2.edit();

            if (!userAgent.isEmpty() && !userAgents.contains(userAgent)) {
                // Tambahkan user agent baru ke list
                userAgents.add(userAgent);
            }

            // The whole list is written back under the same key that is parsed above, so the next
            // save sees this agent as known.
            editor.putString(keyUserAgentList, userAgentPrefs.toString());
            editor.apply();

            ArrayList items = userAgentPrefs.values;
            if (items != null) {
                currentIndex = items.size();
            } else {
                currentIndex = 0;
            }

            // Size minus one points at the last entry, normally the agent just added. For example,
            // three stored agents plus a new one give size 4 and index 3, and a null list gives
            // -1.
            currentIndex -= 1;
        }

        SharedPreferences prefs3 = act.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);

        prefs3.edit().putInt("CustomUACurrentIndex", currentIndex).apply();
        // Dismissal waits until the index is applied. The web view and toast then use the holder's
        // current activity rather than the one used for preferences.
        state.dialog.dismiss();

        WebViewActivity activity = state.activityHolder.activity;
        if (userAgent.isEmpty()) {
            String message = activity.getString(R.string.toast_user_agent_debug_set_text);
            String text = message + "(UA is EMPTY)"; // Beri tahu kalau UA kosong

            Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            // Without a web view the refresh is skipped, but the confirmation toast still appears.
            CustomWebView webView = activity.webViewFragment.webView;
            if (webView != null) {
                webView.updateUserAgent();
            }

            Toast.makeText(activity.getApplicationContext(), R.string.toast_user_agent_debug_set_text, Toast.LENGTH_SHORT).show();
        }
    }
}
