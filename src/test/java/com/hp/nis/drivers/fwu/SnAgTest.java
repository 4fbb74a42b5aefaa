/*
 * Each test scripts the device that StandInTest starts for it. SNMP values are set, read and
 * removed with put, get and remove. CLI answers are set per command with setCommand, and the lines
 * the driver sent are read back from cliLines. Answers are set before the driver call that reads
 * them. After stop, later calls find no device, and the drivers are expected to report "timeout",
 * false or a status code rather than throw. Status codes are compared as bare numbers, so each
 * assertion records which device state maps to which code.
 */
package com.hp.nis.drivers.fwu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.nis.fwu.common.data.SWUStatusData;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;

/** The chassis switch drivers SnAg, SnAg93xx and SnAg94xx, over SNMP and their CLI. */
public class SnAgTest extends StandInTest {
    /**
     * Output for "show flash" with primary and secondary code lines plus a boot image line. The
     * base SnAg driver is expected to report the two code versions and "NA" in the third slot, not
     * the boot image version.
     */
    private static final String FLASH = "Active management module:\n"
            + "Compressed Primary Code size = 3704188, Version 07.2.02T53 (sxs07202.bin)\n"
            + "Compressed Secondary Code size = 3704188, Version 07.2.01T53 (sxs07201.bin)\n"
            + "Boot Image size = 368133, Version 07.0.01T55";

    /**
     * Sets the image-load object the driver polls, then returns only the code of the driver's next
     * status, so each call checks how one load value maps to a code.
     */
    private int poll(SnAg driver, int load) throws Exception {
        device.put(SnAg.OID_snAgImgLoad, new Integer32(load));
        return driver.getStatusData().getCode();
    }

    @Test
    public void updateThroughSnAg93xxWritesTheLoadAndFollowsItsStatus() throws Exception {
        SnAg driver = new SnAg93xx();
        driver.init(devID);
        // The destination picks the load value: "/os/secondary" writes TFTP_DOWNLOAD_SECONDARY and
        // "/os/primary" writes TFTP_DOWNLOAD_PRIMARY. The password object is expected to hold
        // "private", the write community DevID has by default, so the driver sends the write
        // community there.
        driver.startDownload("127.0.0.1", "sxs07202.bin", "/os/secondary", "op_code");
        assertEquals(new OctetString("private"), device.get(SnAg.OID_snAgGblPassword));
        assertEquals(new IpAddress("127.0.0.1"), device.get(SnAg.OID_snAgTftpServerIp));
        assertEquals(new OctetString("sxs07202.bin"), device.get(SnAg.OID_snAgImgFname));
        assertEquals(new Integer32(SnAg.TFTP_DOWNLOAD_SECONDARY), device.get(SnAg.OID_snAgImgLoad));
        driver.startDownload("127.0.0.1", "sxs07202.bin", "/os/primary", "op_code");
        assertEquals(new Integer32(SnAg.TFTP_DOWNLOAD_PRIMARY), device.get(SnAg.OID_snAgImgLoad));
        // After a started download, loading gives 2 and a return to normal gives 4.
        assertEquals(2, poll(driver, SnAg.TFTP_LOADING));
        assertEquals(4, poll(driver, SnAg.TFTP_NORMAL));
        // A reboot is checked as a write of 3 to the reload object.
        driver.startReboot();
        assertEquals(new Integer32(3), device.get(SnAg.OID_snAgReload));
    }

    @Test
    public void statusErrorsAndUnansweredPolls() throws Exception {
        SnAg driver = new SnAg();
        driver.init(devID);
        // No download was started on this driver, so the normal load value is expected to give 8,
        // not the 4 seen after a download.
        assertEquals(8, poll(driver, SnAg.TFTP_NORMAL));
        // This status object is read again after later polls, so the test expects getStatusData to
        // keep updating the same object rather than return a new one each time.
        SWUStatusData status = driver.getStatusData();
        // Each TFTP failure value gives 11, with its own long text.
        assertEquals(11, poll(driver, SnAg.TFTP_REMOTE_NO_FILE));
        assertEquals("TFTP No remote file", status.getLongText());
        assertEquals(11, poll(driver, SnAg.TFTP_TIMEOUT));
        assertEquals("TFTP Timeout", status.getLongText());
        assertEquals(11, poll(driver, SnAg.TFTP_ERROR));
        assertEquals("TFTP Error", status.getLongText());
        // Removing the object leaves the poll unanswered. The test expects 1 right after the error
        // states, but 5 when the poll before it reported loading.
        device.remove(SnAg.OID_snAgImgLoad);
        assertEquals(1, driver.getStatusData().getCode());
        assertEquals(2, poll(driver, SnAg.TFTP_LOADING));
        device.remove(SnAg.OID_snAgImgLoad);
        assertEquals(5, driver.getStatusData().getCode());
    }

