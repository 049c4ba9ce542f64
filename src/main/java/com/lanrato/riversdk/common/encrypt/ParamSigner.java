package com.lanrato.riversdk.common.encrypt;

import java.util.Map;
import java.util.TreeMap;

public class ParamSigner {

    /** MD5 of "k1=v1&k2=v2..." over the keys in order, followed by the secret key. */
    public static String sign(Map<String, String> params, String secretKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return SignUtils.sign(sb.append(secretKey).toString());
    }
}
