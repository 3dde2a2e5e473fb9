/*
 * Checked exception carrying the integer error code of a failed cloud protocol call.
 */
package com.nordelor.player.vip.cloud;

public class CloudException extends Exception {
    private int code;

    public CloudException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
