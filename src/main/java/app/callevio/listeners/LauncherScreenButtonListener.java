/*
 * Carries the Launcher for AgreementScreenFragment button clicks; the class body declares only
 * that field and the constructor.
 */
package app.callevio.listeners;

import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.fragments.AgreementScreenFragment;

public final class LauncherScreenButtonListener implements AgreementScreenFragment.ScreenButtonClickListener {

    public final Launcher launcher;

    public LauncherScreenButtonListener(Launcher launcher) {
        this.launcher = launcher;
    }
}
