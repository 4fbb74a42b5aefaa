package com.hp.nis.drivers.fwu;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Download driver for older devices. It starts a TFTP transfer by creating one row of the download
 * table in a single SET.
 */
public class LegHpicf extends Hpicf {

	/**
	 * This overrides the Hpicf version for older devices.
	 * A single table row is created with createAndGo, carrying
	 * the TFTP server address and port, the UDP domain and
	 * the file name.
	 */
	
	protected void createRowInTable(String tftpAddress, String fileName,String DownloadDestination,String filetype) 
    	throws UnknownHostException, RuntimeException
	{
		PropertyDB m_propDb = FirmwareUpdateTornadoComponent.FwupropDb;
        // Falls back to 69, the standard TFTP port, when the property is not set.
        int tftp_port = m_propDb.getInteger(null, "TFTP_PORT", 69);
        FirmwareUpdateTornadoComponent.trace(7,
                                             "HpicfDownload::createRowInTable tftp_port: " + tftp_port);

		final InetAddress inetAddress = InetAddress.getByName(tftpAddress);
		// Four bytes for IPv4 and sixteen for IPv6; the buffer adds room for the two port chars.
		final byte [] rawIpAddr = inetAddress.getAddress();
		
		/* Build the server address value: the raw IP bytes followed by the port. */

		final StringBuffer sb = new StringBuffer(rawIpAddr.length+2);
		for (int idx=0 ; idx<rawIpAddr.length ; idx++) {
			sb.append((char)rawIpAddr[idx]);
		}
	
		/* Append the 'port' part. */
		sb.append((char)(tftp_port >> 8));
		// With port 69 the value ends in chars 0 and 69, so an IPv4 server gives a 6-char value.
		sb.append((char)(tftp_port & 0xff));
		
		m_req=m_snmp.createMsg(m_ftarget);
		
		/* Create new entry in the table.
		 * OID .1.3.6.1.4.1.11.2.14.11.1.3.1.1
		 * Row status 10 - active: createAndGo(4)
		 */
		 
		 m_req.getPdu().addVB(OID_hpicfDownloadTAddress,new AsnObj(sb.toString())); //address of the server
		 AsnObj ftpUdpDomain = new AsnObj ();
		 // 0x06 is the BER OBJECT IDENTIFIER tag, so the domain is sent as an OID value, not as a
		 // string.
		 ftpUdpDomain.set((byte)0x06,OID_snmpUdpDomain);
		 
		 m_req.getPdu().addVB(OID_hpicfDownloadTDomain,ftpUdpDomain);
		 
		 m_req.getPdu().addVB(OID_hpicfDownloadFilename,new AsnObj(fileName));
		 m_req.getPdu().addVB(OID_hpicfDownloadStatus,new AsnObj(ROW_STATUS_CREATE_AND_GO));
		
		// A rejected SET is only logged; nothing is thrown to the caller.
		Msg resp = m_snmp.set(m_ftarget,m_req);
		if(!resp.isOk()){
			processSnmpMsgForError(resp,"LegHpicf:createRowInTable","set");
		}	
	}

}
