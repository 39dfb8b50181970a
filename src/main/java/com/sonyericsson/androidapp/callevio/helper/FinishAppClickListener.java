/*
 * Dismisses the dialog, then ends the activity with finishAndRemoveTask, which also removes its
 * task from the recent-tasks list.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.DialogInterface;

import com.sonyericsson.androidapp.callevio.WebViewActivity;

public final class FinishAppClickListener implements DialogInterface.OnClickListener {
    public final WebViewActivity activity;

    public FinishAppClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finishAndRemoveTask();
    }
}
