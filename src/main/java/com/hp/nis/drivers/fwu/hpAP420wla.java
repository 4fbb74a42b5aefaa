/*
 * Drives a firmware update on a wireless access point over SNMP. One multi-varbind set configures
 * and starts a TFTP download, and a get polls the transfer status and maps it onto an
 * SWUStatusData code. A second set asks for a warm restart. Every method works through the
 * inherited m_snmp, m_ftarget and m_status, so status from the download and the polling lands in
 * one shared object. A main method calls init on a DevID, starts the download, polls, and reboots
 * once the status reports success.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.util.PropertyDB;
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

public class hpAP420wla extends Hpicf {

    public final static String OID_sysDescr = ".1.3.6.1.2.1.1.1.0";

    // mib object definitions

    public final static String HPWAP = ".1.3.6.1.4.1.11.2.14.11.6.4.1.1";

    /**
     * Each OID below appends a group (.4 for transfer, .5 for restart), a leaf number and the .0
     * scalar instance suffix to HPWAP.
     */
    public final static String OID_hpwapTFTPTransferStart = HPWAP + ".4.1.0";

    public final static String OID_hpwapTFTPTransferType = HPWAP + ".4.2.0";

    public final static String OID_hpwapTFTPDownloadFileType = HPWAP + ".4.3.0";

    public final static String OID_hpwapTFTPSourceFilename = HPWAP + ".4.4.0";

    public final static String OID_hpwapTFTPServerAddress = HPWAP + ".4.5.0";

    public final static String OID_hpwapFTPUserName = HPWAP + ".4.6.0";

    public final static String OID_hpwapFTPUserPassword = HPWAP + ".4.7.0";

    public final static String OID_hpwapRestartSystemImageName = HPWAP + ".5.1.0";

    public final static String OID_hpwapRestartControl = HPWAP + ".5.2.0";

    public final static String OID_hpwapTFTPStatus = HPWAP + ".4.8.0";



    public final static int SECONDS_TO_REBOOT = 1;


    public final static int AP_IDLE = 1;
    public final static int AP_UPDATE_IN_PROGRESS = 2;
    public final static int AP_UPDATE_SUCCESSFUL = 3;
    public final static int AP_UPDATE_FAILED = 4;
    public final static int AP_TFTP_FILETYPE_IMAGE = 1;
    public final static int AP_TFTP_FILETYPE_CONFIG = 2;
    public final static int AP_TFTP_FILETYPE_BOOTCODE = 3;
    /**
     * These two are long so getStatusData can compare them directly with the long status value
     * read from hpwapTFTPStatus.
     */
    public final static long AP_DOWNLOAD_RUNNING = 1;
    public final static long AP_DOWNLOAD_SUCCESS = 2;
    public final static int AP_RESTART_WARMBOOT = 2;
    public final static long AP_RESTART_COLDBOOT = 3;
    public final static int AP_TFTP_TRANSFERSTART_DOWNLOAD = 1;
    public final static int AP_TFTP_TRANSFERSTART_UPLOAD = 2;
    public final static int AP_TFTP_TRANSFERTYPE_FTP = 1;
    public final static int AP_TFTP_TRANSFERTYPE_TFTP = 2;

    public final static String AP_FTP_USERNAME = "admin";


    /**
     * Method startDownload
     *
     * @param tftpAddress
     * @param fileName
     * @param DownloadDestination
     * @param filetype
     * @throws Exception
     */
    @Override
    public SWUStatusData startDownload(String tftpAddress, String fileName, String DownloadDestination, String filetype) throws Exception {
	// Returns the shared m_status; createRowInTable changes it only when the set fails, so on
	// success the caller gets m_status as it stood before.
	FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla driver:startDownload");
	createRowInTable(tftpAddress, fileName, DownloadDestination, filetype);
	return m_status;
    }

    @Override
    public void createRowInTable(String tftpAddress, String fileName, String DownloadDestination, String filetype) throws UnknownHostException, RuntimeException {
	// download
	int downloadFileType = AP_TFTP_FILETYPE_IMAGE;		// s/b 1 for OP_CODE
	PropertyDB m_propDb = FirmwareUpdateTornadoComponent.FwupropDb;

	FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla::createRowInTable ");

	// choose file type
	FirmwareUpdateTornadoComponent.trace(0, "file type for downlaod is : " + filetype);
	// Any other filetype, including "op_code", keeps file type 1 (image); a null filetype throws
	// NullPointerException here.
	if (filetype.equalsIgnoreCase("boot_code"))
	    downloadFileType = AP_TFTP_FILETYPE_BOOTCODE;	// s/b 3

	FirmwareUpdateTornadoComponent.trace(0, "downloadFileType: " + downloadFileType);

	// snmp set m_ftarget: filetype, op_code/AP file type, filename, tftp server address

	m_req = m_snmp.createMsg(m_ftarget);
	// TFTP Transfer Type - 1 for FTP, 2 for TFTP
	m_req.getPdu().addVB(OID_hpwapTFTPTransferType,
			     new AsnObj(AP_TFTP_TRANSFERTYPE_TFTP));	// s/b "2"
	// Download file type - 1 for op_code, 2 for config
	m_req.getPdu().addVB(OID_hpwapTFTPDownloadFileType,
			     new AsnObj(downloadFileType));
	// TFTP source filename - must be file associated w/file type message
	m_req.getPdu().addVB(OID_hpwapTFTPSourceFilename,
			     new AsnObj(fileName));
	// TFTP server address, sent as an SNMP IpAddress (type 0x40)
	AsnObj tftpIp = new AsnObj();
	tftpIp.set((byte)64,tftpAddress);
	m_req.getPdu().addVB(OID_hpwapTFTPServerAddress,
			     tftpIp);
	// TFTP_Start Transfer
	m_req.getPdu().addVB(OID_hpwapTFTPTransferStart,
			     new AsnObj(AP_TFTP_TRANSFERSTART_DOWNLOAD));    // 1 = start download
	// All five varbinds travel in one set with the transfer start last, so the device receives
	// type, file name and server address in the same request that starts the transfer.
	Msg resp = m_snmp.set(m_ftarget, m_req);

	// Failure is reported only through m_status code 11, the same code getStatusData uses for an
	// unknown status; no exception is thrown, so callers must check the returned code.
	if (!resp.isOk()) {
	    FirmwareUpdateTornadoComponent.trace(0, "Snmp Set failed");
	    processSnmpMsgForError(resp, "hpAP420wla:createRowInTable", "set");
	    m_status.setCode(11);
	    m_status.setLongText("createRowInTable set failed for tftp transfer in device");
	} else {
	    FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla:createRowInTableSnmp Set success");
	}

    }


    /**
     * Method startReboot
     *
     * @throws Exception
     */
    @Override
    public void startReboot() throws Exception {
	// Every exception is caught and traced, so this method does not throw despite its signature,
	// and a failed set leaves m_status unchanged.
	try {
	    Msg req = m_snmp.createMsg(m_ftarget);
	    req.getPdu().addVB(OID_hpwapRestartControl,
			       new AsnObj(AP_RESTART_WARMBOOT));
	    Msg resp = m_snmp.set(m_ftarget, req);
	    if (!resp.isOk()) {
		FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla:startReboot:Snmp Set failed");
		processSnmpMsgForError(resp, "hpAP420wla:startReboot", "set");
	    } else {
		FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla:Rebooting successful ...");
	    }
	} catch (Exception ex) {
	    FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla::startReboot set exception: " + ex);
	}

	FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla driver:startReboot");
    }


    /**
     * Method scheduleRebootAt
     *
     * @param date
     * @throws Exception
     */
    @Override
    public boolean scheduleRebootAt(Date date) throws Exception {
	// Scheduled reboots are not supported; this always reports false.
	return false;
    }

    /**
     * Method scheduleRebootAfter
     *
     * @param day
     * @param hour
     * @param mins
     * @throws Exception
     */
    @Override
    public boolean scheduleRebootAfter(int day, int hour, int mins) throws Exception {
	return false;
    }


    @Override
    public SWUStatusData getStatusData() throws Exception {
	// Status starts at 0, so if the get fails or throws it matches neither known value and the
	// code becomes 11.
	long status = 0;
	try {
	    Msg req = m_snmp.createMsg(m_ftarget);
	    req.getPdu().addOid(OID_hpwapTFTPStatus);
	    Msg resp = m_snmp.get(m_ftarget, req);
	    if (resp.isOk()) {
		Pdu pdu = resp.getPdu();
		// Only the first varbind is read, which is the single OID requested above.
		status = pdu.getVal(0).asInt();
	    } else {
		FirmwareUpdateTornadoComponent.trace(0, "getStatusData SNMP Resp: " + resp.getMsgErrName());
	    }
	} catch (Exception ex) {
	    FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla::getStatusData m_snmp.get exception: " + ex);
	}

	// Mapping: 1 (running) gives code 2, 2 (success) gives code 5, and anything else, including 0
	// after a failed read, gives code 11.
	if (status == AP_DOWNLOAD_RUNNING)
	    m_status.setCode(2);
	else if (status == AP_DOWNLOAD_SUCCESS)
	    m_status.setCode(5);
	else
	    m_status.setCode(11);
	FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla::getStatusData  status: " + status + " m_status: " + m_status);
	return m_status;
    }


    @Override
    public int getVersion() {
	return 1;
    }

    public String[] getDeviceVersion(String m_DeviceIP, String fwuCmd) {
	// No device version lookup is done; callers receive null.
	return null;
    }

    @Override
    public int versionCompare(String fileVersion, String DeviceVersion) {
	FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla::versionCompare str1: " + fileVersion + " : DeviceVersion: " + DeviceVersion);
	int result = 0;

	/* 4.2_084_162 */
	String st1_P1 = null, st1_P2 = null, st1_P3 = null, DeviceVersion_P1 = null, DeviceVersion_P2 = null, DeviceVersion_P3 = null;

	// drop everything up to and including the 'v' prefix of the device version
	int index = DeviceVersion.indexOf('v');

	// Only the first 'v' counts: "v4_84_170" becomes "4_84_170", and a string with no 'v' is
	// parsed as is.
	if (index != -1) {
	    String newDeviceStr = DeviceVersion.substring(index + 1);
	    DeviceVersion = newDeviceStr;
	    FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::versionCompare: " + DeviceVersion);
	}

	StringTokenizer st1 = new StringTokenizer(fileVersion, "_");
	StringTokenizer st2 = new StringTokenizer(DeviceVersion, "_");

	// Exactly the first three underscore-separated tokens are used and extra tokens are ignored.
	// Fewer than three throws NoSuchElementException, and a non-integer token such as "4.2" throws
	// NumberFormatException at parseInt.
	st1_P1 = (String) st1.nextElement();
	st1_P2 = (String) st1.nextElement();
	st1_P3 = (String) st1.nextElement();

	int i_st1_P1 = Integer.parseInt(st1_P1);
	int i_st1_P2 = Integer.parseInt(st1_P2);
	int i_st1_P3 = Integer.parseInt(st1_P3);

	FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::versionCompare st1_P1: " + st1_P1 + " st1_P2: " + st1_P2 + " st1_P3: " + st1_P3);


	DeviceVersion_P1 = (String) st2.nextElement();
	DeviceVersion_P2 = (String) st2.nextElement();
	DeviceVersion_P3 = (String) st2.nextElement();

	int i_DeviceVersion_P1 = Integer.parseInt(DeviceVersion_P1);
	int i_DeviceVersion_P2 = Integer.parseInt(DeviceVersion_P2);
	int i_DeviceVersion_P3 = Integer.parseInt(DeviceVersion_P3);

	FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::versionCompare DeviceVersion_P1: " + DeviceVersion_P1 + " DeviceVersion_P2: " + DeviceVersion_P2 + " DeviceVersion_P3: " + DeviceVersion_P3);

	// Parts are compared in order from the first: the result is 1 if the device is newer, 0 if
	// equal and -1 if the file is newer. For example, file "4_84_162" against device "v4_84_170"
	// gives equal first and second parts, then 170 > 162, so the result is 1.
	if (i_DeviceVersion_P1 > i_st1_P1) {
	    FirmwareUpdateTornadoComponent.trace(0, "i_DeviceVersion_P1 > i_st1_P1");
	    result = 1;
	} else if ((i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 > i_st1_P2)) {
	    result = 1;
	} else if ((i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 == i_st1_P2) && (i_DeviceVersion_P3 > i_st1_P3)) {
	    result = 1;
	} else if ((i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 == i_st1_P2) && (i_DeviceVersion_P3 == i_st1_P3)) {
	    result = 0;
	} else
	    result = -1;

	return result;

    }

    @Override
    public boolean myDevice(DeviceDataIF devicedata) {
	// Accepts every device without inspecting devicedata.
	return true;
    }



    public static void main(String[] args) throws Exception {


	// fw update for ap420
	String tftpAddress = "203.0.113.10";
	String versionFileName = "hp420-tempimg.bin";
	String DownloadDestination = "/os/";

	// The target device can be overridden with -Ddevice_ip on the command line.
	String device_ip = System.getProperty("device_ip", "203.0.113.20");

	hpAP420wla ap420wla = new hpAP420wla();
	DevID devID = new DevID(InetAddress.getByName(device_ip), "alpha");

	//timer constants
	int tries = 225;
	// With 225 tries and a 10000 ms sleep on each non-final status, polling can last about 2250
	// seconds (37.5 minutes) before giving up.
	int timeout_time = 10000;
	int timeout_time_reboot = 6000;
	boolean isDone = false;
	boolean forceReboot = true;
	SWUStatusData s = new SWUStatusData();

	// Uses SNMPv1 with "public" for reads and "private" for writes; the credentials must be set on
	// devID before init.
	devID.setActiveSnmpVersion(1);
	devID.setSnmpParameters("public", "private");

	try {
	    ap420wla.init(devID);
	    ap420wla.startDownload(tftpAddress, versionFileName, DownloadDestination, "op_code");
	} catch (Exception ex1) {
	    System.out.println("fwuUpdate::beginUpdate ex1: " + ex1 + " deviceIP: " + devID.getIpAddress());
	}

	// The post-decrement runs the body 225 times, with tries going from 224 down to 0 inside the
	// loop.
	while (tries-- > 0) {
	    try {
		// If getStatusData throws, s keeps the status from the previous iteration.
		s = ap420wla.getStatusData();
	    } // end try
	    catch (Exception e) {
		System.out.println("fwuUpdate::beginUpdate e:  " + e.toString());
	    }

	    System.out.println("fwuUpdate::beginUpdate Device: " + devID.getIpAddress() + " Status: " + s + " tries: " + tries);
	    // An error code does not stop polling: code 11 matches neither 4 nor 5, so the loop falls
	    // through to the sleep branch and tries again.
	    if (11 == s.getCode()) {
		System.out.println("fwuUpdate::error occured during download : " + s);
		if (tries == 1)
		    isDone = true;

	    }


	    // Both code 4 and code 5 request a reboot when forceReboot is set and then leave the loop.
	    // In this branch the 6000 ms wait happens only when a reboot was sent; in the code 5
	    // branch it always happens.
	    if (4 == s.getCode()) {
		try {

		    if (forceReboot) {
			System.out.println("fwuMonitor::timerFired forceReboot");
			ap420wla.startReboot();
			Thread.sleep(timeout_time_reboot);
			System.out.println("Wait " + timeout_time_reboot + " miliseconds......");
			System.out.println("Wait " + timeout_time_reboot + " miliseconds......Done");
		    }
		} /* end try */
		catch (Exception ex2) {
		    System.out.println("fwuMonitor::timerFired Exception ex2: " + ex2);
		} /* end catch */
		isDone = true;
		break;

	    } else if (5 == s.getCode()) {

		try {
		    if (forceReboot) {
			ap420wla.startReboot();
		    }
		    // Gives the device 6000 ms after the restart request before main returns.
		    Thread.sleep(timeout_time_reboot);
		    System.out.println("Wait " + timeout_time_reboot + " miliseconds......");
		    System.out.println("Wait " + timeout_time_reboot + " miliseconds......Done");
		} catch (Exception ex) {
		    System.out.println("fwuMonitor::timerFired Exception ex: " + ex);
		}
		isDone = true;
		break;
	    } else {
		try {
		    Thread.sleep(timeout_time);
		} catch (Exception e) {
		    System.out.println("fwuMonitor::timerFired Exception e: " + e);
		}
		/* end catch */

	    } // end else



	}

    }

}
