/*
 * Drives a firmware update over SNMP. startDownload first probes two update OIDs to set
 * isLausanne. createRowInTable then sets the FTP URL, sets the initiate flag only if that worked,
 * and records the running revision in firmware. getStatusData is polled after that: each call
 * opens a session, reads the update status and info, reads the revision again, and sets m_status
 * to 11 on a device-reported failure, 2 while the revision is unchanged, or 5 once it differs.
 * m_status, m_req, firmware, status, info and tries are shared across calls, so startDownload must
 * run before polling.
 */
package com.hp.nis.drivers.fwu;

import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.net.UnknownHostException;
import java.util.Date;

public class ColubrisFirmwareUpdate extends Hpicf 
{

	/**
	 * Scalar instance OIDs (each ends in .0), read or set one varbind at a time.
	 */
	public static final String OID_systemFirmwareRevision =
			"1.3.6.1.4.1.8744.5.6.1.1.2.0";
	public static final String OID_firmwareUpdateLocation =
			"1.3.6.1.4.1.8744.5.2.1.1.4.0";
	public static final String OID_firmwareUpdateInfo =
			"1.3.6.1.4.1.8744.5.2.1.1.7.0";
	public static final String OID_firmwareUpdateInitiate =
			"1.3.6.1.4.1.8744.5.2.1.1.5.0";
	public static final String OID_firmwareUpdateStatus =
			"1.3.6.1.4.1.8744.5.2.1.1.8.0";
	
	// Reboot
	public static final String OID_configurationRestart = 
			"1.3.6.1.4.1.8744.5.2.1.2.11.0";
    /**
     * Value that startReboot writes to the restart OID.
     */
    public static final int RESET = 1;
    
    /**
     * The revision read before the transfer starts. getStatusData compares against it, and it
     * holds "timeout" if the read failed, until getStatusData reads the revision.
     */
    public String firmware;
    //Added for Colubris Lausanne firmware
    public Boolean isLausanne=false; 
    /**
     * Last update status read from the device; stays 0 until the first successful status get.
     */
    public int status;
    /**
     * Trimmed text from the info OID, used as the long text when status is 1 or 4.
     */
    public String info;
    /**
     * Counts getStatusData calls and is never reset in this class, so the check for 100 fires only
     * once per object.
     */
    public int tries = 0;
    
    
    /* Detects whether the device runs Lausanne firmware, then starts the FTP transfer. */
    @Override
    public SWUStatusData startDownload(String FtpAddress ,String FileName,String FtpUserName,String FtpPassword) throws Exception
    {
    	FirmwareUpdateTornadoComponent.trace(0,"HpColubris driver:startDownload");
    	// The probe result is only stored and traced here; the download path below is the same
    	// either way.
    	isLausanne = this.isLausanneDevice();
    	FirmwareUpdateTornadoComponent.trace(0, "Is the device running Lausanne Firmware : "+isLausanne);
    	
    	// m_status comes back with code 11 if either set fails; on success this method leaves it
    	// unchanged.
    	createRowInTable(FtpAddress , FileName ,FtpUserName,FtpPassword);
    	return m_status;
		
    }

    @Override
    public void startReboot() throws Exception 
    {
    	
    	FirmwareUpdateTornadoComponent.trace(0,"From ColubrisFirmwareUpdate : startReboot () ");
        try{
        // Any exception is traced and swallowed, so callers cannot tell a failed reboot from a
        // successful one.
        setLong(OID_configurationRestart, RESET);
        }
        catch(Exception ex){
          FirmwareUpdateTornadoComponent.trace(0,"Exception, reboot device failed");
          }
      }
    
