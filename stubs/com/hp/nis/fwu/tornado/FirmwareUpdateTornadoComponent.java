/*
 * Stand-in for the firmware-update host program: its shared tracer and settings, and in main the
 * host's part of one update, as the drivers' own mains do it.
 *
 * Usage: FirmwareUpdateTornadoComponent driverClass deviceAddress serverAddress file destination fileType
 * Settings: snmp.version (2), snmp.read (public), snmp.write (private), snmp.user (snmpuser, for
 * version 3), poll.tries (100), poll.interval (5000 ms).
 */
package com.hp.nis.fwu.tornado;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.fwu.common.FwuDeviceIF;
import com.hp.nis.fwu.common.data.SWUStatusData;

import java.net.InetAddress;
import java.util.Arrays;

public class FirmwareUpdateTornadoComponent {
    public static Tracer s_tracer = new Tracer();
    public static PropertyDB FwupropDb = new PropertyDB(System.getProperties());

    public static void trace(int severity, String content) {
        s_tracer.trace(severity, content);
    }

    public static void stackTrace(int severity, String msg, Throwable t) {
        s_tracer.stackTrace(severity, msg, t);
    }

    public static void main(String[] args) throws Exception {
        FwuDeviceIF driver = (FwuDeviceIF) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        DevID devID = new DevID(InetAddress.getByName(args[1]), args[1]);
        devID.setActiveSnmpVersion(FwupropDb.getInteger(null, "snmp.version", 2));
        devID.setSnmpParameters(System.getProperty("snmp.read", "public"), System.getProperty("snmp.write", "private"));
        devID.setSnmpParameters(System.getProperty("snmp.user", "snmpuser"), "", "", 1, 0);
        driver.initialize(FwupropDb);

        System.out.println("Device versions: " + Arrays.toString(driver.getDeviceVersion(devID)));
        driver.init(devID);
        SWUStatusData s = driver.startDownload(args[2], args[3], args[4], args[5]);
        System.out.println("Download started: " + s);
        for (int tries = FwupropDb.getInteger(null, "poll.tries", 100); tries > 0 && s.getQuickExitCode() == 0; tries--) {
            Thread.sleep(FwupropDb.getInteger(null, "poll.interval", 5000));
            s = driver.getStatusData();
            System.out.println("Status: " + s);
            if (s.getCode() == 4 || s.getCode() == 5) {
                driver.startReboot();
                System.out.println("Reboot requested");
                break;
            }
        }
        driver.release();
    }
}
