/*
 * Keeps one volatile flag that HttpRequestManager checks before each try. The flag is set from
 * NetworkUtils at init and then updated by a callback for networks that have internet capability.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.lanrato.riversdk.common.utils.NetworkUtils;

/** Whether the device is online, kept up to date from the connectivity service. */
public class NetworkStateManager {
    private static final NetworkStateManager instance = new NetworkStateManager();
    /**
     * True until init runs, so requests made before init are attempted.
     */
    private volatile boolean connected = true;

    public static NetworkStateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        final Context app = context.getApplicationContext();
        connected = NetworkUtils.isNetworkAvailable(app);
        ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).registerNetworkCallback(
                new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        connected = true;
                    }

                    @Override
                    public void onLost(Network network) {
                        // Losing one network does not mean being offline, since another may still
                        // be up, so the state is checked again rather than set to false.
                        connected = NetworkUtils.isNetworkAvailable(app);
                    }
                });
    }

    public boolean isConnected() {
        return connected;
    }
}
