package com.lanrato.riversdk.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Opens a TCP connection to ip:port: the time it took in ms, or -1 when it fails or times out. */
public class SocketProbe {
    public static int probe(String ip, int port, int timeoutMs) {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            return (int) (System.currentTimeMillis() - start);
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }
}
