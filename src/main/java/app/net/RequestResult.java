package app.net;

/**
 * Result of a registration request: {@link RequestSuccess#INSTANCE} when it succeeded, a
 * {@link RegistrationError} with the result code and message otherwise.
 */
public abstract class RequestResult {
}
