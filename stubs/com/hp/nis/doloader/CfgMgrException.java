/*
 * Stand-in for the host program's configuration-manager exception: a message and a code.
 */
package com.hp.nis.doloader;

public class CfgMgrException extends Exception {
    private final int m_code;

    public CfgMgrException(String msg, int code) {
        super(msg);
        m_code = code;
    }

    public int getCode() {
        return m_code;
    }
}
