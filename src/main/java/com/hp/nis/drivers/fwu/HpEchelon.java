/*
 * Drives a firmware update on a device over SNMP. startDownload hands off to createRowInTable,
 * which sends the FTP server address, file name, credentials and a start flag in one SET.
 * getStatusData then reads a single status scalar and turns it into a driver code and text on the
 * inherited m_status object. Each call returns that same m_status, so later calls overwrite
 * earlier results, and device values that are not listed leave it unchanged. All requests go
 * through the inherited m_snmp and m_ftarget, which main prepares with init before downloading and
 * then polls until a final code appears.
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

public class HpEchelon extends Hpicf {	
	
	/////////////////////////////////////////////////////////////////////////
	/////////////////////////fixed constants for the Echelon Blade //////////
	/////////////////////////////////////////////////////////////////////////
	
	public static final String OID_hpicfSysMgmtBaseMib = "1.3.6.1.4.1.11.2.14.11.10.1.1";
	/**
	 * The software and reset-management branches sit one level below the base MIB OID; every
	 * scalar below is built by appending to one of them.
	 */
	public static final String OID_hpicfSysMgmtSoftware = "1.3.6.1.4.1.11.2.14.11.10.1.1.1";
	public static final String OID_hpicfSysMgmtResetMgmt = "1.3.6.1.4.1.11.2.14.11.10.1.1.2";
	
	/**
	 * Each scalar appends its column and the instance suffix .0, so the status scalar read by
	 * getStatusData becomes 1.3.6.1.4.1.11.2.14.11.10.1.1.1.9.0.
	 */
	public static final String OID_hpicfSysMgmtSWBuildVersion     = OID_hpicfSysMgmtSoftware +".1.0";
    public static final String OID_hpicfSysMgmtSWBuildDate        = OID_hpicfSysMgmtSoftware +".2.0";
    public static final String OID_hpicfSysMgmtSWUpgradeProtocol  = OID_hpicfSysMgmtSoftware +".3.0";
    public static final String OID_hpicfSysMgmtSWUpgradeServerIp  = OID_hpicfSysMgmtSoftware +".4.0";
    public static final String OID_hpicfSysMgmtSWUpgradeFilename  = OID_hpicfSysMgmtSoftware +".5.0";
    public static final String OID_hpicfSysMgmtSWUpgradeUsername  = OID_hpicfSysMgmtSoftware +".6.0";
    public static final String OID_hpicfSysMgmtSWUpgradePassword  = OID_hpicfSysMgmtSoftware +".7.0";
    public static final String OID_hpicfSysMgmtSWUpgradeStart     = OID_hpicfSysMgmtSoftware +".8.0";
    public static final String OID_hpicfSysMgmtSWUpgradeStatus    = OID_hpicfSysMgmtSoftware +".9.0";
    public static final String OID_hpicfSysMgmtRebootControl      = OID_hpicfSysMgmtResetMgmt +".1.0";
    
    
    
    //	software status values
    //{
    public final static int NOTINITIATED           = 0;
    public final static int SUCCESS                = 1;
    public final static int FAILURE                = 2;
    public final static int DOWNLOADING            = 3;
    public final static int INPROGRESS             = 4;
    public final static int INVALIDPROTOCOL        = 5;
    public final static int INVALIDIPADDRESS       = 6;
    public final static int INVALIDFILENAME        = 7;
    public final static int INVALIDUSERNAME        = 8;
    public final static int INVALIDPASSWORD        = 9;
    public final static int VALIDATEFAILURE        = 10;
    public final static int FTPFAILURE             = 11;
    public final static int SCPFAILURE             = 12;
    public final static int TFTPFAILURE            = 13;
    public final static int SIGNATUREFAILURE       = 15;
    public final static int HANOTALLOWED           = 16;
    
    /**
     * REBOOT is the value startReboot writes to the reboot control scalar, and YES is the value
     * createRowInTable writes to the start scalar.
     */
    public final static int REBOOT                 = 1;
	public final static int YES                    = 1;
	public final static int NONE                   = 0;
    //}
    
    //  download protocol 
    //{
    public final static int FTP               = 1;
    public final static int SCP               = 2;
    public final static int TFTP              = 3;
    //}
    /////////////////////////////////////////////////////////////////////////
	
     /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#startDownload(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public SWUStatusData startDownload(String ftpAddress, String fileName,  String ftpUserName, String ftpPassword)
		throws Exception
	{
		FirmwareUpdateTornadoComponent.trace(0,
				"HpEchelon driver:startDownload");
		 // A refused SET does not throw here; the outcome is recorded in m_status, so the caller
		 // must inspect the returned code, for example 11 for a request the device rejected.
		 createRowInTable(ftpAddress,fileName,ftpUserName,ftpPassword);
		return m_status;
	}
    
    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#createRowInTable(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void createRowInTable(String ftpAddress, String fileName, String ftpUserName, String ftpPassword)
            throws UnknownHostException, RuntimeException
    {
    	FirmwareUpdateTornadoComponent.trace(0,
                "HpEchelon::createRowInTable ");
        // The request is kept in the inherited m_req field and carries all six bindings, so the
        // start flag reaches the device in the same SET as the server, file and credentials it
        // uses.
        m_req = m_snmp.createMsg(m_ftarget);
        m_req.getPdu().addVB(OID_hpicfSysMgmtSWUpgradeProtocol, new AsnObj(FTP));
        m_req.getPdu().addVB(OID_hpicfSysMgmtSWUpgradeFilename, new AsnObj(fileName));
        m_req.getPdu().addVB(OID_hpicfSysMgmtSWUpgradeUsername, new AsnObj(ftpUserName));
        m_req.getPdu().addVB(OID_hpicfSysMgmtSWUpgradePassword, new AsnObj(ftpPassword));
        AsnObj ftpIp = new AsnObj();
        // The server address is sent with an explicit ip_address type tag
        ftpIp.set((byte)0x40,ftpAddress);   /* 0x40 is BER & SNMPv1 'ip_address' */
        m_req.getPdu().addVB(OID_hpicfSysMgmtSWUpgradeServerIp, ftpIp);
		/* Setting the value to '1' begins the download process. */
        m_req.getPdu().addVB(OID_hpicfSysMgmtSWUpgradeStart, new AsnObj(YES));
        // On success nothing is written to m_status, so startDownload returns whatever the
        // previous call left there.
        Msg resp = m_snmp.set(m_ftarget, m_req);
        if (!resp.isOk())
        {
        	FirmwareUpdateTornadoComponent.trace(0,
                    "Snmp Set failed");
        	processSnmpMsgForError(resp, "HpEchelon:createRowInTable", "set");
			m_status.setCode(FTPFAILURE);
			m_status.setLongText(" Unable To Initiate FTP Transfer , Check Device Settings");
			
			
			
			// getStatusData writes into this same m_status object, so the code set above is set
			// again afterwards, and the long text too, unless the device reports HA.
			try {
				// If this status read throws, the exception is only traced, and m_status keeps the
				// code and text assigned just above.
				SWUStatusData status = getStatusData();
			
			// Only a device report of 16 keeps the device's own explanation; any other status
			// falls back to the generic FTP message.
			if(status.getQuickExitCode() == HANOTALLOWED)
				m_status.setLongText(status.getLongText());
			else
				m_status.setLongText(" Unable To Initiate FTP Transfer , Check Device Settings");
			m_status.setCode(FTPFAILURE);
			}catch (Exception e){
				FirmwareUpdateTornadoComponent.trace(0,
                "HpEchelon: Error while checking for HA");
			}
        }
        else{
        	FirmwareUpdateTornadoComponent.trace(0,
                	"HpEchelon:createRowInTableSnmp Set success");
        }
            
    }
    
    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#startReboot()
     */
    @Override
    public void startReboot() throws Exception {
		try {
			Msg req = m_snmp.createMsg(m_ftarget);
			req.getPdu().addVB(OID_hpicfSysMgmtRebootControl, new AsnObj(REBOOT));
	      	Msg resp = m_snmp.set(m_ftarget, req);
			// A refused SET is only reported through processSnmpMsgForError and the trace; it does
			// not throw, and the method returns nothing, so the caller sees it the same way as a
			// success.
			if (!resp.isOk())
            {
                FirmwareUpdateTornadoComponent.trace(
                        0,
                        "HpEchelon:startReboot:Snmp Set failed");
                processSnmpMsgForError(resp, "HpEchelon:startReboot", "set");
            } else {

                FirmwareUpdateTornadoComponent.trace(
                        0,
                        "HpEchelon:Rebooting successful ...");
            }

		} catch (Exception ex) {
			// Exceptions from building or sending the request are traced and rethrown unchanged,
			// and the closing trace below is then skipped.
			FirmwareUpdateTornadoComponent.trace(
					0,
					"HpEchelon::startReboot set exception: " + ex);
			throw ex;
		}
		FirmwareUpdateTornadoComponent.trace(
				0,
				"HpEchelon driver:startReboot");

    }

    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#scheduleRebootAt(java.util.Date)
     */
    @Override
    public boolean scheduleRebootAt(Date d) throws Exception {
        // Scheduled reboots are not carried out: both scheduling methods return false without
        // sending anything to the device.
        return false;
    }

    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#scheduleRebootAfter(int, int, int)
     */
    @Override
    public boolean scheduleRebootAfter(int day, int hour, int mins) throws Exception {
        return false;
    }

    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#getStatusData()
     */
    @Override
    public SWUStatusData getStatusData() throws Exception {
		// -1 matches none of the status branches below, so a failed read changes m_status only
		// when the device was found unreachable.
		long status = -1;
		boolean isReachable = true;
		try {
			Msg req = m_snmp.createMsg(m_ftarget);
			req.getPdu().addOid(OID_hpicfSysMgmtSWUpgradeStatus);
			Msg resp = m_snmp.get(m_ftarget, req);
			if (resp.isOk()) {
				Pdu pdu = resp.getPdu();
				// Only the first varbind is read, since the request asked for the one status OID;
				// asInt yields the device's raw value, for example 8 for a bad user name.
				status = pdu.getVal(0).asInt();
				} else {
					FirmwareUpdateTornadoComponent.trace(
							0,
							"getStatusData SNMP Resp: "
							+ resp.getMsgErrName());
				}

			// message error 4: the device did not answer
			if (resp.getMsgErr() == 4) {
				isReachable = false;

			}
		} catch (Exception ex) {
			FirmwareUpdateTornadoComponent.trace(0,
					"HpEchelon::getStatusData m_snmp.get exception: " + ex);

		}
		// Device status values map onto driver codes. Device 1 (done) gives INPROGRESS (4), the
		// value the poll loop in main stops on. Device 3 and 4 give FAILURE (2). Any value not
		// listed, and a status that could not be read (-1), leaves m_status as the previous call
		// left it.
		if(!isReachable){
			m_status.setCode(FTPFAILURE);
			m_status.setLongText(" Device is not reachable ");
		}	
		else if(NOTINITIATED == status) {
			m_status.setCode(FTPFAILURE);
			m_status.setLongText(" Software Update not initiated ");
		}
		else if(DOWNLOADING == status) {
			m_status.setCode(FAILURE);
			m_status.setLongText(" Downloading ");
		}
		else if(FTPFAILURE == status) {
			m_status.setCode(FTPFAILURE);
			// Only the failure branches set a quick exit code; the progress and success branches
			// leave any earlier quick exit code in place.
			m_status.setQuickExitCode(FTPFAILURE);
			m_status.setLongText(" FTP Failure Occured , Check Firewall settings on the blade");
		}
		else if(INVALIDUSERNAME == status) {
			// For example, a device value of 8 yields code 11 and "Invalid FTP User", which main
			// prints as an error while it keeps polling.
			m_status.setLongText(" Invalid FTP User ");
			m_status.setCode(FTPFAILURE);
		}
		else if(INVALIDPASSWORD == status) {
			m_status.setLongText(" Invalid FTP Password ");
			m_status.setCode(FTPFAILURE);
		}
		else if(SUCCESS == status) {
			m_status.setCode(INPROGRESS);
			m_status.setLongText(" Software Updated Completed Successfully  ");
		}
		else if(INPROGRESS == status) {
			m_status.setCode(FAILURE);
			m_status.setLongText(" Install in Progress ... ");
		}
		else if(VALIDATEFAILURE == status) {
			m_status.setCode(FTPFAILURE);
			m_status.setQuickExitCode(VALIDATEFAILURE);
			m_status.setLongText("Validation Failure Occured");
		}
		else if(SIGNATUREFAILURE == status) {
			m_status.setCode(FTPFAILURE);
			m_status.setQuickExitCode(SIGNATUREFAILURE);
			m_status.setLongText(" Signature Validation Failed ");
		}
		
		else if(HANOTALLOWED == status){
			m_status.setCode(FTPFAILURE);
			m_status.setQuickExitCode(HANOTALLOWED);
			m_status.setLongText("Blade in HA Setup , Software update not supported");
		}
		
		FirmwareUpdateTornadoComponent.trace(0, "HpEchelon::getStatusData "
											+ " status: " + status
											+ " m_status: " + m_status);
		return m_status;
	}

    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#myDevice(com.hp.nis.doloader.DeviceDataIF)
     */
    @Override
    public boolean myDevice(DeviceDataIF deviceData) {
        // Accepts every device without inspecting deviceData.
        return true;
    }

    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#getVersion()
     */
    @Override
    public int getVersion() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#getDeviceVersion(com.hp.nis.doloader.DevID)
     */
    @Override
    public String[] getDeviceVersion(DevID devid){
		// Slot 0 receives the build version string or "timeout"; slot 1 is set to "1" only when
		// the read succeeds and stays null otherwise.
		String result[] = new String[2];
		
		FirmwareUpdateTornadoComponent.trace(0,
			"getDeviceVersion");
		
		try {
			// The method opens its own session here and calls release after the try block, so
			// release runs whether the read succeeded, failed or threw an Exception.
			init(devid);
			
			m_req = m_snmp.createMsg(m_ftarget);
			
			m_req.getPdu().addOid(OID_hpicfSysMgmtSWBuildVersion);
			Msg resp = m_snmp.get(m_ftarget, m_req);
			if (!(resp.isOk())){
				String pduBindErr = resp.getVarBindErrName();
				processSnmpMsgForError(resp,"HpEchelon:getDeviceVersion","get");
				// A missing instance only adds a trace line; the result is still "timeout".
				if(pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST")){
					FirmwareUpdateTornadoComponent.trace(0, "SNMP-> ERROR :VARBIND_NO_SUCH_INST");
				}
				result[0] = "timeout";
			}else {
				result[0] = resp.getPdu().getVal(0).asString(); //primary version.
				
				FirmwareUpdateTornadoComponent.trace(0,
					"Primary Version : "+result[0]);
				
				int runningVer = 1 ;
				result[1] = String.valueOf(runningVer);
			}
			
		} catch (Exception e){
			result[0] = "timeout";
			FirmwareUpdateTornadoComponent.stackTrace(
                    0,
                    "HpEchelon::getDeviceVersion", e);
		}
			release();			
		return result;  
	}

    /* (non-Javadoc)
     * @see com.hp.nis.drivers.fwu.Hpicf#versionCompare(java.lang.String, java.lang.String)
     */
    @Override
    public int versionCompare(String version, String DeviceVersion){
		// Always returns 1 regardless of both strings, so every pair of versions gets the same
		// answer.
		return 1;
    }
    
	// manual software download test against a single device
	public static void main (String args[])
	{
		String	ftpAddress			= "203.0.113.10";
		String 	versionFileName		= "TMS_J9155A_1.0.081027.zip";
		String 	DownloadDestination	= "/os/";
		String 	device_ip			= System.getProperty("device_ip", "203.0.113.20");
		String	ftpUser				= "testuser";
		String	ftpPassword			= "<password>";
		// 500 polls spaced by timeout_time (10000 ms) give the monitor loop about 5000 seconds
		// before it gives up.
		int 	tries 				= 500;
		int 	timeout_time;
		int 	timeout_time_reboot;
		boolean isDone 				= false;
		boolean forceReboot			= false;
		timeout_time				= 10000;
		timeout_time_reboot			= 6000;
		SWUStatusData s	= new SWUStatusData();
		
		HpEchelon echelon = new HpEchelon();
		try {
			DevID devID = new DevID(InetAddress.getByName(device_ip), "alpha");
			// The device is addressed with SNMP version 2 and the read and write community strings
			// set on the next line.
			devID.setActiveSnmpVersion(2);
			devID.setSnmpParameters("public", "private");
			String[] versions = echelon.getDeviceVersion(devID);
			System.out.println("Primary version:"+versions[0]);
			System.out.println("Running version:"+versions[1]);
			System.out.println(" constructed Devid : " + devID.getIpAddress() + " " + devID.toString());
			// getDeviceVersion ended with release(), so init is called again before the download
			// starts.
			echelon.init(devID);
			s = echelon.startDownload(ftpAddress, versionFileName, ftpUser, ftpPassword);
		} catch (Exception ex1) {
			System.out.println("fwuUpdate::beginUpdate ex1: " + ex1 + " deviceIP: "+device_ip);
		}
		System.out.println("fwuUpdate::beginUpdate e:  "+s.getLongText());
		// 11 is FTPFAILURE; a start the device refused ends the test before any polling.
		if (11 == s.getCode())
			return;
		
		// The post-decrement test runs the body 500 times; inside the body tries already reads one
		// less, so the first pass prints 499.
		while (0<tries--)
		{	
			try {
				// If a poll throws, s keeps the previous result and is judged again below.
				s = echelon.getStatusData();
			} catch (Exception e) {
				System.out.println("fwuUpdate::beginUpdate e:  "+e.toString());
			}
			
			System.out.println( "fwuUpdate::beginUpdate Device: " + device_ip + " Status: " + s
                    + " tries: " + tries);
			// Code 11 only logs and does not leave the loop, so a lasting failure is printed on
			// every remaining poll until tries runs out.
			if (11 == s.getCode())
			{
				System.out.println("fwuUpdate::error occured during download : "+ s);
				if (tries == 1)
					isDone = true;
			} 
			// 4 is the code getStatusData gives for a completed update, and it ends the loop.
			if (4 == s.getCode())
			{
				try{
					if (forceReboot) {
						System.out.println("fwuMonitor::timerFired forceReboot");
					}
				} catch(Exception ex2) {
					System.out.println("fwuMonitor::timerFired Exception ex2: "+ex2);
				}
				isDone = true;
				break;
			}
			// A code of 5 also ends polling.
			if (5 == s.getCode())
			{
				isDone = true;
				break;
			}
			
			try {
				// Waits timeout_time between polls, including after an error code.
				Thread.sleep(timeout_time);
			} catch (Exception e) {
				System.out.println("fwuMonitor::timerFired Exception e: "+e);
			}
		}
	}

}
