/*
 * Drives a firmware update on one device over SNMP. init opens the session through the inherited
 * open and creates a fresh SWUStatusData. startDownload writes the image URL and a start trigger
 * in one set request, and getStatusData polls the device through updateStatus to move the status
 * code along. startReboot and setBootSequence write single objects. release destroys the session.
 * Every request method reuses the inherited m_snmp and m_ftarget and the shared m_status, so init
 * must run first. updateStatus reads the code left by the previous poll, so one instance has to be
 * kept for the whole update.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.drivers.util.GenDevice;
import com.hp.nis.fwu.common.FwuDeviceIF;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.net.InetAddress;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * m_snmp, m_ftarget and open are used but not declared here, so they come from GenDevice; open
 * fills the first two.
 */
public class FwuTokster extends GenDevice implements FwuDeviceIF
{
    /**
     * Every other OID is this base plus a suffix; the scalar objects end in .0, and the
     * file-management objects end in .1 or .2, paired with the Primary and Secondary names.
     */
    public static final String OID_hpEtherSwitch                    =".1.3.6.1.4.1.11.2.3.7.11";
    public static final String OID_hpicfWesmWSInfraImgUpdFile       =OID_hpEtherSwitch+".50.14.1.1.2.1.4.1.0";
    public static final String OID_hpicfWesmWSInfraImgUpdStart      =OID_hpEtherSwitch+".50.14.1.1.2.1.4.2.0";
    public static final String OID_hpicfWesmWSInfraImgUpdStatus     =OID_hpEtherSwitch+".50.14.1.1.2.1.4.3.0";
    public static final String OID_hpicfWesmWSInfraImgUpdLastFailedReason =OID_hpEtherSwitch+".50.14.1.1.2.1.4.4.0";
    public static final String OID_hpicfWesmWsInfraFileMgmtImageUseOnBootPrimary =OID_hpEtherSwitch+
                           ".50.14.1.1.2.1.3.1.4.1";
    public static final String OID_hpicfWesmWsInfraFileMgmtImageUseOnBootSecondary=OID_hpEtherSwitch+
                           ".50.14.1.1.2.1.3.1.4.2";
    public static final String OID_hpicfWesmWsInfraFileMgmtImageUseNowPrimary=OID_hpEtherSwitch+
                           ".50.14.1.1.2.1.3.1.3.1";
    public static final String OID_hpicfWesmWsInfraFileMgmtImageUseNowSecondary=OID_hpEtherSwitch+
                           ".50.14.1.1.2.1.3.1.3.2";
    public static final String OID_hpicfWesmWsMgmtSystemReset=OID_hpEtherSwitch+
                           ".50.14.1.4.1.1.1.0";
    public static final String OID_hpicfWesmWsInfraFileMgmtImageVersionPrimary=OID_hpEtherSwitch+
                           ".50.14.1.1.2.1.3.1.2.1";
    public static final String OID_hpicfWesmWsInfraFileMgmtImageVersionSecondary=OID_hpEtherSwitch+
                           ".50.14.1.1.2.1.3.1.2.2";
    /**
     * IMG_UPDATE is the value startDownload writes to OID_hpicfWesmWSInfraImgUpdStart to begin the
     * transfer.
     */
    public static final int IMG_UPDATE=1;
    public static final int ABORT_UPDATE=2;
    /**
     * The value 1 serves as IDLE, SUCCESS, TRUE, RESET and PRIMARY, so its meaning depends on
     * which OID it is read from or written to.
     */
    public static final int IDLE = 1;
    public static final int SUCCESS = 1;
    /**
     * FAILURE and IN_PROGRESS are compared against the update status that updateStatus reads from
     * the device.
     */
    public static final int FAILURE = 2;
    public static final int IN_PROGRESS=3;
    public static final int TRUE=1;
    public static final int FALSE=2;
    public static final int RESET=1;
    public static final int PRIMARY=1;
    public static final int SECONDARY=2;
    public static final int REBOOT_TIME=120000;

    private PropertyDB  m_privateData; /* Container for any data private to this
                   * plugin
                   */
    private Msg         m_req;  //SNMP request message
    private DevID       m_devID;


        /* state and variables object */
    private SWUStatusData m_status;

