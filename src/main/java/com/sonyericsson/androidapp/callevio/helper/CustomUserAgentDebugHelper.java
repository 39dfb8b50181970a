/*
 * Builds the user-agent debug dialog from the list stored as a JSON array in the custom
 * preferences. Each stored agent becomes a single-line checkbox, and the one at the saved index is
 * pre-checked, or the only one when the list has one entry. A description and a text field follow,
 * and the field is prefilled with the entry at that index, read again through loadUserAgents. The
 * checkbox ids go to a CheckBoxTextSelectionListener and the field goes to the show listener; the
 * dialog is returned unshown.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.ActivityHolder;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

import app.webview.ui.DismissOnClickListener;

import com.sonyericsson.androidapp.callevio.util.PrefsStringList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CustomUserAgentDebugHelper {

    public CustomUserAgentDebugHelper() {
    }

    public static AlertDialog createDialog(final WebViewActivity activity, ActivityHolder activityHolder) {
        AlertDialog uaDebugPrefsDlg;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.debug_user_agent_title);
        builder.setCancelable(false);
        Context context = activity;			// Set layout
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(50, 50, 50, 50);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearParams);

        // Check boxes for stored user agents
        ArrayList checkBoxIds = new ArrayList();			        // Container for Widget IDs
        CheckBoxTextSelectionListener textSelectionListener = new CheckBoxTextSelectionListener(linearLayout, checkBoxIds);
        // A missing key gives no checkboxes, and a malformed array keeps whatever entries were
        // added before the parse error.
        String storedJson = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getString("CustomUserAgentTextList", null);
        List<String> userAgentList = null;
        if (storedJson != null) {
            userAgentList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(storedJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String item = jsonArray.getString(i);
                    userAgentList.add(item);
                }
            } catch (JSONException e) {
            }
        }
        int customJsonSize = 0;		      	// Obtain size of JSON array
        String customJsonString = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getString("CustomUserAgentTextList", null);
        if (customJsonString != null) {
            try {
                JSONArray jsonArray = new JSONArray(customJsonString);
                // A parse error leaves the count at zero, so the saved index is then used
                // unchanged.
                customJsonSize = jsonArray.length();
            } catch (JSONException e) {
                customJsonSize = 0;
            }
        }
        int selectedUserAgentIndex = -1;
        if (userAgentList != null) {
            SharedPreferences prefs = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
            selectedUserAgentIndex = prefs.getInt("CustomUACurrentIndex", -1);
            // One stored agent is always pre-checked, even when no index was saved.
            if (customJsonSize == 1) {
                selectedUserAgentIndex = 0;
            }
            int index = -1;
            for (String userAgent : userAgentList) {
                int position = index + 1;
                // Example: for the third agent, index is 1, so position is 2 and the id is
                // 95111212.
                int checkBoxId = index + 95111211;
                boolean isSelected = (position == selectedUserAgentIndex);
                checkBoxIds.add(checkBoxId);

                CheckBox checkBox = new CheckBox(activity);
                checkBox.setPadding(0, 5, 0, 5);
                checkBox.setId(checkBoxId);
                checkBox.setText(userAgent);
                checkBox.setEllipsize(TextUtils.TruncateAt.END);
                checkBox.setSingleLine(true);
                // The check is set before the listener is attached below, so it fires no callback.
                if (isSelected) {
                    checkBox.setChecked(true);
                }

                checkBox.setOnCheckedChangeListener(textSelectionListener);      // Set listener & add view
                linearLayout.addView(checkBox);
                index = position;
            }
        }

        TextView description = new TextView(activity);
        description.setPadding(0, 50, 0, 0);				                // Show description
        description.setText(R.string.debug_user_agent_description);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        description.setLayoutParams(descParams);
        description.setId(R.id.debugDescriptionTextView);
        linearLayout.addView(description);

        EditText editText = new EditText(activity);						    // Show old preference
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(editParams);
        editText.setId(R.id.editTextNotificationPrefDebug);

        // Reads the same key again through PrefsStringList, separately from the checkbox list
        // parsed above.
        PrefsStringList uaList = CustomUserAgentDebugHelper.loadUserAgents(activity);

        ArrayList values = uaList.values;
        String customUaCurrentText = "";
        // Prefilled only when the list is non-empty and an index is saved; an index past the end
        // leaves it empty.
        if ((values != null ? values.size() : 0) != 0) {
            int currentIndex = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getInt("CustomUACurrentIndex", -1);
            // Example: with two stored agents and a saved index of 2 the bound check fails and the
            // field stays empty.
            if (currentIndex != -1 && currentIndex < values.size()) {
                customUaCurrentText = uaList.values.get(currentIndex);
            }
        }
        editText.setText(customUaCurrentText);
        linearLayout.addView(editText);
        builder.setView(linearLayout);
        // All three buttons pass 2 as the first argument; only cancel passes true as the second.
        builder.setNegativeButton(R.string.debug_button_reset, new DismissOnClickListener(2, false));
        builder.setNeutralButton(R.string.debug_button_cancel, new DismissOnClickListener(2, true));
        builder.setPositiveButton(R.string.debug_button_save, new DismissOnClickListener(2, false));
        uaDebugPrefsDlg = builder.create();

        // With setCancelable(false), neither the back key nor an outside touch closes the dialog.
        uaDebugPrefsDlg.setCanceledOnTouchOutside(false);
        uaDebugPrefsDlg.setOnShowListener(new CustomUserAgentDialogShowListener(uaDebugPrefsDlg, editText, activity, activityHolder));
        return uaDebugPrefsDlg;
    }

    /**
     * Missing or empty text yields an empty list built with the same argument 3 as the parsing
     * path.
     */
    public static PrefsStringList loadUserAgents(WebViewActivity activity) {
        String jsonString = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getString("CustomUserAgentTextList", null);
        if (jsonString != null && !jsonString.isEmpty()) {
            return new PrefsStringList(jsonString, 3);
        }
        return new PrefsStringList(3);
    }

    public interface CustomUserAgentDebugListener {
    }
}
