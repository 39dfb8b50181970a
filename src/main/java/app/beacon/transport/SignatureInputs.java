/*
 * Holds the inputs to a request signature as mutable fields (host, path, query string, date,
 * service, location and credentials), along with a helper that turns bytes into hex.
 */
package app.beacon.transport;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import prc.beacon.BeaconConfig;

public final class SignatureInputs {
    public String canonicalQueryString;
    public String host;
    public Date date;
    public BeaconConfig credentials;
    public String service;
    public String location;
    public String path;

    /**
     * Each byte becomes exactly two lowercase hex digits: masking with 255 turns byte -1 into 255,
     * giving ff, and byte 10 gives a, which is padded to 0a; empty input gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : bytes) {
            String hexString = Integer.toHexString(b & 255);
            if (hexString.length() == 1) {
                buffer.append("0");
            }
            buffer.append(hexString);
        }
        String hex = buffer.toString();
        Intrinsics.checkNotNullExpressionValue(hex, "sb.toString()");
        return hex;
    }
}
