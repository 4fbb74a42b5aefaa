package com.hp.nis.drivers.fwu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.nis.drivers.util.GenDevice;
import com.hp.nis.fwu.common.FwuDeviceIF;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.procurve.netmgmt.core.fsnmp.SnmpSession;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/** The wireless controller drivers FwuTokster and Lorenz, the same jobs on their own OIDs. */
public class ControllerTest extends StandInTest {

    private SWUStatusData poll(com.hp.nis.fwu.common.FwuDeviceIF driver, String oid, int value) throws Exception {
        device.put(oid, new Integer32(value));
        return driver.getStatusData();
    }

    @Test
    public void toksterUpdateVersionsBootSequenceAndReboot() throws Exception {
        assertArrayEquals(new String[] {"WS.01.03.0647", "WS.01.02.0600", "Primary"},
                new FwuTokster().getDeviceVersion(devID));
        FwuTokster driver = new FwuTokster();
        driver.init(devID);
        driver.startDownload("127.0.0.1", "WS.img", "/os/secondary", "op_code");
        assertEquals(new OctetString("tftp://127.0.0.1/WS.img"), device.get(FwuTokster.OID_hpicfWesmWSInfraImgUpdFile));
        assertEquals(new Integer32(FwuTokster.IMG_UPDATE), device.get(FwuTokster.OID_hpicfWesmWSInfraImgUpdStart));
        assertEquals(2, driver.getStatusData().getCode());
        assertEquals(4, driver.getStatusData().getCode());
        assertEquals("primary", driver.getCurrentRunningImage());
        assertTrue(driver.setBootSequence(FwuTokster.SECONDARY));
        assertEquals(new Integer32(FwuTokster.RESET), device.get(FwuTokster.OID_hpicfWesmWsInfraFileMgmtImageUseOnBootSecondary));
        driver.startReboot();
        assertEquals(new Integer32(FwuTokster.RESET), device.get(FwuTokster.OID_hpicfWesmWsMgmtSystemReset));
    }

    @Test
    public void toksterFailureKeepsElevenWithItsReason() throws Exception {
        FwuTokster driver = new FwuTokster();
        driver.init(devID);
        device.put(FwuTokster.OID_hpicfWesmWSInfraImgUpdLastFailedReason, new OctetString("file not found"));
        SWUStatusData status = poll(driver, FwuTokster.OID_hpicfWesmWSInfraImgUpdStatus, FwuTokster.FAILURE);
        assertEquals(11, status.getCode());
        assertEquals("file not found", status.getLongText());
        assertEquals(11, poll(driver, FwuTokster.OID_hpicfWesmWSInfraImgUpdStatus, FwuTokster.SUCCESS).getCode());
        device.remove(FwuTokster.OID_hpicfWesmWSInfraImgUpdStatus);
        assertEquals(1, driver.getStatusData().getCode());
        device.remove(FwuTokster.OID_hpicfWesmWsInfraFileMgmtImageUseNowPrimary);
        assertEquals(null, driver.getCurrentRunningImage());
        assertEquals("timeout", new FwuTokster().getDeviceVersion(devID)[0]);
    }

    @Test
    public void toksterUnansweredAfterDownloadIsFive() throws Exception {
        FwuTokster driver = new FwuTokster();
        driver.init(devID);
        assertEquals(2, driver.getStatusData().getCode());
        device.remove(FwuTokster.OID_hpicfWesmWSInfraImgUpdStatus);
        assertEquals(5, driver.getStatusData().getCode());
    }

    @Test
    public void lorenzUpdateVersionsBootSequenceAndReboot() throws Exception {
        assertArrayEquals(new String[] {"WS.02.01.0100", "WS.02.00.0090", "Secondary"},
                new Lorenz().getDeviceVersion(devID));
        Lorenz driver = new Lorenz();
        driver.init(devID);
        driver.startDownload("127.0.0.1", "WS.img", "/os/secondary", "op_code");
        assertEquals(new OctetString("tftp://127.0.0.1/WS.img"), device.get(Lorenz.OID_hpicfWesmWSInfraImgUpdFile));
        assertEquals(new Integer32(1), device.get(Lorenz.OID_hpicfWesmWSInfraImgUpdStart));
        assertEquals(2, driver.getStatusData().getCode());
        assertEquals(4, driver.getStatusData().getCode());
        assertEquals("secondary", driver.getCurrentRunningImage());
        assertTrue(driver.setBootSequence(1));
        assertEquals(new Integer32(1), device.get(Lorenz.OID_hpicfWesmWsInfraFileMgmtImageUseOnBootPrimary));
        driver.startReboot();
        assertEquals(new Integer32(1), device.get(Lorenz.OID_hpicfWesmWsMgmtSystemReset));
        device.put(Lorenz.OID_hpicfWesmWSInfraImgUpdLastFailedReason, new OctetString("bad image"));
        SWUStatusData status = poll(driver, Lorenz.OID_hpicfWesmWSInfraImgUpdStatus, 2);
        assertEquals(11, status.getCode());
        assertEquals("bad image", status.getLongText());
    }

    @Test(timeout = 60000)
    public void toksterMainUpdatesAndRebootsOnItsOwnSession() throws Exception {
        System.setProperty("device_ip", "127.0.0.1");
        try {
            FwuTokster.main(new String[0]);
        } finally {
            System.clearProperty("device_ip");
        }
        assertEquals(new OctetString("tftp://172.16.100.6/WS.01.XX.0647p.img"),
                device.get(FwuTokster.OID_hpicfWesmWSInfraImgUpdFile));
        assertEquals(new Integer32(FwuTokster.RESET), device.get(FwuTokster.OID_hpicfWesmWsMgmtSystemReset));
    }

    @Test
    public void failedSessionsGiveTimeoutAndEleven() throws Exception {
        for (FwuDeviceIF driver : new FwuDeviceIF[] {new FwuTokster(), new Lorenz()}) {
            driver.init(devID);
            SnmpSession session = ((GenDevice) driver).m_snmp;
            ((GenDevice) driver).m_snmp = null;
            assertEquals(11, driver.startDownload("127.0.0.1", "WS.img", "/os/secondary", "op_code").getCode());
            session.destroy();
        }
        System.setProperty("snmp.port", "70000");
        assertEquals("timeout", new FwuTokster().getDeviceVersion(devID)[0]);
        assertEquals("timeout", new Lorenz().getDeviceVersion(devID)[0]);
    }

    @Test
    public void versionCompareTakesDigitsOfTheDeviceParts() {
        for (com.hp.nis.fwu.common.FwuDeviceIF driver : new com.hp.nis.fwu.common.FwuDeviceIF[] {new FwuTokster(),
                new Lorenz()}) {
            assertEquals(1, driver.versionCompare("2_1", "v2_3b"));
            assertEquals(0, driver.versionCompare("2_1_0", "2_1"));
            assertEquals(-1, driver.versionCompare("2_1_5", "v2_1_4"));
            assertEquals(-1, driver.versionCompare("3_0", "2_9_9"));
        }
    }
}
