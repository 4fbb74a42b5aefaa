/*
 * Replacement for the SNMP library's ASN.1 value, holding one SNMP4J variable.
 */
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

import java.nio.charset.StandardCharsets;

public class AsnObj {
    public static final byte IP_ADDRESS = 0x40;
    public static final byte OBJECT_ID = 6;

    Variable m_var;

    public AsnObj() {
        m_var = new Null();
    }

    public AsnObj(int value) {
        m_var = new Integer32(value);
    }

    /** An OCTET STRING of one octet per char, the low 8 bits of each. */
    public AsnObj(String value) {
        m_var = new OctetString(value.getBytes(StandardCharsets.ISO_8859_1));
    }

    AsnObj(Variable var) {
        m_var = var;
    }

    /** Type 0x40 is an IpAddress in dotted text, type 6 an OBJECT IDENTIFIER in dotted text. */
    public void set(byte type, String value) {
        m_var = type == IP_ADDRESS ? new IpAddress(value) : Pdu.toOid(value);
    }

    public int asInt() {
        return (int) asLong();
    }

    public long asLong() {
        try {
            return m_var.toLong();
        } catch (UnsupportedOperationException e) {
            throw new IllegalArgumentException("convert");
        }
    }

    public String asString() {
        if (m_var instanceof OctetString) {
            return new String(((OctetString) m_var).getValue(), StandardCharsets.ISO_8859_1);
        }
        if (m_var instanceof Null) {
            throw new IllegalArgumentException("convert");
        }
        return m_var.toString();
    }
}
