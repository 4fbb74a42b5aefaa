/*
 * Drives a switch during firmware update: it resets the device, polls download progress into the
 * shared m_status, reads flash image versions over a CLI session, and reads or sets the TFTP
 * client, TFTP server and SCP file-server settings over SNMP. The SNMP methods all reuse the
 * inherited m_snmp, m_ftarget and request slot m_req, so each call overwrites the request built by
 * the previous one. In main, init(devID) runs before any of them. Enabling one transfer method
 * switches the others off first: enableTFTPStatus disables SCP on each try, and enableSCPStatus
 * disables the TFTP client and then the TFTP server. Getters translate raw device values into this
 * class's ENABLE_CODE, DISABLE_CODE, ERROR_CODE or UNKNOWN_CODE, and setters report SUCCESS or
 * FAILURE instead of throwing.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class AlphaHpicf extends Hpicf{

	/**
	 * Written with NORMAL_RESET by startReboot.
	 */
	public static final String OID_hpicfReset = ".1.3.6.1.4.1.11.2.14.11.1.4.1.0"; // hpicf only
	public static final int NO_RESET=1;
	public static final int NORMAL_RESET=2;
	/**
	 * Return codes of the status getters, which are not the raw values the device holds for these
	 * settings.
	 */
	public static final int ERROR_CODE = -1;
	public static final int DISABLE_CODE = 0;
	public static final int ENABLE_CODE = 1;
	public static final int UNKNOWN_CODE = 2;
	/**
	 * Return codes of the enable and disable methods.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;
	/**
	 * The client pair is inverted from the server pair: the client uses 2 for enable, the server
	 * uses 1, so the constants must not be swapped between OIDs.
	 */
	public static final int TFTP_CLIENT_ENABLE = 2;
	public static final int TFTP_CLIENT_DISABLE = 1;
	public static final int TFTP_SERVER_ENABLE = 1;
	public static final int TFTP_SERVER_DISABLE = 2;

	public AlphaHpicf() {
	}
	
	/**
	 * Exceptions from the inherited setLong propagate to the caller, unlike the other setters
	 * here.
	 */
	public void startReboot() throws Exception {
		setLong(OID_hpicfReset, NORMAL_RESET);
	}

	/**
	 * Updates the status of the download
	 */
	public void updateStatus() {
		// These defaults remain when the get fails or throws, which decides the status branch
		// below.
		long rowStatus =0 , dwnStatus=0;
		String dwnStatusText = "";
		boolean isReachable = false;

		try {
			// One get request carries three objects; the reply is read by position, so the addOid
			// order must match the getVal indexes 0, 1 and 2.
			m_req = m_snmp.createMsg (m_ftarget);
			m_req.getPdu().addOid (OID_hpicfDownloadStatus);
			m_req.getPdu().addOid (OID_hpicfDownloadErrorStatus);
			m_req.getPdu().addOid (OID_hpicfDownloadErrorText);

			Msg resp = m_snmp.get (m_ftarget, m_req);
			// Any failed reply leaves isReachable false, so a no-such-instance error and other
			// errors both fall into the unreachable branch.
			if (!resp.isOk()) {
				String pduBindErr = resp.getVarBindErrName();
				processSnmpMsgForError(resp,"AlphaHpicf:updateStatus","get");		
				if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST")){
					isReachable = false;
				}
			}else {
				// All three values must convert for the device to count as reachable; a conversion
				// exception skips setting isReachable here.
				rowStatus = resp.getPdu().getVal(0).asLong();
				dwnStatus = resp.getPdu().getVal(1).asLong();
				dwnStatusText = resp.getPdu().getVal(2).asString();

				isReachable = true;
			}
		}catch (Exception e){
			FirmwareUpdateTornadoComponent.trace(5, "AlphaHpicf::updateStatus SnmpException e: "+e);
			if("Convert" == e.getMessage())
				isReachable = true;
		}

		// Example: a device last at code 4 that stops answering moves to 5; one at code 2 falls
		// back to 1.
		if (!isReachable){
				// a device that drops off while busy is assumed to be rebooting
	    		if(4==m_status.getCode() || 5==m_status.getCode())
	    		{
	    			m_status.setCode(5);	 				
	    		}
	    		else
	    		{
	    			m_status.setCode(1);
				}

		}
		else if (0==rowStatus){
			m_status.setCode(4);			
		}
		else 
		{
			// The device's error text is stored only on this branch and left unchanged on the
			// others.
			m_status.setLongText( dwnStatusText);
			// Only two pairs map to specific codes: row 1 with download 15 gives 2, row 2 with
			// download 13 gives 4; for example row 2 with download 15 gives 11.
			if (1== rowStatus && 15 == dwnStatus){	  				 		
				m_status.setCode(2);		 
			}else if (2==rowStatus && 13 == dwnStatus){	 		 		
				m_status.setCode(4);		 

			}else{	 		
				m_status.setCode(11);  		
			}		    
		}


	}//updateStatus()

	
	/**
	 * Returns a three-slot array: primary, secondary and current-boot entries from "show flash".
	 * On a login problem slot 0 holds "loginerror", "unknownerror" or "timeout" and the rest stay
	 * null.
	 */
	public String[] getDeviceVersion(DevID devID)
	{
		   // The trailing carriage return submits the command line on the CLI session.
		   String cmd = "show flash\r";
		    String result[] = new String[3];
		    boolean passedLogin = false;
		    int loop 		  = 0;
		    String runningVersion = "1";

			String priVersion = "none";
			String secVersion = "none";
			int rc = 0;
			FwuAlphaCli driverObj = null;
			fwuTracer fwutracer = new fwuTracer();
			fwutracer.trace(7, "In AlphaHpicf::getDeviceVersion method");
			String friendlyName = devID.getAddress().getHostAddress();
			String logString = "<Login: "+friendlyName+"> ";
			// we first want to be able to login successfully
			try{
				// A CfgMgrException from creating the session is caught below and reported as
				// "timeout".
				driverObj = new FwuAlphaCli( devID, fwutracer, null);
				logString = "<Login: "+friendlyName+"> ";
				fwutracer.trace(7, "AlphaHpicf::getDeviceVersion:"+logString); 
				if (driverObj == null)
					fwutracer.trace (5, "AlphaHpicf::getDeviceVersion: No driver exists");

				try {
					// Both catch branches return at once, before passedLogin is set, so no logout
					// is tried after a failed login.
					rc = driverObj.loginAuthenticate();
					fwutracer.trace(7, "AlphaHpicf::getDeviceVersion: Logged in successfully");

				}
				
				catch (DriverException ex) {
						fwutracer.stackTrace(5, "AlphaHpicf::getDeviceVersion DriverException ex:", ex);
						result[0] = "loginerror";
						return result;
				}
				catch (Exception e){
					fwutracer.stackTrace(5, "AlphaHpicf::getDeviceVersion Exception :",e);
					result[0] = "unknownerror";
					return result;
				}

				// A nonzero return code is also reported as "timeout", again without logout.
				if (rc != 0)
				{
					fwutracer.trace(5, "AlphaHpicf::getDeviceVersion: Could not initialize cli session");
					result[0] = "timeout";
					return result;
				}else{
					fwutracer.trace(7, "AlphaHpicf::getDeviceVersion: Cli command is "+cmd);
					// Set before the command is sent so the logout below still runs when parsing
					// throws.
					passedLogin = true;
					int idxPrimary, idxSecondary,idxBootRom,idxCurrentBoot;
					int idxSeperator;
					String output = driverObj.sendCLICommand(cmd);
					if (output != null)
					{
						fwutracer.trace(7, "AlphaHpicf::getDeviceVersion: Command execution successful");
						idxPrimary = output.indexOf("Primary Image");
						idxSecondary = output.indexOf("Secondary Image");
						idxBootRom = output.indexOf("Boot Rom");
						idxCurrentBoot = output.indexOf("Current Boot");
						// Fallback labels cover output that uses "Default Boot" or "Boot ROM"
						// instead.
						if(idxCurrentBoot==-1)
							idxCurrentBoot = output.indexOf("Default Boot");
						if (idxBootRom == -1)
							idxBootRom = output.indexOf("Boot ROM");
						// If "Primary Image" is absent its index is -1, and indexOf treats that
						// start as 0, so the search begins at the top of the output.
						idxSeperator = output.indexOf(':',idxPrimary);

						// The primary section runs from its ':' up to the "Secondary Image" label,
						// and the secondary one up to the boot ROM label, so the output must list
						// Primary, Secondary and Boot ROM in that order, or the result is "timeout".
						String strPrimary = output.substring(idxSeperator,idxSecondary);

						// The substring starts at the ':' itself, so the first token is the colon
						// or a word glued to it.
						StringTokenizer st = new StringTokenizer(strPrimary);

						// Keeps the latest token and stops at the fourth; with tokens ":", "A",
						// "B", "C", "D" result[0] is "C", and with fewer tokens it is the last
						// one.
						while (st.hasMoreTokens()) {
							result[0] = st.nextToken();
							fwutracer.trace(7, "AlphaHpicf::getDeviceVersion result[0]: "+result[0]+" loop: "+loop);
							if (loop == 3)
								break;
							loop++;
						}
						loop=0;

						// Same fourth-token rule for the secondary section, bounded by the boot
						// ROM label.
						idxSeperator = output.indexOf(':',idxSecondary);
						String strSecondary = output.substring(idxSeperator,idxBootRom);

						st = new StringTokenizer(strSecondary);

						while (st.hasMoreTokens()) {
							result[1] = st.nextToken();
							if (loop==3)
								break;
							loop++;
						}
						loop=0;
						// The boot section runs to the end of the output; the loop stops at the
						// second token, so ": X" yields "X".
						idxSeperator = output.indexOf(':',idxCurrentBoot);
						String strCurrentBoot = output.substring(idxSeperator);

						st = new StringTokenizer(strCurrentBoot);

						while (st.hasMoreTokens()) {
							result[2] = st.nextToken();
							if (loop==1)
								break;
							loop++;
						}
              
					}else 
					{
						// Login succeeded here, so the logout below still runs.
						fwutracer.trace(5, "AlphaHpicf::getDeviceVersion: Could not read command output");
						result[0] ="timeout";
					}

				}

			}catch (CfgMgrException | RuntimeException ex)
			{
				fwutracer.stackTrace(5, "AlphaHpicf::getDeviceVersion CfgMgrException",ex);
				result[0] = "timeout";
			}

			// Logout errors are only traced; the result is returned either way.
			if (passedLogin)
			{
				logString = "<Logout: "+friendlyName+"> ";
				try{
					driverObj.logout();
				}catch (CfgMgrException ex) {
					fwutracer.stackTrace(5, "AlphaHpicf::getDeviceVersion CfgMgrException:"+logString,ex);
				}
			}

		return result;
	} 

	  /**
	   * Lets the CLI session log through the component's static tracer, printing to the console
	   * when that tracer is null.
	   */
	  private class fwuTracer implements TracerIF {

		  /**
		   * Read when each instance is created; every method makes a new instance, so each call
		   * sees the tracer current at that time.
		   */
		  private Tracer m_tracer = FirmwareUpdateTornadoComponent.s_tracer;

		  public void trace(int severity, String content)
		  {
			  if (m_tracer != null)
				  m_tracer.trace(severity, content);
			  else
			  System.out.println(content);
		  }

		  public void stackTrace(int severity, String msg, Throwable t)
		  {   
		      if (m_tracer != null)
		    	  m_tracer.stackTrace(severity, msg, t);
		      else
		      t.printStackTrace();
		  }
		  
	  }

	/**
	 * Get the current status of the TFTP client in the switch
	 * 
	 * @param devID device
	 * @return ENABLE_CODE, DISABLE_CODE or ERROR_CODE
	 */
	public int getTFTPStatus(DevID devID) throws Exception {

		int result=TFTP_CLIENT_ENABLE;
		int retVal;
		String pduBindErr;
		Msg resp;
		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::getTFTPStatus method");

		try{
			m_req = m_snmp.createMsg(m_ftarget);
			m_req.getPdu().addOid(OID_hpicfDownloadTftpConfig);
			if (m_snmp == null)
			{
				fwutracer.trace(5, "AlphaHpicf::getTFTPStatus: Could not initialize snmp object");	
				return ERROR_CODE; 
			}
			resp = m_snmp.get(m_ftarget,m_req);
			// An error reply naming VARBIND_OK or VARBIND_NO_SUCH_OBJ is reported as enabled, so a
			// device without this object counts as having the client on; any other error gives
			// ERROR_CODE.
			if (!resp.isOk()) {
				pduBindErr = resp.getVarBindErrName();
				fwutracer.trace(5,"pduBindErr :"+pduBindErr);
				processSnmpMsgForError(resp,"AlphaHpicf:getTFTPStatus","get");
				if(pduBindErr.equalsIgnoreCase("VARBIND_OK")){
					result = ENABLE_CODE;				
				}
				else if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_OBJ")){
					result=ENABLE_CODE;				
				}
				else result = ERROR_CODE;
			}else{
				// Raw 2 (TFTP_CLIENT_ENABLE) becomes ENABLE_CODE 1; every other raw value,
				// including 1, becomes DISABLE_CODE 0.
				retVal = resp.getPdu().getVal(0).asInt();
				if(retVal== TFTP_CLIENT_ENABLE)
					result = ENABLE_CODE;
				else result=DISABLE_CODE;
			}
		}catch(Exception e){
			fwutracer.stackTrace(5, "AlphaHpicf::getTFTPStatus Exception:",e);
			result = ERROR_CODE;
		}

		fwutracer.trace(5, "AlphaHpicf::getTFTPStatus: Result:"+result);	
		return result;
	}

	public int getTFTPServerStatus(DevID devID) throws Exception {

		// Results are TFTP_SERVER_ENABLE (1), DISABLE_CODE (0) or ERROR_CODE, which an exception
		// gives too.
		int result=TFTP_SERVER_DISABLE;
		int retVal;
		String pduBindErr;
		Msg resp;
		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::getTFTPServerStatus method");

		try{
			m_req = m_snmp.createMsg(m_ftarget);
			m_req.getPdu().addOid(OID_hpicfDownloadTftpServerConfig);
			if (m_snmp == null)
			{
				fwutracer.trace(5, "AlphaHpicf::getTFTPServerStatus: Could not initialize snmp object");	
				return ERROR_CODE; 
			}
			resp = m_snmp.get(m_ftarget,m_req);
			// Only an error reply naming VARBIND_OK is reported as enabled; every other error
			// gives ERROR_CODE.
			if (!resp.isOk()) {
				pduBindErr = resp.getVarBindErrName();
				fwutracer.trace(5,"pduBindErr :"+pduBindErr);
				processSnmpMsgForError(resp,"AlphaHpicf:getTFTPServerStatus","get");
				if(pduBindErr.equalsIgnoreCase("VARBIND_OK")){
					result = TFTP_SERVER_ENABLE;				
				}
				else 	result = ERROR_CODE;
			}else{
				// Raw 1 is passed back as TFTP_SERVER_ENABLE, which equals ENABLE_CODE; any other
				// value gives DISABLE_CODE.
				retVal = resp.getPdu().getVal(0).asInt();
				if(retVal== TFTP_SERVER_ENABLE)
					result = TFTP_SERVER_ENABLE;
				else result=DISABLE_CODE;
			}
		}catch(Exception e){
			fwutracer.stackTrace(5, "AlphaHpicf::getTFTPServerStatus Exception:",e);
			result = ERROR_CODE;
		}

		fwutracer.trace(5, "AlphaHpicf::getTFTPServerStatus: Result:"+result);
		return result;
	}
	
	public int getSCPStatus(DevID devID) throws Exception {

		// UNKNOWN_CODE is returned when the call throws or the reply fails with an error other
		// than no-such-instance.
		int result=UNKNOWN_CODE;
		int retVal;
		String pduBindErr;
		Msg resp;
		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::getSCPStatus method");

		try{
			m_req = m_snmp.createMsg(m_ftarget);
			m_req.getPdu().addOid(OID_hpSwitchSshFileServerAdminStatus);
			if (m_snmp == null)
			{
				fwutracer.trace(5, "AlphaHpicf::getSCPStatus: Could not initialize snmp object");	
				return ERROR_CODE; 
			}
			resp = m_snmp.get(m_ftarget,m_req);
			if (!resp.isOk()) {
				pduBindErr = resp.getVarBindErrName();
				processSnmpMsgForError(resp,"AlphaHpicf:getSCPStatus","get");
				if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST")){
					result = ERROR_CODE;				
				}				
			}else{
				// The raw value is compared with ENABLE_CODE 1 directly; for example 2 gives
				// DISABLE_CODE.
				retVal = resp.getPdu().getVal(0).asInt();
				if(retVal== ENABLE_CODE)
					result = ENABLE_CODE;
				else result=DISABLE_CODE;
			}
		}catch(Exception e){
			fwutracer.stackTrace(5, "AlphaHpicf::getSCPStatus Exception:",e);
		}

		fwutracer.trace(5, "AlphaHpicf::getSCPStatus: Result:"+result);
		return result;
	}
	
	
	/**
	 * enable TFTP client in the switch
	 * The SCP client is disabled before each attempt, and the set is
	 * retried up to 3 times until the TFTP client reads back as enabled.
	 * @return SUCCESS or FAILURE
	 */
	public int enableTFTPStatus(DevID devID) throws Exception {
		AsnObj param;
		int result=SUCCESS;
		String pduBindErr;
		Msg resp;
		// Counts attempts; three passes with a one-second pause after each failed one bound the
		// work to about three seconds plus round trips.
		int nRetry = 0;
		int status = 0;

		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::enableTFTPStatus method");

		try{
		    while(nRetry<3){	
		    	// SCP is disabled again on every attempt, and a failure there returns FAILURE at
		    	// once without the final trace.
		    	status = disableSCPStatus(devID);
		    	
		       	if(status != SUCCESS)
		       		return FAILURE;
		            
			    fwutracer.trace(5, "AlphaHpicf:: enabling ..... TFTP Client "+ nRetry);
			    m_req = m_snmp.createMsg(m_ftarget);
			    param = new AsnObj(TFTP_CLIENT_ENABLE);
			    m_req.getPdu().addVB(OID_hpicfDownloadTftpConfig,param);
				
			    if (m_snmp == null)
				{
					fwutracer.trace(5, "AlphaHpicf::m_snmp == null");				
				}
			    resp = m_snmp.set(m_ftarget,m_req);
			    // An error reply fails this attempt unless its varbind error is VARBIND_OK, which
			    // leaves result as it was; the loop still retries, so a later readback can change
			    // result.
			    if(!resp.isOk()){
			    	pduBindErr = resp.getVarBindErrName();
				    fwutracer.trace(5,"pduBindErr:"+pduBindErr);
				    processSnmpMsgForError(resp,"AlphaHpicf:enableTFTPStatus","get");
				    if(!pduBindErr.equalsIgnoreCase("VARBIND_OK")){
				    	result = FAILURE;
				    }
			    }else{
				  // A successful set is confirmed by reading the value back, which decides the
				  // result. Only an ENABLE_CODE readback ends the loop early, and it skips the
				  // one-second pause.
				  status = getTFTPStatus(devID);
				  result = (status == ENABLE_CODE) ? SUCCESS : FAILURE;
				    
				  if(status == ENABLE_CODE)
				    	break;
			    }
			    // Reached after a failed set or a non-enabled readback; for example a readback of
			    // DISABLE_CODE on try 0 pauses, then try 1 may read ENABLE_CODE and return
			    // SUCCESS.
			    nRetry++;
			    try {
                     Thread.sleep(1000);
				} catch (Exception e) {					
				}
			    
		    }
		}catch(Exception e){
			fwutracer.stackTrace(5,"AlphaHpicf::enableTFTPStatus Exception:",e);
			result = FAILURE;
		}				
		
		fwutracer.trace(5, "AlphaHpicf::enableTFTPStatus: Result:"+result);
		return result;
	}
	
	/**
	 * disable TFTP client in the switch
	 * @return SUCCESS or FAILURE
	 */
	public int disableTFTPStatus(DevID devID) throws Exception {
		AsnObj param;
		int result=SUCCESS;
		String pduBindErr;
		Msg resp;
		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::disableTFTPStatus method");

		// A single set with no readback or retry; an error reply fails unless it names VARBIND_OK.
		try{
		    m_req = m_snmp.createMsg(m_ftarget);
		    param = new AsnObj(TFTP_CLIENT_DISABLE);
		    m_req.getPdu().addVB(OID_hpicfDownloadTftpConfig,param);
			if (m_snmp == null)
			{
				fwutracer.trace(5, "AlphaHpicf::m_snmp == null");				
			}
		    resp = m_snmp.set(m_ftarget,m_req);
		    if(!resp.isOk()){
		    	pduBindErr = resp.getVarBindErrName();
			    processSnmpMsgForError(resp,"AlphaHpicf:disableTFTPStatus","get");
			    if(!pduBindErr.equalsIgnoreCase("VARBIND_OK")){
			    	result = FAILURE;
			    }
		    }
			
		}catch(Exception e){
			fwutracer.stackTrace(5,"AlphaHpicf::disableTFTPStatus Exception:",e);
			result = FAILURE;
		}				

		fwutracer.trace(5, "AlphaHpicf::disableTFTPStatus: Result:"+result);
		return result;
	}
	
	
	/**
	 * enable SCP client in the switch
	 * @return SUCCESS or FAILURE
	 */
	public int enableSCPStatus(DevID devID) throws Exception {
		AsnObj param;
		int result=SUCCESS,status;
		String pduBindErr;
		Msg resp;
		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::enableSCPStatus method");

		try{
			
			  // Runs the two disables in order and stops at the first failure. For example, when
			  // the server disable fails, the client stays disabled and SCP is not enabled.
			  status = disableTFTPStatus(devID);
		       if(status != SUCCESS)
		          return FAILURE;
			  
			  status = disableTFTPServer(devID);
       		  if(status != SUCCESS)
       			  return FAILURE;
			       
			  m_req = m_snmp.createMsg(m_ftarget);
			  param = new AsnObj(ENABLE_CODE);
			  m_req.getPdu().addVB(OID_hpSwitchSshFileServerAdminStatus,param);
			  if (m_snmp == null)
			   {
				 fwutracer.trace(5, "AlphaHpicf::m_snmp == null");				
			   }
			  resp = m_snmp.set(m_ftarget,m_req);
			  // Any error reply fails here, unlike the TFTP setters, which accept VARBIND_OK.
			  if(!resp.isOk()){
				pduBindErr = resp.getVarBindErrName();
				processSnmpMsgForError(resp,"AlphaHpicf:enableSCPStatus","get");
				result = FAILURE;				    
			  }			
		}catch(Exception e){
			fwutracer.stackTrace(5,"AlphaHpicf::enableenableSCPStatus Exception:",e);
			result = FAILURE;
		}				

		fwutracer.trace(5, "AlphaHpicf::enableSCPStatus: Result:"+result);
		return result;
	}
	
	
	/**
	 * disable SCP client in the switch
	 * @return SUCCESS or FAILURE
	 */
	public int disableSCPStatus(DevID devID) throws Exception {
		// Called by enableTFTPStatus before every enable attempt, so its failure stops that retry
		// loop.
		AsnObj param;
		int result=SUCCESS;
		String pduBindErr;
		Msg resp;
		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::disableSCPStatus method");

		try{
		    m_req = m_snmp.createMsg(m_ftarget);
		    // SNMP TruthValue false
		    param = new AsnObj(DISABLE);
		    m_req.getPdu().addVB(OID_hpSwitchSshFileServerAdminStatus,param);
			if (m_snmp == null)
			{
				fwutracer.trace(5, "AlphaHpicf::m_snmp == null");				
			}
		    resp = m_snmp.set(m_ftarget,m_req);
		    // Any error reply is a failure, with no exception for VARBIND_OK.
		    if(!resp.isOk()){
		    	pduBindErr = resp.getVarBindErrName();
			    processSnmpMsgForError(resp,"AlphaHpicf:disableSCPStatus","get");
			    result = FAILURE;			    
		    }			
		}catch(Exception e){
			fwutracer.stackTrace(5,"AlphaHpicf::disableSCPStatus Exception:",e);
			result = FAILURE;
		}				
		
		fwutracer.trace(5, "AlphaHpicf::disableSCPStatus: Result:"+result);
		return result;
	}
	
	
	/**
	 * disable TFTP Server in the switch
	 * @return SUCCESS or FAILURE
	 */
	public int disableTFTPServer(DevID devID) throws Exception {
		AsnObj param;
		int result=SUCCESS;
		String pduBindErr;
		Msg resp;
		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::disableTFTPServer method");

		try{
			m_req = m_snmp.createMsg(m_ftarget);
		    // Writes TFTP_SERVER_DISABLE (2), not the client's disable value 1.
		    param = new AsnObj(TFTP_SERVER_DISABLE);
		    m_req.getPdu().addVB(OID_hpicfDownloadTftpServerConfig,param);
			if (m_snmp == null)
			{
				fwutracer.trace(5, "AlphaHpicf::m_snmp == null");				
			}
		    resp = m_snmp.set(m_ftarget,m_req);
		    if(!resp.isOk()){
		    	pduBindErr = resp.getVarBindErrName();
			    processSnmpMsgForError(resp,"AlphaHpicf:disableTFTPServer","get");
			    if(!pduBindErr.equalsIgnoreCase("VARBIND_OK")){
			    	result = FAILURE;
			    }
		    }			
		}catch(Exception e){
			fwutracer.stackTrace(5,"AlphaHpicf::disableTFTPServer Exception:",e);
			result = FAILURE;
		}				

		fwutracer.trace(5, "AlphaHpicf::disableTFTPServer: Result:"+result);
		return result;
	}
	
	/**
	 * enable TFTP Server in the switch
	 * @return SUCCESS or FAILURE
	 */
	public int enableTFTPServer(DevID devID) throws Exception{
		AsnObj param;
		int result=SUCCESS;
		String pduBindErr;
		Msg resp;
		fwuTracer fwutracer = new fwuTracer();
		fwutracer.trace(7, "In AlphaHpicf::enableTFTPServer method");

		try{
			m_req = m_snmp.createMsg(m_ftarget);
		    // Writes TFTP_SERVER_ENABLE (1), not the client's enable value 2.
		    param = new AsnObj(TFTP_SERVER_ENABLE);
		    m_req.getPdu().addVB(OID_hpicfDownloadTftpServerConfig,param);
			if (m_snmp == null)
			{
				fwutracer.trace(5, "AlphaHpicf::m_snmp == null");				
			}
		    resp = m_snmp.set(m_ftarget,m_req);
		    if(!resp.isOk()){
		    	pduBindErr = resp.getVarBindErrName();
			    processSnmpMsgForError(resp,"AlphaHpicf:enableTFTPServer","get");
			    if(!pduBindErr.equalsIgnoreCase("VARBIND_OK")){
			    	result = FAILURE;
			    }
		    }			
		}catch(Exception e){
			fwutracer.stackTrace(5,"AlphaHpicf::enableTFTPServer Exception:",e);
			result = FAILURE;
		}				

		fwutracer.trace(5, "AlphaHpicf::enableTFTPServer: Result:"+result);
		return result;
	}
	
	/**
	 * Manual run: targets the device given by the device_ip system property, falling back to a
	 * default, then reads the TFTP and SCP states and enables the TFTP client.
	 */
	public static void main (String args[]) throws Exception {
		
		String tftpAddress = "172.16.100.6";
		String versionFileName = "E_09_2X_DEX_021105.swi";
		String DownloadDestination = "/os/";
		String device_ip = System.getProperty("device_ip", "203.0.113.148");
		
		AlphaHpicf driver =  new AlphaHpicf();

		int tries = 100;
		int timeout_time = 5*1000;
		int timeout_time_reboot = 6*1000;
		boolean isDone = false;
		boolean forceReboot = true;
		
		SWUStatusData status = new SWUStatusData();

		DevID devID = new DevID(InetAddress.getByName(device_ip), "alpha");
		// SNMP version 1 with the given community pair is set on the DevID before init reads it.
		devID.setActiveSnmpVersion(1);
		devID.setSnmpParameters("public", "public");

		try {
			// Every SNMP call below follows init(devID); any exception from them is printed here.
			driver.init(devID);
			
		    int tftp = driver.getTFTPStatus(devID);
			System.out.println("tftp state:" + tftp);

		    int scp = driver.getSCPStatus(devID);
			System.out.println("scp state:" + scp);

			int status1 = driver.enableTFTPStatus(devID);
			  System.out.println("TFTP status:"+status1);
      
		} catch (Exception e){
			     e.printStackTrace();			
		}
		
	}

	

}
