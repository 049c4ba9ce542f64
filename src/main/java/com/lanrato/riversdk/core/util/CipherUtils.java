package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.provider.Settings;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.crypto.CryptoUtils;

import java.nio.charset.StandardCharsets;

/** Encrypts values kept on the device (the last password) with a key made from this device and app. */
public class CipherUtils {
    private static final CipherUtils instance = new CipherUtils();
    private String key;

    public static CipherUtils getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (key == null && context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            key = SignUtils.sign(androidId + context.getPackageName()).substring(0, 16);
        }
    }

    /** Base64 text of the AES cipher; "" when it can't be made. */
    public String encrypt(String plain) {
        init(RiverSDKApplicationProxy.getContext());
        byte[] out = plain == null || key == null ? null : CryptoUtils.encrypt(plain.getBytes(StandardCharsets.UTF_8), key);
        return out == null ? "" : new String(CryptoUtils.base64Encode(out), StandardCharsets.UTF_8);
    }

    /** The plain text; "" when the text isn't one this device encrypted. */
    public String decrypt(String cipherText) {
        init(RiverSDKApplicationProxy.getContext());
        try {
            byte[] out = CryptoUtils.decrypt(CryptoUtils.base64Decode(cipherText.getBytes(StandardCharsets.UTF_8)), key);
            return out == null ? "" : new String(out, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
