/*
 * Runs AES encryption and decryption with a caller-chosen transformation. Both directions share
 * run, which always supplies an IV. Because of that, the transformation must be one that takes an
 * IV.
 */
package com.lanrato.riversdk.common.encrypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES with the given transformation; null when the key, IV or data don't fit it. */
public class AesEncryptor {

    public static byte[] encrypt(byte[] content, byte[] key, String mode, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, content, key, mode, iv);
    }

    public static byte[] decrypt(byte[] content, byte[] key, String mode, byte[] iv) {
        return run(Cipher.DECRYPT_MODE, content, key, mode, iv);
    }

    private static byte[] run(int opMode, byte[] content, byte[] key, String mode, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(mode);
            // An IV is always passed, so a transformation such as "AES/ECB/PKCS5Padding" fails
            // init and returns null. A key that is not 16, 24 or 32 bytes also gives null.
            cipher.init(opMode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(content);
        } catch (GeneralSecurityException e) {
            // Bad padding or a wrong key on decrypt ends here as null, so callers must check for
            // null.
            return null;
        }
    }
}
