/*
 * Holds the API 36 start-component query on ApplicationStartInfo in one static call.
 */
package app.callevio.listeners;

import android.app.ApplicationStartInfo;

public abstract class AppStartInfoUtil {

    public static void logStartComponent(ApplicationStartInfo applicationStartInfo) {
        applicationStartInfo.getStartComponent();
    }
}
