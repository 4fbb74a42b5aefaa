/*
 * Telnet CLI session for the firmware-update driver, built on AbstractCliAlphinity. The
 * constructor passes the device ID, tracer and private data up to the parent. commit saves the
 * configuration with "write mem" through sendCLICommand. The three telnet overrides call the
 * parent and rethrow its CfgMgrException unchanged, so they behave like the inherited methods.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliAlphinity;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.util.regex.Pattern;

public class FwuAlphaCli extends AbstractCliAlphinity
{
	protected static final String STR_NOPAGE              = "no page";
	protected static final String STR_CONFIG              = "configure terminal";
	protected static final String STR_ENABLE              = "en";
	
	public FwuAlphaCli(DevID devid, TracerIF t, PropertyDB privateData)
	    throws CfgMgrException 
    {
        super(devid, t, privateData);
    }
	
	/**
	 * Returns sendCLICommand's result for the save command; a CfgMgrException from it propagates
	 * to the caller.
	 */
	public String commit() throws CfgMgrException
	{
		return sendCLICommand("write mem");
	}	
	
 	@Override
 	protected String telnetRead(Pattern[] termPattern) throws CfgMgrException
 	{
 		String str = null;
 		try
 		{
 			str = super.telnetRead(termPattern);
 		} catch (CfgMgrException e)
 		{
 			throw e;
 		}
 		return str;
 		}
    @Override
    protected String telnetRawRead(Pattern[] termPattern) throws CfgMgrException 
    {
		String str = null;
		try 
		{
			str = super.telnetRawRead(termPattern);
        } catch (CfgMgrException e) 
        {
			throw e;
        }
        return str;
    }
    
    @Override
    protected void telnetWrite(String cliCmd) throws CfgMgrException
    {
        try
        {
            super.telnetWrite(cliCmd);
        }
        catch(CfgMgrException e)
        {
            throw e;
        }
    }
}
