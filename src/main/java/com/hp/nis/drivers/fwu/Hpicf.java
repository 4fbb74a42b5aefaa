/*
 * Drives a firmware update on a switch through SNMP and through its CLI. init must run first: it
 * stores the device id, creates the shared m_status object and opens the SNMP session that the
 * other SNMP methods use. startDownload destroys and then recreates the one download-table row
 * (index .1) that holds the TFTP server address, file name and destination. getStatusData then
 * polls that row through updateStatus, which turns row status and download status into a code on
 * the same m_status object that both methods return. startReboot resets the device at once over
 * SNMP, while scheduleRebootAt and scheduleRebootAfter log into the CLI, send a reload command,
 * confirm it with y and check the reply.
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

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gets the SNMP session m_snmp, the target m_ftarget and the helpers open and setLong from
 * GenDevice, and fills the FwuDeviceIF operations with SNMP table writes and CLI commands.
 */
public class Hpicf extends GenDevice implements FwuDeviceIF {
/// sysDescr.1
    public static final String OID_sysDescr = ".1.3.6.1.2.1.1.1.0";
    /**
     * Sent as an OID value in the transfer-domain column, so the device reads the transfer-address
     * column as UDP address octets followed by a port.
     */
    public static final String OID_snmpUdpDomain = ".1.3.6.1.6.1.1";
    /**
     * Prefix of the download table entry; each column OID below adds a column number and the row
     * index 1, so this driver only ever touches that one row.
     */
    public static final String HPICF = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1";

    public static final String OID_hpicfDownloadOwnerAddress = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.2.1";
    public static final String OID_hpicfDownloadOwnerDomain = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.3.1";
    public static final String OID_hpicfDownloadTAddress = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.4.1";
    public static final String OID_hpicfDownloadTDomain = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.5.1";
    public static final String OID_hpicfDownloadFilename = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.6.1";
    public static final String OID_hpicfDownloadResetType = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.7.1";
    public static final String OID_hpicfDownloadErrorStatus = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.8.1";
    public static final String OID_hpicfDownloadErrorText = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.9.1";
    public static final String OID_hpicfDownloadStatus = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.10.1";
    public static final String OID_hpicfDownloadPassesLeft = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.11.1";
    public static final String OID_hpicfDownloadOctetCount = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.12.1";
    public static final String OID_hpicfDownloadDestination = ".1.3.6.1.4.1.11.2.14.11.1.3.1.1.13.1";

    public static final String OID_hpSwitchSshFileServerAdminStatus = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.20.6.0";

    public static final String OID_hpicfDownloadTftpConfig = ".1.3.6.1.4.1.11.2.14.11.1.3.5.0";

    public static final String OID_hpicfDownloadTftpServerConfig = ".1.3.6.1.4.1.11.2.14.11.1.3.6.0";

    public static final String HPICFCOMMON = ".1.3.6.1.4.1.11.2.14.11.1";
    /**
     * startReboot sets this scalar to NORMAL_RESET.
     */
    public static final String OID_hpicfReset = ".1.3.6.1.4.1.11.2.14.11.1.4.1.0";

    public static final int NO_RESET = 1;
    public static final int NORMAL_RESET = 2;

    /**
     * Values 1 to 6 follow the standard SNMP RowStatus textual convention; 0 is not a row status,
     * and updateStatus reads it as no row status having been read.
     */
    public static final int ROW_STATUS_UNKNOWN = 0;
    public static final int ROW_STATUS_ACTIVE = 1;
    public static final int ROW_STATUS_NOT_IN_SERVICE = 2;
    public static final int ROW_STATUS_NOT_READY = 3;

    public static final int ROW_STATUS_CREATE_AND_GO = 4;
    public static final int ROW_STATUS_CREATE_AND_WAIT = 5;
    public static final int ROW_STATUS_DESTROY = 6;

