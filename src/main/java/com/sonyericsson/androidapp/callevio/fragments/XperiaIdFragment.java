/*
 * Dialog fragment that shows a stored xperiaId string in a non-cancelable alert with one close
 * button. The id can be set before or after the view exists: setXperiaId stores it and updates the
 * text view if one is present, and both creation paths copy the stored value into the view. On
 * TIRAMISU and later, a back callback is registered on the dialog's dispatcher and removed again
 * in onDestroy.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import app.callevio.listeners.BackCallbackRegistrar;
import app.callevio.listeners.DismissDialogClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sonyericsson.androidapp.callevio.R;

public class XperiaIdFragment extends DialogFragment {
    public TextView xperiaIdView;
    public String xperiaId = null;
    public AlertDialog dialog;
    public BackInvokedCallback backCallback;

    public void setXperiaId(String xperiaId) {
        this.xperiaId = xperiaId;
        // A null id is stored but never written to the view, so any earlier text stays.
        if (xperiaIdView != null) {
            if (xperiaId != null) {
                xperiaIdView.setText(xperiaId);
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The activity's content view is used only as the parent for layout parameters;
        // attachToRoot is false, so the view goes into the dialog instead.
        ViewGroup parent = activity.findViewById(android.R.id.content);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.setting_screen_xperia_id_dialog, parent, false);
        xperiaIdView = dialogView.findViewById(R.id.dialog_message);
        if (xperiaIdView != null) {
            if (xperiaId != null) {
                xperiaIdView.setText(xperiaId);
            }
        }
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnKeyListener(new DialogKeyListener(4));
        dialogBuilder.setPositiveButton(R.string.setting_screen_xperia_id_dialog_close, new DismissDialogClickListener(2));

        dialog = dialogBuilder.create();
        // Cancelable is set false on both the builder and the dialog, and outside taps are turned
        // off, so neither back nor a tap outside closes it by default; only the button and the
        // registered listeners act.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = new BackInvokedCallback(4);
            BackCallbackRegistrar.registerSheetCallback(dialog.getOnBackInvokedDispatcher(), backCallback);
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // In dialog mode the content comes from onCreateDialog(), so no separate view is inflated here.
        if (getShowsDialog()) {
            return null;
        }
        // Embedded, non-dialog use inflates the same layout, so xperiaIdView refers to whichever
        // view was built last.
        View rootView = inflater.inflate(R.layout.setting_screen_xperia_id_dialog, container, false);
        xperiaIdView = rootView.findViewById(R.id.dialog_message);
        if (xperiaIdView != null) {
            if (xperiaId != null) {
                xperiaIdView.setText(xperiaId);
            }
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        // Unregisters the back callback registered in onCreateDialog(). The same SDK check keeps the API from
        // being called below TIRAMISU.
        if (dialog != null && backCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        }
        super.onDestroy();
    }
}
