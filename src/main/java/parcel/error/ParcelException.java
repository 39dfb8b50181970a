/*
 * Runtime exception for parcel errors; one constructor adds the parcel's current position and
 * total size to the message, so "bad tag" with position 12 and size 40 becomes "bad tag Parcel:
 * pos=12 size=40".
 */
package parcel.error;

import android.os.Parcel;

public class ParcelException extends RuntimeException {
    public ParcelException(String message, Parcel parcel) {
        super(describe(message, parcel));
    }

    private static String describe(String message, Parcel parcel) {
        int position = parcel.dataPosition();
        int size = parcel.dataSize();
        // String.valueOf makes a null message count as 4 characters, the same as the "null" that
        // append writes for it.
        int messageLength = String.valueOf(message).length();
        int positionLength = String.valueOf(position).length();
        int sizeLength = String.valueOf(size).length();
        // The capacity is sized in advance: 13 and 6 are the lengths of " Parcel: pos=" and "
        // size=", so the builder does not need to grow.
        StringBuilder sb = new StringBuilder(messageLength + 13 + positionLength + 6 + sizeLength);
        sb.append(message);
        sb.append(" Parcel: pos=");
        sb.append(position);
        sb.append(" size=");
        sb.append(size);
        return sb.toString();
    }

    public ParcelException() {
    }

    public ParcelException(String message) {
        super(message);
    }

    public ParcelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParcelException(Throwable cause) {
        super(cause);
    }
}