    /**
     * Any successful get of the status and info OIDs counts as Lausanne; a no-such-instance error
     * sets false, and any other error keeps the previous value, which starts as false.
     */
    public Boolean isLausanneDevice(){
    	m_req = m_snmp.createMsg(m_ftarget);
        m_req.getPdu().addOid(OID_firmwareUpdateStatus);
        m_req.getPdu().addOid(OID_firmwareUpdateInfo);
        
        Msg resp = m_snmp.get(m_ftarget, m_req);
		
		if (!resp.isOk())
		{
			String pduBindErr = resp.getVarBindErrName();
			processSnmpMsgForError(resp,"HpColuris:IsLausanne", "get");
			
			if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST"))
			{
				FirmwareUpdateTornadoComponent.trace(0,"SNMP-> ERROR :VARBIND_NO_SUCH_INST");
				this.isLausanne=false;
			}
			
        }
		else{
			this.isLausanne=true;
		}
		return this.isLausanne;
			
    }
    
	@Override
	public void createRowInTable(String FtpAddress, String FileName, String ftpuserName, String ftpPassword) throws UnknownHostException, RuntimeException 
	{	
	         // The URL carries the password, while the trace below prints the same parts with the
	         // password masked as ****.
	         String url = createurl(FtpAddress, ftpuserName , ftpPassword , FileName);
	        // SNMP Interface 
	            m_req = m_snmp.createMsg(m_ftarget);

	            m_req.getPdu().addVB(OID_firmwareUpdateLocation,  new AsnObj (url));
	            Msg resp = m_snmp.set(m_ftarget, m_req);
	            FirmwareUpdateTornadoComponent.trace(0,"url:ftp://" + ftpuserName + ":****@" + FtpAddress + "/" + FileName);
	           if (!resp.isOk())        
	           {
	        	   FirmwareUpdateTornadoComponent.trace(0,"Snmp Set failed");
	               processSnmpMsgForError(resp,"HpColubris:createRowInTable", "set");
	               // Code 11 with this text is what callers see; the initiate set is skipped
	               // because the guard below checks this same response.
	               m_status.setCode(11);
		           m_status.setLongText("Unable To Initiate FTP Transfer , Check Device Settings");
	           }
	           else
	           {
	        	    FirmwareUpdateTornadoComponent.trace(0, "HpColubris:createRowInTable Location Set success");
	           }
	            // The initiate set is sent only after the location set succeeded. Either failure
	            // leaves code 11.
	            if (resp.isOk()) {
	            m_req = m_snmp.createMsg(m_ftarget);
		        m_req.getPdu().addVB(OID_firmwareUpdateInitiate,  new AsnObj (1));
	            resp = m_snmp.set(m_ftarget, m_req);
	               
	                if (!resp.isOk())        
	                {
	                	FirmwareUpdateTornadoComponent.trace(0,"Snmp Set failed");
	                    processSnmpMsgForError(resp,"HpColubris:createRowInTable", "set");
	    	            m_status.setCode(11);
	    		        m_status.setLongText("Unable To Initiate FTP Transfer , Check Device Settings");
	                }
	                else
	                {
	                	FirmwareUpdateTornadoComponent.trace(0, "HpColubris:createRowInTable Initiate Set success");
	                }
	            }
	                
	        // Remember the running firmware so getStatusData can detect the change
	        FirmwareUpdateTornadoComponent.trace(0, "HpColubris:Reading the firmware of the device");
	        try {
	     	   m_req = m_snmp.createMsg(m_ftarget);
	     	   m_req.getPdu().addOid(OID_systemFirmwareRevision);
	           // The revision read runs even if both sets failed, so firmware is always refreshed
	           // by this method.
	           resp = m_snmp.get(m_ftarget, m_req);
	           String pduBindErr = null;
	           if (!resp.isOk()) {
	        	      pduBindErr = resp.getVarBindErrName();
	        	      processSnmpMsgForError(resp,
	        	                             "HpColuris:getfirwmareVersion",
	        	                             "get");
	        	      if (pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST")) {
	        	         FirmwareUpdateTornadoComponent.trace(0,
	        	                                              "SNMP-> ERROR :VARBIND_NO_SUCH_INST");
	        	      } 
	        	      
	        	      // Storing "timeout" rather than null lets getStatusData recognise the
	        	      // missing baseline and replace it.
	        	      firmware = "timeout";
	        	   } else
	        	   {
		             firmware = resp.getPdu().getVal(0).asString();    
	        	   }
	    	}
	        catch (Exception e)
	    	{
	    		firmware= "timeout";
	    		FirmwareUpdateTornadoComponent.stackTrace(0, "HpColubris::getting firmware", e);
	    	} 
	     		                
	}
		
	      
	      public String createurl(String FtpAddress , String ftpUsername , String ftpPassword, String FileName)
	      {
		      FirmwareUpdateTornadoComponent.trace(0, "HpColubris: Inside createurl");
		      String url ="ftp://" + ftpUsername + ":" + ftpPassword + "@" + FtpAddress +"/"+ FileName;
		    
		      return url;
	      }
	      
	      
	      @Override
	      public SWUStatusData getStatusData() throws Exception
	      {
	    	  tries ++;
	    	  FirmwareUpdateTornadoComponent.trace(0, "Try number " + tries);
	    	  System.out.println("**** Inside getStatusData method.....");
	    	  String result = null;
	    	  boolean isReachable = false;
	    	  try{
	    		  // Each poll opens its own session, closed in the finally block below.
	    		  open(m_devID);
	    		  m_req = m_snmp.createMsg(m_ftarget);
	        
	    		  m_req.getPdu().addOid(OID_firmwareUpdateStatus);
	    		  m_req.getPdu().addOid(OID_firmwareUpdateInfo);
	        
	    		  Msg resp = m_snmp.get(m_ftarget, m_req);
	           
	    		  // A failed status get leaves m_status untouched and the poll still goes on to
	    		  // the revision read.
	    		  if (!resp.isOk())
	    		  {
	    			  String usmError = null;
	    			  // get usm error here to see if its a time window error
	    			  if(resp.getUsmErrName() != null){
	    				  usmError = resp.getUsmErrName().trim();
	    				  if(usmError.equalsIgnoreCase("NOT_IN_TIME_WINDOWS")){
	    					  FirmwareUpdateTornadoComponent.trace(0, "*********usmError "+usmError);
	    					  try{
	    						  
	    						  FirmwareUpdateTornadoComponent.trace(0, "trying to close and open snmp object");
	    					  }
	    					  catch(Exception e){
	    						  FirmwareUpdateTornadoComponent.trace(0, "**exception "+e.getMessage());
	    					  }
	                    
	    				  }
	    			  }
	        	  
	    			  String pduBindErr = resp.getVarBindErrName();
	    			  processSnmpMsgForError(resp,"HpColuris:IsLausanne", "get");
	    			  if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST"))
	    			  {
	                    FirmwareUpdateTornadoComponent.trace(0,"The Firmware has been changed to a non- Lausanne one ");
	                    FirmwareUpdateTornadoComponent.trace(0,"SNMP-> ERROR :VARBIND_NO_SUCH_INST");
	    			  }
	           
	    		  } 
	    		  else
	    		  {
	    			  FirmwareUpdateTornadoComponent.trace(0, "Lausanne Device");
	    			  FirmwareUpdateTornadoComponent.trace(0, "HpColubris:Lausanne status:"+this.status);
	    			  FirmwareUpdateTornadoComponent.trace(0, "HpColubris:Lausanne Info:"+this.info);
	    			  // Value indexes follow the addOid order above: 0 is status, 1 is info.
	    			  this.status = resp.getPdu().getVal(0).asInt();
	    			  this.info =   resp.getPdu().getVal(1).asString().trim();
	                
	    			  // Only status 1 or 4 is acted on: both codes become 11, and the device's
	    			  // info text is the message.
	    			  if ( this.status == 1 || this.status == 4 ) 
	    			  {
                    FirmwareUpdateTornadoComponent.trace(0, "Setting the quick exit code ");
	    				  m_status.setCode(11);
	    				  m_status.setQuickExitCode(11);
	    				  m_status.setLongText(this.info);
	    				  FirmwareUpdateTornadoComponent.trace(0, "HpColubris::Update Status  status: " + this.status + " m_status: " + m_status);
	    			  }
	    		  }
	    		  // The revision is read on every poll, whatever the status read returned.
	    		  m_req = m_snmp.createMsg(m_ftarget);
	    		  m_req.getPdu().addOid(OID_systemFirmwareRevision);
	           
	    		  resp = m_snmp.get(m_ftarget, m_req);
	    		  if (!resp.isOk())
	    		  {
	    			  String usmError = null;
	    			// get usm error here to see if its a time window error
	    			  if(resp.getUsmErrName()!=null){
	    				  usmError = resp.getUsmErrName().trim();
	    				  if(usmError.equalsIgnoreCase("NOT_IN_TIME_WINDOWS")){
	    					  FirmwareUpdateTornadoComponent.trace(0, "*********usmError "+usmError);
	    					  FirmwareUpdateTornadoComponent.trace(0, "trying to close and open snmp object");
	    					  try{
	    						  FirmwareUpdateTornadoComponent.trace(0, "trying to close and open snmp object");
	    					  }
	    					  catch(Exception e){
	    						  FirmwareUpdateTornadoComponent.trace(0, "**exception "+e.getMessage());
	    					  }
	                    
	    				  }
	    			  }
	           // A failed revision read leaves m_status as it was, so the code from the previous
	           // poll stands for this one.
	           String pduBindErr = resp.getVarBindErrName();
	           processSnmpMsgForError(resp,"HpColuris:getfirwmareVersion", "get");
	           if (pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST"))
	           {
	        	   FirmwareUpdateTornadoComponent.trace(0,"SNMP-> ERROR :VARBIND_NO_SUCH_INST");
	           }
	           
	           result = "timeout";
	           isReachable = false;
	           FirmwareUpdateTornadoComponent.trace(0, "Device not reachable");
	    		  }else{
	                    isReachable = true;
	                    result = resp.getPdu().getVal(0).asString();
	        FirmwareUpdateTornadoComponent.trace(0, "HpColubris:checking whether firmware has been updated");
	        FirmwareUpdateTornadoComponent.trace(0, "HpColubris:firmware:"+firmware);
	        FirmwareUpdateTornadoComponent.trace(0, "HpColubris:result"+result);
	        // A revision that could not be read before the transfer is taken from this first read.
	        if("timeout".equals(firmware))
	        	firmware = result;
	        // With firmware "A", a read of "A" gives code 2 and a read of "B" gives code 5.
	        if(firmware.equals(result))
	        {
	        	// An earlier code 11 is not overwritten by "Downloading" while the revision is
	        	// unchanged, but a changed revision still replaces it with 5.
	        	if(m_status.getCode()!=11){
	        	FirmwareUpdateTornadoComponent.trace(0, "HpColubris:firmware not yet updated");
	        	m_status.setCode(2);
	    	    m_status.setLongText(" Downloading ");
	        	}
	        	
	        }
	        else
	        {
	        	FirmwareUpdateTornadoComponent.trace(0, "HpColubris:firmware has been updated successfully");
	        	// Code 5 replaces whatever code was set before, including 11.
	        	m_status.setCode(5);
	            m_status.setLongText(" Software Updated Completed Successfully  ");
	        }
	    	  }
	
	      }
	      catch(Exception e)
	      {
				result = "timeout";
	    	    FirmwareUpdateTornadoComponent.stackTrace(0, "HpColubris:Error in getting firmware version", e);
	      }
	      finally
	      {
	    	  // Runs even when open or a get throws, so each poll's session is released.
	    	  close();
	      }
	    	  
	      // Only the hundredth poll sets this text; the code is left unchanged, and a later poll
	      // may replace the text.
	      if(tries==100){
		           m_status.setLongText("Unable to transfer the Software Image to Switch");
	      }
	      FirmwareUpdateTornadoComponent.trace(0, "HpColubris::Update Status  status: " + this.status + " m_status: " + m_status);
	      return m_status;
	      }
		
	      
		
		@Override
		public boolean scheduleRebootAt(Date date)throws Exception{
			// Returns false without contacting the device; the same holds for scheduleRebootAfter.
			return false;
		}
		
        @Override
        public boolean scheduleRebootAfter(int days, int hours, int minutes)throws Exception{
				return false;
		}
	
}
