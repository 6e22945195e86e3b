/*
 * Exposes a debug switch, fixed at false, through one shared instance.
 */
package com.telvatro.app;

public final class DebugFlag {

    public static DebugFlag instance = new DebugFlag();

    private final static boolean debug = false;

    private DebugFlag() { }

    public final boolean isDebug() {
        return debug;
    }

}
