package com.lanrato.riversdk.crypto;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.AesEncryptor;

/**
 * 加密、解密工具类
 * 加密方式 AES/CBC/PKCS7Padding
 */
public class CryptoUtils {

    private static final String CIPHER_MODE = "AES/CBC/PKCS7Padding";

    /**
     * 使用同一个字符串作为密钥和IV进行加解密
     */
    public static byte[] encrypt(byte[] content, String iv16) {
        return AesEncryptor.encrypt(content, iv16.getBytes(), CIPHER_MODE, iv16.getBytes());
    }

    public static byte[] decrypt(byte[] content, String iv16) {
        return AesEncryptor.decrypt(content, iv16.getBytes(), CIPHER_MODE, iv16.getBytes());
    }

    public static byte[] base64Decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] base64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
