/*
 * Stand-in for the host program's SNMP device base: one session and target per device, and
 * single-OID reads and writes.
 */
package com.hp.nis.drivers.util;

import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.SnmpSession;
import com.procurve.netmgmt.core.fsnmp.SnmpTarget;

import java.io.IOException;

public class GenDevice {
    public SnmpSession m_snmp;
    public SnmpTarget m_ftarget;

    /** Opens a session to the device on the snmp.port setting (161), with its SNMP version and credentials. */
    public void open(DevID devID) throws IOException {
        m_ftarget = new SnmpTarget(devID.getAddress(), Integer.getInteger("snmp.port", 161),
                devID.getActiveSnmpVersion(), devID.getSnmpReadCommunityName(), devID.getSnmpWriteCommunityName(),
                devID.getSnmpUser());
        m_snmp = new SnmpSession(m_ftarget);
    }

    public void close() {
        if (m_snmp != null) {
            m_snmp.destroy();
        }
    }

    public long getLong(String oid) throws IOException {
        return get(oid).asLong();
    }

    public String getString(String oid) throws IOException {
        return get(oid).asString();
    }

    public void setLong(String oid, long value) throws IOException {
        Msg req = m_snmp.createMsg(m_ftarget);
        req.getPdu().addVB(oid, new AsnObj((int) value));
        check(m_snmp.set(m_ftarget, req));
    }

    private AsnObj get(String oid) throws IOException {
        Msg req = m_snmp.createMsg(m_ftarget);
        req.getPdu().addOid(oid);
        return check(m_snmp.get(m_ftarget, req)).getPdu().getVal(0);
    }

    private static Msg check(Msg resp) throws IOException {
        if (!resp.isOk()) {
            throw new IOException(resp.getErrString());
        }
        return resp;
    }
}
