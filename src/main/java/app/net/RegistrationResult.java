/*
 * Outcome codes used by the result classes: one SUCCESS constant and seven error constants.
 */
package app.net;

public enum RegistrationResult {
    SUCCESS,
    ILLEGAL_STATE_ERROR,
    GET_REGISTRATION_TOKEN_ERROR,
    GENERATE_URL_ERROR,
    GENERATE_SIGNATURE_ERROR,
    NETWORK_ERROR,
    SERVER_ERROR,
    NOT_REGISTERED_ERROR,
}
