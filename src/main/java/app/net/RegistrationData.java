/*
 * Mutable record whose context is fixed at construction. Token, signature, timestamp, response,
 * URL and payload stay null until something assigns them.
 */
package app.net;

import prc.client.ClientContext;

import java.util.Date;

import org.json.JSONObject;

public final class RegistrationData {
    public final ClientContext context;
    public String registrationToken;
    public String signature;
    public Date timestamp;
    public RequestResult response;
    public String url;
    public JSONObject payload;

    public RegistrationData(final ClientContext context) {
        this.context = context;
    }
}
