/*
 * Drives a firmware update on one device over SNMP and tracks its progress in a shared
 * SWUStatusData. init opens the SNMP session, sets the target timeouts and creates m_status, so it
 * must run before startDownload, startReboot, setBootSequence or updateStatus. startDownload sends
 * the TFTP image location and start command, updateStatus (through getStatusData) polls the
 * device's update status and folds it into m_status, and startReboot or setBootSequence issue
 * further set requests. getDeviceVersion opens and releases its own session, and versionCompare
 * with its two helpers orders underscore-separated version strings. main runs the whole sequence
 * against a single device.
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

public class Lorenz extends GenDevice implements FwuDeviceIF {

	/**
	 * Base of every OID below; each one appends its own suffix to it, and the primary and
	 * secondary pairs differ only in a final index of 1 or 2.
	 */
	public static final String OID_hpEtherSwitch = ".1.3.6.1.4.1.11.2.3.7.11";
	public static final String OID_hpicfWesmWSInfraImgUpdFile = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.4.1.0";
	public static final String OID_hpicfWesmWSInfraImgUpdStart = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.4.2.0";
	public static final String OID_hpicfWesmWSInfraImgUpdStatus = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.4.3.0";

	public static final String OID_hpicfWesmWSInfraImgUpdLastFailedReason = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.4.4.0";

	public static final String OID_hpicfWesmWsInfraFileMgmtImageUseOnBootPrimary = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.3.1.4.1";

	public static final String OID_hpicfWesmWsInfraFileMgmtImageUseOnBootSecondary = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.3.1.4.2";

	public static final String OID_hpicfWesmWsInfraFileMgmtImageUseNowPrimary = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.3.1.3.1";

	public static final String OID_hpicfWesmWsInfraFileMgmtImageUseNowSecondary = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.3.1.3.2";

	public static final String OID_hpicfWesmWsMgmtSystemReset = OID_hpEtherSwitch
			+ ".17.11.1.4.1.1.1.0";

	public static final String OID_hpicfWesmWsInfraFileMgmtImageVersionPrimary = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.3.1.2.1";

	public static final String OID_hpicfWesmWsInfraFileMgmtImageVersionSecondary = OID_hpEtherSwitch
			+ ".17.11.1.1.2.1.3.1.2.2";

	// ************************************
	// Status codes for download image from tftp and image reset SNMP sets
	// ************************************
	public static final int IMG_UPDATE = 1;
	public static final int ABORT_UPDATE = 2;

	// ************************************
	// DownLoad status from hpicfWesmWSInfraImgUpdStatus
	// ************************************
	public static final int IDLE = 1;
	/**
	 * Values of the update status column read in updateStatus; a reported 1 is matched there
	 * through IDLE.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final int IN_PROGRESS = 3;

	/**
	 * Integer encoding written to the boolean columns, 1 for true and 2 for false; setBootSequence
	 * writes TRUE.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 2;

	public static final int RESET = 1;

	/**
	 * Match the final index of the primary and secondary OIDs and the values read back from the
	 * use-now column.
	 */
	public static final int PRIMARY = 1;
	public static final int SECONDARY = 2;

	public static final int REBOOT_TIME = 120000;

	private PropertyDB m_privateData;

	/**
	 * Rebuilt by every SNMP method, so each request starts from an empty PDU.
	 */
	private Msg m_req;
	private DevID m_devID;
	/**
	 * Created afresh by init and then changed by startDownload, startReboot, setBootSequence and
	 * updateStatus; getStatusData and startDownload return this same instance.
	 */
	private SWUStatusData m_status;

	public Lorenz() {
		super();
	}

	/**
	 * Initialize this driver with a property database unique to this version of
	 * this driver.
	 * 
	 * @param ptPd
	 */
	public void initialize(PropertyDB ptPd) {
		m_privateData = ptPd;
	}

	/**
	 * Determine if the device identified by the passed in DeviceDataIF is
	 * supported by this object.
	 * 
	 * @param dev
	 */
	public boolean myDevice(DeviceDataIF dev) {
		// every device is accepted
		return true;
	}

	/**
	 * Return the version of this driver.
	 */
	public int getVersion() {
		return 1;
	}

	/**
	 * Release all resources held by this object.
	 */
	public void release() {
		if (m_snmp != null)
			m_snmp.destroy();
	}

	/**
	 * As in startReboot, a failure here is traced and rethrown, so callers see it.
	 */
	public void init(DevID devid) throws Exception {
		m_devID = devid;
		int timeout[] = { 150000, 3000, 3000 };

		// A new object on each init clears any code left by an earlier run; getDeviceVersion calls
		// init, so it replaces m_status too.
		m_status = new SWUStatusData();
		try {
			open(m_devID);
			// A missing session is only traced here; execution continues to the next line.
			if (m_snmp == null)
				FirmwareUpdateTornadoComponent
						.trace(5,
								"could not initialize snmp object");
			m_ftarget.setTimeout(timeout);
		} catch (Exception ioexp) {
			FirmwareUpdateTornadoComponent
					.trace(
							5,
							"Hpicf::init  devID.getAddress().getHostAddress(): "
									+ m_devID.getAddress().getHostAddress()
									+ " could not create snmp object");
			throw ioexp;
		}
	}

	/**
	 * The file location and the start command go in one set request. On failure the code in
	 * m_status becomes 11, and so it does on an exception, which is traced.
	 */
	public SWUStatusData startDownload(String tftpAddress, String fileName,
			String downloadDestination, String filetype) throws Exception {

		try {
			FirmwareUpdateTornadoComponent.trace(0,
					"In startdownload");
			FirmwareUpdateTornadoComponent.trace(7,
					"Lorenz:startDownload m_devID.getAddress().getHostAddress(): "
							+ m_devID.getAddress().getHostAddress());
			String imageLocation = "tftp://" + tftpAddress + "/" + fileName;
			FirmwareUpdateTornadoComponent.trace(7,
					"Image Update Location: " + imageLocation);

			// A fresh message per call, replacing whatever m_req held before.
			m_req = m_snmp.createMsg(m_ftarget);

			m_req.getPdu().addVB(OID_hpicfWesmWSInfraImgUpdFile,
					new AsnObj(imageLocation)); // octet-string:string that
												// specifies the location and
												// name of the file

			FirmwareUpdateTornadoComponent.trace(7,
					"OID_hpicfWesmWSInfraImgUpdFile : "
							+ OID_hpicfWesmWSInfraImgUpdFile + ":"
							+ imageLocation);

			m_req.getPdu().addVB(OID_hpicfWesmWSInfraImgUpdStart,
					new AsnObj(IMG_UPDATE));

			FirmwareUpdateTornadoComponent.trace(7,
					"OID_hpicfWesmWSInfraImgUpdStart : "
							+ OID_hpicfWesmWSInfraImgUpdStart + ":"
							+ IMG_UPDATE);
			if (m_snmp == null) {
				FirmwareUpdateTornadoComponent.trace(5,
						"Lorenz::m_snmp == null");
			}
			Msg resp = m_snmp.set(m_ftarget, m_req);

			// A successful set leaves m_status untouched, so it keeps the code from init or from
			// the last poll; only a failed set writes code 11.
			if (!resp.isOk()) {
				processSnmpMsgForError(resp, "Lorenz:startDownload", "set");
				/*
				 * There was an error sending the command. Quit now
				 */
				m_status.setCode(11);
				m_status.setLongText("download set failed for tftp transfer in device");
			}

		} // try
		catch (Exception ex) {
			FirmwareUpdateTornadoComponent.stackTrace(5,
					"Lorenz:startDownload:", ex);
			m_status.setCode(11);
			m_status.setLongText("download set failed for tftp transfer in device");
		}
		return m_status;
	}

	// --------------------------------------------------------------------------------------------------------------

	public String getCurrentRunningImage() {
		// Null is returned when the get fails or throws, so callers must handle null.
		String runningVer = null;
		try {

			m_req = m_snmp.createMsg(m_ftarget);
			m_req.getPdu().addOid(
					OID_hpicfWesmWsInfraFileMgmtImageUseNowPrimary);

			if (m_snmp == null) {
				return runningVer;
			}
			Msg resp = m_snmp.get(m_ftarget, m_req);

			if (!resp.isOk()) {
				/*
				 * For problem with the get, null is returned
				 */
				return runningVer;
			}
			// Any value other than PRIMARY (1) is reported as "secondary".
			int image = resp.getPdu().getVal(0).asInt();
			// first check the image which is running now (Primary/Secondary)

			if (image == PRIMARY) {
				runningVer = "primary";

			} else {
				runningVer = "secondary";
			}
		} catch (Exception ex) {
			FirmwareUpdateTornadoComponent.stackTrace(5,
					"Lorenz:getCurrentRunningImage:", ex);
		}
		return runningVer;
	}

	/**
	 * Unlike startDownload, exceptions are rethrown here, but an SNMP error reply only sets code
	 * 11 in m_status and returns normally.
	 */
	public void startReboot() throws Exception {
		try {
			m_req = m_snmp.createMsg(m_ftarget);

			m_req.getPdu()
					.addVB(OID_hpicfWesmWsMgmtSystemReset, new AsnObj(RESET));
			if (m_snmp == null) {
				FirmwareUpdateTornadoComponent.trace(5,
						"Lorenz::m_snmp == null");
			}
			Msg resp = m_snmp.set(m_ftarget, m_req);
			if (!resp.isOk()) {
				// There was an error sending the command. Quit now
				processSnmpMsgForError(resp, "Lorenz:startReboot", "set");
				m_status.setCode(11);
				m_status.setLongText("startReboot set failed");
			}
		} catch (Exception ex) {
			FirmwareUpdateTornadoComponent.stackTrace(5,
					"Lorenz:startReboot:", ex);
			throw ex;
		}
	}

	/**
	 * Polls first, then returns the shared instance, so a caller holding an earlier result sees
	 * the same updated object.
	 */
	public SWUStatusData getStatusData() throws Exception {
		updateStatus();
		return m_status;
	}

	public void updateStatus() {
		// Starting at IN_PROGRESS means the IDLE check further down cannot fire when the get fails
		// before a status is read.
		long rowStatus = IN_PROGRESS;
		String dwnStatusText = "";
		boolean isReachable = false;
		try {
			m_req = m_snmp.createMsg(m_ftarget);

			m_req.getPdu().addOid(OID_hpicfWesmWSInfraImgUpdStatus);

			m_req.getPdu().addOid(OID_hpicfWesmWSInfraImgUpdLastFailedReason);
			if (m_snmp == null) {
				FirmwareUpdateTornadoComponent.trace(5,
						"Hpicf::updateStatus m_snmp == null");
			}
			Msg resp = m_snmp.get(m_ftarget, m_req);
			// Any non-ok reply leaves isReachable false, whichever varbind error is named.
			if (!resp.isOk()) {
				String pduBindErr = resp.getVarBindErrName();
				processSnmpMsgForError(resp, "Lorenz:updateStatus", "get");
				if (pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST")) {
					isReachable = false;
				}
			} else {

				// get the value in a structure
				rowStatus = resp.getPdu().getVal(0).asLong();
				dwnStatusText = resp.getPdu().getVal(1).asString();

				// update the status object
				if (FAILURE == rowStatus) {
					m_status.setCode(11);
				} else if (IN_PROGRESS == rowStatus) {
					m_status.setCode(2);
				}

				m_status.setLongText(dwnStatusText);
				isReachable = true;
			}

		} // try
		catch (Exception e) {
			FirmwareUpdateTornadoComponent.trace(5,
					"Lorenz::updateStatus NmSnmpException e: " + e);

			// An exception whose message is exactly "convert" still counts as a reply, and
			// rowStatus keeps whatever was assigned before it was thrown.
			if ("convert".equals(e.getMessage())) {
				isReachable = true;
			}
		}
		if (isReachable) {
			// Code 11 is sticky: once a failure is recorded, later polls return early and never
			// overwrite it.
			if (m_status.getCode() == 11) {
				return;
			}
			// A reported status of 1 sets code 8, which the next check turns into 4 in the same
			// call, so callers only see 4; code 2 stays 2 while the status remains in progress.
			if (IDLE == rowStatus) {
				m_status.setCode(8);
			}

			if (m_status.getCode() == 8) {
				m_status.setCode(4);
			}

		} else {
			// When the device does not answer, code 2 or 5 becomes 5 and anything else becomes 1.
			// For example, a device that was at 2 and then stops replying moves to 5, which main
			// treats as the signal to reboot.
			if ((5 == m_status.getCode())
					|| (2 == m_status.getCode())) {

				m_status.setCode(5);
			} else {
				m_status.setCode(1);
			}
		}

	}

	/*
	 * checks if current version is more than supplied version
	 */
	public int versionCompare(String str1, String DeviceVersion) {
		FirmwareUpdateTornadoComponent.trace(0,
				"versionCompare str1: " + str1 + " : DeviceVersion: "
						+ DeviceVersion);
		int result = 0;
		str1 = str1.trim();
		DeviceVersion = DeviceVersion.trim();

		String st1_P1 = null;
		String st1_P2 = null;
		String st1_P3 = null;
		String DeviceVersion_P1 = null;
		String DeviceVersion_P2 = null;
		String DeviceVersion_P3 = null;
		int i_st1_P1 = 0;
		int i_st1_P2 = 0;
		int i_st1_P3 = 0;

		int i_DeviceVersion_P1 = 0;
		int i_DeviceVersion_P2 = 0;
		int i_DeviceVersion_P3 = 0;

		StringTokenizer st1 = new StringTokenizer(str1, "_");

		StringTokenizer st2 = new StringTokenizer(DeviceVersion, "_");

		st1_P1 = (String) st1.nextElement();
		st1_P2 = (String) st1.nextElement();

		if (st1.hasMoreElements())
			st1_P3 = (String) st1.nextElement();

		// Parts of str1 are parsed strictly, so a non-numeric part such as "05a" becomes 0,
		// whereas the same text on the device side becomes 5.
		try {
			i_st1_P1 = Integer.parseInt(st1_P1);
		} catch (NumberFormatException ex) {
			i_st1_P1 = 0;
		}
		try {
			i_st1_P2 = Integer.parseInt(st1_P2);
		} catch (NumberFormatException ex) {
			i_st1_P2 = 0;
		}
		try {
			if (st1_P3 != null)
				i_st1_P3 = Integer.parseInt(st1_P3);
		} catch (NumberFormatException ex) {
			i_st1_P3 = 0;
		}

		// Non-digits are stripped before conversion, so "0600B" becomes "0600" and then 600.
		DeviceVersion_P1 = parseNonDigitChars((String) st2.nextElement());

		DeviceVersion_P2 = parseNonDigitChars((String) st2.nextElement());

		if (st2.hasMoreElements())
			DeviceVersion_P3 = parseNonDigitChars((String) st2.nextElement());

		i_DeviceVersion_P1 = convertStrToInt(DeviceVersion_P1);
		i_DeviceVersion_P2 = convertStrToInt(DeviceVersion_P2);

		// A missing third part counts as 0 on either side, so "1_2" equals "1_2_0".
		if (DeviceVersion_P3 != null)
			i_DeviceVersion_P3 = convertStrToInt(DeviceVersion_P3);

		if (i_DeviceVersion_P1 > i_st1_P1) {
			FirmwareUpdateTornadoComponent.trace(0,
					"i_DeviceVersion_P1 > i_st1_P1");
			result = 1;
		} else if ((i_DeviceVersion_P1 == i_st1_P1)
				&& (i_DeviceVersion_P2 > i_st1_P2)) {
			result = 1;
		} else if ((i_DeviceVersion_P1 == i_st1_P1)
				&& (i_DeviceVersion_P2 == i_st1_P2)
				&& (i_DeviceVersion_P3 > i_st1_P3)) {
			result = 1;
		} else if ((i_DeviceVersion_P1 == i_st1_P1)
				&& (i_DeviceVersion_P2 == i_st1_P2)
				&& (i_DeviceVersion_P3 == i_st1_P3)) {
			result = 0;
		} else
			result = -1;
		return result;
	}

	/*
	 * parse alphabetical characters from digit . example 0600B will be 0600;
	 * 
	 * @param s - string
	 * 
	 * @return String
	 */
	public static String parseNonDigitChars(String s) {
		// Each character is matched on its own, keeping only digits wherever they occur: "A1B2"
		// becomes "12", and a string with no digits yields "0".
		char[] cArray = s.toCharArray();
		String ver = new String();

		Pattern p = Pattern.compile("(\\p{Digit})*");

		for (int i = 0; i < cArray.length; i++) {
			Matcher m = p.matcher(String.valueOf(cArray[i]));
			if (m.matches()) {
				ver = ver + String.valueOf(cArray[i]);
			}
		}

		if (ver.length() == 0) {
			return String.valueOf(0);
		}
		return ver;
	}

	/*
	 * parse integer from String s. s should start with a number
	 * 
	 * @param s - string
	 * 
	 * @return int
	 */
	public static int convertStrToInt(String s) {
		// Collects the leading digits and stops at the first non-digit, so "12a3" gives 12. A
		// leading non-digit, an empty string, or a value too large for an int, such as
		// "99999999999", gives 0.
		String tmp = new String();

		char[] chArray = s.toCharArray();

		for (int i = 0; i < chArray.length; i++) {

			try {
				String str = "" + chArray[i];
				Integer.parseInt(str);

			} catch (NumberFormatException ex1) {
				break;
			}
			tmp = tmp + chArray[i];
		}
		int intValue;
		if (tmp.length() > 0) {
			try {
				intValue = Integer.parseInt(tmp);
			} catch (NumberFormatException ex) {
				intValue = 0;
			}
		} else {
			intValue = 0;
		}

		return intValue;
	}

	public String addrToOctet(String addr) {
		StringTokenizer st = new StringTokenizer(addr, ".");
		char[] octet = new char[4];
		for (int i = 0; i < 4; i++) {
			octet[i] = (char) Integer.parseInt(st.nextToken());
		}
		return new String(octet);
	}

	/**
	 * Only traces the failure, with a separate time-out message when the message error is 4;
	 * callers set m_status themselves.
	 */
	public void processSnmpMsgForError(Msg resp, String method, String snmpOp) {
		resp.getErrString();
		FirmwareUpdateTornadoComponent.trace(5, snmpOp
				+ "failed for " + method + "method");
		if (resp.getMsgErr() == 4) {
			FirmwareUpdateTornadoComponent.trace(5, snmpOp
					+ "for " + method + "method timed out");
		}

		FirmwareUpdateTornadoComponent.trace(5, resp
				.getErrString());
	}

	/*
	 * marks the primary or the secondary image to be used on next boot.
	 */
	public boolean setBootSequence(int bootSeq) throws Exception {
		try {
			m_req = m_snmp.createMsg(m_ftarget);
			if (bootSeq == PRIMARY) {
				m_req
						.getPdu()
						.addVB(
								OID_hpicfWesmWsInfraFileMgmtImageUseOnBootPrimary,
								new AsnObj(TRUE));
			} else {
				m_req
						.getPdu()
						.addVB(
								OID_hpicfWesmWsInfraFileMgmtImageUseOnBootSecondary,
								new AsnObj(TRUE));
			}
			if (m_snmp == null) {
				FirmwareUpdateTornadoComponent.trace(5,
						"Lorenz::m_snmp == null");
				return false;
			}

			Msg resp = m_snmp.set(m_ftarget, m_req);
			if (!resp.isOk()) { // There was an error sending the command. Quit
								// now
				processSnmpMsgForError(resp, "Lorenz:startReboot", "set");
				m_status.setCode(11);
				m_status.setLongText("startReboot set failed");
				return false;
			}
		} catch (Exception ex) {
			FirmwareUpdateTornadoComponent.stackTrace(5,
					"In setBootSequence:", ex);
			return false;
		}
		return true;
	}

	/**
	 * On success, result holds the primary version, the secondary version, then "Primary" or
	 * "Secondary" for the running image. On any failure result[0] is "timeout" and the other slots
	 * stay null.
	 */
	public String[] getDeviceVersion(DevID devid) {
		String result[] = new String[3];
		/*
		 * init Get the device software version Close
		 */
		try {
			init(devid);

			m_req = m_snmp.createMsg(m_ftarget);
			m_req.getPdu()
					.addOid(OID_hpicfWesmWsInfraFileMgmtImageVersionPrimary);
			m_req.getPdu().addOid(
					OID_hpicfWesmWsInfraFileMgmtImageVersionSecondary); // both
																		// the
																		// versions

			m_req.getPdu().addOid(OID_hpicfWesmWsInfraFileMgmtImageUseNowPrimary); // which
																					// one
																					// is
																					// Running
																					// now
			if (m_snmp == null) {
				result[0] = "timeout";
				FirmwareUpdateTornadoComponent.trace(5,
						"Lorenz::getDeviceVersion m_snmp == null");
				return result;
			}
			Msg resp = m_snmp.get(m_ftarget, m_req);
			if (!resp.isOk()) {
				String pduBindErr = resp.getVarBindErrName();
				processSnmpMsgForError(resp, "Lorenz:getDeviceVersion", "get");
				if (pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST")) {
					FirmwareUpdateTornadoComponent.trace(5,
							"SNMP-> ERROR :VARBIND_NO_SUCH_INST");
				}
				result[0] = "timeout";
			} else {
				result[0] = resp.getPdu().getVal(0).asString();
				result[1] = resp.getPdu().getVal(1).asString();

				int runningVer = resp.getPdu().getVal(2).asInt();
				if (runningVer == PRIMARY) {
					result[2] = new String("Primary");
				} else {
					result[2] = new String("Secondary");
				}
			}
		} catch (Exception e) {
			result[0] = "timeout";
			FirmwareUpdateTornadoComponent.stackTrace(5,
					"Lorenz::getDeviceVersion", e);
		}
		// Runs on both success and failure, because every exception is caught above, so the
		// session is closed and a caller must call init again before further SNMP methods, as main
		// does.
		release();
		return result;
	}

	/**
	 * Forwards each trace call unchanged to the shared tracer, which is captured when an instance
	 * is created.
	 */
	private class fwuTracer implements TracerIF {

		private Tracer m_tracer = FirmwareUpdateTornadoComponent.s_tracer;

		public fwuTracer() {
		}

		/**
		 * Trace the indicated message at the indicated severity.
		 *
		 * @param severity
		 *            the severity level
		 * @param msg
		 *            the message
		 */
		@Override
		public void trace(int severity, String msg) {
			m_tracer.trace(severity, msg);
		}

		/**
		 * Trace the contents of the provided Throwable with the indicated
		 * message at the indicated severity.
		 *
		 * @param severity
		 *            the severity
		 * @param msg
		 *            the message
		 * @param ex
		 *            the Throwable
		 */
		public void stackTrace(int severity, String msg, Throwable ex) {
			m_tracer.stackTrace(severity, msg, ex);
		}
	}

	/**
	 * These transfer and server status methods return fixed values without contacting the device.
	 */
	public int getTFTPStatus(DevID devID) throws Exception {
		return 1;
	}

	public int getSCPStatus(DevID devID) throws Exception {
		return 0;
	}

	public int enableTFTPStatus(DevID devID) throws Exception {
		return 1;
	}

	public int disableTFTPStatus(DevID devID) throws Exception {
		return 1;
	}

	public int enableSCPStatus(DevID devID) throws Exception {
		return 1;
	}

	public int disableSCPStatus(DevID devID) throws Exception {
		return 1;
	}

	public int getTFTPServerStatus(DevID devID) throws Exception {
		return 1;
	}

	public int disableTFTPServer(DevID devID) throws Exception {
		return 1;
	}

	public int enableTFTPServer(DevID devID) throws Exception {
		return 1;
	}

	/**
	 * Runs a full update against one device: read the versions, init, start the download, then
	 * poll and reboot when finished.
	 */
	public static void main(String args[]) throws Exception {
		String tftpAddress = "172.16.100.6";
		String versionFileName = "WS.01.XX.0647p.img";

		String downloadDestination = "/os/secondary";

		String device_ip = System.getProperty("device_ip", "172.16.100.2");

		Lorenz lorenz = new Lorenz();
		DevID devID = new DevID(InetAddress.getByName(device_ip), "alpha");

		// At most 100 polls with 5000 ms sleeps, about 500 seconds of waiting plus request time.
		int tries = 100;
		int timeout_time = 5000;
		int timeout_time_reboot = 6000;
		boolean isDone = false;
		boolean forceReboot = true;

		SWUStatusData s = new SWUStatusData();
		devID.setActiveSnmpVersion(2);
		devID.setSnmpParameters("private", "private");

		try {
			lorenz.getDeviceVersion(devID);
			lorenz.init(devID);

			System.out.println("In startdownload");
			lorenz.startDownload(tftpAddress, versionFileName,
					downloadDestination, "op_code");

		} catch (Exception ex1) {
			System.out.println("fwuUpdate::beginUpdate ex1: " + ex1
					+ " deviceIP: " + devID.getAddress());
			lorenz.release();
		}

		// Code 4 or 5 triggers a reboot and ends the loop; code 11 does not break, so polling
		// continues until the tries run out.
		while (tries-- > 0) {
			try {
				s = lorenz.getStatusData();

			} catch (Exception e) {
				System.out.println("fwuUpdate::beginUpdate e:  "
						+ e.toString());
			}

			System.out.println("fwuUpdate::beginUpdate Device: "
					+ devID.getIpAddress() + " Status: " + s + " tries: "
					+ tries);

			// check if download failed
			if (11 == s.getCode()) {
				System.out.println("fwuUpdate::error occured during download : "
						+ s);
				if (tries == 1)
					isDone = true;
			}

			// download is done
			if (4 == s.getCode()) {
				try {

					if (forceReboot) {
						System.out
								.println("fwuMonitor::timerFired forceReboot");
						lorenz.startReboot();

						Thread.sleep(timeout_time_reboot);
						System.out.println("Wait " + timeout_time_reboot
								+ " miliseconds......");
						System.out.println("Wait " + timeout_time_reboot
								+ " miliseconds......Done");
					}
				} catch (Exception ex2) {
					System.out.println("fwuMonitor::timerFired Exception ex2: "
							+ ex2);
				}
				isDone = true;
				break;
			}

			// The 6000 ms sleep here runs whether or not forceReboot is set.
			if (5 == s.getCode()) {
				try {
					if (forceReboot) {
						lorenz.startReboot();
					}
					Thread.sleep(timeout_time_reboot);
					System.out.println("Wait " + timeout_time_reboot
							+ " miliseconds......");
					System.out.println("Wait " + timeout_time_reboot
							+ " miliseconds......Done");
				} catch (Exception ex) {
					System.out.println("fwuMonitor::timerFired Exception ex: "
							+ ex);
				}
				isDone = true;
				break;
			}

			try {
				Thread.sleep(timeout_time);

			} catch (Exception e) {
				System.out.println("fwuMonitor::timerFired Exception e: "
						+ e);
			}

		}
		lorenz.release();
	}

	/**
	 * Scheduled reboots are not offered; both scheduling methods return false without contacting
	 * the device.
	 */
	public boolean scheduleRebootAt(Date d) throws Exception {
		return false;
	}

	public boolean scheduleRebootAfter(int day, int hour, int mins)
			throws Exception {
		return false;
	}
}
