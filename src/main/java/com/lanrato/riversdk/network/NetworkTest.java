package com.lanrato.riversdk.network;

/** One way of testing whether a host can be reached; testConnect gives the time taken in ms, or -1. */
public abstract class NetworkTest {
    public abstract int testConnect(String hostname, String ipAddr);

    public abstract boolean isDefault();

    public abstract String getName();
}
