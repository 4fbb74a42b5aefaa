/*
 * Runs the WAN router driver against the per-test device. A download writes a small image file
 * where the driver reads it, and every CLI line sent is compared in order. Failure cases check
 * that a missing file or a stopped device leaves status 11 or "timeout" in the driver's answers,
 * and that sessions still log out.
 */
package com.hp.nis.drivers.fwu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.doloader.CfgMgrException;

import com.hp.nis.fwu.common.data.SWUStatusData;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The WAN router driver SwanHpicf and its CLI, SwanCli. */
public class SwanTest extends StandInTest {

    private SwanHpicf started() throws Exception {
        SwanHpicf driver = new SwanHpicf();
        driver.init(devID);
        return driver;
    }

    @Test
    public void downloadSendsTheImageAndBootsIt() throws Exception {
        // The driver reads the image from data/download, so three dummy bytes are written there
        // and removed in finally even when the assertion fails.
        File image = new File("data/download/NV5305A-R10.2.0.biz");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        try {
            SWUStatusData status = started().startDownload("127.0.0.1", image.getName(), "/os/primary", "op_code");
            // A successful send gives 4 straight from startDownload.
            assertEquals(4, status.getCode());
        } finally {
            image.delete();
        }
        // The boot setting is made in a second session after the copy session logs out, so
        // received waits for it. The image listed after the new one is the backup named by the
        // default show version.
        assertTrue(received("boot system flash NV5305A-R10.2.0.biz flash NV5305A-R09.2.0.biz", "logout"));
        // The copy prompts are answered one line each: server, file name, then an empty line. The
        // second session reads show version before setting the boot order in config mode.
        assertEquals(Arrays.asList("exit", "copy tftp flash", "127.0.0.1", image.getName(), "", "logout",
                "show version", "config", "boot system flash NV5305A-R10.2.0.biz flash NV5305A-R09.2.0.biz", "logout"),
                device.cliLines());
    }

    @Test
    public void missingImageGivesElevenAndItsMessage() throws Exception {
        // A file missing from data/download gives 11 and a "File not found" text instead of an
        // exception.
        SWUStatusData status = started().startDownload("127.0.0.1", "missing.biz", "/os/", "op_code");
        assertEquals(11, status.getCode());
        assertTrue(status.getLongText().startsWith("File not found"));
        SwanCli cli = new SwanCli(devID) {
            {
                // Lowering the timeout from 10000 ms keeps the failed send short.
                m_cliTimeout = 1000;
            }
        };
        cli.loginAuthenticate();
        try {
            // sendImage itself throws for the missing file, and the session must still answer a
            // later command afterwards.
            cli.sendImage("missing.biz", "127.0.0.1");
            fail();
        } catch (CfgMgrException e) {
            assertTrue(cli.sendCLICommand("show version").contains("SROS Version"));
        }
        cli.logout();
    }

    @Test
    public void rebootAnswersBothQuestions() throws Exception {
        SwanHpicf driver = started();
        driver.startReboot();
        // After exit, the reload is answered with "y" twice. With the device stopped, startReboot
        // is expected not to throw but to leave status 11.
        assertTrue(received("exit", "reload", "y", "y"));
        device.stop();
        driver.startReboot();
        assertEquals(11, driver.getStatusData().getCode());
    }

    @Test
    public void deviceVersionFromShowVersionAndTheBootVersion() throws Exception {
        // The default answers give the running version, the backup image name without ".biz" and
        // "Secondary".
        assertArrayEquals(new String[] {"R10.1.0", "NV5305A-R09.2.0", "Secondary"},
                new SwanHpicf().getDeviceVersion(devID));
        // When the backup file name is in quotes, the second entry comes from "show version flash"
        // instead, and the third becomes "Primary".
        device.setCommand("show version", "SROS Version: 3.01.00\nBackup system image file is \"flash/old.biz\"");
        device.setCommand("show version flash", "Image version R08.1.0");
        assertArrayEquals(new String[] {"3.01.00", "R08.1.0", "Primary"}, new SwanHpicf().getDeviceVersion(devID));
        // Without the quotes the test expects "timeout", and the session still logs out.
        device.setCommand("show version", "SROS Version: R10.1.0\nBackup system image file is flash/old.biz");
        assertEquals("timeout", new SwanHpicf().getDeviceVersion(devID)[0]);
        assertTrue(received("logout"));
    }

    @Test
    public void commitWritesMemory() throws Exception {
        // This router commits with "write memory", the full word, where the chassis switch
        // sessions use "write mem".
        device.setCommand("write memory", "Building configuration... Done");
        SwanCli cli = new SwanCli(devID);
        cli.loginAuthenticate();
        assertTrue(cli.commit().contains("Building configuration... Done"));
        cli.logout();
    }
}