    /**
     * Values of the download error-status column read in updateStatus; only IN_PROGRESS,
     * NO_SERVER, SUCCESS, IDLE and ERASE_EEPROM are tested there, and every other value ends up as
     * code 2 or 11 depending on row status.
     */
    public static final int DWN_STATUS_UNKNOWN = 0;
    public static final int DWN_STATUS_NO_FILE = 1;
    public static final int DWN_STATUS_ACCESS_VIOLATION = 2;
    public static final int DWN_STATUS_DISK_FULL = 3;
    public static final int DWN_STATUS_ILLEGAL_OPER = 4;
    public static final int DWN_STATUS_UNK_TID = 5;
    public static final int DWN_STATUS_FILE_EXISTS = 6;
    public static final int DWN_STATUS_NO_USER = 7;
    public static final int DWN_STATUS_NOT_DEFIEND = 8;
    public static final int DWN_STATUS_CURRUPT_FILE = 9;
    public static final int DWN_STATUS_NO_SERVER = 10;
    public static final int DWN_STATUS_TIMEOUT = 11;
    public static final int DWN_STATUS_HW_ERROR = 12;
    public static final int DWN_STATUS_SUCCESS = 13;
    public static final int DWN_STATUS_ABORTED = 14;
    public static final int DWN_STATUS_IN_PROGRESS = 15;
    public static final int DWN_STATUS_IDLE = 16;
    public static final int DWN_STATUS_ERASE_EEPROM = 17;
    public static final int DWN_STATUS_INCOMPLETE_FW = 18;

    public static final int DWN_STATUS_REQ_REBOOT = 19;
    public static final int DWN_STATUS_CANNOT_UPGRADE = 20;
    public static final int DWN_STATUS_CANNOT_DOWNG = 21;

    public static final int ENABLE = 1;
    public static final int DISABLE = 2;

    private PropertyDB m_privateData;

    /// Internal variables
    Msg m_req;
    /**
     * Set by init; the trace messages and both scheduleReboot methods read its address, so they
     * need init to have run.
     */
    DevID m_devID;
    /**
     * One status object per instance, created in init and changed in place by startDownload and
     * updateStatus; callers get the same reference each time, so an object they hold changes on
     * the next poll.
     */
    SWUStatusData m_status;

    /**
     * Only stores the property set; the TFTP port in createRowInTable is read from the
     * component-wide property set instead.
     */
    public void initialize(PropertyDB ptPd) {
        m_privateData = ptPd;
    }

    public boolean myDevice(DeviceDataIF dev) {
        return true;
    }

    public int getVersion() {
        return 1;
    }

    /**
     * Destroys the SNMP session opened by init, if there is one.
     */
    public void release() {
        if (m_snmp != null)
            m_snmp.destroy();
    }

    /**
     * Order matters: m_status is replaced before the session is opened, so even a failed init
     * leaves a fresh status object. A null session after open is only traced, and setTimeout on
     * m_ftarget still runs.
     */
    public void init(DevID devid) throws Exception {
        m_devID = devid;
        int[] timeout = {150000/*total timeout*/, 3000/*initial timeout*/, 3000/*step timeout*/
		};
        m_status = new SWUStatusData();
        try {
            open(m_devID);
            if (m_snmp == null) {
                FirmwareUpdateTornadoComponent.trace(5,
                        "could not initialize snmp object");
            }
            m_ftarget.setTimeout(timeout);
        } catch (Exception ioexp) {
            FirmwareUpdateTornadoComponent.trace(5, "Hpicf::init  "
                    + "devID.getAddress().getHostAddress(): "
                    + m_devID.getAddress().getHostAddress() + " could not create snmp object");
            throw ioexp;
        }
    }

