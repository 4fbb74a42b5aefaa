/*
 * Drives a firmware update on a wireless access point over SNMP. startDownload sends the TFTP
 * server, image name, protocol and an update trigger in one set request. getStatusData polls the
 * upgrade status object and maps it onto the code held in the shared m_status. startReboot writes
 * the reboot control object, getDeviceVersion reads the software version string, and
 * versionCompare orders two underscore-separated versions. The methods work through the inherited
 * m_snmp, m_ftarget, m_req and m_status fields, and main calls init before starting the download
 * and then polls status until a final code or its tries run out.
 */
package com.hp.nis.drivers.fwu;

import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;

public class HpAP530 extends Hpicf
{

   public HpAP530()
   {
   }

   /**
    * Only the OIDs ending in ".0" are scalar instances that the code below reads or writes; the
    * shorter ones are parent nodes of that subtree and are not sent anywhere here.
    */
   public static final String OID_hpWlanIap					=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2";
   public static final String OID_hpWlanSystem					=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2";
   public static final String OID_hpWlanSystemMIB				=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1";
   public static final String OID_hpWlanSystemSoftware				=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.1";
   public static final String OID_hpWlanSystemSWUpgradeProtocol		=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.1.3.0";
   public static final String OID_hpWlanSystemSWUpgradeServerIp		=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.1.4.0";
   public static final String OID_hpWlanSystemSWUpgradeFilename		=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.1.5.0";
   public static final String OID_hpWlanSystemSWUpgradeUpdate			=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.1.8.0";
   public static final String OID_hpWlanSystemSWUpgradeStatus			=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.1.9.0";
   public static final String OID_hpWlanSystemSWVersion			=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.1.1.0";
   public static final String OID_hpWlanSystemResetMgmt 			=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.2";
   public static final String OID_hpWlanSystemRebootControl 			=  ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.2.1.0";

   /**
    * Value written to the reboot control object by startReboot.
    */
   public static final int REBOOT 				=     1;

   /**
    * Values read back from the upgrade status object; getStatusData has no branch for SCPFAILURE,
    * so that value, like any other unlisted one, leaves m_status unchanged.
    */
   public static final int	NOTINITIATED 			=     1;
   public static final int	SUCCESS 			=     2;
   public static final int	FAILURE 			=     3;
   public static final int	INPROGRESS 			=     4;
   public static final int	INVALIDPARAM 			=     5;
   public static final int	INVALIDFILE 			=     6;
   public static final int  	FTPFAILURE 			=     7;
   public static final int	SCPFAILURE 			=     8;
   public static final int	TFTPFAILURE 			=     9;

   /**
    * YES is written to the update trigger; the others select the transfer protocol, and only TFTP
    * is ever sent.
    */
   public static final int  	YES 				=     1;
   public static final int	NONE 				=     0;
   public static final int 	FTP 				=     1;
   public static final int	SCP 				=     2;
   public static final int 	TFTP 			=     3;


     /**
      * Only tftpAddress and fileName reach the device, because createRowInTable ignores its image
      * location and filetype arguments. The returned m_status is changed here only on a failed set
      * (code 11); on success it keeps whatever code it already held.
      */
     public SWUStatusData
      startDownload( String tftpAddress,
         String fileName,
         String DownloadDestination,
         String filetype) throws Exception
   {
		FirmwareUpdateTornadoComponent.trace(0, "hpAP530 driver:startDownload");
      createRowInTable( tftpAddress,fileName,DownloadDestination ,  filetype);
      return m_status;
   }

    /**
     * All four varbinds go in one message, so the device gets protocol, file name, server address
     * and the update trigger in a single set request, with the trigger placed last.
     */
    public void createRowInTable(String tftpAddress,
                                 String swImageName,
                                 String swImageLoc,
                                 String filetype) throws
         java.net.UnknownHostException, RuntimeException
   {
     FirmwareUpdateTornadoComponent.trace(0, "hpAP530::createRowInTable " );

      AsnObj tftpIp;

      // Overwrites the shared m_req, replacing any message built earlier, such as the one left by
      // getDeviceVersion.
      m_req = m_snmp.createMsg( m_ftarget );

      m_req.getPdu().addVB(OID_hpWlanSystemSWUpgradeProtocol, new AsnObj(TFTP));

      m_req.getPdu().addVB((OID_hpWlanSystemSWUpgradeFilename), new AsnObj(swImageName));

      tftpIp = new AsnObj();
      // 0x40 is the SNMP IpAddress application tag, so the server address is typed as IpAddress
      // rather than as an octet string like the file name.
      tftpIp.set((byte)0x40, tftpAddress);
      m_req.getPdu().addVB((OID_hpWlanSystemSWUpgradeServerIp), tftpIp);

      m_req.getPdu().addVB( (OID_hpWlanSystemSWUpgradeUpdate), new AsnObj( YES ) );

      Msg resp = m_snmp.set( m_ftarget, m_req );

      if ( resp.isOk() == false )
      {
        FirmwareUpdateTornadoComponent.trace(0,"Snmp Set failed" );
	processSnmpMsgForError(resp, "hpAP530:createRowInTable", "set");
        // Code 11 is the value the poll loop in main reports as a download error.
        m_status.setCode(11);
        m_status.setLongText("createRowInTable set failed for tftp transfer in device");
      }
      else
      {
      	FirmwareUpdateTornadoComponent.trace(0,"hpAP530:createRowInTableSnmp Set success");
      }
   }

