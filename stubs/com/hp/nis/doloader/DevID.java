/*
 * Stand-in for the host program's device identity: the address and the SNMP settings of a device.
 * SNMPv3 is used without authentication or privacy, so only the user name is kept.
 */
package com.hp.nis.doloader;

import java.net.InetAddress;

public class DevID {
    private final InetAddress m_address;
    private final String m_name;
    private int m_snmpVersion = 2;
    private String m_readCommunity = "public";
    private String m_writeCommunity = "private";
    private String m_snmpUser;
    private boolean m_v3Supported;

    public DevID(InetAddress address, String name) {
        m_address = address;
        m_name = name;
    }

    public InetAddress getAddress() {
        return m_address;
    }

    public String getIpAddress() {
        return m_address.getHostAddress();
    }

    public void setActiveSnmpVersion(int version) {
        m_snmpVersion = version;
    }

    public int getActiveSnmpVersion() {
        return m_snmpVersion;
    }

    public void setSnmpParameters(String readCommunity, String writeCommunity) {
        m_readCommunity = readCommunity;
        m_writeCommunity = writeCommunity;
    }

    public void setSnmpParameters(String user, String authPassword, String privPassword, int authProtocol,
            int privProtocol) {
        m_snmpUser = user;
    }

    public void setSnmpV3Supported(boolean supported) {
        m_v3Supported = supported;
    }

    public String getSnmpReadCommunityName() {
        return m_readCommunity;
    }

    public String getSnmpWriteCommunityName() {
        return m_writeCommunity;
    }

    public String getSnmpUser() {
        return m_snmpUser;
    }

    public String toString() {
        return m_name + " " + getIpAddress() + " snmp v" + m_snmpVersion + (m_v3Supported ? " (v3 supported)" : "");
    }
}
