/*
 * Hashes a string with MD5 and returns the digest as 32 lower-case hex characters.
 */
package com.elvano.android.framework;

import java.security.MessageDigest;

public class CryptUtils {

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String getMD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Masking with 0xff lifts a negative byte into 0 to 255, so %02x gives two digits;
                // for example the byte -1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
