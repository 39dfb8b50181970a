package parcel.error;

import android.os.Parcel;

public class ParcelException extends RuntimeException {
    public ParcelException(String str, Parcel parcel) {
        super(describe(str, parcel));
    }

    /**
     * Appends the parcel's read position and total size to the message, e.g. "bad tag Parcel:
     * pos=12 size=40".
     */
    private static String describe(String str, Parcel parcel) {
        int iDataPosition = parcel.dataPosition();
        int iDataSize = parcel.dataSize();
        // String.valueOf maps a null message to "null", so the length is 4 rather than a failure.
        int length = String.valueOf(str).length();
        int length2 = String.valueOf(iDataPosition).length();
        int length3 = String.valueOf(iDataSize).length();
        // Capacity adds 13 for " Parcel: pos=" and 6 for " size=" to the three lengths so the
        // builder never grows.
        StringBuilder sb = new StringBuilder(length + 13 + length2 + 6 + length3);
        sb.append(str);
        sb.append(" Parcel: pos=");
        sb.append(iDataPosition);
        sb.append(" size=");
        sb.append(iDataSize);
        return sb.toString();
    }

    public ParcelException() {
    }

    public ParcelException(String str) {
        super(str);
    }

    public ParcelException(String str, Throwable th) {
        super(str, th);
    }

    public ParcelException(Throwable th) {
        super(th);
    }
}
