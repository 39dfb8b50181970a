/*
 * Keeps the state of a suspended HttpSender.send call between resumptions: the connection, the
 * step reached in label and the value it resumes with.
 */
package app.net;

import coroutines.SuspendFrame;

import java.net.HttpURLConnection;

public final class HttpContinuation extends SuspendFrame {
    public HttpURLConnection connection;
    public int label;
    public Object result;
    public final HttpSender registrar;

    public HttpContinuation(HttpSender httpSender, SuspendFrame completion) {
        super(completion);
        this.registrar = httpSender;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit while keeping the step bits, then re-enters send with null arguments
        // and this frame.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.send(null, null, null, this);
    }
}
