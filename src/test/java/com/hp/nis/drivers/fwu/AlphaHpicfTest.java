package com.hp.nis.drivers.fwu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AlphaHpicfTest extends StandInTest {
    private static final String TFTP_CLIENT = AlphaHpicf.HPICFCOMMON + ".3.5.0";
    private static final String TFTP_SERVER = AlphaHpicf.HPICFCOMMON + ".3.6.0";
    private static final String SCP = Hpicf.OID_hpSwitchSshFileServerAdminStatus;

    private AlphaHpicf started() throws Exception {
        AlphaHpicf driver = new AlphaHpicf();
        driver.init(devID);
        return driver;
    }

    private int poll(AlphaHpicf driver, int row, int download) throws Exception {
        device.put(Hpicf.OID_hpicfDownloadStatus, new Integer32(row));
        device.put(Hpicf.OID_hpicfDownloadErrorStatus, new Integer32(download));
        return driver.getStatusData().getCode();
    }

    @Test
    public void updateUsesItsOwnStatusMappingAndReboots() throws Exception {
        AlphaHpicf driver = started();
        driver.startDownload("127.0.0.1", "K_15_04_0007.swi", "/os/primary", "op_code");
        assertEquals(new OctetString("K_15_04_0007.swi"), device.get(Hpicf.OID_hpicfDownloadFilename));
        assertEquals(2, poll(driver, 1, 15));
        assertEquals(4, poll(driver, 2, 13));
        device.remove(Hpicf.OID_hpicfDownloadErrorStatus);
        assertEquals(5, driver.getStatusData().getCode());
        driver.startReboot();
        assertEquals(new Integer32(AlphaHpicf.NORMAL_RESET), device.get(AlphaHpicf.OID_hpicfReset));
    }

    @Test
    public void otherStatusPairsFailAndUnansweredIsOne() throws Exception {
        AlphaHpicf driver = started();
        device.remove(Hpicf.OID_hpicfDownloadErrorStatus);
        assertEquals(1, driver.getStatusData().getCode());
        assertEquals(11, poll(driver, 1, 13));
        assertEquals(11, poll(driver, 4, 15));
        device.remove(Hpicf.OID_hpicfDownloadStatus);
        assertEquals(1, driver.getStatusData().getCode());
    }

    @Test
    public void readsTheTftpAndScpControls() throws Exception {
        AlphaHpicf driver = started();
        device.put(TFTP_CLIENT, new Integer32(AlphaHpicf.TFTP_CLIENT_ENABLE));
        device.put(TFTP_SERVER, new Integer32(AlphaHpicf.TFTP_SERVER_DISABLE));
        device.put(SCP, new Integer32(1));
        assertEquals(AlphaHpicf.ENABLE_CODE, driver.getTFTPStatus(devID));
        assertEquals(AlphaHpicf.DISABLE_CODE, driver.getTFTPServerStatus(devID));
        assertEquals(AlphaHpicf.ENABLE_CODE, driver.getSCPStatus(devID));
        device.put(TFTP_CLIENT, new Integer32(AlphaHpicf.TFTP_CLIENT_DISABLE));
        device.put(TFTP_SERVER, new Integer32(AlphaHpicf.TFTP_SERVER_ENABLE));
        device.put(SCP, new Integer32(2));
        assertEquals(AlphaHpicf.DISABLE_CODE, driver.getTFTPStatus(devID));
        assertEquals(AlphaHpicf.TFTP_SERVER_ENABLE, driver.getTFTPServerStatus(devID));
        assertEquals(AlphaHpicf.DISABLE_CODE, driver.getSCPStatus(devID));
        device.remove(TFTP_CLIENT);
        device.remove(TFTP_SERVER);
        device.remove(SCP);
        assertEquals(AlphaHpicf.ERROR_CODE, driver.getTFTPStatus(devID));
        assertEquals(AlphaHpicf.ERROR_CODE, driver.getTFTPServerStatus(devID));
        assertEquals(AlphaHpicf.ERROR_CODE, driver.getSCPStatus(devID));
    }

    @Test
    public void enablingOneTransferTurnsTheOthersOff() throws Exception {
        AlphaHpicf driver = started();
        assertEquals(AlphaHpicf.SUCCESS, driver.enableTFTPStatus(devID));
        assertEquals(new Integer32(2), device.get(SCP));
        assertEquals(new Integer32(AlphaHpicf.TFTP_CLIENT_ENABLE), device.get(TFTP_CLIENT));
        assertEquals(AlphaHpicf.SUCCESS, driver.enableTFTPServer(devID));
        assertEquals(new Integer32(AlphaHpicf.TFTP_SERVER_ENABLE), device.get(TFTP_SERVER));

        assertEquals(AlphaHpicf.SUCCESS, driver.enableSCPStatus(devID));
        assertEquals(new Integer32(AlphaHpicf.TFTP_CLIENT_DISABLE), device.get(TFTP_CLIENT));
        assertEquals(new Integer32(AlphaHpicf.TFTP_SERVER_DISABLE), device.get(TFTP_SERVER));
        assertEquals(new Integer32(1), device.get(SCP));
        assertEquals(AlphaHpicf.SUCCESS, driver.disableSCPStatus(devID));
        assertEquals(new Integer32(2), device.get(SCP));
    }

    @Test
    public void rejectedScpSetFailsTheEnableCalls() throws Exception {
        AlphaHpicf driver = started();
        device.put(SCP, new OctetString("locked"));
        assertEquals(AlphaHpicf.FAILURE, driver.enableTFTPStatus(devID));
        assertEquals(AlphaHpicf.FAILURE, driver.enableSCPStatus(devID));
        device.put(TFTP_CLIENT, new OctetString("locked"));
        assertEquals(AlphaHpicf.FAILURE, driver.disableTFTPStatus(devID));
        device.put(SCP, new Integer32(1));
        ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
        later.schedule(() -> device.put(TFTP_CLIENT, new Integer32(AlphaHpicf.TFTP_CLIENT_DISABLE)), 500,
                TimeUnit.MILLISECONDS);
        assertEquals(AlphaHpicf.SUCCESS, driver.enableTFTPStatus(devID)); // the second try is taken
        later.shutdown();
    }

    @Test
    public void deviceVersionComesFromShowFlash() throws Exception {
        assertArrayEquals(new String[] {"K.14.47", "K.14.41", "Primary"}, new AlphaHpicf().getDeviceVersion(devID));
        device.setCommand("show flash", "Primary Image   : 6071036    07/26/10 K.14.47");
        assertEquals("timeout", new AlphaHpicf().getDeviceVersion(devID)[0]);
        assertTrue(received("logout"));
        device.stop();
        assertEquals("loginerror", new AlphaHpicf().getDeviceVersion(devID)[0]);
    }
}
