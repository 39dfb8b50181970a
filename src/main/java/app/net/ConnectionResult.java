package app.net;

/**
 * Result of opening a connection: a {@link ConnectionSuccess} with the connection, or a
 * {@link RegistrationFailure} with the result code.
 */
public abstract class ConnectionResult {
}
