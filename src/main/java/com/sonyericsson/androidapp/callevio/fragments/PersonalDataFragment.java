/*
 * Shows a personal-data layout either embedded as a plain view or inside a non-cancelable
 * AlertDialog with a confirm button. When shown as a dialog, onCreateView yields no view and
 * onCreateDialog inflates the layout into the dialog instead. On API 33 and later, onCreateDialog
 * registers a back-invoked callback, and onDestroy unregisters it using the shared dialog and
 * backCallback fields.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.sonyericsson.androidapp.callevio.R;

import app.callevio.listeners.BackCallbackRegistrar;
import app.callevio.listeners.DismissDialogClickListener;

public class PersonalDataFragment extends DialogFragment {
   public AlertDialog dialog;
   public BackInvokedCallback backCallback;
   public String fromName;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A retained instance is not destroyed on configuration change, so onDestroy and its
      // unregistering run only when the fragment is finally removed.
      setRetainInstance(true);

      Bundle arguments = getArguments();
      // A missing key yields an empty string rather than null.
      fromName = arguments.getString("FromName", "");
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // In dialog mode, returning null leaves the content to the dialog built in onCreateDialog.
      if (getShowsDialog()) {
         return null;
      }

      return inflater.inflate(R.layout.fragment_personal_data, container, false);
   }

   // Builds the non-cancelable dialog shown when the fragment is displayed as a dialog
   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {

      Activity activity = getActivity();
      ViewGroup container = activity.findViewById(android.R.id.content);

      LayoutInflater inflater = activity.getLayoutInflater();
      // The content root supplies only layout params; attachToRoot is false so the builder can
      // take the view.
      View contentView = inflater.inflate(R.layout.fragment_personal_data, container, false);

      // set the contentView
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setView(contentView);

      builder.setCancelable(false);
      builder.setOnKeyListener(new DialogKeyListener(2));

      // set Confirm button, and set Click function
      builder.setPositiveButton(R.string.confirm, new DismissDialogClickListener(1));

      // Create the AlertDialog object and return it
      dialog = builder.create();
      // Cancelability is set on both builder and dialog, and outside touches are blocked, so
      // neither the back key nor a tap outside cancels it.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);

      // From API 33 back gestures reach the dialog's OnBackInvokedDispatcher; the callback is kept
      // in a field for onDestroy.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
         backCallback = new BackInvokedCallback(3);
         BackCallbackRegistrar.registerDialogCallback(dialog.getOnBackInvokedDispatcher(), backCallback);
      }

      return dialog;
   }

   @Override
   public final void onDestroy() {
      // Either field can be null, for example when no dialog was created or the API is below 33.
      if (dialog != null && backCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
      }
      super.onDestroy();
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }
}
