package app.beacon.transport;

import java.util.HashMap;

public final class ParameterBuilder {
    public HashMap values;

    public final void putValue(String key, String value) {
        // Null values are rejected; values must already be set before any put.
        o4.h.e(value, "value");
        this.values.put(key, value);
    }
}
