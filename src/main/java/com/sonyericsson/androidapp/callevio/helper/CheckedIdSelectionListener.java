/*
 * Enforces a single selection across a checkbox group and records the selected box's view id in a
 * shared CheckedIdHolder. On a check, every other checked box listed in checkBoxIds and found in
 * the checked box's parent is unchecked, the checked box's text goes into the
 * editTextNotificationPrefDebug field, and its id is stored in the holder. On an uncheck, the
 * field is cleared and the holder is reset to -1, the value StagingUrlSaveListener treats as no
 * selection.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sonyericsson.androidapp.callevio.R;


import java.util.ArrayList;
import java.util.Iterator;

public final class CheckedIdSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final LinearLayout layout;
    public final ArrayList checkBoxIds;
    /**
     * Holds a view id while a box is checked and -1 otherwise.
     */
    public final CheckedIdHolder selectionHolder;

    public CheckedIdSelectionListener(LinearLayout layout, ArrayList checkBoxIds, CheckedIdHolder selectionHolder) {
        this.layout = layout;
        this.checkBoxIds = checkBoxIds;
        this.selectionHolder = selectionHolder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        EditText urlInput = (EditText) layout.findViewById(R.id.editTextNotificationPrefDebug);
        View containerLayout;
        int currentId;

        CheckedIdHolder holder = selectionHolder;

        if (isChecked) {
            containerLayout = (View) checkBox.getParent();
            int checkedId = checkBox.getId();
            // Hanya satu checkbox yang boleh dicentang
            Iterator iterator = checkBoxIds.iterator();
            while (iterator.hasNext()) {
                // Unboxes each entry, so the list must contain Integer ids naming CheckBox views
                // under the container.
                currentId = ((Integer) iterator.next()).intValue();
                CheckBox otherCheckBox = (CheckBox) containerLayout.findViewById(currentId);
                if (otherCheckBox.isChecked() && checkedId != otherCheckBox.getId()) {
                    otherCheckBox.setChecked(false);
                }
            }
            // The text and holder are written after the loop. If the unchecked boxes share this
            // listener, their false callbacks clear the field and reset the holder to -1, and
            // these writes then restore the state for the newly checked box.
            urlInput.setText(checkBox.getText());

            // Menyimpan checkedId ke dalam holder
            holder.checkedId = checkedId;
        } else {
            urlInput.setText("");

            // Menyimpan nilai ketika checkbox tidak dicentang
            holder.checkedId = -1; // Nilai default atau reset
        }
    }


}
