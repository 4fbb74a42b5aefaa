/*
 * Replacement for the SNMP library's session, handing each request on to SNMP4J. Failures come
 * back in the returned Msg, never as exceptions.
 */
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;

public class SnmpSession {
    private final Snmp m_snmp;

    public SnmpSession(SnmpTarget target) throws IOException {
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        if (target.m_user != null) {
            usm.addUser(new UsmUser(new OctetString(target.m_user), null, null, null, null));
        }
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        m_snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
        m_snmp.listen();
    }

    public Msg createMsg(SnmpTarget target) {
        return new Msg(target.m_version == 3 ? new ScopedPDU() : new PDU(), Msg.MSG_OK, null);
    }

    /** Reads the OIDs of msg with the read community. */
    public Msg get(SnmpTarget target, Msg msg) {
        return send(target, msg, PDU.GET, target.m_readCommunity);
    }

    /** Writes the bindings of msg with the write community. */
    public Msg set(SnmpTarget target, Msg msg) {
        return send(target, msg, PDU.SET, target.m_writeCommunity);
    }

    private Msg send(SnmpTarget target, Msg msg, int type, String community) {
        PDU request = msg.getPdu().m_pdu;
        request.setType(type);
        try {
            ResponseEvent<?> event = m_snmp.send(request, target.target(community));
            if (event.getResponse() != null) {
                return new Msg(event.getResponse(), Msg.MSG_OK, null);
            }
            return new Msg(request, Msg.MSG_TIMEOUT, event.getError() == null ? "timeout" : event.getError().toString());
        } catch (IOException | RuntimeException e) {
            return new Msg(request, Msg.MSG_TIMEOUT, e.toString());
        }
    }

    public void destroy() {
        try {
            m_snmp.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
