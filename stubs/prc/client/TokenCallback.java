// Stand-in for the absent core of the push-registration (PRC) SDK: receives the device token of a
// registered client, or the reason there is none.
package prc.client;

import app.net.RegistrationResult;

public interface TokenCallback {
    void onToken(String token);

    void onError(RegistrationResult error);
}
