/*
 * Replacement for the CLI library's session base for switches; the telnet work is in AbstractCli.
 */
package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

public abstract class AbstractCliAlphinity extends AbstractCli {
    protected AbstractCliAlphinity(DevID devid, TracerIF t, PropertyDB privateData) throws CfgMgrException {
        super(devid, t, privateData);
    }
}
