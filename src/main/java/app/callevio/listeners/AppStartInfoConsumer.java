/*
 * Receives an ApplicationStartInfo record as a raw Consumer argument and passes it through
 * StartupMetricsRecorder's readers in a fixed order, from pid and uids to force-stopped state. It
 * then reads the start component on newer platforms.
 */
package app.callevio.listeners;

import android.app.ApplicationStartInfo;
import android.os.Build;

import java.util.Objects;
import java.util.function.Consumer;
import startup.StartupMetricsRecorder;

public final class AppStartInfoConsumer implements Consumer {

    @Override
    public void accept(final Object information) {
        ApplicationStartInfo startInfo = (ApplicationStartInfo) information;
        StartupMetricsRecorder.readPid(startInfo);
        StartupMetricsRecorder.readRealUid(startInfo);
        StartupMetricsRecorder.readPackageUid(startInfo);
        StartupMetricsRecorder.readDefiningUid(startInfo);
        StartupMetricsRecorder.readProcessName(startInfo);
        StartupMetricsRecorder.readReason(startInfo);
        StartupMetricsRecorder.readStartupState(startInfo);
        StartupMetricsRecorder.readStartType(startInfo);
        StartupMetricsRecorder.readLaunchMode(startInfo);
        Objects.toString(startInfo.getStartupTimestamps());
        StartupMetricsRecorder.readForceStopped(startInfo);
        // getStartComponent exists only from API 36, so the helper is called only when the device
        // reports at least that level.
        if (Build.VERSION.SDK_INT >= 36) {
            AppStartInfoUtil.logStartComponent(startInfo);
        }
    }
}