    /**
     * Builds one SET that carries the transfer address, domain, file name, createAndGo status and
     * destination, so the row is created and started in a single request. A SET that the device
     * rejects does not throw: it leaves code 11 and a message in m_status. Resolution and SNMP
     * exceptions pass up to startDownload.
     */
    protected void createRowInTable(String tftpAddress, String fileName,
            String DownloadDestination, String filetype)
            throws UnknownHostException, Exception {

         PropertyDB m_propDb = FirmwareUpdateTornadoComponent.FwupropDb;
        // Defaults to 69 when the TFTP_PORT key is absent.
        int tftp_port = m_propDb.getInteger(null, "TFTP_PORT" , 69);


        FirmwareUpdateTornadoComponent.trace(7, "Hpicf::createRowInTable "
                + "m_devID.getAddress().getHostAddress(): "
                + m_devID.getAddress().getHostAddress());

        // An UnknownHostException here leaves before any SNMP message is built; startDownload
        // catches it and sets code 11.
        InetAddress inetAddress = InetAddress.getByName(tftpAddress);
        byte[] rawIpAddr = inetAddress.getAddress();
        StringBuffer sb = new StringBuffer(rawIpAddr.length + 2); // useless to add more than this as I need to add 2
        for (int i = 0; i < rawIpAddr.length; i++) {
                sb.append((char) rawIpAddr[i]);
        }
        sb.append((char) (tftp_port >> 8));
        // The transfer address is built for snmpUdpDomain: the raw address octets, then the port
        // as two octets, high octet first. The default 69 gives 0x00 0x45, and an IPv4 server
        // gives six chars in all.
        sb.append((char) (tftp_port & 0xff));

        // Every SNMP method here replaces m_req with a new message before using it, so its
        // contents only matter for the current call.
        m_req = m_snmp.createMsg(m_ftarget);
        m_req.getPdu().addVB(Hpicf.OID_hpicfDownloadTAddress,
                new AsnObj(sb.toString()));
        AsnObj ftpUdpDomain = new AsnObj();
        // 6 is the ASN.1 OBJECT IDENTIFIER tag, so the domain column gets snmpUdpDomain as an OID
        // value and not as a string.
        ftpUdpDomain.set((byte) 6, Hpicf.OID_snmpUdpDomain);
        m_req.getPdu().addVB(Hpicf.OID_hpicfDownloadTDomain, ftpUdpDomain);

        m_req.getPdu().addVB(Hpicf.OID_hpicfDownloadFilename,
                new AsnObj(fileName));

        // Under RowStatus rules, createAndGo on a row that already exists is refused; the delete
        // that startDownload runs first keeps that from happening.
        m_req.getPdu().addVB(Hpicf.OID_hpicfDownloadStatus,
                new AsnObj(Hpicf.ROW_STATUS_CREATE_AND_GO));
        m_req.getPdu().addVB(Hpicf.OID_hpicfDownloadDestination,
                new AsnObj(DownloadDestination));

        if (m_snmp == null) {
            FirmwareUpdateTornadoComponent.trace(5,
                    "Hpicf::m_snmp == null");
        }
        Msg resp = m_snmp.set(m_ftarget, m_req);
        // processSnmpMsgForError only traces, so code 11 and the message are set here for the
        // caller.
        if (!resp.isOk()) {
            this.processSnmpMsgForError(resp, "Hpicf:createRowInTable", "set");
            m_status.setCode(11);
            m_status.setLongText("Unable To Initiate TFTP Transfer , Check Device Settings");
        }
    }

    /**
     * Sets the row status column to destroy. A rejected SET is only traced; exceptions go up to
     * startDownload, which traces them and goes on to create the row.
     */
    protected void deleteRowInTable() throws Exception {
        m_req = m_snmp.createMsg(m_ftarget);
        m_req.getPdu().addVB(Hpicf.OID_hpicfDownloadStatus,
                new AsnObj(Hpicf.ROW_STATUS_DESTROY));

       Msg resp = m_snmp.set(m_ftarget, m_req);
        if (!resp.isOk()) {
            this.processSnmpMsgForError(resp, "Hpicf:deleteRowInTable", "set");
        }
    }

