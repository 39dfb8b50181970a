/*
 * Builds the custom device id debug dialog and returns it unshown. It shows the current id from
 * PreferencesUtil above a reset button whose listener receives that label, then a status line
 * built from the custom preferences, a hint and a text entry field. The field, the activity and
 * the holder go to the show listener, and nothing is written to the preferences here.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.ActivityHolder;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import app.webview.ui.DismissOnClickListener;


public final class CustomXperiaIDDebugHelper {

    public CustomXperiaIDDebugHelper() {
    }

    public static AlertDialog createDialog(WebViewActivity activity, ActivityHolder activityHolder) {
        AlertDialog xsIdDebugPrefsDlg;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.debug_xperia_id_title);
        builder.setCancelable(false);
        Context context = activity;			// Set layout
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(50, 50, 50, 50);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearParams);

        TextView textView = new TextView(activity);
        textView.setPadding(0, 0, 0, 0);
        String prefixText = activity.getString(R.string.preferences_debug_set_uid_new);
        String xsDeviceId = PreferencesUtil.getXsDeviceId(activity);
        // The label holds the prefix followed by the id as it is when the dialog is built.
        String text = prefixText + xsDeviceId;
        textView.setText(text);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
        textView.setLayoutParams(textParams);
        textView.setId(R.id.debugDescriptionTextView);
        linearLayout.addView(textView);

        Button resetButton = new Button(activity);
        resetButton.setPadding(0, 0, 0, 0);
        resetButton.setText(R.string.debug_xperia_id_reset);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
        resetButton.setLayoutParams(buttonParams);
        resetButton.setId(R.id.debug_xperia_id_reset);
        resetButton.setAllCaps(false);
        // The reset listener receives the activity and the id label built above.
        resetButton.setOnClickListener(new CustomerIdResetListener(activity, textView));
        linearLayout.addView(resetButton);

        TextView statusTextView = new TextView(activity);
        statusTextView.setPadding(0, 50, 0, 0);
        String statusPrefix = activity.getString(R.string.debug_xperia_id_status);
        String statusText;
        // The status line has three outcomes: the flag off gives NOT SET, the flag on with a
        // missing or empty value gives EMPTY, and otherwise the stored value is appended to the
        // prefix.
        if (activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getBoolean("CustomXperiaIDEnabled", false)) {
            String xsid = activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getString("CustomXperiaIDValue", "");
            if (TextUtils.isEmpty(xsid)) {
                String emptyText = "EMPTY";
                statusText = statusPrefix + emptyText;
            } else {
                statusText = statusPrefix + xsid;
            }
        } else {
            String notSetText = "NOT SET";
            statusText = statusPrefix + notSetText;
        }
        statusTextView.setText(statusText);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusTextView.setLayoutParams(statusParams);
        statusTextView.setId(R.id.debugDescriptionTextView);
        linearLayout.addView(statusTextView);

        TextView hintTextView = new TextView(activity);
        hintTextView.setPadding(0, 0, 0, 0);
        hintTextView.setText(R.string.debug_xperia_id_hint);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
        hintTextView.setLayoutParams(hintParams);
        hintTextView.setId(R.id.debugDescriptionTextView);
        linearLayout.addView(hintTextView);

        EditText editText = new EditText(activity);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(editParams);
        editText.setId(R.id.editTextNotificationPrefDebug);
        // The visible-password variation of the text class turns off suggestions
        // and autocorrect for the entered id.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        linearLayout.addView(editText);
        builder.setView(linearLayout);
        // All three buttons pass 3 as the first argument; only cancel passes true as the second.
        builder.setNegativeButton(R.string.debug_button_reset, new DismissOnClickListener(3, false));
        builder.setNeutralButton(R.string.debug_button_cancel, new DismissOnClickListener(3, true));
        builder.setPositiveButton(R.string.debug_button_save, new DismissOnClickListener(3, false));
        xsIdDebugPrefsDlg = builder.create();
        // With setCancelable(false), neither the back key nor an outside touch closes the dialog.
        xsIdDebugPrefsDlg.setCanceledOnTouchOutside(false);
        // The show listener receives the dialog, the entry field, the activity and the holder.
        xsIdDebugPrefsDlg.setOnShowListener(new XperiaIdDialogShowListener(xsIdDebugPrefsDlg, editText, activity, activityHolder));
        return xsIdDebugPrefsDlg;
    }

    public interface CustomXperiaIDDebugListener {
    }
}