   /**
    * Every exception inside is caught and only traced, and a failed set is only passed to
    * processSnmpMsgForError, so callers never see a reboot failure despite the throws clause.
    */
   public void startReboot() throws Exception
   {
       try {
    	  Msg req = m_snmp.createMsg( m_ftarget );
          req.getPdu().addVB(  OID_hpWlanSystemRebootControl , new AsnObj( REBOOT ) );
          Msg resp = m_snmp.set( m_ftarget, req );
		  if ( resp.isOk() == false )
		  {
        	 FirmwareUpdateTornadoComponent.trace(0,"hpAP530:startReboot:Snmp Set failed" );
             processSnmpMsgForError(resp, "hpAP530:startReboot", "set");
           }
		  else
          {
          	FirmwareUpdateTornadoComponent.trace(0,"hpAP530:Rebooting successful ...");
          }
       }
       catch( Exception ex )
       {
          FirmwareUpdateTornadoComponent.trace(0,"hpAP530::startReboot set exception: " + ex );
       }
       FirmwareUpdateTornadoComponent.trace(0, "hpAP530 driver:startReboot");
   }

   /**
    * Scheduled reboots are not supported; both scheduling methods return false without contacting
    * the device.
    */
   public boolean scheduleRebootAt(Date d) throws Exception
   {
       return false;
   }

   public boolean scheduleRebootAfter(int day, int hour, int mins) throws Exception
   {
       return false;
   }

   /**
    * Example mapping: a read of 4 (INPROGRESS) sets code 2, 2 (SUCCESS) sets code 5, and 1, 3, 5,
    * 6, 7 or 9 set code 11. If the get fails or throws, status stays 0, matches no branch, and
    * m_status keeps its previous code unless the device was judged unreachable.
    */
   public SWUStatusData getStatusData() throws Exception
   {
      long     status= 0;
      boolean  isReachable=true;

      try
      {
         Msg req = m_snmp.createMsg( m_ftarget );

         req.getPdu().addOid( OID_hpWlanSystemSWUpgradeStatus );

         Msg resp = m_snmp.get( m_ftarget, req );

         if ( resp.isOk() )
         {
            Pdu pdu = resp.getPdu();

            // pdu.getVal( 0 ) returns the first valueBinding in
            // the PDU.  Usually only one varBind in the PDU.
            // Note: If multiple varBinds in the PDU or more than
            // one requestBinding in the message use
            // pdu.getValsSize() to size the range.

            status = pdu.getVal( 0 ).asInt();
         }
	else
	{
		FirmwareUpdateTornadoComponent.trace(0, "getStatusData SNMP Resp: " + resp.getMsgErrName() );
	}

	// Message error 4 is taken to mean the device did not answer; it is checked even after a
	// successful response. An exception before this line leaves isReachable true.
	if( resp.getMsgErr()== 4)
		isReachable = false;
      }
      catch( Exception ex )
      {
         FirmwareUpdateTornadoComponent.trace(0,"hpAP530::getStatusData m_snmp.get exception: " + ex );
      }

      // Unreachability is tested first, so it wins over any status value and sets code 5, the same
      // code as success, which main treats as finished.
      if ( !isReachable )
      {
        m_status.setCode(5);
      }
      else if( NOTINITIATED == status )
      {
        m_status.setCode(11);
      }
      else if( FAILURE == status )
      {
        m_status.setCode(11);
      }
      else if( INVALIDPARAM == status )
      {
         m_status.setCode(11);
      }
      else if( INVALIDFILE == status )
      {
        m_status.setCode(11);
      }
      else if( FTPFAILURE == status )
      {
         m_status.setCode(11);
      }
      else if( TFTPFAILURE == status )
      {
         m_status.setCode(11);
      }
      else if( SUCCESS == status )
      {
	  m_status.setCode(5);
      }
      else if( INPROGRESS == status )
      {
	  m_status.setCode(2);
      }

     FirmwareUpdateTornadoComponent.trace(0, "hpAP530::getStatusData  status: " + status + " m_status: " + m_status);
     return m_status;

   }

