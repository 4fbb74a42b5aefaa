/*
 * Drives firmware updates, reloads and version queries for one network device, using SNMP sets and
 * gets on a fixed group of object IDs plus CLI sessions. init stores the device identity, opens
 * the SNMP target and creates the status object. startDownload, startReboot and updateStatus use
 * what init sets up, so init must run first. updateStatus polls the image-load object and moves
 * the shared SWUStatusData code from one value to the next, using the code it had before.
 * getDeviceVersion and the two reboot-scheduling methods each open their own CLI session, log in,
 * send commands, read the replies and log out.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.drivers.util.GenDevice;
import com.hp.nis.fwu.common.FwuDeviceIF;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *   Provides snAg oid specific data.
 */

public class SnAg extends GenDevice implements FwuDeviceIF {
    /**
     * Common prefix of every object ID used here; each constant below adds a sub-identifier and
     * the ".0" instance suffix.
     */
    public static final String SNAG = ".1.3.6.1.4.1.11.2.3.7.11.12.1.2.1";
    /**
     * Written by startReboot with RELOAD_RESET.
     */
    public static final String OID_snAgReload =
                                    SNAG + ".1.0";
    /**
     * Written by startDownload with an IpAddress-typed value.
     */
    public static final String OID_snAgTftpServerIp =
                                    SNAG + ".5.0";
    /**
     * Written by startDownload with the image file name.
     */
    public static final String OID_snAgImgFname =
                                    SNAG + ".6.0";
    /**
     * Used both ways: startDownload writes the flash destination here, and updateStatus reads the
     * same object back as the TFTP status number.
     */
    public static final String OID_snAgImgLoad =
                                    SNAG + ".7.0";
    /**
     * Each set carries the device's SNMP write community in this object, ahead of the other
     * values.
     */
    public static final String OID_snAgGblPassword =
                                    SNAG + ".15.0";

    // tftp download status values

    // unknown status
    protected static final int TFTP_UNKNOWN = 0;

    // the file loaded/loading successfully
    static final int TFTP_NORMAL = 1;

    // tftp timed out for some reason
    static final int TFTP_TIMEOUT = 6;

    // remote file not found
    static final int TFTP_REMOTE_NO_FILE = 10;

    //tftp transfer failed
    static final int TFTP_ERROR = 17;

    // the file was correctly downloaded and it is being burned now
    static final int TFTP_LOADING = 18;

    // Upload runtime image to its primary location.
    static final int TFTP_UPLOAD_PRIMARY   = 19;

    // Download runtime image from its primary location.
    static final int TFTP_DOWNLOAD_PRIMARY = 20;

    // Upload runtime image to its secondary location.
    static final int TFTP_UPLOAD_SECONDARY = 21;

    // Download runtime image from its secondary location.
    static final int TFTP_DOWNLOAD_SECONDARY = 22;

    // Download the monitor image from its default location.
    static final int TFTP_DOWNLOAD_MP_MONITOR = 31;

    // file type is not the correct one for this product
    static final int TFTP_WRONG_FILE_TYPE = 23;

    // reload command running
    static final int RELOAD_RUNNING = 2;

    // reload command finished with success
    static final int RELOAD_RESET = 3;

    /**
     * Holds the property set handed to initialize.
     */
    private PropertyDB m_privateData;
    /**
     * Set by init; supplies the host address, the write community and the CLI session target for
     * the reboot-scheduling methods.
     */
    DevID        m_devID;
    /**
     * Created anew by each init and then changed in place by startDownload and updateStatus.
     * updateStatus reads its previous code to choose the next one, so it carries state from one
     * poll to the next.
     */
    SWUStatusData m_status;
    /**
     * Each SNMP method replaces this with a new message before adding values, so no request
     * content carries over from one call to the next.
     */
    Msg m_req;

    /**
     * Only stores the properties; it opens no connection.
     */
    public void initialize( PropertyDB props )
    {
        m_privateData = props;
    }

    /**
     * @return true
     */
    public boolean
        myDevice(
            DeviceDataIF dev)
    {
         // Accepts every device and ignores its data.
         return true;
    }

    /**
     * Returns the current version of the device driver.
     *
     */
    public int
        getVersion()
    {
        return 1;
    }

    public void release()
    {
        // Destroys the inherited SNMP session that the set and get calls in this class use.
        m_snmp.destroy();
    }

