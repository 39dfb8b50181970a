package app.net;

/**
 * A shared result with no data; use INSTANCE rather than creating new ones.
 */
public final class RequestSuccess extends RequestResult {

    public final static RequestSuccess INSTANCE;


    static {
        // Created once, when the class is first initialised, and never replaced.
        final RequestSuccess success = new RequestSuccess();
        INSTANCE = success;
    }

    public RequestSuccess() {
    }
}