   /**
    * Accepts any device without looking at its data.
    */
   public boolean myDevice( DeviceDataIF deviceData )
   {
      return true;
   }

    /**
     * Fixed driver version number.
     */
    public int getVersion()
   {
       return 1;
   }


    /**
     * result[0] holds the version string or "timeout", and result[1] is set to "1" only on
     * success, otherwise it stays null. init runs at the start and release after the catch, so the
     * connection is released on every path except the early null return.
     */
    public String[] getDeviceVersion( DevID devid )
    {
        String[] result=new String[2];
       FirmwareUpdateTornadoComponent.trace(0, "getDeviceVersion");
	  try
      {
        	init( devid );

            // create msg
            m_req = m_snmp.createMsg( m_ftarget );
            m_req.getPdu().addOid(OID_hpWlanSystemSWVersion);
            if(m_snmp == null)
            {
                result[0]= "timeout";
                FirmwareUpdateTornadoComponent.trace(0,"Lorenz::getDeviceVersion m_snmp == null");
                return result;
            }

            Msg resp = m_snmp.get( m_ftarget, m_req);
            if ( resp.isOk() == false )
            {
                String pduBindErr = resp.getVarBindErrName();
                processSnmpMsgForError(resp, "Lorenz:getDeviceVersion", "get");
                // A missing instance only adds a trace line; the caller still gets "timeout".
                if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST"))
                {
                    FirmwareUpdateTornadoComponent.trace(0, "SNMP-> ERROR :VARBIND_NO_SUCH_INST");
                }
                result[0]= "timeout";
            }
            else
            {
                result[0]=resp.getPdu().getVal(0).asString();
                FirmwareUpdateTornadoComponent.trace(0,"Primary Version : " +result[0]);
                // The running version is not read from the device; it is always reported as 1.
                int runningVer=1;
                result[1]=String.valueOf(runningVer);
            }

        }
        catch ( Exception e )
        {
                result[0]= "timeout";
                FirmwareUpdateTornadoComponent.stackTrace(0, "Lorenz::getDeviceVersion", e);
        }

         release();
        return result;

    }

    /**
     * Both strings must have at least three '_'-separated tokens, or nextElement throws
     * NoSuchElementException. A non-numeric part counts as 0. The method returns 1 if the device
     * version is newer, 0 if equal, and -1 if older or a development build. Example: version
     * "1_2_3" and device "1_3_0" give equal first parts, then 3 > 2 in the second, so the result
     * is 1.
     */
    public int versionCompare(String version, String DeviceVersion) {

        int result = 0;

        boolean isDevCode = false;
        String st1_P1 = null;
        String st1_P2 = null;
        String st1_P3 = null;
        String DeviceVersion_P1 = null;
        String DeviceVersion_P2 = null;
        String DeviceVersion_P3 = null;

        StringTokenizer st1 = new StringTokenizer(version, "_");
        StringTokenizer st2 = new StringTokenizer(DeviceVersion, "_");

        st1_P1 = (String) st1.nextElement();
        st1_P2 = (String) st1.nextElement();
	 st1_P3 = (String) st1.nextElement();

        int i_st1_P1;
        try {
            i_st1_P1 = Integer.parseInt(st1_P1);
        } catch (NumberFormatException nme) {
            i_st1_P1 = 0;
        }
        int i_st1_P2;
        try {
            i_st1_P2 = Integer.parseInt(st1_P2);
        } catch (NumberFormatException nme) {
            i_st1_P2 = 0;
        }
        int i_st1_P3;
        try {
            i_st1_P3 = Integer.parseInt(st1_P3);
        } catch (NumberFormatException nme) {
            i_st1_P3 = 0;
        }
        DeviceVersion_P1 = (String) st2.nextElement();
        DeviceVersion_P2 = (String) st2.nextElement();
        DeviceVersion_P3 = (String) st2.nextElement();
        int i_DeviceVersion_P1;
        try {
            i_DeviceVersion_P1 = Integer.parseInt(DeviceVersion_P1);
        } catch (NumberFormatException nme) {
            i_DeviceVersion_P1 = 0;
        }
        int i_DeviceVersion_P2;
        try {
            i_DeviceVersion_P2 = Integer.parseInt(DeviceVersion_P2);
        } catch (NumberFormatException nme) {
            i_DeviceVersion_P2 = 0;
        }
        int i_DeviceVersion_P3;
        try {
            i_DeviceVersion_P3 = Integer.parseInt(DeviceVersion_P3);
        } catch (NumberFormatException nme) {
            i_DeviceVersion_P3 = 0;
        }


        // An 'X' in the device's third or second part marks a development build, which returns -1
        // before any numeric comparison; the version argument is not checked this way.
        int index = DeviceVersion_P3.indexOf('X');
        if (index != -1) {

            isDevCode = true;
            return -1;
        }

        index = DeviceVersion_P2.indexOf('X');
        if (index != -1) {

            isDevCode = true;
            return -1;

        }

        // Compares the first, second and third parts in turn, and a later part decides only when
        // all earlier ones are equal.
        if (i_DeviceVersion_P1 > i_st1_P1) {
            result = 1;
        } else if (i_DeviceVersion_P1 == i_st1_P1) {
            if (i_DeviceVersion_P2 > i_st1_P2) {
                result = 1;
            } else if (i_DeviceVersion_P2 == i_st1_P2) {
                if (i_DeviceVersion_P3 > i_st1_P3) {
                    result = 1;
                } else if (i_DeviceVersion_P3 == i_st1_P3) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }
        } else {
            result = -1;
        }

        return result;

    }

