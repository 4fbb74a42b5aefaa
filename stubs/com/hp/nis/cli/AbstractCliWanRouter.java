/*
 * Replacement for the CLI library's session base for WAN routers; the telnet work is in AbstractCli.
 */
package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

public abstract class AbstractCliWanRouter extends AbstractCli {
    protected AbstractCliWanRouter(DevID devid, TracerIF t, PropertyDB privateData) throws CfgMgrException {
        super(devid, t, privateData);
    }
}
