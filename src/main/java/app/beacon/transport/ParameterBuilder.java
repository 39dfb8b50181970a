/*
 * Collects string key-value pairs in a HashMap; putValue rejects a null value but accepts a null
 * key, and a repeated key replaces the earlier value.
 */
package app.beacon.transport;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ParameterBuilder {
    public HashMap<String, String> values;

    public final void putValue(String key, String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.values.put(key, value);
    }
}
