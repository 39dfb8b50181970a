package app.beacon.transport;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import prc.beacon.BeaconConfig;

public final class SessionState {
    public String appId;
    public String deviceId;
    public Date timestamp;
    public BeaconConfig config;
    public String name;
    public String sdkVersion;
    public String userId;

    public static String bytesToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : bytes) {
            // Masking with 255 makes negative bytes 0-255; single-digit results get a leading
            // zero, so 0x0A becomes "0a" and every byte yields two characters.
            String hexString = Integer.toHexString(b & 255);
            if (hexString.length() == 1) {
                buffer.append("0");
            }
            buffer.append(hexString);
        }
        String string = buffer.toString();
        Intrinsics.checkNotNullExpressionValue(string, "sb.toString()");
        return string;
    }
}
