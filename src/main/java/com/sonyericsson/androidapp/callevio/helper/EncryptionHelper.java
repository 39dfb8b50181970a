/*
 * Decrypts strings that arrive as letter-encoded bytes, using AES in GCM mode. decrypt turns the
 * text into bytes with hexToBytes, then calls buildKey twice: once for the key and once for the IV
 * parameter. buildKey assembles its bytes from a static prefix, Constants.defaultBytes and an
 * integer array resource. Every crypto or encoding failure listed in the catch yields null instead
 * of an exception. One shared instance is created when the class loads.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.content.Context;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.util.Constants;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper
{
    public static final EncryptionHelper instance;
    public static final byte[] keyPrefix;
    /**
     * Overwritten by every buildKey call, so it holds the resource bytes of the most recent key.
     */
    public byte[] resourceBytes;

    public EncryptionHelper() {
        this.resourceBytes = null;
    }

    // Each byte is stored as two characters from 'A' to 'P', low nibble first.
    public static byte[] hexToBytes(final String encoded) throws UnsupportedEncodingException {
        final byte[] bytes = encoded.getBytes("UTF-8");
        final byte[] array = new byte[bytes.length / 2];
        for (int i = 0; i < array.length; ++i) {
            // Example: "BA" gives 1 + (0 << 4) = 1, and "AB" gives 0 + (1 << 4) = 16. A trailing
            // odd character is dropped, because the length is halved with integer division.
            array[i] = (byte)(bytes[i * 2] - 65 + (bytes[i * 2 + 1] - 65 << 4));
        }
        return array;
    }

    public static EncryptionHelper getInstance() {
        return EncryptionHelper.instance;
    }

    public final String decrypt(final Context context, final String encoded) {
        try {
            // A null encoded string throws NullPointerException inside hexToBytes, and the catch
            // below does not cover it.
            final byte[] encrypted = hexToBytes(encoded);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(this.buildKey(context), "AES");
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(this.buildKey(context)));
            // A GCM tag mismatch is raised as AEADBadTagException, which is a BadPaddingException,
            // so altered input or a wrong key also returns null.
            return new String(cipher.doFinal(encrypted), "UTF-8");
        }
        catch (final NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException | InvalidAlgorithmParameterException ex) {
            return null;
        }
    }

    // The key is the prefix, the bytes from Constants and the bytes of an integer array resource.
    public final byte[] buildKey(final Context context) {
        final int[] intArray = context.getResources().getIntArray(R.array.key_parts);
        this.resourceBytes = new byte[intArray.length];
        for (int i = 0; i < intArray.length; ++i) {
            // The cast keeps the low eight bits, so an entry of 200 becomes -56 and an entry of
            // 256 becomes 0.
            this.resourceBytes[i] = (byte)intArray[i];
        }
        // The key is 10 bytes longer than the resource array. AES accepts only 16, 24 or 32 byte
        // keys, so the resource needs 6, 14 or 22 entries. Any other size makes cipher.init throw
        // InvalidKeyException, and decrypt returns null.
        final byte[] array = new byte[this.resourceBytes.length + 10];
        System.arraycopy(EncryptionHelper.keyPrefix, 0, array, 0, 5);
        System.arraycopy(Constants.defaultBytes, 0, array, 5, 5);
        System.arraycopy(this.resourceBytes, 0, array, 10, this.resourceBytes.length);
        return array;
    }

    static {
        instance = new EncryptionHelper();
        // Placeholder for the five key prefix bytes.
        keyPrefix = new byte[] { 0, 0, 0, 0, 0 };
    }
}
