/*
 * Every test gets its own device and DevID, created before it and stopped after it, so scripted
 * answers and received lines never carry over between tests.
 */
package com.hp.nis.drivers.fwu;

import com.hp.nis.doloader.DevID;
import org.junit.After;
import org.junit.Before;
import standin.DeviceStandIn;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the device stand-in with the shipped profile on free loopback ports for each test. */
public abstract class StandInTest {
    protected DeviceStandIn device;
    protected DevID devID;

    @Before
    public void startDevice() throws Exception {
        // Binding port 0 lets the system pick free UDP and TCP ports. They are closed at the end
        // of the block before the device binds them, and the snmp.port and telnet.port properties
        // pass them to the SNMP and telnet clients.
        try (DatagramSocket udp = new DatagramSocket(0); ServerSocket tcp = new ServerSocket(0)) {
            System.setProperty("snmp.port", String.valueOf(udp.getLocalPort()));
            System.setProperty("telnet.port", String.valueOf(tcp.getLocalPort()));
        }
        device = new DeviceStandIn("stubs/standin/device.properties", "127.0.0.1");
        devID = new DevID(InetAddress.getByName("127.0.0.1"), "test");
    }

    /** Whether the last CLI lines that the device receives within two seconds are these. */
    protected boolean received(String... lines) throws InterruptedException {
        // Up to 20 checks 100 ms apart, about two seconds. The list is copied each time because
        // the device may still be adding lines.
        for (int i = 0; i < 20; i++) {
            List<String> all = new ArrayList<>(device.cliLines());
            // Only the trailing lines count: received("logout") is true whenever "logout" is the
            // newest line, whatever came before it.
            if (all.size() >= lines.length && all.subList(all.size() - lines.length, all.size()).equals(Arrays.asList(lines))) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @After
    public void stopDevice() throws IOException {
        device.stop();
    }
}
