/*
 * Handles check changes for a group of checkboxes whose ids are listed in checkBoxIds, using the
 * editTextNotificationPrefDebug field found under layout. Checking a box walks the id list,
 * unchecks every other checked box found in the checked box's parent, and then copies the checked
 * box's text into the field. Unchecking a box clears the field.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sonyericsson.androidapp.callevio.R;


import java.util.ArrayList;

/**
 * Keeps at most one checkbox in the group checked and mirrors its text into the entry field.
 */
public final class CheckBoxSelectionListener implements CompoundButton.OnCheckedChangeListener {

    public final LinearLayout layout;
    public final ArrayList checkBoxIds;

    public CheckBoxSelectionListener(LinearLayout layout, ArrayList checkBoxIds) {
        this.layout = layout;
        this.checkBoxIds = checkBoxIds;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // The field is looked up from layout while sibling boxes are looked up from the checked
        // box's parent, so each root must contain its views.
        EditText entryInput = (EditText) layout.findViewById(R.id.editTextNotificationPrefDebug);
        View parentLayout;

        if (isChecked) {
            parentLayout = (View) checkBox.getParent();
            int checkedId = checkBox.getId();

            for (Object id : checkBoxIds) {
                // The cast unboxes, so checkBoxIds must hold Integer ids, each naming a CheckBox
                // inside the parent.
                int currentId = (int) id;

                CheckBox otherCheckbox = parentLayout.findViewById(currentId);

                // The id comparison skips the box just checked. If the other boxes carry this
                // listener, setChecked(false) re-enters with false and clears the field, which is
                // why the text is written after the loop.
                if (otherCheckbox.isChecked() && checkedId != otherCheckbox.getId()) {
                    otherCheckbox.setChecked(false);
                }
            }

            // Set the entry text
            entryInput.setText(checkBox.getText());
        } else {
            // Jika checkbox di-uncheck, kosongkan URL input
            entryInput.setText("");
        }
    }
}
