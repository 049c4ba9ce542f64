package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncryptUtils {

    /** Text sent as the hex digits of its Base64 form, decoded back. */
    public static String hexBase64ToString(String hex) {
        byte[] base64 = new byte[hex.length() / 2];
        for (int i = 0; i < base64.length; i++) {
            base64[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
