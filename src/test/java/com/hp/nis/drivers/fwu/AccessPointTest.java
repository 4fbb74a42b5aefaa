package com.hp.nis.drivers.fwu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.nis.fwu.common.data.SWUStatusData;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;

/** The access point and blade drivers: HpAP530, hpAP420wl, hpAP420wla, hpAP520wla, Colubris, HpEchelon. */
public class AccessPointTest extends StandInTest {

    private <T extends Hpicf> T started(T driver) throws Exception {
        driver.init(devID);
        return driver;
    }

    private int poll(Hpicf driver, String oid, int value) throws Exception {
        device.put(oid, new Integer32(value));
        return driver.getStatusData().getCode();
    }

    @Test
    public void ap530UpdateStatusVersionAndReboot() throws Exception {
        HpAP530 driver = started(new HpAP530());
        driver.startDownload("127.0.0.1", "WA.00.22.t.img", "/os/", "op_code");
        assertEquals(new Integer32(HpAP530.TFTP), device.get(HpAP530.OID_hpWlanSystemSWUpgradeProtocol));
        assertEquals(new OctetString("WA.00.22.t.img"), device.get(HpAP530.OID_hpWlanSystemSWUpgradeFilename));
        assertEquals(new IpAddress("127.0.0.1"), device.get(HpAP530.OID_hpWlanSystemSWUpgradeServerIp));
        assertEquals(new Integer32(1), device.get(HpAP530.OID_hpWlanSystemSWUpgradeUpdate));
        assertEquals(2, driver.getStatusData().getCode());
        assertEquals(5, driver.getStatusData().getCode());
        for (int failure : new int[] {1, 3, 5, 6, 7, 9}) {
            assertEquals(11, poll(driver, HpAP530.OID_hpWlanSystemSWUpgradeStatus, failure));
        }
        assertEquals(11, poll(driver, HpAP530.OID_hpWlanSystemSWUpgradeStatus, HpAP530.SCPFAILURE));
        driver.startReboot();
        assertEquals(new Integer32(HpAP530.REBOOT), device.get(HpAP530.OID_hpWlanSystemRebootControl));
        assertArrayEquals(new String[] {"WA.02.05.0", "1"}, new HpAP530().getDeviceVersion(devID));
    }

    @Test
    public void ap530UnansweredPollIsFive() throws Exception {
        HpAP530 driver = started(new HpAP530());
        driver.m_ftarget.setTimeout(new int[] {200, 100, 100});
        device.stop();
        assertEquals(5, driver.getStatusData().getCode());
    }

    @Test
    public void ap530VersionCompare() {
        HpAP530 driver = new HpAP530();
        assertEquals(-1, driver.versionCompare("1_2_3", "9_9_3X"));
        assertEquals(1, driver.versionCompare("1_2_3", "1_3_0"));
        assertEquals(0, driver.versionCompare("1_2_3", "1_2_3"));
        assertEquals(-1, driver.versionCompare("1_2_3", "1_2_2"));
    }

    @Test
    public void ap420wlUpdateStatusAndWarmBoot() throws Exception {
        hpAP420wl driver = started(new hpAP420wl());
        driver.startDownload("127.0.0.1", "hp420.bin", "/os/", "op_code");
        assertEquals(new Integer32(hpAP420wl.AP_TFTP_TRANSFERTYPE_TFTP), device.get(hpAP420wl.OID_hpwapTFTPTransferType));
        assertEquals(new Integer32(hpAP420wl.AP_TFTP_FILETYPE_IMAGE), device.get(hpAP420wl.OID_hpwapTFTPDownloadFileType));
        assertEquals(new OctetString("hp420.bin"), device.get(hpAP420wl.OID_hpwapTFTPSourceFilename));
        assertEquals(new OctetString("hp420.bin"), device.get(hpAP420wl.OID_hpwapTFTPDestinationFilename));
        assertEquals(new IpAddress("127.0.0.1"), device.get(hpAP420wl.OID_hpwapTFTPServerAddress));
        assertEquals(new Integer32(hpAP420wl.AP_TFTP_TRANSFERSTART_GO), device.get(hpAP420wl.OID_hpwapTFTPTransferStart));
        assertEquals(2, driver.getStatusData().getCode());
        assertEquals(4, driver.getStatusData().getCode());
        driver.startReboot();
        assertEquals(new Integer32(hpAP420wl.AP_RESTART_WARMBOOT), device.get(hpAP420wl.OID_hpwapRestartControl));
        device.remove(hpAP420wl.OID_hpwapRestartControl);
        assertEquals(2, driver.getStatusData().getCode());
    }

