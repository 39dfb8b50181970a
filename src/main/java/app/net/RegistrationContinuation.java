/*
 * Keeps the state of a suspended call to r.a between resumptions: the value it resumes with, the
 * step in label and a retried flag.
 */
package app.net;

import com.google.crypto.tink.internal.r;

import coroutines.SuspendFrame;

import java.net.ProtocolException;

import org.json.JSONException;

public final class RegistrationContinuation extends SuspendFrame {
    public boolean retried;
    public Object result;
    public int label;
    public final r registrar;

    public RegistrationContinuation(r owner, SuspendFrame completion) {
        super(completion);
        this.registrar = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ProtocolException, JSONException {
        this.result = obj;
        // Sets the sign bit while keeping the step bits, then re-enters registrar.a with null,
        // false and this frame.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.a(null, false, this);
    }
}
