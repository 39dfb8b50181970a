package work.internal;

public abstract class ForegroundRunnableTags {
    public static final String TAG;

    static {
        // The resulting tag is the only value this class exposes; line 9 rejects a null result
        // before it is published.
        String tag = F0.t_2.f("WorkForegroundRunnable");
        o4.h.d(tag, "tagWithPrefix(\"WorkForegroundRunnable\")");
        TAG = tag;
    }
}
