/*
 * Groups the task executor, the foreground processor and the WorkSpec DAO needed for foreground
 * updates, taking the DAO from the given WorkDatabase once, when the object is constructed.
 */
package work.internal;

import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class WorkForegroundUpdater {

    public final TaskExecutor taskExecutor;

    public final ForegroundProcessor foregroundProcessor;

    public final WorkSpecDao dao;

    static {
        Logger.tagWithPrefix("WMFgUpdater");
    }

    public WorkForegroundUpdater(WorkDatabase workDatabase, TaskExecutor taskExecutor,
            ForegroundProcessor foregroundProcessor) {
        this.taskExecutor = taskExecutor;
        this.foregroundProcessor = foregroundProcessor;
        // The DAO is fetched once here, so later uses all share this instance instead of asking
        // the database again.
        this.dao = workDatabase.workSpecDao();
    }
}
