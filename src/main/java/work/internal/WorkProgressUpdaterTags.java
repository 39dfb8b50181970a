/*
 * Computes the WorkProgressUpdater log tag when the class is initialised, without storing it.
 */
package work.internal;

import androidx.work.Logger;

public final class WorkProgressUpdaterTags {

    static {
        Logger.tagWithPrefix("WorkProgressUpdater");
    }
}
