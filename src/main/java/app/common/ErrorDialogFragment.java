/*
 * A dialog fragment that shows whatever dialog was assigned to its public field and passes
 * cancellation on to an optional listener.
 */
package app.common;

import app.shared.Checks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the supplied dialog, or an empty alert dialog when none was set.
 */
public class ErrorDialogFragment extends DialogFragment {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;

    @Override
    public final Dialog H() {
        Dialog dialog = this.dialog;
        if (dialog == null) {
            // With no supplied dialog, the fragment stops acting as a dialog, and a blank alert
            // dialog is built on first use and reused on later calls.
            setShowsDialog(false);
            if (this.alertDialog == null) {
                Context context = getContext();
                Checks.requireNonNull(context);
                this.alertDialog = new AlertDialog.Builder(context).create();
            }
            return this.alertDialog;
        }
        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel is passed on only when a listener is set; otherwise it is ignored.
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
