/*
 * Wraps an open HttpURLConnection as the success case of ConnectionResult, with value equality.
 * Two instances are equal when their connections are equal under Intrinsics.areEqual, and hashCode
 * and toString follow the wrapped connection.
 */
package app.net;

import kotlin.jvm.internal.Intrinsics;

import java.net.HttpURLConnection;

public final class ConnectionSuccess extends ConnectionResult {
    public final HttpURLConnection connection;

    public ConnectionSuccess(HttpURLConnection connection) {
        this.connection = connection;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectionSuccess)) {
            return false;
        }
        return Intrinsics.areEqual(this.connection, ((ConnectionSuccess) obj).connection);
    }

    @Override
    public final int hashCode() {
        return this.connection.hashCode();
    }

    @Override
    public final String toString() {
        return "Success(connection=" + this.connection + ")";
    }
}
