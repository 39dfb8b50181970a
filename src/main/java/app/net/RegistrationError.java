package app.net;

import kotlin.jvm.internal.Intrinsics;

/**
 * A registration failure result that pairs an error code with a message that must not be null.
 */
public final class RegistrationError extends RequestResult {
    public final RegistrationResult error;
    public final String message;

    public RegistrationError(RegistrationResult result, String str) {
        Intrinsics.checkNotNullParameter(str, "message");
        this.error = result;
        this.message = str;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RegistrationError)) {
            return false;
        }
        RegistrationError error2 = (RegistrationError) obj;
        // Enum codes compare by identity; messages compare by value.
        return this.error == error2.error && Intrinsics.areEqual(this.message, error2.message);
    }

    @Override
    public int hashCode() {
        // Throws if error is null, because only message is checked in the constructor.
        return (this.error.hashCode() * 31) + this.message.hashCode();
    }

    @Override
    public String toString() {
        return "Error(error=" + this.error + ", message=" + this.message + ")";
    }
}