    @Test
    public void ap420VersionCompareDropsTheVPrefix() {
        assertEquals(1, new hpAP420wl().versionCompare("2_9_0", "v2_10_0"));
        assertEquals(0, new hpAP420wla().versionCompare("4_2_162", "v4_2_162"));
        assertEquals(-1, new hpAP420wla().versionCompare("4_2_162", "v4_1_200"));
    }

    @Test
    public void ap420wlaUpdateStatusAndWarmBoot() throws Exception {
        hpAP420wla driver = started(new hpAP420wla());
        driver.startDownload("127.0.0.1", "boot.bin", "/os/", "boot_code");
        assertEquals(new Integer32(hpAP420wla.AP_TFTP_FILETYPE_BOOTCODE), device.get(hpAP420wla.OID_hpwapTFTPDownloadFileType));
        driver.startDownload("127.0.0.1", "hp420.bin", "/os/", "op_code");
        assertEquals(new Integer32(hpAP420wla.AP_TFTP_FILETYPE_IMAGE), device.get(hpAP420wla.OID_hpwapTFTPDownloadFileType));
        assertEquals(new OctetString("hp420.bin"), device.get(hpAP420wla.OID_hpwapTFTPSourceFilename));
        assertEquals(new IpAddress("127.0.0.1"), device.get(hpAP420wla.OID_hpwapTFTPServerAddress));
        assertEquals(new Integer32(hpAP420wla.AP_TFTP_TRANSFERSTART_DOWNLOAD), device.get(hpAP420wla.OID_hpwapTFTPTransferStart));
        assertEquals(2, driver.getStatusData().getCode());
        assertEquals(5, driver.getStatusData().getCode());
        assertEquals(11, poll(driver, hpAP420wla.OID_hpwapTFTPStatus, 3));
        driver.startReboot();
        assertEquals(new Integer32(hpAP420wla.AP_RESTART_WARMBOOT), device.get(hpAP420wla.OID_hpwapRestartControl));
    }

    @Test
    public void ap520wlaUpdateStatusAndReboot() throws Exception {
        hpAP520wla driver = started(new hpAP520wla());
        driver.startDownload("127.0.0.1", "boot.bin", "/os/", "boot_code");
        assertEquals(new Integer32(hpAP520wla.AP_TFTP_FILETYPE_BOOTLOADER), device.get(hpAP520wla.OID_hpwapTFTPDownloadFileType));
        driver.startDownload("127.0.0.1", "hp520.bin", "/os/", "op_code");
        assertEquals(new Integer32(hpAP520wla.AP_TFTP_FILETYPE_IMAGE), device.get(hpAP520wla.OID_hpwapTFTPDownloadFileType));
        assertEquals(new OctetString("hp520.bin"), device.get(hpAP520wla.OID_hpwapTFTPDownloadFilename));
        assertEquals(new IpAddress("127.0.0.1"), device.get(hpAP520wla.OID_hpwapTFTPServerAddress));
        assertEquals(new Integer32(hpAP520wla.AP_TFTP_FILEOPERATION_DOWNLOAD), device.get(hpAP520wla.OID_hpwapTFTPOperationType));
        assertEquals(2, driver.getStatusData().getCode());
        assertEquals(4, driver.getStatusData().getCode());
        assertEquals(11, poll(driver, hpAP520wla.OID_hpwapTFTPOperationStatus, hpAP520wla.AP_UPDATE_FAILED));
        assertEquals(8, poll(driver, hpAP520wla.OID_hpwapTFTPOperationStatus, hpAP520wla.AP_IDLE));
        assertEquals(1, driver.versionCompare("1_2_3", "1_2_3"));
        assertEquals(-1, driver.versionCompare("1_2_3", "1_1_9"));
        driver.startReboot();
        assertEquals(new Integer32(1), device.get(hpAP520wla.OID_hpwapBootDevice));
        assertEquals(11, started(new hpAP520wla()).startDownload("127.0.0.1", "hp520.bin", "/os/", null).getCode());
    }