    public SWUStatusData startDownload(String tftpAddress, String fileName,
            String DownloadDestination, String filetype)
            throws Exception {
        // Delete existing row if any
        try {
            // Its failure never stops the create step below.
            deleteRowInTable();

        } catch (Exception e) {
            FirmwareUpdateTornadoComponent.trace(5,
                    "Hpicf::startDownload "
                    + "Exception e: " + e);

        }
        // Exceptions from creating the row are not passed on. The caller sees only m_status, which
        // holds code 11 after a rejected set or an exception and otherwise keeps its previous code.
        try {
            createRowInTable(tftpAddress, fileName, DownloadDestination, filetype);
        } catch (Exception ex) {

            FirmwareUpdateTornadoComponent.trace(5,
                    "Hpicf::startDownload "
                    + "createRowInTable Exception ex: " + ex);
            m_status.setCode(11);
            m_status.setLongText("Unable To Initiate TFTP Transfer , Check Device Settings");
        }

        return m_status;
    }

    /**
     * Immediate reset through the reset scalar; any SNMP exception reaches the caller.
     */
    public void startReboot() throws Exception {
        this.setLong(Hpicf.OID_hpicfReset, Hpicf.NORMAL_RESET);
    }

    /**
     * Each call costs one SNMP GET, because the device is polled before the status is returned.
     */
    public SWUStatusData getStatusData() throws Exception {
        this.updateStatus();
        return m_status;
    }

    /**
     * Reads the row status, error status and error text of row 1 in a single GET and maps them to
     * a code in m_status. The three addOid calls fix the order, so getVal(0), getVal(1) and
     * getVal(2) line up with them. When the poll fails, the new code depends on the code from the
     * previous poll.
     */
    public void updateStatus() {
        long rowStatus = 0;
        long dwnStatus = 0;
        String dwnStatusText = "";
        boolean isReachable = false;
        try {
            m_req = m_snmp.createMsg(m_ftarget);
            m_req.getPdu().addOid(Hpicf.OID_hpicfDownloadStatus);
            m_req.getPdu().addOid(Hpicf.OID_hpicfDownloadErrorStatus);
            m_req.getPdu().addOid(Hpicf.OID_hpicfDownloadErrorText);

           if (m_snmp == null) {
                FirmwareUpdateTornadoComponent.trace(5,
                        "Hpicf::updateStatus m_snmp == null");
            }

            Msg resp = m_snmp.get(m_ftarget, m_req);

            // Any error response leaves isReachable false, whatever the varbind error name is.
            if (!resp.isOk()) {
                String pduBindErr = resp.getVarBindErrName();
                this.processSnmpMsgForError(resp, "Hpicf:updateStatus", "get");

                if (pduBindErr.equalsIgnoreCase("VARBIND_NO_SUCH_INST")) {
                    isReachable = false;
                }


            } else {
                rowStatus = resp.getPdu().getVal(0).asLong();
                dwnStatus = resp.getPdu().getVal(1).asLong();
                dwnStatusText = resp.getPdu().getVal(2).asString();
                isReachable = true;
            }
        } catch (Exception e) {
            FirmwareUpdateTornadoComponent.trace(5,
                    "HpicfDownload::updateStatus "
                    + "NmSnmpException e: " + e);
            // Values read before the exception are kept and the rest stay at their defaults; for
            // example, a failure on the first value leaves rowStatus at 0, which gives code 8
            // below.
            if ("convert".equals(e.getMessage())) {
                isReachable = true;
            }
        }
        // Unreachable: a previous code of 2 or 5 becomes 5 and any other code becomes 1. For
        // example, a device that was at 2 and then stops answering reports 5, while one at 11
        // reports 1.
        if (!isReachable) {
            if (2 == m_status.getCode()
                    || 5 == m_status.getCode()) {
                m_status.setCode(5);
            } else {
                m_status.setCode(1);
            }

        } else if (0 == rowStatus) {
            m_status.setCode(8);
        } else {
            // The error text is stored only on this branch, so a failed poll keeps the older text.
            m_status.setLongText(dwnStatusText);
            // notReady gives 11. notInService gives 11 when the error status is IN_PROGRESS or
            // NO_SERVER, and 2 otherwise. For any other row status, IDLE gives 8, IN_PROGRESS,
            // ERASE_EEPROM or SUCCESS give 2, and anything else gives 11. For example, row status
            // 1 with error status 13 gives 2, and row status 1 with 11 gives 11.
            if (ROW_STATUS_NOT_READY == rowStatus) {
                m_status.setCode(11);
            } else if (ROW_STATUS_NOT_IN_SERVICE == rowStatus) {

                if (DWN_STATUS_IN_PROGRESS == dwnStatus
                        || DWN_STATUS_NO_SERVER == dwnStatus) {
                    m_status.setCode(11);
                } else {
                    m_status.setCode(2);
                }
            } else if (DWN_STATUS_IDLE == dwnStatus) {
                m_status.setCode(8);
            } else if (DWN_STATUS_IN_PROGRESS == dwnStatus
                    || DWN_STATUS_ERASE_EEPROM == dwnStatus
                    || DWN_STATUS_SUCCESS == dwnStatus) {
                m_status.setCode(2);
            } else {
                m_status.setCode(11);
            }
        }
    }