    public void init(DevID devID) throws Exception
    {
        m_devID = devID;
        // Applied to the target only after open succeeds, so these values govern every later get
        // and set on it.
        int[] timeout = { 150000, 3000, 3000 };

        // A new status object drops any code left by an earlier device session, so updateStatus
        // starts from code 0.
        m_status = new SWUStatusData();

        try {
            // If open or setTimeout fails, the exception is traced with the host address and
            // rethrown unchanged to the caller.
            open(m_devID);
            m_ftarget.setTimeout(timeout);
        }
        catch (Exception ioexp) {
                FirmwareUpdateTornadoComponent.trace
                                (5,
                                 "SnAg::init  devID.getAddress().getHostAddress(): "
                                 + m_devID.getAddress().getHostAddress()
                                 + " could not create snmp object");
                throw ioexp;
        }
    }

    /**
     * Builds one SNMP set holding four values in this order: community, TFTP server address, file
     * name, and destination. Returns the shared status object; callers then poll getStatusData to
     * follow the transfer.
     */
    public SWUStatusData startDownload(String tftpAddress,
                                      String fileName,
                                      String DownloadDestination,
                                      String filetype
                                      ) throws Exception {
       // The destination defaults to primary. Only "/os/secondary", with case ignored, switches
       // it. "/os/primary" adds just a trace, and any other string, such as "/os/backup", also
       // loads to primary.
       int FlashDestination = TFTP_DOWNLOAD_PRIMARY;
            if(DownloadDestination.compareToIgnoreCase("/os/secondary") == 0) {
                FlashDestination = TFTP_DOWNLOAD_SECONDARY;
            }
            if(DownloadDestination.compareToIgnoreCase("/os/primary") == 0) {
                FirmwareUpdateTornadoComponent.trace(7,"SnAg::startDownload Primary");
            }

        PropertyDB m_propDb = FirmwareUpdateTornadoComponent.FwupropDb;

        // A new message is built for this device's target; it replaces the one held from any
        // earlier call.
        m_req = m_snmp.createMsg( m_ftarget );

        // Enter the read-write community name
        m_req.getPdu().addVB( OID_snAgGblPassword,
                                 new AsnObj( m_devID.getSnmpWriteCommunityName() ));

        AsnObj tftpIp = new AsnObj();
        // The address string is tagged with the SNMP IpAddress type 0x40 instead of being sent as
        // a plain string value.
        tftpIp.set( (byte)0x40,  tftpAddress);
        // TFTP server IP address
        m_req.getPdu().addVB( OID_snAgTftpServerIp,
                              tftpIp );

        // Filename
        m_req.getPdu().addVB( OID_snAgImgFname,
                                new AsnObj( fileName ));

        // Image Load
        m_req.getPdu().addVB( OID_snAgImgLoad,
                                new AsnObj( FlashDestination ));
        FirmwareUpdateTornadoComponent.trace(7,
                                             "SnAg::startDownload "
                                             + " devID.getAddress().getHostAddress(): "
                                             + m_devID.getAddress().getHostAddress()
                                             + " tftpAddress: " + tftpAddress
                                             + " fileName: " + fileName
                                             + " FlashDestination: " + FlashDestination
                                             + " DownloadDestination: " + DownloadDestination);

        // Set

        Msg resp = m_snmp.set( m_ftarget, m_req );

        // A rejected set is traced and marks the status with code 11, the same code updateStatus
        // gives TFTP errors. No exception is raised.
        if( !resp.isOk() ) {
                   processSnmpMsgForError(resp, "SnAg:startDownload", "set");

                   m_status.setCode(11);
                   m_status.setLongText("createRowInTable set failed for tftp transfer on device" );
        }
        // On success the status is returned untouched, as left by init or by earlier polls.
        return m_status;
    }

    /**
     *   Command device to reboot
     */
    public void startReboot() throws Exception
    {
        // The reload is one set of the community plus RELOAD_RESET on the reload object.
        m_req = m_snmp.createMsg( m_ftarget );

        // Enter the read-write community name
        m_req.getPdu().addVB( OID_snAgGblPassword,
                                 new AsnObj( m_devID.getSnmpWriteCommunityName() ));

        // Reboot
        m_req.getPdu().addVB( OID_snAgReload,
                                 new AsnObj( RELOAD_RESET ));
        Msg resp = m_snmp.set( m_ftarget, m_req );
        // A failed set is only traced; the status object is not changed and no exception is
        // thrown.
        if( !resp.isOk() ) {
                processSnmpMsgForError(resp, "SnAg:startReboot", "set");
        }
    }


