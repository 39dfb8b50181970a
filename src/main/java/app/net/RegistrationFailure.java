/*
 * Failure case of ConnectionResult that carries only a RegistrationResult code. Two failures are
 * equal exactly when they hold the same enum constant, and hashCode and toString derive from that
 * constant.
 */
package app.net;

public final class RegistrationFailure extends ConnectionResult {
    public final RegistrationResult error;

    public RegistrationFailure(final RegistrationResult error) {
        this.error = error;
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RegistrationFailure)) {
            return false;
        } else {
            final RegistrationFailure failure = (RegistrationFailure) other;
            return this.error == failure.error;
        }
    }

    public final int hashCode() {
        return this.error.hashCode();
    }

    public final String toString() {
        return "Error(error=" + this.error + ")";
    }
}