    /**
     * Returns null for every device.
     */
    public String[] getDeviceVersion(DevID devID) {
        return null;
    }

    //If DeviceVersion > str1 return 1
    //If DeviceVersion == str1 return 0
    //Otherwise return -1
    public int versionCompare(String str1, String DeviceVersion) {
        FirmwareUpdateTornadoComponent.trace(0,
                "versionCompare str1: " + str1 + " : DeviceVersion: " + DeviceVersion);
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
        // The first two tokens are required, a third is optional, and any beyond the third are
        // ignored.
        st1_P1 = (String) st1.nextElement();
        st1_P2 = (String) st1.nextElement();
        if (st1.hasMoreElements()) {
            st1_P3 = (String) st1.nextElement();
        }

        try {
            // A part of str1 that is not a plain integer, such as "9a", counts as 0 here, unlike a
            // device part.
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
            if (st1_P3 != null) {
                i_st1_P3 = Integer.parseInt(st1_P3);
            }
        } catch (NumberFormatException ex) {
            i_st1_P3 = 0;
        }
        // Device parts lose every non-digit char first, so "9a" and "a9" both become "9", and a
        // part with no digits becomes "0".
        DeviceVersion_P1 = parseNonDigitChars((String) st2.nextElement());
        DeviceVersion_P2 = parseNonDigitChars((String) st2.nextElement());
        if (st2.hasMoreElements()) {
            DeviceVersion_P3 = parseNonDigitChars((String) st2.nextElement());
        }
        // After stripping, this parses the whole digit string; a digit run too long for an int
        // gives 0.
        i_DeviceVersion_P1 = convertStrToInt(DeviceVersion_P1);
        i_DeviceVersion_P2 = convertStrToInt(DeviceVersion_P2);
        if (DeviceVersion_P3 != null) {
            i_DeviceVersion_P3 = convertStrToInt(DeviceVersion_P3);
        }
        if (i_DeviceVersion_P1 > i_st1_P1) {
            FirmwareUpdateTornadoComponent.trace(0,
                    "i_DeviceVersion_P1 > i_st1_P1");
            result = 1;
        } else if (i_DeviceVersion_P1 == i_st1_P1
                && i_DeviceVersion_P2 > i_st1_P2) {

            result = 1;
        } else if (i_DeviceVersion_P1 == i_st1_P1
                && i_DeviceVersion_P2 == i_st1_P2
                && i_DeviceVersion_P3 > i_st1_P3) {

            result = 1;
        } else if (i_DeviceVersion_P1 == i_st1_P1
                && i_DeviceVersion_P2 == i_st1_P2
                && i_DeviceVersion_P3 == i_st1_P3) {

            result = 0;
        } else {

            result = -1;
        }
        return result;
    }