    public void initialize(PropertyDB ptPd)
    {
        m_privateData = ptPd;
    }//end initialize()


    public boolean myDevice(DeviceDataIF dev)
    {
        // Accepts every device without inspecting it.
        return true;
    }//end myDevice()

    public int getVersion()
    {
    return 1;
    }//end getVersion()



    /**
     * Ends the SNMP session, if init opened one.
     */
    public void release()
    {
    if(null!=m_snmp ) m_snmp.destroy();
    }//end release ()

    public void init( DevID devid ) throws Exception
    {
        m_devID = devid;
        // These three values are passed unchanged to the target's setTimeout once the session is
        // open.
        final int[] timeout = { 150000, 3000, 3000 };

        //Intialize the Device's SWUStatusData
        m_status = new SWUStatusData(); //Intialize this
        try
        {
            open(m_devID);
            // A null session is only traced here; the next line still touches m_ftarget.
            if(null==m_snmp ) FirmwareUpdateTornadoComponent.trace(5, "could not initialize snmp object");
            m_ftarget.setTimeout(timeout);

        }
        catch (Exception ioexp)
        {
            FirmwareUpdateTornadoComponent.trace(5,
                    "Hpicf::init  devID.getAddress().getHostAddress(): " +
                        m_devID.getAddress().getHostAddress() +
                        " could not create snmp object");
        // The caller gets the original exception after the address has been traced.
        throw ioexp;
        }
    }//end init()


    /**
     * change the fwImageFile in the device and trigger a download
     */
    public SWUStatusData startDownload( String tftpAddress,String fileName,String downloadDestination,String filetype )
        throws Exception
    {

        try
        {

            // Add Our varbinds.
            FirmwareUpdateTornadoComponent.trace(0, "In startdownload");
            FirmwareUpdateTornadoComponent.trace(7, "FwuTokster:startDownload m_devID.getAddress().getHostAddress(): "+ m_devID.getAddress().getHostAddress());
            /*
             * tftp://tftpServer/fileName
             */
            String imageLocation="tftp://"+ tftpAddress + "/" + fileName;
            FirmwareUpdateTornadoComponent.trace(7, "Image Update Location: "+imageLocation);
            m_req = m_snmp.createMsg(m_ftarget);
            // The file location and the start trigger go into the same PDU, file first, so the
            // device receives the target and the command in one set.
            m_req.getPdu().addVB( OID_hpicfWesmWSInfraImgUpdFile, new AsnObj(imageLocation));
            FirmwareUpdateTornadoComponent.trace(7, "OID_hpicfWesmWSInfraImgUpdFile : "+
             OID_hpicfWesmWSInfraImgUpdFile+":"+ imageLocation);
            m_req.getPdu().addVB( OID_hpicfWesmWSInfraImgUpdStart, new AsnObj(IMG_UPDATE) );
            FirmwareUpdateTornadoComponent.trace(7, "OID_hpicfWesmWSInfraImgUpdStart : "+OID_hpicfWesmWSInfraImgUpdStart+":"+IMG_UPDATE);


            if(null==m_snmp ) FirmwareUpdateTornadoComponent.trace(5, "FwuTokster::m_snmp == null");
            Msg resp = m_snmp.set(m_ftarget, m_req);

            // On a failed set or an exception the code becomes 11 and the text explains it.
            if (!resp.isOk())
            {
                processSnmpMsgForError(resp,"FwuTokster:startDownload", "set");
                // Code 11 is the failure code that updateStatus later keeps unchanged, so a failed
                // start stays reported as failed.
                m_status.setCode(11);
                m_status.setLongText("download set failed for tftp transfer in device");
            }

        }
        catch (Exception ex)
        {
        FirmwareUpdateTornadoComponent.stackTrace(5,
        "FwuTokster:startDownload:" , ex);
        m_status.setCode(11);
        m_status.setLongText("download set failed for tftp transfer in device");
        }

     // On success the code is left as init created it; progress only appears after getStatusData
     // polls the device.
     return m_status;
    }


