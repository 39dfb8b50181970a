/*
 * Binds the staging URL dialog's buttons after it is shown, when getButton can return them. The
 * neutral button saves through StagingUrlSaveListener, which reads the URL field, the checked-id
 * holder, the activity and the activity holder from this instance. The positive button gets a
 * DialogDismissClickListener built with 1 and this state.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;


import com.sonyericsson.androidapp.callevio.ActivityHolder;
import com.sonyericsson.androidapp.callevio.WebViewActivity;


import java.util.ArrayList;

public final class StagingUrlDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final EditText urlInput;
    public final WebViewActivity activity;
    public final CheckedIdHolder selectionHolder;
    public final ActivityHolder activityHolder;
    public final ArrayList checkBoxIds;

    public StagingUrlDialogShowListener(AlertDialog dialog, EditText urlInput, WebViewActivity activity,
                                        CheckedIdHolder selectionHolder, ActivityHolder activityHolder, ArrayList checkBoxIds) {
        this.dialog = dialog;
        this.urlInput = urlInput;
        this.activity = activity;
        this.selectionHolder = selectionHolder;
        this.activityHolder = activityHolder;
        this.checkBoxIds = checkBoxIds;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {

        AlertDialog alertDialog = this.dialog;

        // Tombol Simpan (BUTTON_NEUTRAL)
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new StagingUrlSaveListener(this));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogDismissClickListener(1, this));
    }
}
