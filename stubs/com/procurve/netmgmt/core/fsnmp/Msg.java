/*
 * Replacement for the SNMP library's message: a request, or the outcome of sending one (the
 * response, or no answer).
 */
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class Msg {
    public static final int MSG_OK = 0;
    public static final int MSG_TIMEOUT = 4;

    /** Names of the USM statistics a report can carry, by their last sub-identifier. */
    private static final String[] USM_ERRORS = {null, "UNSUPPORTED_SEC_LEVELS", "NOT_IN_TIME_WINDOWS",
            "UNKNOWN_USER_NAMES", "UNKNOWN_ENGINE_IDS", "WRONG_DIGESTS", "DECRYPTION_ERRORS"};
    private static final OID USM_STATS = new OID("1.3.6.1.6.3.15.1.1");

    private final Pdu m_pdu;
    private final int m_msgErr;
    private final String m_errText;

    Msg(PDU pdu, int msgErr, String errText) {
        m_pdu = new Pdu(pdu);
        m_msgErr = msgErr;
        m_errText = errText;
    }

    public Pdu getPdu() {
        return m_pdu;
    }

    /** True only for an answer with error-status 0 and no varbind exception. */
    public boolean isOk() {
        return m_msgErr == MSG_OK && m_pdu.m_pdu.getType() != PDU.REPORT && "VARBIND_OK".equals(getVarBindErrName());
    }

    public int getMsgErr() {
        return m_msgErr;
    }

    public String getMsgErrName() {
        return m_msgErr == MSG_OK ? "MSG_OK" : "MSG_TIMEOUT";
    }

    public String getErrString() {
        if (m_msgErr != MSG_OK) {
            return "no answer: " + m_errText;
        }
        String usm = getUsmErrName();
        return usm != null ? "report " + usm : m_pdu.getErrStatusName() + " at index " + m_pdu.getErrIndex() + ", "
                + getVarBindErrName();
    }

    /**
     * The error of the first failing binding, VARBIND_OK when there is none: the one the error
     * status names (an SNMPv1 noSuchName is VARBIND_NO_SUCH_INST), else the first exception value.
     */
    public String getVarBindErrName() {
        int status = m_pdu.m_pdu.getErrorStatus();
        if (status == PDU.noSuchName) {
            return "VARBIND_NO_SUCH_INST";
        }
        if (status != 0) {
            return "VARBIND_" + m_pdu.getErrStatusName().toUpperCase().replace(' ', '_');
        }
        for (VariableBinding vb : m_pdu.m_pdu.getVariableBindings()) {
            if (vb.getVariable().isException()) {
                switch (vb.getVariable().getSyntax()) {
                case 0x80:
                    return "VARBIND_NO_SUCH_OBJ";
                case 0x81:
                    return "VARBIND_NO_SUCH_INST";
                default:
                    return "VARBIND_END_OF_MIB";
                }
            }
        }
        return "VARBIND_OK";
    }

    /** The USM statistic a report answered with, such as NOT_IN_TIME_WINDOWS, or null. */
    public String getUsmErrName() {
        if (m_msgErr != MSG_OK || m_pdu.m_pdu.getType() != PDU.REPORT || m_pdu.m_pdu.size() == 0) {
            return null;
        }
        OID oid = m_pdu.m_pdu.get(0).getOid();
        int last = oid.size() > USM_STATS.size() ? oid.get(USM_STATS.size()) : 0;
        return oid.startsWith(USM_STATS) && last < USM_ERRORS.length ? USM_ERRORS[last] : "REPORT " + oid;
    }
}