    public String getCurrentRunningImage()
    {

        String runningVer=null;
        try
        {
            m_req = m_snmp.createMsg(m_ftarget);
            m_req.getPdu().addOid(OID_hpicfWesmWsInfraFileMgmtImageUseNowPrimary);
            if(null==m_snmp ) return runningVer;

            Msg resp = m_snmp.get(m_ftarget, m_req);
            if (!resp.isOk())
            {
                return runningVer;
            }
            // A value equal to PRIMARY gives "primary"; any other value gives "secondary". A
            // failed response or an exception returns null.
            int image = resp.getPdu().getVal(0).asInt();
            if(image==PRIMARY)
                runningVer="primary";
            else
                runningVer="secondary";
        }
        catch (Exception ex)
        {
            FirmwareUpdateTornadoComponent.stackTrace(5,
                "FwuTokster:getCurrentRunningImage:" , ex);
        }
    return runningVer;
    }


    /**
     * Reboot a Device through OID_hpicfWesmWsMgmtSystemReset and return
     */
    public void startReboot() throws Exception
    {

        try
        {
            m_req = m_snmp.createMsg(m_ftarget);
            m_req.getPdu().addVB( OID_hpicfWesmWsMgmtSystemReset, new AsnObj(RESET) );
            if(null==m_snmp ) FirmwareUpdateTornadoComponent.trace(5, "FwuTokster::m_snmp == null");
            // An error response only sets code 11, while a thrown exception is traced and rethrown
            // to the caller.
            Msg resp = m_snmp.set(m_ftarget, m_req);

            if (!resp.isOk())
            {
                processSnmpMsgForError(resp,"FwuTokster:startReboot", "set");
                m_status.setCode(11);
                m_status.setLongText("startReboot set failed");
            }
        }
        catch (Exception ex)
        {
            FirmwareUpdateTornadoComponent.stackTrace(5,
                    "FwuTokster:startReboot:" , ex);
            throw ex;
        }
    }



    /**
     * obtain the current status of the device
     */
    public SWUStatusData getStatusData() throws Exception
    {
        // Polls the device first, so every call costs one SNMP get and may change the code.
        updateStatus();
    return m_status;


    }



    /**
     * Reads the image update status and last failure reason from the device
     * and maps them onto the status code of m_status
     */
    public void updateStatus()
    {

        // Starts as IN_PROGRESS and unreachable, so a failed get falls into the unreachable branch
        // below.
        long     rowStatus   = IN_PROGRESS;
        String      dwnStatusText ="";
        boolean isReachable=false;

        try
        {
            m_req = m_snmp.createMsg(m_ftarget);
            m_req.getPdu().addOid(OID_hpicfWesmWSInfraImgUpdStatus);
            // Both objects go in one get; value 0 is the status and value 1 is the failure text,
            // and the reads below depend on that order.
            m_req.getPdu().addOid(OID_hpicfWesmWSInfraImgUpdLastFailedReason);

            if(null==m_snmp ) FirmwareUpdateTornadoComponent.trace(5, "Hpicf::updateStatus m_snmp == null");
            Msg resp = m_snmp.get(m_ftarget, m_req);

            // Any error response leaves isReachable false, whatever its varbind error name.
            if (!resp.isOk())
            {
                String pduBindErr=resp.getVarBindErrName();
                processSnmpMsgForError(resp,"FwuTokster:updateStatus", "get");
                if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST"))
                {
                    isReachable=false;
                }
            }
            else
            {
                rowStatus = resp.getPdu().getVal(0).asLong();
                dwnStatusText = resp.getPdu().getVal(1).asString();

                // FAILURE maps to 11 and IN_PROGRESS maps to 2; any other status leaves the code
                // as it was but still replaces the text.
                if(FAILURE==rowStatus)
                    m_status.setCode(11);
                else if(IN_PROGRESS==rowStatus)
                    m_status.setCode(2);
                m_status.setLongText(dwnStatusText);
                isReachable=true;
            } //end else
        }//end try
        catch (Exception e)
        {
            FirmwareUpdateTornadoComponent.trace(5, "FwuTokster::updateStatus NmSnmpException e: "+ e );
            // Only an exception whose message matches "convert" counts as reachable; any other
            // exception leaves the device treated as unreachable.
            if("convert"==e.getMessage()) isReachable=true;
        }


        if(!isReachable)   //Device is unreachable OR Restart happened
        {
            // A device that was in progress (2) or already unreachable after progress (5) stays at
            // 5, which main takes as the reboot point. Losing contact before any progress gives 1.
            // For example: a poll returns 3, so the code is 2; the next poll gets no answer, so
            // the code becomes 5.
            if(2==m_status.getCode() ||
                5==m_status.getCode()  )
            {
                m_status.setCode(5);
            }
            else
            {
                m_status.setCode(1);
            }
        }//end if(!isReachable)
        else //if(isReachable)
        {
            // A failure from this poll or an earlier one is kept; later polls cannot overwrite 11.
            if(m_status.getCode()==11)
                return;
            // IDLE and SUCCESS share the value 1, so an idle device is also treated as successful
            // here.
            if(SUCCESS==rowStatus )
            {
                m_status.setCode(8);
            }

            // Code 8 is changed to 4 straight away, so callers never see 8 after this method
            // returns; status 1 ends as 4.
            if(m_status.getCode()==8)
                m_status.setCode(4);

        }//end else if(isReachable)


    } //end updateStatus()


