/*
 * Replacement for the SNMP library's target: where a device answers and how long to wait for it.
 */
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

import java.net.InetAddress;

public class SnmpTarget {
    private final UdpAddress m_address;
    final int m_version;
    final String m_readCommunity;
    final String m_writeCommunity;
    final String m_user;
    private long m_timeout = 3000;
    private int m_retries = 1;

    /** version is 1, 2 (v2c) or 3 (a user without authentication or privacy). */
    public SnmpTarget(InetAddress address, int port, int version, String readCommunity, String writeCommunity,
            String user) {
        m_address = new UdpAddress(address, port);
        m_version = version;
        m_readCommunity = readCommunity;
        m_writeCommunity = writeCommunity;
        m_user = user;
    }

    /** timeout is {total, initial, step} in milliseconds: tries of the initial wait fill the total. */
    public void setTimeout(int[] timeout) {
        m_timeout = timeout[1];
        m_retries = Math.max(0, timeout[0] / timeout[1] - 1);
    }

    Target<UdpAddress> target(String community) {
        Target<UdpAddress> target;
        if (m_version == 3) {
            target = new UserTarget<>();
            target.setSecurityName(new OctetString(m_user));
            target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
            target.setVersion(SnmpConstants.version3);
        } else {
            target = new CommunityTarget<>(m_address, new OctetString(community));
            target.setVersion(m_version == 1 ? SnmpConstants.version1 : SnmpConstants.version2c);
        }
        target.setAddress(m_address);
        target.setTimeout(m_timeout);
        target.setRetries(m_retries);
        return target;
    }
}