    /**
     * Polls the device first, so each call costs one SNMP get, and then returns the same shared
     * object.
     */
    public SWUStatusData getStatusData() throws Exception
    {
        updateStatus();
        return m_status;
    }



    // upload
    public void updateStatus()
    {

        // Maps the image-load value to a status code. A failed get or an exception gives 5 if the
        // previous code was 2, 4 or 5, and 1 otherwise. TFTP_NORMAL gives 4 if the previous code
        // was 2 or 4, and 8 otherwise. TFTP_LOADING gives 2, and every other value gives 11. For
        // example, the polls 18, 1, then a failed get give codes 2, 4, 5.
        int tftpStatus = TFTP_UNKNOWN;

       try {

            m_req = m_snmp.createMsg( m_ftarget );
            // The request holds a single object ID, so the answer sits in varbind 0.
            m_req.getPdu().addOid( OID_snAgImgLoad  );

            Msg resp = m_snmp.get( m_ftarget, m_req );

            if( !resp.isOk() ) {
                processSnmpMsgForError(resp, "SnAg:updateStatus", "get");
               // Codes 2, 4 and 5 mark a load or reload already under way, so an unreachable
               // device in those states moves to 5 rather than 1.
               if((4 == m_status.getCode()) || (5 == m_status.getCode()) ||
                                   (2 == m_status.getCode()))
               {
                   m_status.setCode(5);
                   m_status.setLongText("");
               }
               else
               {
                   m_status.setCode(1);
                   m_status.setLongText("");
               }
                return;
            }


            // The value is read as a long and narrowed to int; a missing or non-numeric varbind
            // throws and is handled by the catch below.
            tftpStatus = (int)resp.getPdu().getVal( 0 ).asLong();
       }  catch (Exception e) {
              // Same mapping as a failed get, except that a reset to code 1 keeps the exception
              // text as the long text.
              if((4 == m_status.getCode()) || (5 == m_status.getCode()) ||
                  (2 == m_status.getCode()))
              {
                  m_status.setCode(5);
                  m_status.setLongText("");
              }
              else
              {
                    m_status.setCode(1);
                    m_status.setLongText(e.toString());
              }
            return;
       }

            // TFTP section

            if( TFTP_NORMAL == tftpStatus ) {

              // snAgImgLoad.0 does not provide information on whether the device is getting reset,
              // so a reboot state set earlier is kept.
              if( (  4 == m_status.getCode() )
                  || ( 2 == m_status.getCode() ) )
              {
                  m_status.setCode(4);
                  m_status.setLongText("");
              }
              else
              {
                  m_status.setCode(8);
                  m_status.setLongText("");
              }
            } else { // any other status values are as errors

              // TFTP_TIMEOUT, TFTP_REMOTE_NO_FILE and all other values, including TFTP_UNKNOWN,
              // end up under code 11 with different texts.
              if( TFTP_LOADING == tftpStatus ) {
                    m_status.setCode(2);
                    m_status.setLongText("");
              } else {
                   // rest are errors
                   m_status.setCode(11);

                   if( TFTP_REMOTE_NO_FILE == tftpStatus ) {
                         m_status.setLongText("TFTP No remote file");
                   }
                   else if( TFTP_TIMEOUT == tftpStatus ) {
                         m_status.setLongText("TFTP Timeout");
                   } else {
                         m_status.setLongText("TFTP Error" );
                   }
              }
            }

    }

