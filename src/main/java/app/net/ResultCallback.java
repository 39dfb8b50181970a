/*
 * Single-method callback that receives one RegistrationResult per call.
 */
package app.net;

public interface ResultCallback {
    void onResult(RegistrationResult result);
}
