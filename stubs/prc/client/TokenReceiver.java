// Stand-in for the absent core of the push-registration (PRC) SDK: receives the device token that
// TokenRetryListener fetched (null when there is none) and hands it on.
package prc.client;

import app.net.RegistrationResult;
import app.net.ResultCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TokenReceiver implements Function1<String, Unit> {
    /** 3: register the client with the token; 4: give the token to a TokenCallback. */
    public final int kind;
    public final Object callback;
    public final PrcClient client;

    public TokenReceiver(int kind, Object callback, PrcClient client) {
        this.kind = kind;
        this.callback = callback;
        this.client = client;
    }

    @Override
    public Unit invoke(String token) {
        if (kind == 3) {
            client.register(token, (ResultCallback) callback);
        } else if (token == null) {
            ((TokenCallback) callback).onError(RegistrationResult.GET_REGISTRATION_TOKEN_ERROR);
        } else {
            ((TokenCallback) callback).onToken(token);
        }
        return Unit.INSTANCE;
    }
}