    /**
    * Must have login/logout
    * @param devid device to query
    * @return primary, secondary and boot versions.
    */
    public String[] getDeviceVersion(DevID devid) {

        // Logs in over CLI, runs "show flash" and parses the output. result[0] gets the primary
        // version, result[1] the secondary, and result[2] is always "NA". On a login error or a
        // parse failure, result[0] becomes "timeout" and any slot not yet filled stays null.
        FwuOmegaCli driverObj = null;
        String fwuCmd = "show flash";
        // The array is always returned with three slots; slots never assigned stay null.
        String[] result = new String[3];
        String m_fwuCmd = fwuCmd;

        boolean passedLogin = false;
        String[] m_cmds = null;
        int loop =0;
        String runningVersion = "1";
        String priVersion = "none";
        String secVersion = "none";
        int uniqueToken = 0;
 		int rc = 0;

        String friendlyName = devid.getAddress().getHostAddress();
        try {
            fwuTracer fwutracer = new fwuTracer();
            driverObj = new FwuOmegaCli(devid, fwutracer, null);

            String res = "<Login: " + friendlyName + "> ";

            if (driverObj == null) {
                FirmwareUpdateTornadoComponent.trace(7,"SnAg::getDeviceVersion dObj is null");
            }
            try {
                // A CfgMgrException here returns at once; passedLogin stays false, so no logout is
                // attempted.
                rc = driverObj.loginAuthenticate();
            } catch (CfgMgrException ex) {
                result[0] = "timeout";
                return result;
            }

            // A non-zero login code is reported the same way as a thrown error, with result[0] set
            // to "timeout".
            if (rc != 0) {
                res = res + "Failed\n";
                FirmwareUpdateTornadoComponent.trace(7,"SnAg::getDeviceVersion res:" + res );
                result[0] = "timeout";
                return result;
            } else {
                FirmwareUpdateTornadoComponent.trace(7,"SnAg::getDeviceVersion m_fwuCmd:" + m_fwuCmd );
                passedLogin = true;
                res = res + "Successful\n";
            }


                String cmd = m_fwuCmd;

                String s = "";
                 res = res + "<Command: " + cmd + " ";

                // The raw reply is parsed directly below; the res text is built only for tracing.
                s = driverObj.sendCLICommand(cmd);
                if (s == null) {

                    res = res + "Failed>\n";

                } else {
                    res = res + ">\n" + s + "\n";
                }
            // The output must contain the primary marker, then the secondary marker, then "Boot
            // Image", in that order. The substrings below are cut between them, and a missing
            // marker, or no output, throws and gives "timeout" below.
            int idxPrimary = s.indexOf("Compressed Primary Code size =");
            int idxSecondary = s.indexOf("Compressed Secondary Code size =");
            int idxBootImage = s.indexOf("Boot Image");
            int idxCurrentBoot = s.indexOf("Current Boot");
            int idxVersion = 0;

            FirmwareUpdateTornadoComponent.trace(7,"Parseing Primary");

            // The primary version text runs from the first "Version" after the primary marker up
            // to the secondary marker.
            idxVersion = s.indexOf("Version", idxPrimary);
            String strPrimary = s.substring(idxVersion,idxSecondary);
             FirmwareUpdateTornadoComponent.trace(7,"Parseing strPrimary: "+ strPrimary);
            StringTokenizer st = new StringTokenizer (strPrimary);
            // Keeps the second whitespace token. For "Version 1.2 x", loop 0 stores "Version",
            // loop 1 stores "1.2" and stops. If there is only one token, that token is kept.
            while (st.hasMoreTokens())
            {
                result[0] = st.nextToken();
                FirmwareUpdateTornadoComponent.trace(7,
                                             "SnAg::getDeviceVersion result[0]: " + result[0]
                                             + " loop: " + loop);
                if ( loop == 1) {
                    break;
                }
                loop++;

            }


            FirmwareUpdateTornadoComponent.trace(7,"Parseing Secondary");
            // Must be reset so that the secondary loop also stops at its second token.
            loop = 0;
            idxVersion = s.indexOf("Version", idxSecondary);
            // The secondary text ends at "Boot Image"; if that marker is absent, substring throws.
            String strSecondary = s.substring(idxVersion,idxBootImage);
             FirmwareUpdateTornadoComponent.trace(7,"Parseing strSecondary: " + strSecondary);
            st = new StringTokenizer (strSecondary);
            while (st.hasMoreTokens())
            {
                result[1] = st.nextToken();
                FirmwareUpdateTornadoComponent.trace(7,
                                             "SnAg::getDeviceVersion result[0]: " + result[0]
                                             + " loop: " + loop);
                if ( loop == 1) {
                    break;
                }
                loop++;
            }

                 // The boot version is not parsed from the output.
                 result[2] = "NA";


        } catch (CfgMgrException | RuntimeException ex) {
                    // RuntimeException covers null output and missing markers, which show up as
                    // index errors. Only result[0] is overwritten, so result[1] keeps any value
                    // already set.
                    FirmwareUpdateTornadoComponent.trace(7,"SnAg::getDeviceVersion CfgMgrException:" + ex );
                    result[0] = "timeout";
        }

              // Logout runs only after a successful login, and a logout failure is ignored.
              if (passedLogin) {
                String res = "<Logout: " + friendlyName + "> ";

                try {
                    driverObj.logout();
                } catch (CfgMgrException ex) {
                }
              }

        return result;

    }


