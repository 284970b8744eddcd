/*
 * Settings for init: only the debug flag, false unless set.
 */
package com.pelmevan.msdk.api;

public class InitBean {

    private boolean debug;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
