package work.internal;

import androidx.work.Logger;

import kotlin.jvm.internal.Intrinsics;

public abstract class ForegroundRunnableTags {
    public static final String TAG;

    static {
        // The tag is the only value this class exposes; the next line rejects a null result
        // before it is published.
        String tag = Logger.tagWithPrefix("WorkForegroundRunnable");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"WorkForegroundRunnable\")");
        TAG = tag;
    }
}
