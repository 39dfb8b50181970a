// Stand-in for the absent core of the push-registration (PRC) SDK: the settings of the register
// client.
package prc.client;

public final class PrcConfig {
    public final String appName;
    public final PushA pushA;
    /** Host of the registration server; a value with a scheme ("http://...") is used as it is. */
    public final String host;

    public PrcConfig(String appName, PushA pushA, String host) {
        this.appName = appName;
        this.pushA = pushA;
        this.host = host;
    }
}