    /***************************
     * strip the non-digit chars of a string, "0" if none remain
     ***************************/
    public static String parseNonDigitChars(String s) {
        char[] cArray = s.toCharArray();
        String ver = new String();
        // Each char is matched on its own against the digit class, so digits anywhere in the
        // string are kept in order; for example, "r12b3" gives "123". In Java regex \p{Digit}
        // matches only 0 to 9.
        Pattern p = Pattern.compile("(\\p{Digit})*");
        for (int i = 0; i < cArray.length; i++) {
            Matcher m = p.matcher((String.valueOf(cArray[i])));
            if (m.matches()) {
                ver += String.valueOf(cArray[i]);
            }

        }
        if (ver.length() == 0) {
            return String.valueOf(0);
        } else
            return ver;

    }

    /*************************
     * parse the leading digits of a string to int, 0 if none
     ***************************/
    public static int convertStrToInt(String s) {
        String tmp = new String();
        char[] chArray = s.toCharArray();
        // Stops at the first char that Integer.parseInt rejects; for example, "12a3" gives 12 and
        // "a12" gives 0.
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
                // A run of digits too large for an int, such as ten 9s, gives 0.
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
     * Only writes traces: the failed operation, a timeout note when getMsgErr returns 4, then the
     * error string. It changes no state, so callers set m_status themselves.
     */
    public void processSnmpMsgForError(Msg resp, String method, String snmpOp) {
        resp.getErrString();

        FirmwareUpdateTornadoComponent.trace(5, snmpOp
                + "failed for " + method + "method");
        /*
         * figure out the reason it failed
         */
        if (resp.getMsgErr() == 4) {
            FirmwareUpdateTornadoComponent.trace(5, snmpOp
                    + "for " + method + "method timed out");
        }
        FirmwareUpdateTornadoComponent.trace(5, resp.getErrString());

    }

    /**
     * Every TFTP and SCP status method below returns ENABLE without contacting the device, except
     * getSCPStatus, which returns 0.
     */
    public int getTFTPStatus(DevID devID) throws Exception {
        return ENABLE;
    }

    public int getSCPStatus(DevID devID) throws Exception {
        return 0;
    }

    public int enableTFTPStatus(DevID devID) throws Exception {
        return ENABLE;
    }

    public int disableTFTPStatus(DevID devID) throws Exception {
        return ENABLE;
    }

    public int enableSCPStatus(DevID devID) throws Exception {
        return ENABLE;
    }

    public int disableSCPStatus(DevID devID) throws Exception {
        return ENABLE;
    }

    public int getTFTPServerStatus(DevID devID) throws Exception {
        return ENABLE;
    }

    public int disableTFTPServer(DevID devID) throws Exception {
        return ENABLE;
    }

    public int enableTFTPServer(DevID devID) throws Exception {
        return ENABLE;
    }

    /**
     * Logs into the device CLI, sends "reload at" with the formatted time, then sends "y" as the
     * confirmation. Returns true only when login returns 0, both replies are non-null and the
     * second reply does not contain "Invalid input: y". Login exceptions or a non-zero login code
     * return false at once.
     */
    public boolean scheduleRebootAt(Date d) throws Exception{
         fwuTracer traceIF = new fwuTracer() ;
         traceIF.trace(7," *** Entered scheduleRebootAt method *** ");

         // SimpleDateFormat uses this JVM's default time zone, and the pattern gives the time
         // first, then a two-digit month, day and year.
         SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss MM/dd/yy");
         StringBuilder strDate = new StringBuilder(dateFormat.format(d));
         String cmd = "reload at "+strDate + "\r";
         boolean passedLogin = false;
         boolean execStatus = false;
         int rc = 0;
         FwuAlphaCli driverObj = null;
         String ipAddr = m_devID.getAddress().getHostAddress();
         String logString;

         try
         {
	      driverObj = new FwuAlphaCli(m_devID,null,null);

	      logString = "<Login: "+ipAddr+"> ";
	      traceIF.trace(7,"Hpicf::scheduleRebootAt:"+logString);

	      if (driverObj == null) {
	          traceIF.trace(5, "Hpicf::scheduleRebootAt: No driver exists") ;
		    }
		 try
		 {
		     rc = driverObj.loginAuthenticate();
		     traceIF.trace(7, "Hpicf::scheduleRebootAt: Logged in successfully");
		 }
		 catch (DriverException ex)
		 {
		     traceIF.stackTrace(5, "Hpicf::scheduleRebootAt DriverException ex:", ex);
		     return false;
		 }
		 catch (Exception e)
		 {
		     traceIF.stackTrace(5, "Hpicf::scheduleRebootAt Exception :", e);
                     return false;
		 }
		 // A non-zero code returns false before passedLogin is set, so no logout is tried.
		 if (rc != 0)
		 {
		     traceIF.trace(5, "Hpicf::scheduleRebootAt: Could not initialize cli session");
		     return false;
		 }
                 traceIF.trace(7,"Hpicf::scheduleRebootAt: Cli command is "+cmd);
                 // Tells the final block that a logout is needed; it is set only after a login
                 // that returned 0.
                 passedLogin = true;
                 Pattern[] responsePattern = new Pattern[1];
                 // A reply to "y" that contains this text counts as failure; any other non-null
                 // reply counts as success.
                 responsePattern[0]= Pattern.compile("Invalid input: y");
                 String s = driverObj.sendCLICommand(cmd);
                 traceIF.trace(7,"Response :"+s);
                 // The early returns on a null reply log out here themselves, because they skip
                 // the logout block at the end.
                 if(s==null)
                 {
                        traceIF.trace(5, "Hpicf::scheduleRebootAt: Could not read command output");
                        logString = "<Logout: "+ipAddr+"> ";
                        try {
                                driverObj.logout();
                        } catch (CfgMgrException ex) {
                                traceIF.stackTrace(5,"Hpicf::scheduleRebootAt CfgMgrException:"+logString, ex);
                        }
                        return false;
                 }
                 String s1 = driverObj.sendCLICommand("y");
                 traceIF.trace(7,"Response : "+s1);
                 if(s1 ==null)
                 {
                        traceIF.trace(5, "Hpicf::scheduleRebootAt: Could not read command output");
                        logString = "<Logout: "+ipAddr+"> ";
                        try {
			       driverObj.logout();
                        } catch (CfgMgrException ex) {
			       traceIF.stackTrace(5,"Hpicf::scheduleRebootAt CfgMgrException:"+logString, ex);
                        }
                        return false;
                 }

                 Matcher matcher = responsePattern[0].matcher(s1);
                 if(matcher.find())
                 {
                         execStatus = false;
                         traceIF.trace(7,"Hpicf::scheduleRebootAt: Command execution unsuccessful");
                 }
                 else
                 {
                        execStatus = true;
                        traceIF.trace(7,"Hpicf::scheduleRebootAt: Command execution successful");
                 }
         }
         catch (CfgMgrException ex)
         {
                traceIF.stackTrace(5,"Hpicf::scheduleRebootAt CfgMgrException", ex);
         }
         if (passedLogin == true)
         {
                logString = "<Logout: "+ipAddr+"> ";
                try {
                    driverObj.logout();
                }

                catch (CfgMgrException ex)
                {
                    traceIF.stackTrace(5,"Hpicf::scheduleRebootAt CfgMgrException:"+logString, ex);
                }
         }
        return execStatus;
    }

    /**
     * Same login, command, confirmation and logout flow as scheduleRebootAt, with the command
     * "reload after day:hour:mins". The numbers are written without padding, so 0, 2 and 5 give
     * "reload after 0:2:5".
     */
    public boolean scheduleRebootAfter(int day,int hour, int mins) throws Exception
    {
       fwuTracer traceIF = new fwuTracer() ;
       traceIF.trace(7," *** Entered scheduleRebootAfter method *** ");
       String cmd = "reload after "+day+":"+hour+":"+mins+"\r";
       boolean passedLogin = false;
       boolean execStatus = false;
       int rc = 0;
       FwuAlphaCli driverObj = null;
       String ipAddr = m_devID.getAddress().getHostAddress();
       String logString;

       try
       {
            driverObj = new FwuAlphaCli(m_devID,null,null);

            logString = "<Login: "+ipAddr+"> ";
	       traceIF.trace(7,"Hpicf::scheduleRebootAfter:"+logString);

	       if (driverObj == null) {
	           traceIF.trace(5, "Hpicf::scheduleRebootAfter: No driver exists") ;
	       }
	       try
	       {
	           rc = driverObj.loginAuthenticate();
	           traceIF.trace(7, "Hpicf::scheduleRebootAfter: Logged in successfully");
	       }
	       catch (DriverException ex)
	       {
		      traceIF.stackTrace(5, "Hpicf::scheduleRebootAfter DriverException ex:", ex);
		      return false;
	       }
	       catch (Exception e)
	       {
		      traceIF.stackTrace(5, "Hpicf::scheduleRebootAfter Exception :", e);
                      return false;
	       }
	       if (rc != 0)
	       {
		      traceIF.trace(5, "Hpicf::scheduleRebootAfter: Could not initialize cli session");
		      return false;
	       }

               traceIF.trace(7,"Hpicf::scheduleRebootAfter: Cli command is "+cmd);
               passedLogin = true;
               Pattern[] responsePattern = new Pattern[1];
               responsePattern[0]= Pattern.compile("Invalid input: y");
               String s = driverObj.sendCLICommand(cmd);
               traceIF.trace(7,"Response : "+s);

               if(s==null)
               {
                        traceIF.trace(5, "Hpicf::scheduleRebootAfter: Could not read command output");
                        logString = "<Logout: "+ipAddr+"> ";
                        try {
                                driverObj.logout();
                        } catch (CfgMgrException ex) {
                               traceIF.stackTrace(5,"Hpicf::scheduleRebootAfter CfgMgrException:"+logString, ex);
                        }
                        return false;
               }
               String s1 = driverObj.sendCLICommand("y");
               System.out.println("Response : "+s1);
               if(s1==null)
               {
                        traceIF.trace(5, "Hpicf::scheduleRebootAfter: Could not read command output");
                        logString = "<Logout: "+ipAddr+"> ";
                        try {
                            driverObj.logout();
                        } catch (CfgMgrException ex) {
                              traceIF.stackTrace(5,"Hpicf::scheduleRebootAfter CfgMgrException:"+logString, ex);
                        }
                        traceIF.trace(7,"Hpicf::scheduleRebootAfter: Command execution unsuccessful");
                        return false;
                }
                 Matcher matcher = responsePattern[0].matcher(s1);
                 if(matcher.find())
                 {
                        execStatus = false;
                        traceIF.trace(7,"Hpicf::scheduleRebootAfter: Command execution unsuccessful");
                 }
                 else
                 {
                        execStatus = true;
                        traceIF.trace(7,"Hpicf::scheduleRebootAfter: Command execution successful");
                 }
         }
         catch (CfgMgrException ex)
         {
                traceIF.stackTrace(5,"Hpicf::scheduleRebootAfter : CfgMgrException", ex);
         }
         if (passedLogin == true)
         {
                logString = "<Logout: "+ipAddr+"> ";
                try
                {
                    driverObj.logout();
                }
                catch (CfgMgrException ex)
                {
                    traceIF.stackTrace(5,"Hpicf::scheduleRebootAfter CfgMgrException:"+logString, ex);
                }
          }
       return execStatus;
    }
    /**
     * Passes trace output to the component's shared tracer. When that tracer is null, it falls
     * back to standard output and printStackTrace.
     */
    private class fwuTracer implements TracerIF
    {
    	/**
    	 * Read once, when the adapter is created; each reboot method creates its own adapter.
    	 */
    	private Tracer m_tracer = FirmwareUpdateTornadoComponent.s_tracer;

    	public fwuTracer()
    	{

    	}

    	public void trace(int severity, String content)
    	{
        	if (m_tracer != null) {
			m_tracer.trace(severity, content);
        	} else {
			System.out.println(content);
		}
    	}

    	public void stackTrace(int severity, String msg, Throwable t)
    	{
        	if (m_tracer != null) {
			m_tracer.stackTrace(severity, msg, t);
        	}else {
			t.printStackTrace();
		}
	}

   }
}