   // Compares Versions of currently running software and software version being loaded
       public int versionCompare(String str1, String DeviceVersion) {
       // Splits both strings at "_" and uses the first three parts. Parts one and two are compared
       // as integers, and part three as a string with case ignored. Returns 1 when DeviceVersion
       // is newer than or equal to str1, and -1 when it is older. If the first two parts match and
       // part three is lower, it returns 0. For example, str1 "7_4_b" against device "7_4_a" gives
       // 0, and against "7_5_a" gives 1.
       int result=0;
       boolean isDevCode = false;

       FirmwareUpdateTornadoComponent.trace(7,"SnAg::getDeviceVersion str1: " + str1 + " DeviceVersion: " + DeviceVersion);
       String st1_P1 = null;
       String st1_P2 = null;
       String st1_P3 = null;

       String DeviceVersion_P1 = null;
       String DeviceVersion_P2 = null;
       String DeviceVersion_P3 = null;

       StringTokenizer st1 = new StringTokenizer (str1, "_");
       StringTokenizer st2 = new StringTokenizer (DeviceVersion, "_");

       // Fewer than three parts throws NoSuchElementException, and a non-numeric first or second
       // part throws NumberFormatException; neither is caught here. Parts after the third are
       // ignored.
       st1_P1 = ( String )st1.nextElement();
       st1_P2 = ( String )st1.nextElement();
       st1_P3 = ( String )st1.nextElement();
       int i_st1_P1 =  Integer.parseInt ( st1_P1 );
       int i_st1_P2 =  Integer.parseInt ( st1_P2 );
       DeviceVersion_P1 = ( String )st2.nextElement();
       DeviceVersion_P2 = ( String )st2.nextElement();
       DeviceVersion_P3 = ( String )st2.nextElement();
       int i_DeviceVersion_P1 =  Integer.parseInt ( DeviceVersion_P1 );
       int i_DeviceVersion_P2 =  Integer.parseInt ( DeviceVersion_P2 );
       FirmwareUpdateTornadoComponent.trace(7,"SnAg::getDeviceVersion i_DeviceVersion_P1: " + i_DeviceVersion_P1);
       FirmwareUpdateTornadoComponent.trace(7,"SnAg::getDeviceVersion i_DeviceVersion_P2: " + i_DeviceVersion_P2);
       // The major part decides first; the minor part is checked only when the majors are equal.
       if ( i_DeviceVersion_P1 > i_st1_P1 ) {
           result = 1;
       } else if ( i_DeviceVersion_P1 == i_st1_P1 ) {
               if ( i_DeviceVersion_P2 > i_st1_P2 ) {
                   result = 1;
               } else if ( i_DeviceVersion_P2 == i_st1_P2 ) {
                          // A string compare, so "10" sorts below "9" in this part.
                          if( DeviceVersion_P3.compareToIgnoreCase(st1_P3) >= 0 ) {
                              result= 1;
                          }
               } else {
                   result= -1;
               }
       } else {
           result= -1;
       }

       FirmwareUpdateTornadoComponent.trace(7,"SnAg::getDeviceVersion result: " + result);
       return result;
    }


    /**
     * Adapts the component's shared tracer to TracerIF for CLI sessions. The tracer is read once,
     * when the object is built, so a later change to s_tracer does not reach an existing instance.
     */
    protected class fwuTracer implements TracerIF {
        private Tracer m_tracer =
             FirmwareUpdateTornadoComponent.s_tracer;

        public
        fwuTracer()
        {
        }

        public void
        trace(
            int severity,
            String content)
        {
            // With no shared tracer, messages go to standard output and stack traces to standard
            // error.
            if (m_tracer != null) {
                m_tracer.trace( severity, content);
            } else {
                System.out.println(content);
            }
        }

        public void
        stackTrace(
            int severity,
            String msg,
            Throwable t)
        {
            if (m_tracer != null) {
                m_tracer.stackTrace( severity, msg, t);
            } else {
                t.printStackTrace();
            }
        }

    }


