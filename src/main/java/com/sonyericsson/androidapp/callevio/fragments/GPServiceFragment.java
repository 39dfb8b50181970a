/*
 * Checks whether Google Play services are usable and, when they are not, shows Google's own error
 * dialog beside a dialog that ignores cancel and outside touches. createView runs the availability
 * check, shows the Google dialog on failure and reports SUCCESS or ERROR to updateListener.
 * onResume reruns the static checkPlayServices test and reports SUCCESS once services pass.
 * setListener must be called before the dialog or view is created, or the first status is not
 * delivered. On API 33 and above, the back callback registered in onCreateDialog is kept in a
 * field so that onDestroy can remove it.
 */
package com.sonyericsson.androidapp.callevio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.sonyericsson.androidapp.callevio.R;

import java.util.concurrent.atomic.AtomicBoolean;

import com.sonyericsson.androidapp.callevio.helper.DialogDismissClickListener;
import app.callevio.listeners.BackCallbackRegistrar;

public class GPServiceFragment extends DialogFragment {

    /**
     * Created in onCreateDialog; onDestroy needs it to reach the back dispatcher.
     */
    public AlertDialog alertDialog;
    /**
     * Set only on API 33 and above, when it is registered on the dialog.
     */
    public BackInvokedCallback backCallback;

    /**
     * Within this class only SUCCESS and ERROR are passed to the listener.
     */
    public enum Status {
        SUCCESS, ERROR, CANCELLED
    }

    /**
     * Outcome of checkPlayServices: SUCCESS when usable, SHOW_DIALOG for result codes 1, 2, 3 and
     * 9 that fail the checks, and ERROR for every other non-success code.
     */
    public enum PlayServicesResult {
        SUCCESS, SHOW_DIALOG, ERROR
    }

    public interface GPServiceUpdateListener {
        void onStatusChanged(Status status);
    }

    /**
     * May be null, and every notification checks for that first; only the latest listener set is
     * called.
     */
    public GPServiceUpdateListener updateListener;

    public void setListener(GPServiceUpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Requires an attached activity, since getActivity() is used without a null check. The content
     * view only supplies layout parameters, because createView inflates without attaching.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(createView(activity.getLayoutInflater(), viewGroup));
        builder.setOnKeyListener(new DialogKeyListener(0));
        // Both the builder and the dialog are made non-cancelable and outside touches are ignored,
        // so neither cancel nor a tap outside dismisses the dialog.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // On API 33 and above a back callback is registered; onDestroy() unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = new BackInvokedCallback(0);
            BackCallbackRegistrar.registerDialogCallback(alertDialog.getOnBackInvokedDispatcher(), backCallback);
        }

        return alertDialog;
    }

    public final View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.layout_fragment_gpservice, viewGroup, false);

        TextView errorMessageView = view.findViewById(R.id.error_message);
        // The check runs during view creation, so the listener hears a status as soon as the
        // dialog is built.
        GoogleApiAvailability avail = GoogleApiAvailability.getInstance();
        int resultCode = avail.isGooglePlayServicesAvailable(getActivity(), GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

        // Google's error dialog uses request code 1210 and no cancel listener; it is fetched
        // before the success test, so the cancel button below receives it in both branches.
        final AlertDialog alert = (AlertDialog) avail.getErrorDialog(getActivity(), resultCode, 1210, null);
        if (resultCode != ConnectionResult.SUCCESS) {
            // The show listener receives this fragment, the error text view and the Google dialog.
            alert.setOnShowListener(new GPServiceDialogShowListener(this, errorMessageView, alert));

            if (this.updateListener != null) {
                // ERROR is reported before the Google dialog is shown, so the listener hears it
                // even if show() fails below.
                this.updateListener.onStatusChanged(Status.ERROR);
            }

            Button okButton = view.findViewById(R.id.playServiceErrorOkButton);
            okButton.setOnClickListener(new DialogDismissClickListener(0, alert));

            // A BadTokenException or any other runtime failure while showing is swallowed, so the
            // Google dialog does not appear and ERROR has already been reported. BadTokenException
            // is itself a RuntimeException, so the first catch only separates that case.
            try {
                alert.show();
            } catch (WindowManager.BadTokenException ex) {
                ex.getMessage();
            } catch (RuntimeException ex) {
                ex.getMessage();
            }
        } else {
            if (this.updateListener != null) {
                this.updateListener.onStatusChanged(Status.SUCCESS);
            }
        }

        Button cancelButton = view.findViewById(R.id.playServiceErrorCancelButton);
        // The cancel button is wired in both branches with the same Google dialog reference.
        cancelButton.setOnClickListener(new GPServiceDialogCancelClickListener(this, alert));

        return view;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Only delegates; no view is rebuilt on a configuration change.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // As a dialog, the view comes from onCreateDialog(), so nothing is inflated here.
        if (getShowsDialog()) {
            return null;
        }

        // When not shown as a dialog, the same view is inflated into the given container.
        return createView(inflater, container);
    }

    /**
     * Classifies the current Play services state without showing anything; a success code returns
     * SUCCESS at once.
     */
    public static PlayServicesResult checkPlayServices(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        if (resultCode == ConnectionResult.SUCCESS) {
            return PlayServicesResult.SUCCESS;
        }
        // Code 2 is settled by the installed package's version name: for 31.2.5 the dots are
        // removed to give 3125, which is above 3027, so SUCCESS; for 23.45.1 the first four
        // characters give 2345, so SHOW_DIALOG.
        if (resultCode == 2) {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo pi = packageManager.getPackageInfo("com.google.android.gms", 0);
                    // First four digits of the installed version name, dots removed
                    int pkgVersion = Integer.parseInt(pi.versionName.replace(".", "").replace(".", "").substring(0, 4));
                    // A name like 1.2 beta yields 12 b, which fails to parse, and a name shorter
                    // than four characters fails substring; both exceptions, like a missing
                    // package or a null name, are caught and give SUCCESS.
                    if (pkgVersion > 3027) {
                        return PlayServicesResult.SUCCESS;
                    }
                } catch (Exception ex) {
                    return PlayServicesResult.SUCCESS;
                }
                return PlayServicesResult.SHOW_DIALOG;
            }
            // Without a package manager, code 2 is treated as SUCCESS.
            return PlayServicesResult.SUCCESS;
        }

        // Any remaining code other than 1, 3 and 9 is ERROR; those three give SHOW_DIALOG.
        if (resultCode != 1 && resultCode != 2 && resultCode != 3 && resultCode != 9) {
            return PlayServicesResult.ERROR;
        }

        return PlayServicesResult.SHOW_DIALOG;
    }

    /**
     * Runs on every resume and reports SUCCESS only; SHOW_DIALOG and ERROR send nothing. The two
     * checks can differ: code 2 with version 31.2.5 reports ERROR in createView and then SUCCESS
     * here.
     */
    @Override
    public final void onResume() {
        super.onResume();

        PlayServicesResult playServicesResult = checkPlayServices(getActivity());
        if (PlayServicesResult.SUCCESS.equals(playServicesResult)) {
            if (this.updateListener != null) {
                this.updateListener.onStatusChanged(Status.SUCCESS);
            }
        }
    }

    @Override
    public final void onDestroy() {
        if (alertDialog != null) {
            // The callback is removed only if it was registered; the SDK check is repeated because
            // getOnBackInvokedDispatcher exists only from API 33.
            if (backCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    alertDialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
            }
        }

        // The superclass call comes last, after the callback is unregistered.
        super.onDestroy();
    }
}
