/*
 * Builds the staging URL debug dialog. Each URL stored as a JSON array in the custom preferences
 * becomes a single-line checkbox, and the list is followed by a description, a free text field and
 * a collapsible bookmark header whose two hidden items each get that field. The checkbox id list
 * and a CheckedIdHolder are shared by the checkbox listener and the show listener, and the holder
 * starts with the id of the pre-checked URL. The dialog is returned unshown, and every build
 * resets the static assetsDebugShown flag.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.androidapp.callevio.ActivityHolder;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;

import app.webview.ui.DismissOnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CustomDebugHelper {
    /**
     * Set to false on every createDialog call, at the same point both bookmark items are hidden,
     * so the flag and the item visibility agree when each new dialog starts.
     */
    public static boolean assetsDebugShown;

    public static AlertDialog createDialog(WebViewActivity webViewActivity, ActivityHolder activityHolder) {
        AlertDialog debugPrefsDlg;
        AlertDialog.Builder builder = new AlertDialog.Builder(webViewActivity);
        builder.setTitle(R.string.debug_staging_url_title);
        builder.setCancelable(false);
        Context context = webViewActivity;
        LinearLayout linearLayout = new LinearLayout(context);
        // setPadding takes raw pixels, not dp, so this spacing varies with screen density.
        linearLayout.setPadding(50, 50, 50, 50);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT for both width and height; the -2 used on the child views is
        // WRAP_CONTENT.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        linearLayout.setLayoutParams(rootLayoutParams);

        // Integer ids of every URL checkbox in display order; both the checkbox listener and the
        // show listener hold this list, so it is filled before the dialog is shown.
        ArrayList checkBoxIds = new ArrayList();

        CheckedIdHolder selectionHolder = new CheckedIdHolder();
        // -1 means no URL is chosen, and it stays so when the saved selection matches no position.
        selectionHolder.checkedId = -1;
        CheckedIdSelectionListener checkedIdSelectionListener = new CheckedIdSelectionListener(linearLayout, checkBoxIds, selectionHolder);
        // A missing key yields null and no checkboxes at all, while a stored empty array gives an
        // empty list.
        String storedJson = webViewActivity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).getString("StagingUrlList", null);
        List<String> parsedUrls = null;
        if (storedJson != null) {
            parsedUrls = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(storedJson);
                for (int index = 0; index < jsonArray.length(); index++) {
                    parsedUrls.add(jsonArray.getString(index));
                }
            } catch (JSONException e) {
            }
        }

        if (parsedUrls != null) {
            SharedPreferences prefs = webViewActivity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE);
            int index = -1;
            // Zero-based position of the last chosen URL; the default -1 matches no position, so
            // nothing is pre-checked.
            int savedSelection = prefs.getInt("StagingUrlStatus", -1);

            for (String urlItem : parsedUrls) {
                // The counter starts at -1, so position is the zero-based index of this URL; the first
                // URL gets id 95111210 and position 0.
                int position = index + 1;
                // Ids are the base constant plus the position minus one, so they are consecutive
                // and unique within this dialog.
                int checkBoxId = index + 95111211;
                // Example: with savedSelection 2, the third URL has position 2 and id 95111212 and
                // is the one checked.
                boolean isSelected = (savedSelection == position);
                checkBoxIds.add(checkBoxId);

                CheckBox checkBox = new CheckBox(context);
                checkBox.setPadding(0, 5, 0, 5);
                checkBox.setId(checkBoxId);
                checkBox.setText(urlItem);
                checkBox.setEllipsize(TextUtils.TruncateAt.END);
                checkBox.setSingleLine(true);
                if (isSelected) {
                    checkBox.setChecked(true);
                    // The id is recorded by hand because the listener is attached only after
                    // setChecked(true), so checking the box here fires no callback.
                    selectionHolder.checkedId = checkBoxId;
                }

                checkBox.setOnCheckedChangeListener(checkedIdSelectionListener);
                linearLayout.addView(checkBox);
                index = position;
            }
        }

        TextView debugTextView = new TextView(context);
        debugTextView.setPadding(0, 50, 0, 0);
        debugTextView.setText(R.string.debug_staging_url_description);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        debugTextView.setLayoutParams(textLayoutParams);
        debugTextView.setId(R.id.debugDescriptionTextView);
        linearLayout.addView(debugTextView);

        EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        editText.setId(R.id.editTextNotificationPrefDebug);
        linearLayout.addView(editText);

        TextView bookmarkTextView = new TextView(context);
        bookmarkTextView.setPadding(0, 50, 0, 0);
        bookmarkTextView.setText("Bookmark ▼");
        bookmarkTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        bookmarkTextView.setId(R.id.editTextBookmarkDebug);
        bookmarkTextView.setClickable(true);

        TextView assetsTextView = new TextView(context);
        assetsTextView.setText("- Assets Debug");
        assetsTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        assetsTextView.setId(R.id.bookmarkItemAssetsDebug);
        assetsTextView.setPadding(25, 5, 0, 5);
        assetsTextView.setClickable(true);

        TextView googleTextView = new TextView(context);
        googleTextView.setText("- Google");
        googleTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        googleTextView.setId(R.id.bookmarkItemGoogleAndroid);
        googleTextView.setPadding(25, 5, 0, 5);
        googleTextView.setClickable(true);

        // Both bookmark items start as GONE, taking no space, and the header's toggle listener
        // receives both items plus the header itself.
        assetsDebugShown = false;
        assetsTextView.setVisibility(View.GONE);
        googleTextView.setVisibility(View.GONE);
        bookmarkTextView.setOnClickListener(new BookmarkToggleListener(assetsTextView, googleTextView, bookmarkTextView));
        linearLayout.addView(bookmarkTextView);

        // Each bookmark item listener gets the same EditText that is later passed to the show
        // listener.
        assetsTextView.setOnClickListener(new DebugAssetUrlListener(editText));
        linearLayout.addView(assetsTextView);

        googleTextView.setOnClickListener(new GoogleUrlFillListener(editText));
        linearLayout.addView(googleTextView);

        builder.setView(linearLayout);
        // All three buttons pass 0 as the first argument, where the other debug dialogs pass 1, 2
        // and 3; only the cancel button passes true.
        builder.setPositiveButton(R.string.debug_button_apply, new DismissOnClickListener(0, false));
        builder.setNegativeButton(R.string.debug_button_cancel, new DismissOnClickListener(0, true));
        builder.setNeutralButton(R.string.debug_button_save, new DismissOnClickListener(0, false));
        debugPrefsDlg = builder.create();

        // Together with setCancelable(false), neither the back key nor an outside touch closes the
        // dialog, so it stays open until a button is pressed.
        debugPrefsDlg.setCanceledOnTouchOutside(false);
        // The show listener runs once the dialog's views exist and receives the field, the
        // activity, the selection holder, the holder and the id list.
        debugPrefsDlg.setOnShowListener(new StagingUrlDialogShowListener(debugPrefsDlg, editText, webViewActivity, selectionHolder, activityHolder, checkBoxIds));
        return debugPrefsDlg;
    }

    public interface CustomDebugListener {
    }
}
