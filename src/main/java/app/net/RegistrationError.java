/*
 * Error case of RequestResult that pairs a RegistrationResult code with a non-null message. equals
 * compares the enum by identity and the message by content. hashCode is 31 times the error's hash
 * plus the message's hash, which keeps it consistent with equals.
 */
package app.net;

import kotlin.jvm.internal.Intrinsics;

public final class RegistrationError extends RequestResult {
    public final RegistrationResult error;
    public final String message;

    public RegistrationError(RegistrationResult error, String message) {
        // Rejecting a null message here keeps the later message.hashCode call from failing.
        Intrinsics.checkNotNullParameter(message, "message");
        this.error = error;
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RegistrationError)) {
            return false;
        }
        RegistrationError other = (RegistrationError) obj;
        return this.error == other.error && Intrinsics.areEqual(this.message, other.message);
    }

    @Override
    public int hashCode() {
        return (this.error.hashCode() * 31) + this.message.hashCode();
    }

    @Override
    public String toString() {
        return "Error(error=" + this.error + ", message=" + this.message + ")";
    }
}
