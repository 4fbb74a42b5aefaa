package com.hp.nis.drivers.fwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.SnmpSession;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HpicfTest extends StandInTest {

    private Hpicf started(Hpicf driver) throws Exception {
        driver.init(devID);
        return driver;
    }

    @Test
    public void updateWritesTheDownloadRowPollsAndReboots() throws Exception {
        Hpicf driver = started(new Hpicf());
        driver.startDownload("127.0.0.1", "K_15_04_0007.swi", "/os/primary", "op_code");
        assertEquals(OctetString.fromHexString("7f:00:00:01:00:45"), device.get(Hpicf.OID_hpicfDownloadTAddress));
        assertEquals(new OID("1.3.6.1.6.1.1"), device.get(Hpicf.OID_hpicfDownloadTDomain));
        assertEquals(new OctetString("K_15_04_0007.swi"), device.get(Hpicf.OID_hpicfDownloadFilename));
        assertEquals(new Integer32(Hpicf.ROW_STATUS_CREATE_AND_GO), device.get(Hpicf.OID_hpicfDownloadStatus));
        assertEquals(new OctetString("/os/primary"), device.get(Hpicf.OID_hpicfDownloadDestination));

        device.put(Hpicf.OID_hpicfDownloadStatus, new Integer32(Hpicf.ROW_STATUS_ACTIVE));
        SWUStatusData status = driver.getStatusData();
        assertEquals(2, status.getCode());
        assertEquals("Download in progress", status.getLongText());

        driver.startReboot();
        assertEquals(new Integer32(Hpicf.NORMAL_RESET), device.get(Hpicf.OID_hpicfReset));
        driver.release();
    }

    @Test
    public void theStartCarriesAnUpdateToTheReboot() throws Exception {
        System.setProperty("poll.interval", "0");
        FirmwareUpdateTornadoComponent.main(new String[] {Hpicf.class.getName(), "127.0.0.1", "127.0.0.1",
                "K_15_04_0007.swi", "/os/primary", "op_code"});
        assertEquals(new OctetString("K_15_04_0007.swi"), device.get(Hpicf.OID_hpicfDownloadFilename));
        assertEquals(new Integer32(Hpicf.NORMAL_RESET), device.get(Hpicf.OID_hpicfReset));
    }

    @Test
    public void rejectedSetGivesElevenAndItsText() throws Exception {
        device.put(Hpicf.OID_hpicfDownloadFilename, new Integer32(0));
        SWUStatusData status = started(new Hpicf()).startDownload("127.0.0.1", "f.swi", "/os/primary", "op_code");
        assertEquals(11, status.getCode());
        assertEquals("Unable To Initiate TFTP Transfer , Check Device Settings", status.getLongText());
        Hpicf driver = started(new Hpicf());
        SnmpSession session = driver.m_snmp;
        driver.m_snmp = null;
        assertEquals(11, driver.startDownload("127.0.0.1", "f.swi", "/os/primary", "op_code").getCode());
        session.destroy();
    }

    @Test
    public void unansweredPollsGiveOneThenFiveWhileDownloading() throws Exception {
        Hpicf driver = started(new Hpicf());
        device.remove(Hpicf.OID_hpicfDownloadErrorStatus);
        assertEquals(1, driver.getStatusData().getCode());
        device.put(Hpicf.OID_hpicfDownloadStatus, new Integer32(Hpicf.ROW_STATUS_ACTIVE));
        device.put(Hpicf.OID_hpicfDownloadErrorStatus, new Integer32(Hpicf.DWN_STATUS_IN_PROGRESS));
        assertEquals(2, driver.getStatusData().getCode());
        device.remove(Hpicf.OID_hpicfDownloadErrorStatus);
        assertEquals(5, driver.getStatusData().getCode());
        assertEquals(5, driver.getStatusData().getCode());
    }

    @Test
    public void statusMapsRowAndDownloadStatus() throws Exception {
        Hpicf driver = started(new Hpicf());
        int[][] cases = {{3, 13, 11}, {2, 15, 11}, {2, 10, 11}, {2, 13, 2}, {1, 16, 8}, {1, 17, 2}, {1, 13, 2},
                {1, 14, 11}};
        for (int[] c : cases) {
            device.put(Hpicf.OID_hpicfDownloadStatus, new Integer32(c[0]));
            device.put(Hpicf.OID_hpicfDownloadErrorStatus, new Integer32(c[1]));
            assertEquals("row " + c[0] + " download " + c[1], c[2], driver.getStatusData().getCode());
        }
        device.put(Hpicf.OID_hpicfDownloadStatus, new OctetString("busy"));
        assertEquals(8, driver.getStatusData().getCode());
    }

    @Test
    public void versionCompareTakesDigitsOfTheDeviceParts() {
        Hpicf driver = new Hpicf();
        assertEquals(1, driver.versionCompare("15_08_0010", "15_08_0012b"));
        assertEquals(0, driver.versionCompare("15_08_0010", "K15_08_0010"));
        assertEquals(-1, driver.versionCompare("15_09", "15_08_0099"));
        assertEquals(1, driver.versionCompare("14_99", "15_00"));
    }

    @Test
    public void legacySwitchCreatesTheRowInOneSetWithoutDestination() throws Exception {
        Hpicf driver = started(new LegHpicf());
        driver.startDownload("127.0.0.1", "F_05_60.swi", "/os/primary", "op_code");
        assertEquals(OctetString.fromHexString("7f:00:00:01:00:45"), device.get(Hpicf.OID_hpicfDownloadTAddress));
        assertEquals(new OID("1.3.6.1.6.1.1"), device.get(Hpicf.OID_hpicfDownloadTDomain));
        assertEquals(new OctetString("F_05_60.swi"), device.get(Hpicf.OID_hpicfDownloadFilename));
        assertEquals(new Integer32(Hpicf.ROW_STATUS_CREATE_AND_GO), device.get(Hpicf.OID_hpicfDownloadStatus));
        assertNull(device.get(Hpicf.OID_hpicfDownloadDestination));
        System.setProperty("TFTP_PORT", "1069");
        try {
            for (Hpicf other : new Hpicf[] {new LegHpicf(), new Hpicf()}) {
                started(other).startDownload("127.0.0.1", "F_05_60.swi", "/os/primary", "op_code");
                assertEquals(OctetString.fromHexString("7f:00:00:01:04:2d"), device.get(Hpicf.OID_hpicfDownloadTAddress));
            }
        } finally {
            System.clearProperty("TFTP_PORT");
        }
    }

    @Test
    public void scheduledRebootSendsReloadAndConfirms() throws Exception {
        Hpicf driver = started(new Hpicf());
        Date at = new Date(1893456000000L);
        assertTrue(driver.scheduleRebootAt(at));
        assertTrue(device.cliLines().contains("reload at " + new SimpleDateFormat("HH:mm:ss MM/dd/yy").format(at)));
        assertTrue(driver.scheduleRebootAfter(0, 2, 30));
        assertTrue(device.cliLines().contains("reload after 0:2:30"));
        assertEquals("y", device.cliLines().get(device.cliLines().indexOf("reload after 0:2:30") + 1));
    }

    @Test
    public void scheduledRebootFailsWhenRefusedOrUnreachable() throws Exception {
        Hpicf driver = started(new Hpicf());
        device.setCommand("reload", "Reload scheduled");
        assertFalse(driver.scheduleRebootAfter(1, 0, 0)); // the device answers "Invalid input: y"
        device.stop();
        assertFalse(driver.scheduleRebootAt(new Date()));
    }

    @Test
    public void commitWritesMemory() throws Exception {
        device.setCommand("write mem", "Configuration saved");
        FwuAlphaCli cli = new FwuAlphaCli(devID, null, null);
        assertEquals(0, cli.loginAuthenticate());
        assertTrue(cli.commit().contains("Configuration saved"));
        cli.logout();
        assertTrue(device.cliLines().contains("write mem"));
    }
}