    /**
     * Test harness: targets a fixed address that the device_ip system property can override, uses
     * SNMP v1 community strings, reads the version, starts one download and then polls status.
     */
    public static void main( String[] args) throws Exception
   {
      String tftpAddress = "172.16.100.6";
   	String versionFileName = "WA.00.22.t.img";
   	String DownloadDestination = "/os/";
   	String device_ip = System.getProperty("device_ip", "172.16.100.8");
      HpAP530 ap530wla = new HpAP530();

      DevID devID = new DevID( InetAddress.getByName( device_ip),"alpha");
     // 225 polls with a 10 second sleep between them give roughly 37.5 minutes (2250 seconds) of
     // waiting plus request time.
     int tries = 225;
      int timeout_time = 10*1000;
      int timeout_time_reboot = 6*1000;
      boolean isDone = false;
      boolean forceReboot = false;
      SWUStatusData  s=new SWUStatusData();

      devID.setActiveSnmpVersion( 1 );
      devID.setSnmpParameters( "public", "private" );

      try
      {
        String [] versions = ap530wla.getDeviceVersion( devID );

        System.out.println("Primary version:" + versions[0] );
        System.out.println("Running version:" + versions[1] );
        // init is called again because getDeviceVersion releases the connection at its end.
        ap530wla.init( devID );

        ap530wla.startDownload(tftpAddress, versionFileName,DownloadDestination,"op_code");
      }
      catch( Exception ex1 )
      {
         System.out.println("fwuUpdate::beginUpdate ex1: " + ex1 + " deviceIP: " + devID.getIpAddress() );
      }

      // The post-decrement runs the body 225 times, with tries going from 224 down to 0 inside the
      // loop.
      while( 0 < tries-- )
      {
        try
        {
         s = ap530wla.getStatusData();
        }
        catch( Exception e)
        {
         System.out.println("fwuUpdate::beginUpdate e:  " + e.toString() );
        }
	System.out.println("fwuUpdate::beginUpdate Device: " + devID.getIpAddress() + " Status: " + s + " tries: " + tries );

       // An error code is logged but does not end the loop, so polling goes on until a code of 4
       // or 5 or the tries run out.
       if ( 11 == s.getCode() )
        {
           System.out.println("fwuUpdate::error occured during download : "+s);
               if(tries==1)
                  isDone = true;
      	 }

         // Codes 4 and 5 both end polling; with forceReboot false, startReboot is never called
         // here.
         if ( 4 == s.getCode() )
         {
         try
            {

            if ( forceReboot )
            {
                System.out.println("fwuMonitor::timerFired forceReboot");
                ap530wla.startReboot() ;
               Thread.sleep( timeout_time_reboot );
                System.out.println("Wait "+ timeout_time_reboot +" miliseconds......");
                System.out.println("Wait "+ timeout_time_reboot +" miliseconds......Done");

            }
            }
            catch( Exception ex2 )
            {
               System.out.println("fwuMonitor::timerFired Exception ex2: " + ex2 );
            }
           isDone = true;
            break;
         }
	  else if(5 == s.getCode())
        {
            // On code 5 the harness waits 6 seconds even though no reboot is requested.
            try
      	{
      	    if ( forceReboot )
            {
               ap530wla.startReboot() ;
            }
            Thread.sleep( timeout_time_reboot );
 	      System.out.println("Wait "+ timeout_time_reboot +" miliseconds......");
 	      System.out.println("Wait "+ timeout_time_reboot +" miliseconds......Done");
      	}
      	catch( Exception ex )
         {
            System.out.println("fwuMonitor::timerFired Exception ex: " + ex );
         }

        isDone = true;

	  	break;
      }
      else
      {
          // Any other code, such as 2 for in progress or 11 after an error, waits 10 seconds
          // before the next poll.
          try
		{
        		Thread.sleep( timeout_time );
		}
	      catch( Exception e )
        	{
            		System.out.println("fwuMonitor::timerFired Exception e: " + e );
	      }

      }
     }


   }
}
