// Stand-in for the absent core of the push-registration (PRC) SDK: the keys that sign the
// action-log beacon URLs, decoded from the app key (value "A" of prc_actionlog.json) the way
// PushA.decode reads it.
package prc.beacon;

import java.util.List;

import prc.client.Credentials;
import prc.client.PushA;

public final class BeaconConfig {
    public final Credentials accessKey;
    public final Credentials secretKey;

    public BeaconConfig(String appKey) {
        List<String> values = PushA.decode(appKey);
        this.accessKey = new Credentials(values.get(0), 4);
        this.secretKey = new Credentials(values.get(1), 5);
    }
}
