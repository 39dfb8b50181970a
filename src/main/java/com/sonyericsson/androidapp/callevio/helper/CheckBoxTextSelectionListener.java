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
public final class CheckBoxTextSelectionListener implements CompoundButton.OnCheckedChangeListener {

    public final LinearLayout layout;
    public final ArrayList checkBoxIds;

    public CheckBoxTextSelectionListener(LinearLayout layout, ArrayList checkBoxIds) {
        this.layout = layout;
        this.checkBoxIds = checkBoxIds;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        EditText entryInput = (EditText) layout.findViewById(R.id.editTextNotificationPrefDebug);
        View parentLayout;

        // The entry text is set after the loop because unchecking another box re-enters this method
        // with false and clears the field.
        if (isChecked) {
            parentLayout = (View) checkBox.getParent();
            int checkedId = checkBox.getId();

            for (Object checkBoxId : checkBoxIds) {
                int currentId = (int) checkBoxId;

                // Each listed id must exist under the checked box's parent, or the lookup returns
                // null and isChecked throws.
                CheckBox otherCheckbox = parentLayout.findViewById(currentId);

                if (otherCheckbox.isChecked() && checkedId != otherCheckbox.getId()) {
                    otherCheckbox.setChecked(false);
                }
            }

            // Set the entry text
            entryInput.setText(checkBox.getText());
        } else {
            // Jika checkBox di-uncheck, kosongkan URL input
            entryInput.setText("");
        }
    }
}