    /**
     * Returns 1 when DeviceVersion is greater than str1, -1 when it is smaller and 0 when they are
     * equal, comparing up to three parts split on "_". A null argument throws at trim.
     */
    public int versionCompare( String str1 ,String DeviceVersion)
    {
        FirmwareUpdateTornadoComponent.trace(0, "versionCompare str1: "+str1+" : DeviceVersion: "+DeviceVersion);
        int result = 0;

        str1 = str1.trim();
        DeviceVersion = DeviceVersion.trim();

        String st1_P1=null;
        String st1_P2=null;
        String st1_P3=null;

        String DeviceVersion_P1=null;
        String DeviceVersion_P2=null;
        String DeviceVersion_P3=null;

        int i_st1_P1=0;
        int i_st1_P2=0;
        int i_st1_P3=0;

        int i_DeviceVersion_P1=0;
        int i_DeviceVersion_P2=0;
        int i_DeviceVersion_P3=0;



        // components where "_" is the delimiter
        StringTokenizer st1= new StringTokenizer(str1,"_");
        // The first two tokens are read unconditionally, so a string with fewer than two
        // "_"-separated parts throws NoSuchElementException.
        StringTokenizer st2= new StringTokenizer(DeviceVersion,"_");

            st1_P1=(String)st1.nextElement();
            st1_P2=(String)st1.nextElement();
            if(st1.hasMoreElements()) {
                st1_P3=(String)st1.nextElement();
            }

            try
            {
                // Parts of str1 must be plain integers; a part that is not becomes 0.
                i_st1_P1=Integer.parseInt(st1_P1);
            }
            catch(NumberFormatException ex)
            {
                i_st1_P1=0;
            }

            try
            {
            i_st1_P2=Integer.parseInt(st1_P2);
            }
            catch(NumberFormatException ex)
            {
                i_st1_P2=0;
            }

            try
            {
                // A missing third part stays 0, so "1_2" and "1_2_0" compare equal.
                if(null!=st1_P3)
                    i_st1_P3=Integer.parseInt(st1_P3);
            }
            catch(NumberFormatException ex)
            {
                i_st1_P3=0;
            }


            // Non-digit characters are removed from the device parts before conversion. For
            // example, str1 "1_2_3" and device "1_2b_4" give 1,2,3 against 1,2,4, and the result
            // is 1.
            DeviceVersion_P1=parseNonDigitChars((String)st2.nextElement());
            DeviceVersion_P2=parseNonDigitChars((String)st2.nextElement());
            if(st2.hasMoreElements())
                DeviceVersion_P3=parseNonDigitChars((String)st2.nextElement());
            // After parseNonDigitChars the text is all digits, so convertStrToInt parses all of it
            // and returns 0 only when the number overflows int.
            i_DeviceVersion_P1=convertStrToInt(DeviceVersion_P1);
            i_DeviceVersion_P2=convertStrToInt(DeviceVersion_P2);
            if(null!=DeviceVersion_P3)
            i_DeviceVersion_P3=convertStrToInt(DeviceVersion_P3);

        //Compare the most significant part first
        if( (i_DeviceVersion_P1 > i_st1_P1) ) {
            FirmwareUpdateTornadoComponent.trace(0, "i_DeviceVersion_P1 > i_st1_P1");
            result = 1;

        } else if (i_DeviceVersion_P1 == i_st1_P1) {
        // Check the next part
            if( i_DeviceVersion_P2  > i_st1_P2 ) {

                result = 1;
            } else if ( i_DeviceVersion_P2 == i_st1_P2 ) {
                if( i_DeviceVersion_P3 > i_st1_P3) {
                    result = 1;
                } else if ( i_DeviceVersion_P3 == i_st1_P3 ) {
                    result = 0;
                } else {
                    result = -1;
                }

            } else {
                result = -1;
            }

        } else{
        // First one is bigger
           result = -1;
        }
        return result;
    }


