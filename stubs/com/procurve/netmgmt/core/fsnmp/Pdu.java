/*
 * Replacement for the SNMP library's PDU: the variable bindings of a request or of its response,
 * held in an SNMP4J PDU.
 */
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class Pdu {
    final PDU m_pdu;

    Pdu(PDU pdu) {
        m_pdu = pdu;
    }

    /** Adds an OID to read. */
    public void addOid(String oid) {
        m_pdu.add(new VariableBinding(toOid(oid)));
    }

    /** Adds an OID and the value to write to it. */
    public void addVB(String oid, AsnObj value) {
        m_pdu.add(new VariableBinding(toOid(oid), value.m_var));
    }

    /** The value of the i-th binding, in request order. */
    public AsnObj getVal(int i) {
        return new AsnObj(m_pdu.get(i).getVariable());
    }

    public String getErrStatusName() {
        return m_pdu.getErrorStatusText();
    }

    public int getErrIndex() {
        return m_pdu.getErrorIndex();
    }

    /** OIDs are accepted with or without a leading dot. */
    static OID toOid(String oid) {
        return new OID(oid.startsWith(".") ? oid.substring(1) : oid);
    }
}