    @Test
    public void colubrisFtpUpdateFollowsTheRevision() throws Exception {
        ColubrisFirmwareUpdate driver = started(new ColubrisFirmwareUpdate());
        driver.startDownload("127.0.0.1", "ap.img", "admin", "secret");
        assertTrue(driver.isLausanne);
        assertEquals(new OctetString("ftp://admin:secret@127.0.0.1/ap.img"),
                device.get(ColubrisFirmwareUpdate.OID_firmwareUpdateLocation));
        assertEquals(new Integer32(1), device.get(ColubrisFirmwareUpdate.OID_firmwareUpdateInitiate));
        assertEquals("5.1.0", driver.firmware);
        assertEquals(2, driver.getStatusData().getCode());
        assertEquals(5, driver.getStatusData().getCode());
        driver.startReboot();
        assertEquals(new Integer32(ColubrisFirmwareUpdate.RESET), device.get(ColubrisFirmwareUpdate.OID_configurationRestart));
    }

    @Test
    public void colubrisFailedDeviceStatusExitsQuickly() throws Exception {
        ColubrisFirmwareUpdate driver = started(new ColubrisFirmwareUpdate());
        driver.startDownload("127.0.0.1", "ap.img", "admin", "secret");
        device.put(ColubrisFirmwareUpdate.OID_systemFirmwareRevision, new OctetString("5.1.0"));
        device.put(ColubrisFirmwareUpdate.OID_firmwareUpdateInfo, new OctetString("Download failed "));
        SWUStatusData status = driver.getStatusData();
        assertEquals(2, status.getCode()); // device status 2 is no failure
        device.put(ColubrisFirmwareUpdate.OID_firmwareUpdateStatus, new Integer32(4));
        status = driver.getStatusData();
        assertEquals(11, status.getCode());
        assertEquals(11, status.getQuickExitCode());
        assertEquals("Download failed", status.getLongText());
        device.remove(ColubrisFirmwareUpdate.OID_firmwareUpdateStatus);
        assertFalse(started(new ColubrisFirmwareUpdate()).isLausanneDevice());
    }

    @Test
    public void colubrisRejectedLocationStartsNoTransfer() throws Exception {
        device.put(ColubrisFirmwareUpdate.OID_firmwareUpdateLocation, new Integer32(0));
        ColubrisFirmwareUpdate driver = started(new ColubrisFirmwareUpdate());
        assertEquals(11, driver.startDownload("127.0.0.1", "ap.img", "admin", "secret").getCode());
        assertNull(device.get(ColubrisFirmwareUpdate.OID_firmwareUpdateInitiate));
    }

    @Test
    public void colubrisUnreadRevisionIsTakenFromTheFirstPoll() throws Exception {
        device.put(ColubrisFirmwareUpdate.OID_systemFirmwareRevision, Null.noSuchInstance);
        ColubrisFirmwareUpdate driver = started(new ColubrisFirmwareUpdate());
        driver.startDownload("127.0.0.1", "ap.img", "admin", "secret");
        assertEquals("timeout", driver.firmware);
        device.put(ColubrisFirmwareUpdate.OID_systemFirmwareRevision, new OctetString("5.1.0"));
        assertEquals(2, driver.getStatusData().getCode());
        device.put(ColubrisFirmwareUpdate.OID_systemFirmwareRevision, new OctetString("5.2.0"));
        assertEquals(5, driver.getStatusData().getCode());
    }