     /**
      * Keeps only the digit characters, in order; for example "a1b2" gives "12". Text with no
      * digits gives "0", so the result is never empty.
      */
     public static String parseNonDigitChars(String s){
         char[] cArray = s.toCharArray();
         String ver = new String();
         Pattern p = Pattern.compile("(\\p{Digit})*");
         for (int i=0; i < cArray.length; i++) {
                 // The pattern is applied to one character at a time, so it matches exactly when
                 // that character is a digit.
                 Matcher m = p.matcher( String.valueOf(cArray[i]));
                 if ( m.matches()  ) {
                     ver +=String.valueOf(cArray[i]) ;
                 }
         }
         if (ver.length() == 0) {
             return String.valueOf(0);
         } else {
             return ver;
         }
     }


    /**
     * Change the String to Integer, if unable to convert then return 0
     */
    public static  int convertStrToInt(String s){
        String tmp = new String();
        char[] chArray = s.toCharArray();
        for ( int i=0; i< chArray.length; i++) {
            try{
                String str = ""+chArray[i];
                // This parse is only a digit test on one character; the first character that fails
                // it ends the scan.
                Integer.parseInt(str);
                tmp +=chArray[i];
            } catch (NumberFormatException ex1){
                // It is not a digit
                break;
            }
        }
        int intValue = 0;
        if ( tmp.length() > 0) {
        try {
            // A run of digits too long for int fails here and gives 0 instead of throwing.
            intValue = Integer.parseInt(tmp);
            } catch ( NumberFormatException ex) {
                intValue = 0;
            }
        } else {
            return 0;
        }
        return  intValue;
    }


    public String addrToOctet(String addr)
    {
        StringTokenizer st = new StringTokenizer(addr,".");
        char[] octet = new char[4];
        for (int i = 0; i < 4; i++) {
            octet[i] = (char)Integer.parseInt(st.nextToken());
        }
        return new String(octet);
    }

    //traces the error of a failed SNMP response

    public void processSnmpMsgForError(Msg resp,String method, String snmpOp)
    {
        resp.getErrString();
        FirmwareUpdateTornadoComponent.trace(5,
            snmpOp +"failed for "+method+"method");
        // Error code 4 gets an extra trace labelled as a timeout before the general error string
        // is traced.
        if(resp.getMsgErr()==4)
        {
        FirmwareUpdateTornadoComponent.trace(5,
                snmpOp +"for "+method+"method timed out");
        }
        FirmwareUpdateTornadoComponent.trace(5,
                        resp.getErrString());
    }

