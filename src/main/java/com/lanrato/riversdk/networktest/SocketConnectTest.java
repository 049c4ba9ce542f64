/*
 * Checks reachability by probing the given IP address on port 80 through SocketProbe, reported
 * under the name SocketTest; the hostname argument is not used.
 */
package com.lanrato.riversdk.networktest;

import com.lanrato.riversdk.network.NetworkTest;
import com.lanrato.riversdk.socket.SocketProbe;

public class SocketConnectTest extends NetworkTest {

    private static final String SOCKET_TEST_NAME = "SocketTest";

    @Override
    public int testConnect(String hostname, String ipAddr) {

        return SocketProbe.probe(ipAddr, 80, 1000);
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    @Override
    public String getName() {
        return SOCKET_TEST_NAME;
    }

}
