package app.net;

/**
 * A shared result with no data; use INSTANCE rather than creating new ones.
 */
public final class UnknownError extends BeaconResult {

    public final static UnknownError INSTANCE;


    static {
        final UnknownError unknownError = new UnknownError();
        INSTANCE = unknownError;
    }

    public UnknownError() {
    }
}
