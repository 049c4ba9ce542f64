package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

/** Whether the device is online, kept up to date from the connectivity service. */
public class NetworkStateManager {
    private static final NetworkStateManager instance = new NetworkStateManager();
    private volatile boolean connected = true;

    public static NetworkStateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        update(cm);
        cm.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        connected = true;
                    }

                    @Override
                    public void onLost(Network network) {
                        update(cm);
                    }
                });
    }

    private void update(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
    }

    public boolean isConnected() {
        return connected;
    }
}