    /**
     * Set boot sequence
     */
     public boolean setBootSequence(int bootSeq) throws Exception
    {

        try
        {
            m_req = m_snmp.createMsg(m_ftarget);
            // PRIMARY writes to the primary use-on-boot object; any other value selects the
            // secondary one. Both write the value 1.
            if(bootSeq==PRIMARY)
                m_req.getPdu().addVB( OID_hpicfWesmWsInfraFileMgmtImageUseOnBootPrimary, new AsnObj(RESET) );
            else
                m_req.getPdu().addVB( OID_hpicfWesmWsInfraFileMgmtImageUseOnBootSecondary, new AsnObj(RESET) );

            if(null==m_snmp ) {
                FirmwareUpdateTornadoComponent.trace(5, "FwuTokster::m_snmp == null");
                return false;
            }
            Msg resp = m_snmp.set(m_ftarget, m_req);

            if (!resp.isOk())
            {
                processSnmpMsgForError(resp,"FwuTokster:startReboot", "set");
                // Sets code 11 on m_status, which updateStatus will then keep unchanged.
                m_status.setCode(11);
                m_status.setLongText("startReboot set failed");
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            FirmwareUpdateTornadoComponent.stackTrace(5,
                    "In setBootSequence:" , ex);
        return false;
        }
    }
    /**
     * Get Device Version of Primary and Secondary image
     * Primary_Image_Version , Secondary_Image_Version , Running_Image
     * the first element is "timeout" if the versions could not be read.
     */
    public String []  getDeviceVersion( DevID devid )
    {
        // The slots are primary version, secondary version and running image ("Primary" or
        // "Secondary"). On failure the first slot is "timeout" and the others stay null.
        String[] result=new String[3];
        try
        {
            // Calls init itself, which replaces m_status and the session, and release closes that
            // session at the end. Calling this during an update therefore loses its status and
            // session, which is why main calls it before its own init.
            init(devid);
            m_req = m_snmp.createMsg(m_ftarget);
            m_req.getPdu().addOid(OID_hpicfWesmWsInfraFileMgmtImageVersionPrimary);
            m_req.getPdu().addOid(OID_hpicfWesmWsInfraFileMgmtImageVersionSecondary);
            m_req.getPdu().addOid(OID_hpicfWesmWsInfraFileMgmtImageUseNowPrimary);

            if( null == m_snmp) {
                result[0]="timeout";
                FirmwareUpdateTornadoComponent.trace(5, "FwuTokster::getDeviceVersion m_snmp == null");
                return result;
            }
            Msg resp = m_snmp.get(m_ftarget, m_req);

            if (!resp.isOk())
            {
                String pduBindErr=resp.getVarBindErrName();
                processSnmpMsgForError(resp,"FwuTokster:getDeviceVersion", "get");
                if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST"))
                {
                    FirmwareUpdateTornadoComponent.trace(5, "SNMP-> ERROR :VARBIND_NO_SUCH_INST");
                }
                result[0]="timeout";
            }
            else
            {
                result[0]= resp.getPdu().getVal(0).asString();
                result[1]= resp.getPdu().getVal(1).asString();
                int runningVer=resp.getPdu().getVal(2).asInt();
                if(runningVer==PRIMARY)
                    result[2]=new String("Primary");
                else result[2]=new String("Secondary");

            } //end else
        }//end try
        catch(Exception e )
        {
            // An exception from init is also caught here, so an unreachable device gives "timeout"
            // instead of an exception.
            result[0]="timeout";
            FirmwareUpdateTornadoComponent.stackTrace(5,
                    "FwuTokster::getDeviceVersion", e);
        }
        release();
    return result;
    }



    /**
     * implementation of TracerIF interface, forwards to the component's tracer
     */

    private class fwuTracer implements TracerIF
    {
        private Tracer m_tracer;

        public fwuTracer()
        {
            m_tracer = FirmwareUpdateTornadoComponent.s_tracer;
        }

        public void trace(int severity, String content)
        {
            m_tracer.trace(severity, content);
        }

        public void stackTrace(int severity, String msg, Throwable t)
        {
            m_tracer.stackTrace(severity, msg, t);
        }
    }

    /**
     * capabilities
     */
    public int getTFTPStatus(DevID devID)  throws Exception
    {
        // These capability methods answer with fixed values and ignore devID: TFTP reports 1, SCP
        // reports 0, and every enable or disable reports 1 without contacting the device.
        return 1;
    }

    public int getSCPStatus(DevID devID)  throws Exception
    {
        return 0;
    }


    public int enableTFTPStatus(DevID devID)  throws Exception
    {
        return 1;
    }

    public int disableTFTPStatus(DevID devID)  throws Exception
    {
        return 1;
    }

    public int enableSCPStatus(DevID devID)  throws Exception
    {
        return 1;
    }
    public int disableSCPStatus(DevID devID)  throws Exception
    {
        return 1;
    }
    public int getTFTPServerStatus(DevID devID)  throws Exception
    {
        return 1;
    }
    public int disableTFTPServer(DevID devID)  throws Exception
    {
        return 1;
    }
    public int enableTFTPServer(DevID devID)  throws Exception
    {
        return 1;
    }


    /**
     * Runs one update from the command line: read versions, init, start the download, then poll
     * every timeout_time milliseconds until code 4 or 5 triggers a reboot or the tries run out.
     */
    public static void main(String[] args) throws Exception
    {
        String tftpAddress    ="172.16.100.6";
        String versionFileName="WS.01.XX.0647p.img";
        String downloadDestination="/os/secondary";
        // The device address can be set with the device_ip system property; the literal is only
        // the default.
        String device_ip=System.getProperty("device_ip", "172.16.100.2");

        FwuTokster driver=new FwuTokster();

        DevID devID = new DevID ( InetAddress.getByName(device_ip), "alpha");


        int tries = 100;
        int timeout_time = 5000;
    int timeout_time_reboot=6000;
        boolean isDone = false;
        boolean forceReboot=true;
        // Starting with an instance lets the status line print even if the first getStatusData
        // throws.
        SWUStatusData s = new SWUStatusData();

        devID.setActiveSnmpVersion(2);
        // Intialize the SNMP Default username and password
        devID.setSnmpParameters("private", "private");
        try
        {
            driver.getDeviceVersion(devID);
            driver.init(devID);
            System.out.println("In startdownload");
            driver.startDownload(tftpAddress,versionFileName,downloadDestination,"op_code");

        }
        catch(Exception ex1)
        {
            System.out.println("fwuUpdate::beginUpdate ex1: "+ex1 +" deviceIP: "+devID.getAddress());
            driver.release();
        }

        // tries is decremented after the test, so the loop runs at most 100 times and prints 99
        // down to 0.
        while( 0 < tries-- )
        {

            try
            {
                s = driver.getStatusData();
            }
            catch(Exception e )
            {
                System.out.println("fwuUpdate::beginUpdate e:  "+ e.toString());
            }
            System.out.println("fwuUpdate::beginUpdate Device: "+devID.getIpAddress() + " Status: "+s + " tries: "+tries);

            // A failure is reported but does not end the loop; polling goes on until the tries run
            // out.
            if( 11 == s.getCode() )
                {
                System.out.println("fwuUpdate::error occured during download : "+s);
                if(tries==1) isDone=true;
                }

            // Code 4 means updateStatus read a successful status, so the device is rebooted into
            // the new image and the loop ends.
            if( 4 == s.getCode() )
            {
                try
                {
                    if(forceReboot) {
                        System.out.println("fwuMonitor::timerFired forceReboot");
                        driver.startReboot();
                        Thread.sleep(timeout_time_reboot);
                        System.out.println("Wait "+timeout_time_reboot+" miliseconds......");
                        System.out.println("Wait "+timeout_time_reboot+" miliseconds......Done");
                    }
                }
                catch(Exception ex2 )
                {
                    System.out.println("fwuMonitor::timerFired Exception ex2: "+ ex2 );
                }
                isDone=true;
                break;
            }


            // Any code other than 5 waits and polls again; 5 means contact was lost after
            // progress, so a reboot is sent and the loop ends.
            if(5 != s.getCode() )
            {
                try
                {
                    Thread.sleep(timeout_time);
                }
                catch(Exception e )
                {
                    System.out.println("fwuMonitor::timerFired Exception e: "+ e );
                }
            }
            else
            {
                // force reboot
                try
                {
                    if ( forceReboot ) driver.startReboot();
                    Thread.sleep(timeout_time_reboot);
                    System.out.println("Wait "+timeout_time_reboot+" miliseconds......");
                    System.out.println("Wait "+timeout_time_reboot+" miliseconds......Done");
                }
                 catch(Exception ex )
                {
                    System.out.println("fwuMonitor::timerFired Exception ex: "+ ex );
                }
                isDone=true;
                break;

            }

        }//end while( 0 < tries-- )
        driver.release();
    }//end main()

    /**
    *Schedule a reboot with a particular date
    */
    public boolean scheduleRebootAt(Date d) throws Exception
    {
        // Scheduled reboots are not supported by this driver; both scheduling methods return false
        // without contacting the device.
        return false;
    }

    /**
    *schedule a reboot to take place after $day number of days, $hours number
     *of hours and $min number of minutes
     */
    public boolean scheduleRebootAfter(int day, int hour, int mins)
    throws Exception
    {
        return false;
    }

}//end class