    @Test
    public void versionCompareTakesTheThirdPartAsText() {
        // The second argument is the device version: the expected results are 1 when it is newer
        // than the first and -1 when it is older.
        SnAg driver = new SnAg();
        // The middle parts compare as numbers: 10 > 2 makes "7_10_a" newer, although "10" sorts
        // before "2" as text. A lower first or second part gives -1 whatever the third part is.
        assertEquals(1, driver.versionCompare("7_2_b", "7_10_a"));
        // With equal first two parts the test expects 0 for "b" against "a", but 1 for "b" against
        // "B".
        assertEquals(0, driver.versionCompare("7_2_b", "7_2_a"));
        assertEquals(1, driver.versionCompare("7_2_b", "7_2_B"));
        assertEquals(-1, driver.versionCompare("7_2_b", "6_9_z"));
        assertEquals(-1, driver.versionCompare("7_2_b", "7_1_z"));
    }

    @Test
    public void deviceVersionFromShowFlash() throws Exception {
        device.setCommand("show flash", FLASH);
        assertArrayEquals(new String[] {"07.2.02T53", "07.2.01T53", "NA"}, new SnAg().getDeviceVersion(devID));
        // A failed lookup is reported as "timeout" in the first slot of the returned array instead
        // of as an exception.
        device.stop();
        assertEquals("timeout", new SnAg().getDeviceVersion(devID)[0]);
    }

    @Test
    public void snAg93xxVersionsAndBootImage() throws Exception {
        // The 93xx flash output abbreviates to "Pri" and "Sec". The third slot is the word after
        // "from" in the show version output.
        device.setCommand("show flash", "Compressed Pri Code size = 3704188, Version 07.2.02T53 (sxs07202.bin)\n"
                + "Compressed Sec Code size = 3704188, Version 07.2.01T53 (sxs07201.bin)\n"
                + "Boot Image size = 368133, Version 07.0.01T55");
        device.setCommand("show version", "SW: Version 07.2.02T53\n  (3704188 bytes) from Secondary sxs07201.bin\n"
                + "ProCurve Switch 9304M");
        assertArrayEquals(new String[] {"07.2.02T53", "07.2.01T53", "Secondary"}, new SnAg93xx().getDeviceVersion(devID));
    }

    @Test
    public void snAg94xxVersionsAndBootImage() throws Exception {
        // The 94xx flash output puts each version on the line after its "Application Image
        // (Primary)" or "(Secondary)" heading, and "from Primary" in show version gives "Primary".
        device.setCommand("show flash", "Application Image (Primary)\n  Version 04.0.00T3e3\n"
                + "Application Image (Secondary)\n  Version 03.9.00T3e3\nBoot-Monitor Image\n  Version 04.0.00T3e5");
        device.setCommand("show version", "HW: Routing Switch\n  (8196128 bytes) from Primary xmr04000.bin\n"
                + "Application Image Version 04.0.00T3e3\nBoard ID : 1");
        assertArrayEquals(new String[] {"04.0.00T3e3", "03.9.00T3e3", "Primary"}, new SnAg94xx().getDeviceVersion(devID));
        device.stop();
        assertEquals("timeout", new SnAg94xx().getDeviceVersion(devID)[0]);
    }

    /**
     * Both copy commands get the same answer because the file type decides whether the driver
     * sends "copy tftp flash" or "copy tftp lp".
     */
    private void copyAnswers(String output) {
        device.setCommand("copy tftp flash", output);
        device.setCommand("copy tftp lp", output);
    }

