/*
 * Builds the revision-date debug dialog and reads the stored date list from SharedPreferences. The
 * dialog shows the compare date saved in the PrefsLounge file, a numeric field prefilled with the
 * entry at the saved index, and one checkbox per stored date. The same JSON array key feeds both
 * the field, read through PrefsStringList, and the checkboxes, parsed directly. The checkbox ids
 * are shared with a CheckBoxSelectionListener, while the field and activity go to the show
 * listener. readCurrentRevisionDate and loadRevisionDates read the same list and index keys.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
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

public final class CustomRevisionDateDebugHelper {
    public CustomRevisionDateDebugHelper() {
    }

    public static AlertDialog createDialog(final WebViewActivity activity, ActivityHolder activityHolder) {
        AlertDialog rdDebugPrefsDlg;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.debug_revision_date_title);
        builder.setCancelable(false);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setPadding(50, 50, 50, 50);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Position counter for the checkbox loop further down; starting at -1 gives the first date
        // position 0.
        int index = -1;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearParams);
        TextView textView = new TextView(activity);
        textView.setPadding(0, 0, 0, 0);
        String compareText = activity.getString(R.string.debug_revision_date_compare);
        // With no saved compare date the label shows the prefix alone.
        String savedDate = activity.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("CompareRevisionDate", "");
        String text = compareText + savedDate;
        textView.setText(text);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
        textView.setLayoutParams(textParams);
        textView.setId(R.id.debugDescriptionTextView);
        linearLayout.addView(textView);
        TextView description = new TextView(activity);
        description.setPadding(0, 50, 0, 0);
        description.setText(R.string.debug_revision_date_description);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
        description.setLayoutParams(descParams);
        description.setId(R.id.debugDescriptionTextView);
        linearLayout.addView(description);
        EditText editText = new EditText(activity);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(editParams);
        editText.setId(R.id.editTextNotificationPrefDebug);
        // The number input class makes the keyboard offer digits only, though the field can still
        // be left empty.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The result holds an empty list when the key is missing or empty; values is also checked
        // for null before use.
        PrefsStringList rdList = CustomRevisionDateDebugHelper.loadRevisionDates(activity);
        ArrayList values = rdList.values;
        String currentValue = "";
        // The field is prefilled only when the list is non-empty and an index was saved; an index
        // past the list end leaves it empty.
        if ((values != null ? values.size() : 0) != 0) {
            int currentIndex = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getInt("CustomRDCurrentIndex", -1);
            if (currentIndex != -1 && currentIndex < values.size()) {
                currentValue = rdList.values.get(currentIndex);
            }
        }
        editText.setText(currentValue);
        linearLayout.addView(editText);
        // Integer ids of the date checkboxes in display order, shared with the selection listener.
        ArrayList checkBoxIds = new ArrayList();
        CheckBoxSelectionListener selectionListener = new CheckBoxSelectionListener(linearLayout, checkBoxIds);
        List<String> customRdList = null;
        String jsonString = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getString("CustomRevisionDateTextList", null);
        if (jsonString != null) {
            customRdList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String item = jsonArray.getString(i);
                    customRdList.add(item);
                }
            } catch (JSONException e) {
            }
        }
        // The same key is parsed a second time only to count its entries; a parse error counts as
        // zero.
        int jsonSize = 0;
        String customJsonString = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getString("CustomRevisionDateTextList", null);
        if (customJsonString != null) {
            try {
                JSONArray jsonArray = new JSONArray(customJsonString);
                jsonSize = jsonArray.length();
            } catch (JSONException e) {
                jsonSize = 0;
            }
        }
        if (customRdList != null) {
            SharedPreferences prefs = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
            int savedIndex = prefs.getInt("CustomRDCurrentIndex", -1);
            // A single stored date is always shown checked, whatever index is saved, even -1.
            if (jsonSize == 1) {
                savedIndex = 0;
            }
            for (String item : customRdList) {
                int position = index + 1;
                // The id scheme matches the staging URL dialog: the first date gets id 95111210,
                // the next 95111211, and so on.
                int checkBoxId = index + 95111211;
                // Example: with savedIndex 1 and three dates, the loop reaches index 0, so
                // position 1 matches and the second box, id 95111211, is checked.
                boolean isSelected = (position == savedIndex);
                checkBoxIds.add(checkBoxId);
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setPadding(0, 5, 0, 5);
                checkBox.setId(checkBoxId);
                checkBox.setText(item);
                checkBox.setEllipsize(TextUtils.TruncateAt.END);
                checkBox.setSingleLine(true);
                // The check is set before the listener is attached, so the initial state fires no
                // callback.
                if (isSelected) {
                    checkBox.setChecked(true);
                }
                checkBox.setOnCheckedChangeListener(selectionListener);
                linearLayout.addView(checkBox);
                index = position;
            }
        }
        builder.setView(linearLayout);
        // Reset, cancel and save all pass 1 as the first argument; only cancel passes true as the
        // second.
        builder.setNegativeButton(R.string.debug_button_reset, new DismissOnClickListener(1, false));
        builder.setNeutralButton(R.string.debug_button_cancel, new DismissOnClickListener(1, true));
        builder.setPositiveButton(R.string.debug_button_save, new DismissOnClickListener(1, false));
        rdDebugPrefsDlg = builder.create();
        rdDebugPrefsDlg.setCanceledOnTouchOutside(false);
        // The show listener receives the dialog, the numeric field, the activity and the holder.
        rdDebugPrefsDlg.setOnShowListener(new CustomRevisionDateDialogShowListener(rdDebugPrefsDlg, editText, activity, activityHolder));
        return rdDebugPrefsDlg;
    }

    /**
     * Reads the saved index and, only when it is 0 or more, parses the stored list and looks up
     * that entry; a null context, the default index -1 or a missing key ends the method early.
     */
    public static void readCurrentRevisionDate(Context context) {
        if (context != null) {

            SharedPreferences prefs = context.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
            int savedIndex = prefs.getInt("CustomRDCurrentIndex", -1);
            if (savedIndex > -1) {
                List<String> rdList = null;
                String jsonString = prefs.getString("CustomRevisionDateTextList", null);
                if (jsonString != null) {
                    rdList = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(jsonString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.getString(i);
                            rdList.add(item);
                        }
                    } catch (JSONException e) {
                    }
                }
                if (rdList != null && savedIndex < rdList.size()) {
                    // Skipped if the saved index is beyond the parsed list, for example after a
                    // partly failed parse.
                    String currentRevisionDate = rdList.get(savedIndex);
                }
            }
        }
    }

    /**
     * An empty string is treated like a missing key, so PrefsStringList parses only non-empty
     * text; both paths pass 2 as the second argument.
     */
    public static PrefsStringList loadRevisionDates(WebViewActivity activity) {
        String jsonString = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getString("CustomRevisionDateTextList", null);
        if (jsonString != null && !jsonString.isEmpty()) {
            return new PrefsStringList(jsonString, 2);
        }
        return new PrefsStringList(2);
    }

    public interface CustomRevisionDateDebugListener {
    }
}
