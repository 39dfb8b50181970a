/*
 * A certificate built from a full byte array: its first 25 bytes form the identity hash, and the
 * whole array is returned as the certificate bytes.
 */
package app.common;

import java.util.Arrays;

public final class ByteCertificate extends PackageCertificate {
    public final byte[] certificateBytes;

    public ByteCertificate(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.certificateBytes = bytes;
    }

    @Override
    public final byte[] getCertificateBytes() {
        return this.certificateBytes;
    }
}
