// Stand-in for the absent core of the push-registration (PRC) SDK: one secret value of a credential
// pair, as decoded from the configuration.
package prc.client;

public final class Credentials {
    public final String value;
    /** Which half of the pair the value is: 4 is the access key, 5 the secret key. */
    public final int kind;

    public Credentials(String value, int kind) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("The credential value is empty.");
        }
        this.value = value;
        this.kind = kind;
    }
}
