// Stand-in for the absent core of the push-registration (PRC) SDK: the credential pair of the
// configuration value "A", and the decoding of that value.
package prc.client;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class PushA {
    /** The access key that identifies the app to the server. */
    public Credentials first;
    /** The secret key that signs the requests. */
    public Credentials second;

    /**
     * Decodes a lowercase hex string whose bytes are UTF-8 text holding one value per line.
     */
    public static List<String> decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length.");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return Arrays.asList(new String(bytes, StandardCharsets.UTF_8).split("\n"));
    }
}