    @Test
    public void echelonFtpUpdateVersionAndReboot() throws Exception {
        HpEchelon driver = started(new HpEchelon());
        driver.startDownload("127.0.0.1", "TMS.zip", "testuser", "secret");
        assertEquals(new Integer32(HpEchelon.FTP), device.get(HpEchelon.OID_hpicfSysMgmtSWUpgradeProtocol));
        assertEquals(new OctetString("TMS.zip"), device.get(HpEchelon.OID_hpicfSysMgmtSWUpgradeFilename));
        assertEquals(new OctetString("testuser"), device.get(HpEchelon.OID_hpicfSysMgmtSWUpgradeUsername));
        assertEquals(new OctetString("secret"), device.get(HpEchelon.OID_hpicfSysMgmtSWUpgradePassword));
        assertEquals(new IpAddress("127.0.0.1"), device.get(HpEchelon.OID_hpicfSysMgmtSWUpgradeServerIp));
        assertEquals(new Integer32(1), device.get(HpEchelon.OID_hpicfSysMgmtSWUpgradeStart));
        assertEquals(2, driver.getStatusData().getCode());
        assertEquals(4, driver.getStatusData().getCode());
        driver.startReboot();
        assertEquals(new Integer32(HpEchelon.REBOOT), device.get(HpEchelon.OID_hpicfSysMgmtRebootControl));
        assertArrayEquals(new String[] {"1.0.081027", "1"}, new HpEchelon().getDeviceVersion(devID));
    }

    @Test
    public void echelonStatusMappingAndQuickExits() throws Exception {
        int[][] cases = {{0, 11, 0}, {4, 2, 0}, {8, 11, 0}, {9, 11, 0}, {11, 11, 11}, {10, 11, 10}, {15, 11, 15},
                {16, 11, 16}};
        for (int[] c : cases) {
            device.put(HpEchelon.OID_hpicfSysMgmtSWUpgradeStatus, new Integer32(c[0]));
            SWUStatusData status = started(new HpEchelon()).getStatusData();
            assertEquals("status " + c[0], c[1], status.getCode());
            assertEquals("status " + c[0], c[2], status.getQuickExitCode());
        }
    }

    @Test
    public void echelonUnreadOrNotStartedStatusIsNoPasswordFailure() throws Exception {
        HpEchelon driver = started(new HpEchelon());
        assertEquals(2, driver.getStatusData().getCode());
        device.remove(HpEchelon.OID_hpicfSysMgmtSWUpgradeStatus);
        assertEquals(2, driver.getStatusData().getCode());
        device.put(HpEchelon.OID_hpicfSysMgmtSWUpgradeStatus, new Integer32(HpEchelon.NOTINITIATED));
        assertEquals(" Software Update not initiated ", driver.getStatusData().getLongText());
    }

    @Test
    public void echelonRejectedSetKeepsTheHaText() throws Exception {
        device.put(HpEchelon.OID_hpicfSysMgmtSWUpgradeFilename, new Integer32(0));
        device.put(HpEchelon.OID_hpicfSysMgmtSWUpgradeStatus, new Integer32(HpEchelon.HANOTALLOWED));
        SWUStatusData status = started(new HpEchelon()).startDownload("127.0.0.1", "TMS.zip", "u", "p");
        assertEquals(11, status.getCode());
        assertEquals("Blade in HA Setup , Software update not supported", status.getLongText());
        device.put(HpEchelon.OID_hpicfSysMgmtSWUpgradeStatus, new Integer32(3));
        status = started(new HpEchelon()).startDownload("127.0.0.1", "TMS.zip", "u", "p");
        assertEquals(" Unable To Initiate FTP Transfer , Check Device Settings", status.getLongText());
        device.put(HpEchelon.OID_hpicfSysMgmtSWUpgradeStatus, new Integer32(HpEchelon.SUCCESS));
        assertEquals(11, started(new HpEchelon()).startDownload("127.0.0.1", "TMS.zip", "u", "p").getCode());
    }
}
