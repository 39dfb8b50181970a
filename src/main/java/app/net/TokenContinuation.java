/*
 * Keeps the state of a suspended call on r between resumptions: the callback, registrar, request
 * store, token, retried flag, step label and the value it resumes with.
 */
package app.net;

import app.beacon.transport.UnsentBeaconStore;

import com.google.crypto.tink.internal.r;

import coroutines.SuspendFrame;

import java.net.ProtocolException;

import org.json.JSONException;

public final class TokenContinuation extends SuspendFrame {
    public ResultCallback callback;
    public r registrar;
    public Object result;
    public boolean retried;
    public UnsentBeaconStore request;
    public String token;
    public final r owner;
    public int label;

    public TokenContinuation(r owner, SuspendFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws ProtocolException, JSONException {
        this.result = result;
        // Sets the sign bit while keeping the step bits, then re-enters the static r.e with owner,
        // false, null and this frame.
        this.label |= Integer.MIN_VALUE;
        return r.e(this.owner, false, null, this);
    }
}
