/*
 * Checks CryptoUtils with a 16-character key: bytes encrypted and Base64-encoded must decode and
 * decrypt back to the same text, and encrypting the same bytes twice must give different output
 * that still decrypts.
 */
package com.lanrato.riversdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void encryptedBase64TextComesBack() {
        String key = "0123456789abcdef";
        byte[] plain = "account:ann/pwd:secret".getBytes(StandardCharsets.UTF_8);
        byte[] sent = CryptoUtils.base64Encode(CryptoUtils.encrypt(plain, key));
        // The encoded ciphertext must not contain the password in readable form.
        assertFalse(new String(sent, StandardCharsets.UTF_8).contains("secret"));
        byte[] back = CryptoUtils.decrypt(CryptoUtils.base64Decode(sent), key);
        assertEquals("account:ann/pwd:secret", new String(back, StandardCharsets.UTF_8));
    }

    @Test
    public void theSameTextEncryptsDifferentlyEachTime() {
        String key = "0123456789abcdef";
        byte[] plain = "secret".getBytes(StandardCharsets.UTF_8);
        byte[] first = CryptoUtils.encrypt(plain, key);
        byte[] second = CryptoUtils.encrypt(plain, key);
        // Two encryptions of one input differ, so the output carries a random part, yet the second
        // one still decrypts to the input.
        assertFalse(Arrays.equals(first, second));
        assertEquals("secret", new String(CryptoUtils.decrypt(second, key), StandardCharsets.UTF_8));
    }
}
