/*
 * Telnet CLI session on AbstractCliOmega whose only addition is commit, which sends "write mem"
 * and returns sendCLICommand's result; the constants hold command text.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliOmega;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

public class FwuOmegaCli extends AbstractCliOmega
{
    protected static final String STR_ENABLE = "enable";
    protected static final String STR_CFG_TERM = "configure terminal";
    protected static final String STR_NO_PAGE = "skip-page-display";
    protected static final String STR_EXIT = "exit";


    public FwuOmegaCli(DevID devid, TracerIF t, PropertyDB privateData)
        throws CfgMgrException
    {
        super(devid, t, privateData);
    }

    public String commit()throws CfgMgrException {
        return sendCLICommand("write mem");
    }
}
