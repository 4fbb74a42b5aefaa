/*
 * Stand-in for the host program's driver exception, thrown by a failed CLI login.
 */
package com.hp.nis.doloader;

public class DriverException extends CfgMgrException {
    public DriverException(String msg, int code) {
        super(msg, code);
    }
}
