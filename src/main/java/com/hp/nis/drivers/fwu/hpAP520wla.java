/*
 * Drives a firmware update on an access point over SNMP. startDownload hands off to
 * createRowInTable, which sends one SNMP set carrying the TFTP server address, file name, file
 * type and a download operation, and records failures in the shared m_status instead of throwing.
 * The caller then polls getStatusData, which reads the device's operation-status OID and maps it
 * onto m_status codes. startReboot sends a boot-device set and blocks for 25 seconds.
 * versionCompare decides whether the device's three-part, underscore-separated version is at least
 * the file's version.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;

public class hpAP520wla extends Hpicf {

    //OIDs -----------------------------------------------------------
    static public final String OID_sysDescr = ".1.3.6.1.2.1.1.1.0";
    /**
     * Prefix of the device-specific OIDs below, which all extend it.
     */
    static public final String HP520wla = ".1.3.6.1.4.1.11898.2.1";
    static public final String OID_hpwapTFTPServerAddress = ".1.3.6.1.4.1.11898.2.1.8.1.0";
    static public final String OID_hpwapTFTPDownloadFilename = ".1.3.6.1.4.1.11898.2.1.8.2.0";
    static public final String OID_hpwapTFTPDownloadFileType = ".1.3.6.1.4.1.11898.2.1.8.3.0";
    static public final String OID_hpwapTFTPOperationType = ".1.3.6.1.4.1.11898.2.1.8.4.0";
    static public final String OID_hpwapTFTPFileMode = ".1.3.6.1.4.1.11898.2.1.8.5.0";
    /**
     * Read by getStatusData; the value is expected to be one of the AP_* states 1 to 4 declared
     * below.
     */
    static public final String OID_hpwapTFTPOperationStatus = ".1.3.6.1.4.1.11898.2.1.8.6.0";
    static public final String OID_hpwapBootDevice = ".1.3.6.1.4.1.11898.2.1.1.4.0";
    static public final String OID_hpwapSystemFlashUpdate = ".1.3.6.1.4.1.11898.2.1.1.7.0";


    static public final int SECONDS_TO_REBOOT = 1;

    /**
     * States reported by the status OID; getStatusData maps 1 to code 8, 2 to 2, 3 to 4 and 4 to
     * 11.
     */
    static public final int AP_IDLE = 1;
    static public final int AP_UPDATE_IN_PROGRESS = 2;
    static public final int AP_UPDATE_SUCCESSFUL = 3;
    static public final int AP_UPDATE_FAILED = 4;
    
    /**
     * Values for the file-type OID; createRowInTable only ever sends IMAGE or BOOTLOADER.
     */
    static public final int AP_TFTP_FILETYPE_CONFIG = 1;
    static public final int AP_TFTP_FILETYPE_IMAGE = 2;
    static public final int AP_TFTP_FILETYPE_BOOTLOADER = 3;
    static public final int AP_TFTP_FILETYPE_LICENSE = 4;
    

    static public final int AP_TFTP_FILEMODE_ASCII = 1;
    static public final int AP_TFTP_FILEMODE_BIN = 2;
    
    /**
     * createRowInTable always sends DOWNLOAD.
     */
    static public final int AP_TFTP_FILEOPERATION_UPLOAD = 1;
    static public final int AP_TFTP_FILEOPERATION_DOWNLOAD = 2;
    static public final int AP_TFTP_FILEOPERATION_DOWNLOADandREBOOT = 3;

    
    
    
	/**
	 * Returns a 3 component version array. Only the first component is set, to a fixed value.
	 * @param devid  deviceobject
	 * @return String array of 3 components
	 */
	@Override
	public String[] getDeviceVersion(DevID devid)
	{
		// Elements 1 and 2 stay null, so callers reading them get null.
		String versionStr[] = new String[3];
	
		versionStr[0] = "one";
	
		return versionStr;
		}// getDeviceVersion() --------------------------------------------


    @Override
    public SWUStatusData startDownload(String tftpAddress, String fileName, String DownloadDestination, String filetype ) throws Exception
    {
    	FirmwareUpdateTornadoComponent.trace(7, "hp520wla::startDownload");
    	
    	// Exceptions are traced and not rethrown; they leave code 11. The caller reads the outcome
    	// from the returned m_status.
    	try {
    		createRowInTable(tftpAddress, fileName, DownloadDestination, filetype);
    	
        
	      } catch(Exception ex)
	      {
	    	  FirmwareUpdateTornadoComponent.trace(7, "hp520wla::startDownload createRowInTable Exception ex: " + ex);
	    	  // Code 11 is also what createRowInTable sets on a rejected set and what
	    	  // getStatusData sets when the device reports failure, so the caller cannot tell
	    	  // these cases apart by code.
	    	  m_status.setCode(11);
	      }
	      return m_status;
    }
    
    
     @Override
     public void createRowInTable( String tftpAddress, String fileName, String DownloadDestination, String filetype ) throws UnknownHostException, RuntimeException
        {
    	     	
        
    	FirmwareUpdateTornadoComponent.trace(7, "hp520wla::createRowInTable");
    	
    	// Only the string "boot_code", in any letter case, selects the bootloader; any other
    	// value, "config" included, sends an image. A null filetype throws NullPointerException on
    	// the check below, which startDownload turns into code 11.
    	int downloadFileType = AP_TFTP_FILETYPE_IMAGE;
    	
          PropertyDB m_propDb = FirmwareUpdateTornadoComponent.FwupropDb;
          m_propDb.getInteger(null, "TFTP_PORT", 69);

            FirmwareUpdateTornadoComponent.trace(7, "hp520wla::fileName: " + fileName + " tftpAddress: " + tftpAddress);
        	
        	FirmwareUpdateTornadoComponent.trace(0,"file type for downlaod is : " + filetype);
        	if ( filetype.equalsIgnoreCase("boot_code"))
        	{
        		downloadFileType = AP_TFTP_FILETYPE_BOOTLOADER;
        	}
        	
 
          // Replaces the shared m_req field with a new message aimed at m_ftarget.
          m_req = m_snmp.createMsg(m_ftarget);
          
          // The TFTP server address is sent as an SNMP IpAddress value rather than a string, so
          // tftpAddress must be an address string that AsnObj accepts for that type.
          AsnObj tftpIp = new AsnObj();
          // 64 is the SNMP IpAddress type
          tftpIp.set((byte) 64, tftpAddress);
          
          // All four varbinds go in a single set request, the operation type among them, so the
          // device gets its parameters and the download command together.
          m_req.getPdu().addVB(OID_hpwapTFTPServerAddress, tftpIp);
          m_req.getPdu().addVB(OID_hpwapTFTPDownloadFilename, new AsnObj(fileName));
          m_req.getPdu().addVB(OID_hpwapTFTPDownloadFileType, new AsnObj(downloadFileType));
          m_req.getPdu().addVB(OID_hpwapTFTPOperationType, new AsnObj(AP_TFTP_FILEOPERATION_DOWNLOAD));
          

          Msg resp = m_snmp.set(m_ftarget, m_req);
         
          // On success m_status is not touched and keeps whatever code and text it held before.
          if(!resp.isOk()){
        	  processSnmpMsgForError(resp, "hpAP520wla:createRowInTable", "set");
              m_status.setCode(11);
              m_status.setLongText("createRowInTable set failed for tftp transfer in device");
         
          }
          
        	return;
          
        }// createRowInTable() -------------------------------------------------------------
        
        @Override
        public void startReboot() throws Exception {

        	FirmwareUpdateTornadoComponent.trace(7, "hp520wla::startReboot");
            
              
            m_req = m_snmp.createMsg(m_ftarget);
            // Writing 1 to the boot-device OID is the only reboot request this driver sends.
            m_req.getPdu().addVB(OID_hpwapBootDevice, new AsnObj(1));
            
            Msg resp = m_snmp.set(m_ftarget, m_req);
            if(!resp.isOk())
            	processSnmpMsgForError(resp, "hpAP520wla:startReboot", "set");
                  
            // Blocks the calling thread for 25 seconds, even when the set above failed, so the
            // caller resumes only after that interval.
            Thread.sleep(1000 * 25);
        }
        
          @Override
          public boolean scheduleRebootAt(Date d) throws Exception
      {
      	
        // Scheduled reboots are not supported: no request is sent and false is always returned, as
        // in scheduleRebootAfter.
        return false;
      	
      }

      @Override
      public boolean scheduleRebootAfter(int day, int hour, int mins) throws Exception
      {
      	
        return false;
      	
      }

        @Override
        public com.hp.nis.fwu.common.data.SWUStatusData getStatusData() 
        throws Exception {

        	FirmwareUpdateTornadoComponent.trace(7, "hp520wla::getStatusData");
            
            // Any value outside 1 to 4 matches none of the checks below and leaves m_status
            // unchanged. For example, a status of 3 sets code 4.
            long status = getLong(OID_hpwapTFTPOperationStatus);
            
            if(status == AP_UPDATE_SUCCESSFUL)
            	m_status.setCode(4);
            
             if(status == AP_UPDATE_IN_PROGRESS)
            	m_status.setCode(2);
            
              if(status == AP_UPDATE_FAILED)
            	m_status.setCode(11);
              
              
              if(status == AP_IDLE)
              	m_status.setCode(8);
           
              FirmwareUpdateTornadoComponent.trace(7, "hp520wla::getStatusData status: " + status + " m_status: " + m_status);
            
            return m_status;
        }// getStatusData() ---------------------------------------------------

    
        /**
         * Ignores the given properties and keeps no state.
         */
        @Override
        public void initialize(PropertyDB propDb)
        {

        }// initialize() -------------------------------------------------------

        @Override
        public boolean myDevice(DeviceDataIF deviceData)
        {
            // Accepts any device, whatever its data.
            return true;
        }// myDevice()

        /**
         * Adapter that passes trace and stack-trace calls to the component's static tracer, which
         * is captured when the adapter is built.
         */
        private class fwuTracer implements TracerIF{

            private Tracer m_tracer =  com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent.s_tracer;
            public fwuTracer()
            {
            }
            @Override
            public void trace(int severity, String content){
                m_tracer.trace(severity, content);
            }

            public void stackTrace(int severity, String msg, Throwable t){
                m_tracer.stackTrace(severity, msg, t);
            }
        } //fwuTracer --------------------------------------------------------------------------

   /**
    * Returns 1 when the device version is at or above str1 and -1 otherwise, so equal versions
    * give 1; 0 is never returned.
    */
   @Override
   public int  versionCompare(String str1, String DeviceVersion)
   {
   	    FirmwareUpdateTornadoComponent.trace(0,"hpAP520wl::versionCompare str1: " + str1 + " : DeviceVersion: " + DeviceVersion );
   	    
   	    // For example, with str1 "3_1_5" and device "3_2_0", the first parts are equal and 2 > 1,
   	    // so the result is 1. With device "3_1_4", the first two parts match but 4 < 5, so the
   	    // result is -1. With device "2_9_9" against "3_0_0", the first part is lower, and every
   	    // later branch needs the first parts to be equal, so the result is -1.
   	    int result = 0;
        String st1_P1 = null;
        String st1_P2 = null;
        String st1_P3 = null;
        
        String DeviceVersion_P1 = null;
        String DeviceVersion_P2 = null;
        String DeviceVersion_P3 = null;
        

        
        // Each string must have at least three "_"-separated parts, each a base-10 int. Fewer
        // parts throw NoSuchElementException and non-numeric parts throw NumberFormatException,
        // and neither is caught here. Parts after the third are ignored, and a null string throws
        // NullPointerException.
        StringTokenizer st1 = new StringTokenizer(str1,"_");
        StringTokenizer st2 = new StringTokenizer(DeviceVersion,"_");
        
				
        st1_P1 = (String)st1.nextElement();
        st1_P2 = (String)st1.nextElement();
        st1_P3 = (String)st1.nextElement(); 
        
        int i_st1_P1 = Integer.parseInt(st1_P1);
        int i_st1_P2 = Integer.parseInt(st1_P2);
        int i_st1_P3 = Integer.parseInt(st1_P3);
        
       
        FirmwareUpdateTornadoComponent.trace(0,"hpAP520wl::versionCompare st1_P1: " + st1_P1 + " st1_P2: " + st1_P2 + 
			 					" st1_P3: " + st1_P3 );

        DeviceVersion_P1 = (String)st2.nextElement();
        DeviceVersion_P2 = (String)st2.nextElement();
        DeviceVersion_P3 = (String)st2.nextElement();
        
       
        int i_DeviceVersion_P1 = Integer.parseInt(DeviceVersion_P1);
        int i_DeviceVersion_P2 = Integer.parseInt(DeviceVersion_P2);
        int i_DeviceVersion_P3 = Integer.parseInt(DeviceVersion_P3);
       
     
        FirmwareUpdateTornadoComponent.trace(0,"hpAP520wl::versionCompare DeviceVersion_P1: " + DeviceVersion_P1 +
						     " DeviceVersion_P2: " + DeviceVersion_P2 + " DeviceVersion_P3: " + DeviceVersion_P3 );
        
                
        //compare each component of the version string
        if (i_DeviceVersion_P1 > i_st1_P1){
            FirmwareUpdateTornadoComponent.trace(0,"hpAP520wl::versionCompare i_DeviceVersion_P1 > i_st1_P1");
            result = 1;
        }else if( (i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 > i_st1_P2)){
            FirmwareUpdateTornadoComponent.trace(0,"hpAP520wl::versionCompare (i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 > i_st1_P2)");
            result = 1;
           // device image version exceeds data file ver
        }else if( (i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 == i_st1_P2)
        						&& (i_DeviceVersion_P3 >= i_st1_P3)){
            FirmwareUpdateTornadoComponent.trace(0,"hpAP520wl::versionCompare " +
				     "(i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 == i_st1_P2) && (i_DeviceVersion_P3 >= i_st1_P3");
            // Third parts are compared with >=, so identical versions count as the device being
            // current.
            result = 1;
        }else{
          //device image earlier then data file
            result = -1;
        }

   	
        return result;
   } //versionCompare() ----------------------------------------------------------------
        

      
          
        
    
	
}