   /**
    * Only traces the failure; it changes neither the status object nor the message. Callers set
    * any status code themselves.
    */
   public void processSnmpMsgForError(Msg resp, String method, String snmpOp)
   {
   int errorCode;
   String errorString = "n/a";
      errorString = resp.getErrString();
      FirmwareUpdateTornadoComponent.trace(5, snmpOp + "failed for " + method + "method");
      errorCode = resp.getMsgErr();
      // Message error code 4 gets an extra trace that reports a time-out.
      if(errorCode == 4)
      {
          FirmwareUpdateTornadoComponent.trace(5, snmpOp + "for " + method + "method timed out");
      }
      // This information has to be changed for snAg device.
      FirmwareUpdateTornadoComponent.trace(5, snmpOp + "failed for " + method + "method :  + errorStatus "+ resp.getPdu().getErrStatusName() + " : Error Index : "+ resp.getPdu().getErrIndex());
   }

   /**
    * These capability methods return fixed values without contacting the device: 1 for every TFTP
    * and enable/disable method, and 0 for getSCPStatus.
    */
   public int getTFTPStatus(DevID devID) throws Exception
   {
       // Unsupported capability
       return 1;
   }

   /**
    * This method is used get the current SCP status of a device.
    * @param devID
    * @return int, value of either STATUS_TRUE or STATUS_FALSE.
    * @throws Exception
    */
   public int getSCPStatus( DevID devID ) throws Exception
   {
	   // Unsupported capability
	   return 0;
   }

   public int enableTFTPStatus(DevID devID) throws Exception
   {
       // Unsupported capability
       return 1;

   }

   public int disableTFTPStatus(DevID devID) throws Exception
   {
       // Unsupported capability
       return 1;
   }


   /**
    * This method is used to enable the current SCP status of a device.
    * @param devID
    * @return int, value of either STATUS_TRUE or STATUS_FALSE.
    * A return value of STATUS_TRUE, means that there were no errors reported during set secure capability operation
    * @throws Exception
    */
   public int enableSCPStatus( DevID devID ) throws Exception
   {
	   // Unsupported capability
	   return 1;
   }

   /**
    * This method is used to disable the current SCP status of a device.
    * @param devID
    * @return int, value of either STATUS_TRUE or STATUS_FALSE.
    * A return value of STATUS_TRUE, means that there were no errors reported during set secure capability operation
    * @throws Exception
    */
   public int disableSCPStatus( DevID devID ) throws Exception
   {
	   // Unsupported capability
	   return 1;
   }

    /**
     * TFTP server control is also fixed at 1 with no device access.
     */
    public int getTFTPServerStatus(DevID devID) throws Exception{
     // Unsupported capability
    return 1;
    }

    public int disableTFTPServer(DevID devID) throws Exception{
     // Unsupported capability
    return 1;
    }

