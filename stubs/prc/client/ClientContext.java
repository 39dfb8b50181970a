// Stand-in for the absent core of the push-registration (PRC) SDK: what a registration says about
// the client it comes from.
package prc.client;

public final class ClientContext {
    /** Push platform: 1 is GCM (FCM), 2 is the GCM sandbox. */
    public int platform = 1;
}
