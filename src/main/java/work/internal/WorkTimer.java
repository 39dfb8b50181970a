/*
 * Tracks per-work-spec timers and their listeners in two maps keyed by work spec id, both guarded
 * by one lock, with the scheduler supplied at construction.
 */
package work.internal;

import androidx.work.Logger;

import java.util.HashMap;

public final class WorkTimer {

    public static final String TAG = Logger.tagWithPrefix("WorkTimer");

    public final I3.c_2 runnableScheduler;

    public final HashMap timers = new HashMap();

    public final HashMap listeners = new HashMap();

    public final Object lock = new Object();

    public WorkTimer(I3.c_2 runnableScheduler) {
        this.runnableScheduler = runnableScheduler;
    }

    public final void stopTimer(O0.j_2 workSpecId) {
        synchronized (this.lock) {
            // The listener is removed and the stop is logged only when a timer was present, so
            // stopping an id that has no timer changes nothing.
            if ((P0.t_2) this.timers.remove(workSpecId) != null) {
                Logger.get().debug(TAG, "Stopping timer for " + workSpecId);
                this.listeners.remove(workSpecId);
            }
        }
    }
}