    @Test
    public void snAg94xxCopiesEachFileTypeAndFollowsTheOutput() throws Exception {
        SnAg94xx driver = new SnAg94xx();
        driver.init(devID);
        copyAnswers("Invalid input -> copy");
        // Rows are file type, destination and the command expected on the CLI. A "/os/primary" or
        // "/os/secondary" destination becomes primary or secondary, a boot type becomes "monitor
        // copy-boot", and the lp types and fpga_xbridge go to "copy tftp lp" with "all" appended.
        String[][] cases = {{"op_code", "/os/secondary", "copy tftp flash 127.0.0.1 f.bin secondary"},
                {"boot_code", "/os/", "copy tftp flash 127.0.0.1 f.bin monitor copy-boot"},
                {"lp_op_code", "/os/primary", "copy tftp lp 127.0.0.1 f.bin primary all"},
                {"lp_boot_code", "/os/", "copy tftp lp 127.0.0.1 f.bin monitor copy-boot all"},
                {"fpga_xbridge", "/os/", "copy tftp lp 127.0.0.1 f.bin fpga-xbridge all"}};
        for (String[] c : cases) {
            // "Invalid input" in the answer is expected to fail every type with 11. The expected
            // command is the assertion message, so a failure names the missing one.
            assertEquals(11, driver.startDownload("127.0.0.1", "f.bin", c[1], c[0]).getCode());
            assertTrue(c[2], device.cliLines().contains(c[2]));
        }
        // The copy output decides the result: the interface-module done line gives 8, "image
        // download failed" gives 11 and "Writing image to flash" gives 5, which getStatusData then
        // keeps reporting.
        copyAnswers("Loading.\nLP download to interface module is done");
        assertEquals(8, driver.startDownload("127.0.0.1", "f.bin", "/os/", "lp_op_code").getCode());
        copyAnswers("Loading.\nimage download failed");
        assertEquals(11, driver.startDownload("127.0.0.1", "f.bin", "/os/", "op_code").getCode());
        copyAnswers("Loading.\n.\nWriting image to flash");
        assertEquals(5, driver.startDownload("127.0.0.1", "f.bin", "/os/", "op_code").getCode());
        assertEquals(5, driver.getStatusData().getCode());
    }

    @Test
    public void snAg94xxTransferStillRunningIsNotComplete() throws Exception {
        copyAnswers("Loading.\n.\nCopying image to flash");
        // The instance initializer runs after the constructor, so it lowers the read timeout from
        // the default 10000 ms to 1000 ms and this case ends in about a second.
        SnAg94xxCli cli = new SnAg94xxCli(devID, null, null) {
            {
                m_cliTimeout = 1000;
            }
        };
        cli.loginAuthenticate();
        // "Copying image to flash" with no later completion line is expected to give 11 rather
        // than a success code.
        assertEquals(11, cli.sendImage("copy tftp flash 127.0.0.1 f.bin primary"));
        cli.logout();
    }

    @Test
    public void versionOutputsWithoutTheirMarkersGiveTimeoutAndLogOut() throws Exception {
        device.setCommand("show flash", "No images");
        device.setCommand("show version", "No version");
        // Outputs missing the version markers give "timeout" for all three drivers, and each
        // driver still logs out.
        for (SnAg driver : new SnAg[] {new SnAg(), new SnAg93xx(), new SnAg94xx()}) {
            // Clearing first matters because received checks the newest lines, and the previous
            // driver's "logout" would otherwise pass for this one.
            device.cliLines().clear();
            assertEquals("timeout", driver.getDeviceVersion(devID)[0]);
            assertTrue(received("logout"));
        }
    }

    @Test
    public void scheduledRebootThroughTheOmegaCli() throws Exception {
        SnAg driver = new SnAg();
        driver.init(devID);
        // The after-delay form is sent as "reload after day:hour:minutes", here 1:2:3, and returns
        // true.
        assertTrue(driver.scheduleRebootAfter(1, 2, 3));
        assertTrue(device.cliLines().contains("reload after 1:2:3"));
        // Even with the reload command answered, scheduleRebootAt is expected to return false.
        // With the device stopped, scheduleRebootAfter gives false instead of throwing.
        device.setCommand("reload", "Reload scheduled");
        assertFalse(driver.scheduleRebootAt(new java.util.Date()));
        device.stop();
        assertFalse(driver.scheduleRebootAfter(1, 2, 3));
    }

    @Test
    public void commitWritesMemory() throws Exception {
        device.setCommand("write mem", "Write startup-config done.");
        // Both CLI sessions commit with "write mem" and return the device's answer, even with a
        // null tracer and null settings. SnAg94xxCli logs in with loginWithLongTimeout rather than
        // loginAuthenticate.
        FwuOmegaCli omega = new FwuOmegaCli(devID, null, null);
        omega.loginAuthenticate();
        assertTrue(omega.commit().contains("Write startup-config done."));
        omega.logout();
        SnAg94xxCli cli = new SnAg94xxCli(devID, null, null);
        cli.loginWithLongTimeout();
        assertTrue(cli.commit().contains("Write startup-config done."));
        cli.logout();
    }
}
