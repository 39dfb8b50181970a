package work.internal;

public final class WorkProgressUpdaterTags {

    static {
        // The returned tag is discarded, so this block only makes the call once when the class
        // loads.
        F0.t_2.f("WorkProgressUpdater");
    }
}
