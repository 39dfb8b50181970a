package work.internal;

import androidx.work.impl.WorkDatabase;

/**
 * Holds the executor, foreground processor and DAO; the DAO is taken once from the database at
 * construction.
 */
public final class WorkForegroundUpdater {

    public final G0.e taskExecutor;

    public final O0.i foregroundProcessor;

    public final O0.q_2 dao;

    static {
        // The returned tag is discarded, so this block only makes the call once when the class
        // loads.
        F0.t_2.f("WMFgUpdater");
    }

    public WorkForegroundUpdater(WorkDatabase workDatabase, G0.e taskExecutor, O0.i foregroundProcessor) {
        this.taskExecutor = taskExecutor;
        this.foregroundProcessor = foregroundProcessor;
        this.dao = workDatabase.t();
    }
}
