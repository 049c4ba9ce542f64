/*
 * Hashes text into lower-case hex for signing requests.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Request signatures: sign is the MD5, encrypt the SHA-256 of the UTF-8 text, lower-case hex. */
public class SignUtils {

    public static String sign(String text) {
        // The MD5 result is always 32 hex characters; the SHA-256 result of encrypt is 64.
        return digest("MD5", text);
    }

    public static String encrypt(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            // A null text is hashed as the four characters "null".
            byte[] hash = MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // The format widens negative bytes correctly, so byte -1 becomes "ff" and byte 10
                // becomes "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-256 are required in every Java platform, so this is raised as an
            // unchecked error.
            throw new IllegalStateException(e);
        }
    }
}