    public int enableTFTPServer(DevID devID) throws Exception{
     // Unsupported capability
    return 1;
    }

// schedule reboot methods
	/**
	 * This method is used to schedule a reboot at a time specified
	 * @param d
	 * @return boolean
	 * A return value of true, means that reboot is scheduled successfully
	 * @throws Exception
	 */
    	public boolean scheduleRebootAt( Date d) throws Exception {
                // define Tracer object
                fwuTracer fwutracer = new fwuTracer();
        		// declare variables
                FwuOmegaCli driverObj;
        		String ipAddr, logString, cmd;
        		boolean passedLogin = false;
        		boolean execStatus = false;
                int rc = 0;

                // Sends "reload at" with the date formatted as HH:mm:ss MM/dd/yy in the JVM's
                // default time zone, then answers "y". Returns true only if that answer's reply
                // lacks "Invalid input: y". m_devID comes from init, so init must have run.
                fwutracer.trace(7, " *** Entered scheduleRebootAt method *** ");
        		// generate format of date
        		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss MM/dd/yy");
        		// set the format of the date
        		StringBuilder strDate = new StringBuilder(dateFormat.format(d));
        		// update command with the date
        		cmd = "reload at " + strDate +"\r";


                driverObj = null;

                ipAddr = m_devID.getAddress().getHostAddress();

                try {

                        // Unlike getDeviceVersion, the CLI session gets no tracer.
                        driverObj = new FwuOmegaCli (m_devID, null, null);

                        logString = "<Login: " + ipAddr + "> ";

                        fwutracer.trace(7,"SnAg::scheduleRebootAt:"+ logString );

                        if (driverObj == null) {
                                fwutracer.trace(5, "SnAg::scheduleRebootAt: No driver exists");
                        }

                        try {
                                 // Any exception during login returns false; no session is open
                                 // yet, so there is nothing to log out.
                                 rc = driverObj.loginAuthenticate();
                                 fwutracer.trace(7, "SnAg::scheduleRebootAt: Logged in successfully");
                        }catch (DriverException ex) {
                                 fwutracer.stackTrace(5,"SnAg::scheduleRebootAt DriverException ex:", ex);
                                 return false;
                        } catch (Exception e) {
                                 fwutracer.stackTrace(5,"SnAg::scheduleRebootAt Exception :", e);
                                 return false;
                        }

                        // A non-zero login code also returns false before passedLogin is set.
                        if (rc != 0) {
                                fwutracer.trace(5,"SnAg::scheduleRebootAt: Could not initialize cli session");
                                return false;
                        }

                        fwutracer.trace(7,"SnAg::scheduleRebootAt: Cli command is " + cmd);

                        passedLogin = true;
                        // response pattern list
                        Pattern[] responsePattern = new Pattern[1];
                        // Only the reply to the "y" confirmation is searched; a match anywhere in
                        // it counts as failure.
                        responsePattern[0] = Pattern.compile("Invalid input: y");

                        // send cli command
                        String s = driverObj.sendCLICommand(cmd);
                        fwutracer.trace(7,"Response :"+s);
                        // A null reply logs out right here and returns false, so the logout at the
                        // end is not reached twice.
                        if( s == null) {
                                 fwutracer.trace(5,"SnAg::scheduleRebootAt: Could not read command output");
                                 logString = "<Logout: " + ipAddr+"> ";
                                 try {
                                      driverObj.logout();
                                 } catch (CfgMgrException ex) {
                                      fwutracer.stackTrace(5,"SnAg::scheduleRebootAt CfgMgrException:"+logString,ex);
                                 }
                                 return false;
                        }

                        // send the confirmation.
                        s = driverObj.sendCLICommand("y");
                        // "y" goes as a separate command that answers the confirmation the reload
                        // command expects.
                        fwutracer.trace(7,"Response : "+s);
                        if( s == null) {
                                fwutracer.trace(5,"SnAg::scheduleRebootAt: Could not read command output");
                                logString = "<Logout: " + ipAddr+"> ";
                                try {
                                     driverObj.logout();
                                } catch (CfgMgrException ex) {
                                     fwutracer.stackTrace(5,"SnAg::scheduleRebootAt CfgMgrException:"+logString,ex);
                                }
                                return false;
                        }

                        //
                        // check if pttern occurs on the response
                        //
                        Matcher matcher = responsePattern[0].matcher(s);
                        // find searches the whole reply rather than needing a full match.
                        if (matcher.find()) {
                                 execStatus = false;
                                 fwutracer.trace(7,"SnAg::scheduleRebootAt: Command execution unsuccessful");
                        } else {
                                 execStatus = true;
                                 fwutracer.trace(7,"SnAg::scheduleRebootAt: Command execution successful");
                        }
                }catch (CfgMgrException ex) {
                        // A CfgMgrException from the constructor or a command returns false at
                        // once, so the logout below is skipped.
                        fwutracer.stackTrace(5,"SnAg::scheduleRebootAt CfgMgrException",ex);
                        return false;
                }

                //close the opened cli session
                if (passedLogin) {
                        // Runs only on the normal path, after execStatus has been set.
                        logString = "<Logout: " + ipAddr + "> ";
                        try {
                                  driverObj.logout();
                        } catch (CfgMgrException ex) {
                                fwutracer.stackTrace(5,"SnAg::scheduleRebootAt CfgMgrException:"+logString,ex);
                        }
                }

                // false if the confirmation reply contained the error text, otherwise true.
                return execStatus;

        }

