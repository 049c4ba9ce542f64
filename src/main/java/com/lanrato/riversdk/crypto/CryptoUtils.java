/*
 * Wraps AES/CBC/PKCS7Padding so that each ciphertext carries its own IV. encrypt draws a fresh
 * random 16-byte IV and puts it in front of the cipher output, and decrypt splits those first 16
 * bytes back off to use as the IV. The Base64 helpers use NO_WRAP, so the output has no line
 * breaks.
 */
package com.lanrato.riversdk.crypto;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.AesEncryptor;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * 加密、解密工具类
 * 加密方式 AES/CBC/PKCS7Padding
 */
public class CryptoUtils {

    private static final String CIPHER_MODE = "AES/CBC/PKCS7Padding";

    /**
     * 以16位字符串为密钥加解密；每次加密用新的随机IV，放在密文前16字节
     */
    public static byte[] encrypt(byte[] content, String key16) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] out = AesEncryptor.encrypt(content, key16.getBytes(), CIPHER_MODE, iv);
        if (out == null) {
            return null;
        }
        // Copying the IV into a longer array leaves room for the ciphertext after it; for example,
        // a 32-byte cipher output gives a 48-byte result.
        byte[] ivAndOut = Arrays.copyOf(iv, iv.length + out.length);
        System.arraycopy(out, 0, ivAndOut, iv.length, out.length);
        return ivAndOut;
    }

    public static byte[] decrypt(byte[] content, String key16) {
        // Content must be at least 16 bytes long, because copyOfRange throws when its start index
        // is past the end.
        return AesEncryptor.decrypt(Arrays.copyOfRange(content, 16, content.length), key16.getBytes(), CIPHER_MODE, Arrays.copyOf(content, 16));
    }

    public static byte[] base64Decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] base64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
