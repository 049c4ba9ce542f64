package com.lanrato.riversdk.core.net.host.dr.model;

/** A host and the server function it serves. */
public class HostInfo {
    private final int function;
    private final String host;

    public HostInfo(int function, String host) {
        this.function = function;
        this.host = host;
    }
}
