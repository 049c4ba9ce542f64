/*
 * Declares a private check that returns true, and download and start with empty bodies.
 */
package com.elvano.bcore.plugin.down;

public class PluDown {

    private static final boolean check() {

        return true;
    }

    private static final void download() {

    }

    public static final void start() {
    }
}
