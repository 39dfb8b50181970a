/*
 * Reacts to status changes that GPServiceFragment reports, acting on the Launcher. For the status
 * with ordinal 0, it dismisses the dialog held in playServiceFragment if that dialog is showing,
 * then launches the web view and finishes. For ordinal 2, it dismisses the same dialog and ends
 * the launcher task. Other statuses are ignored.
 */
package app.callevio.listeners;

import androidx.fragment.app.DialogFragment;

import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.fragments.GPServiceFragment;

public final class GPServiceListener implements GPServiceFragment.GPServiceUpdateListener {

    public final Launcher launcher;

    public GPServiceListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onStatusChanged(GPServiceFragment.Status status) {
        Launcher launcher = this.launcher;

        // Branching uses the enum ordinal, so reordering the Status constants changes which status
        // continues and which exits.
        switch (status.ordinal()) {
            case 0:
                DialogFragment dialogFragment1 = launcher.playServiceFragment;
                // The fragment and its getDialog() result are both checked before isShowing, so a
                // fragment that was never created or has no dialog skips dismissal without error.
                if (dialogFragment1 != null && dialogFragment1.getDialog() != null
                        && launcher.playServiceFragment.getDialog().isShowing()) {
                    launcher.playServiceFragment.getDialog().dismiss();
                }
                launcher.launchWebViewAndFinish();
                break;
            case 2:
                DialogFragment dialogFragment2 = launcher.playServiceFragment;
                if (dialogFragment2 != null && dialogFragment2.getDialog() != null
                        && launcher.playServiceFragment.getDialog().isShowing()) {
                    launcher.playServiceFragment.getDialog().dismiss();
                }
                launcher.finishAndRemoveTask();
                break;
        }
    }
}
