// Stand-in for Huawei Mobile Services' AdvertisingIdClient (OAID): this machine has no HMS, so it
// answers as a device without HMS does, by throwing.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS core is not installed");
    }

    public static final class Info {
        public String getId() {
            return "";
        }
    }
}