	/**
	 * This method is used to schedule a reboot after the given delay
	 * @param day
	 * @param hour
	 * @param mins
	 * @return boolean
	 * A return value of true, means that reboot is scheduled successfully
	 * @throws Exception
	 */
	public boolean scheduleRebootAfter( int day,int hour, int mins ) throws Exception {

                // define Tracer object
                fwuTracer fwutracer = new fwuTracer();
        		// declare variables
                FwuOmegaCli driverObj;
        		String ipAddr, logString, cmd;
        		boolean passedLogin = false;
        		boolean execStatus = false;
                int rc = 0;

                fwutracer.trace(7, " *** Entered scheduleRebootAfter method *** ");
        		// The delay goes out unpadded and unchecked. For example, day 1, hour 2, mins 30
        		// gives "reload after 1:2:30\r", and negative values are passed through as they
        		// are.
        		cmd = "reload after " + day + ":"+ hour+":" + mins+"\r";
                driverObj = null;
                ipAddr = m_devID.getAddress().getHostAddress();

                try {
                 // Same session flow as scheduleRebootAt: login, the command, "y", pattern check,
                 // logout.
                 driverObj = new FwuOmegaCli (m_devID, null, null);
                    logString = "<Login: " + ipAddr + "> ";

                    fwutracer.trace(7,"SnAg::scheduleRebootAfter:"+ logString );

                    if (driverObj == null) {
                        fwutracer.trace(5, "SnAg::scheduleRebootAfter: No driver exists");
                    }

                    // login authenticate
                    try {
                        // A login exception returns false without a logout, since no session has
                        // been established.
                        rc = driverObj.loginAuthenticate();
                        fwutracer.trace(7, "SnAg::scheduleRebootAfter: Logged in successfully");
                    }catch (DriverException ex) {
                        fwutracer.stackTrace(5,"SnAg::scheduleRebootAfter DriverException ex:", ex);
                        return false;
                    } catch (Exception e) {
                        fwutracer.stackTrace(5,"SnAg::scheduleRebootAfter Exception :", e);
                        return false;
                    }

                    if (rc != 0) {
                        fwutracer.trace(5,"SnAg::scheduleRebootAfter: Could not initialize cli session");
                        return false;
                    }

                    fwutracer.trace(7,"SnAg::scheduleRebootAfter: Cli command is " + cmd);

                    passedLogin = true;
                    // response pattern list
                    Pattern[] responsePattern = new Pattern[1];
                    responsePattern[0] = Pattern.compile("Invalid input: y");

                    // send cli command
                    String s = driverObj.sendCLICommand(cmd);
                    fwutracer.trace(7,"Response : "+s);
                    if( s == null) {
                        fwutracer.trace(5,"SnAg::scheduleRebootAfter: Could not read command output");
                        logString = "<Logout: " + ipAddr+"> ";
                        try {
                            driverObj.logout();
                        } catch (CfgMgrException ex) {
                            fwutracer.stackTrace(5,"SnAg::scheduleRebootAfter CfgMgrException:"+logString,ex);
                        }
                        return false;
                    }

                    s = driverObj.sendCLICommand("y");
                    // This reply goes to standard output rather than the tracer.
                    System.out.println("Response : "+s);
                    if( s == null) {
                        fwutracer.trace(5,"SnAg::scheduleRebootAfter: Could not read command output");
                        logString = "<Logout: " + ipAddr+"> ";
                        try {
                            driverObj.logout();
                        } catch (CfgMgrException ex) {
                            fwutracer.stackTrace(5,"SnAg::scheduleRebootAfter CfgMgrException:"+logString,ex);
                        }
                        fwutracer.trace(7,"SnAg::scheduleRebootAfter: Command execution unsuccessful");
                        return false;
                    }

                    //
                    // check if pttern occurs on the response
                    //
                    Matcher matcher = responsePattern[0].matcher(s);

                    // Finding "Invalid input: y" in the confirmation reply makes the method return
                    // false.
                    if (matcher.find()) {
                        execStatus = false;
                        fwutracer.trace(7,"SnAg::scheduleRebootAfter: Command execution unsuccessful");
                    } else {
                        execStatus = true;
                        fwutracer.trace(7,"SnAg::scheduleRebootAfter: Command execution successful");
                    }
                }catch (CfgMgrException ex) {
                        // Returns false directly, without the logout below.
                        fwutracer.stackTrace(5,"SnAg::scheduleRebootAfter : CfgMgrException", ex);
                        return false;
                }

                //close the opened cli session
                if (passedLogin) {
                    logString = "<Logout: " + ipAddr+"> ";
                    try {
                        driverObj.logout();
                    } catch (CfgMgrException ex) {
                        fwutracer.stackTrace(5,"SnAg::scheduleRebootAfter CfgMgrException:"+logString,ex);
                    }
                }

                // Reached only after a normal pattern check; the session has already been closed
                // above when login succeeded.
                return execStatus;
    }


}
