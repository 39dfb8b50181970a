package com.sonyericsson.androidapp.callevio.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Button listener that closes a dialog. Mode 0 only dismisses the given dialog; mode 1 is the
 * staging URL dialog's apply button, which first stores the checked entry's position in the URL
 * list as the active one (-1 when nothing is checked).
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public final StagingUrlDialogShowListener dialogState;

    /**
     * Constructor for mode 0. dialogState stays null, so mode 1 needs the other constructor.
     */
    public DialogDismissClickListener(int mode, Dialog dialog) {
        this.mode = mode;
        this.dialog = dialog;
        this.dialogState = null;
    }

    public DialogDismissClickListener(int mode, StagingUrlDialogShowListener dialogState) {
        this.mode = mode;
        // The dialog is read from the show listener at construction, so it must already be set by
        // then.
        this.dialog = dialogState.dialog;
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(View v) {
        if (mode == 1) {
            int checkedId = dialogState.selectionHolder.checkedId;
            // Checkbox ids are 95111210 plus the position in the list.
            int status = checkedId > -1 ? checkedId - 95111210 : -1;
            // Example: checked id 95111212 stores status 2, and no checked box stores -1.
            dialogState.activity.getSharedPreferences("PrefsCustomLounge", Context.MODE_PRIVATE).edit()
                    .putInt("StagingUrlStatus", status).apply();
        }
        // Runs in both modes, after the status has been saved.
        dialog.dismiss();
    }
}
