/*
 * Represents a certificate as a binder object registered under the ICertData interface name. Its
 * identity is a hash of exactly 25 bytes given at construction. Subclasses supply the certificate
 * bytes. Remote callers can ask for those bytes with code 1 or for the hash with code 2. Equality
 * compares the hashes first and then the full bytes.
 */
package app.common;

import app.base.BinderStub;
import app.internal.ParcelSupport;
import app.shared.CertificateData;
import app.wrapper.ValueWrapper;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class PackageCertificate extends BinderStub implements CertificateData {
    public final int bytesHash;

    public PackageCertificate(byte[] bytes) {
        super("com.google.android.gms.common.internal.ICertData");
        // Any length other than 25 throws before the hash is stored.
        if (bytes.length != 25) {
            throw new IllegalArgumentException();
        }
        // This hashes only the 25 constructor bytes, not getCertificateBytes(), which a subclass
        // may make longer; hashCode and equals both rely on it.
        this.bytesHash = Arrays.hashCode(bytes);
    }

    public static byte[] getBytesIso88591(String text) {
        try {
            // ISO-8859-1 turns each char below 256 into one byte, and every Java platform must
            // support it.
            return text.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override // BinderStub
    public final boolean handleTransaction(int code, Parcel data, Parcel reply) {
        // Code 2 writes the stored hash, code 1 writes the certificate bytes, and any other code
        // returns false.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            reply.writeNoException();
            reply.writeInt(this.bytesHash);
            return true;
        }
        ValueWrapper dataWrapper = new ValueWrapper(getCertificateBytes());
        reply.writeNoException();
        int marker = ParcelSupport.state;
        // The bytes are sent as a strong binder that wraps them rather than as a raw array.
        reply.writeStrongBinder(dataWrapper);
        return true;
    }

    public abstract byte[] getCertificateBytes();

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof CertificateData)) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                PackageCertificate other = (PackageCertificate) obj;
                // A hash mismatch returns false at once; only when the hashes match are the full
                // byte arrays compared.
                if (other.bytesHash == this.bytesHash) {
                    byte[] bytes = (byte[]) new ValueWrapper(other.getCertificateBytes()).value;
                    return Arrays.equals(getCertificateBytes(), bytes);
                }
            } catch (RemoteException exception) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", exception);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.bytesHash;
    }
}
