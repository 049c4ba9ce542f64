package com.elvano.bcore.base;

/**
 * Which region's servers bcore talks to; this build is the domestic one.
 */
public class BCoreUrls {

    private static final BCoreUrls instance = new BCoreUrls();

    public static BCoreUrls getInstance() {
        return instance;
    }

    public boolean isForeign() {
        return false;
    }
}
