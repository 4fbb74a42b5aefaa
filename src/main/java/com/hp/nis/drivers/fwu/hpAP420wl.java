/*
 * Drives a wireless access point entirely over SNMP. startDownload packs the whole TFTP setup and
 * the start trigger into one SET. startReboot writes a warm-boot value to the restart-control
 * object, and getStatusData polls that same object, mapping a normal-running reading to code 4 and
 * anything else to code 2. versionCompare orders versions written as three underscore-separated
 * integers, and the remaining overrides give fixed answers.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;

//*************************************************************
//
//  This class implements the driver to support the
//  hp ap420 wireless access point.
//
//*************************************************************
public class hpAP420wl extends Hpicf {
	
public static final String OID_sysDescr = ".1.3.6.1.2.1.1.1.0";	//the description of the device

public static final String HPWAP = ".1.3.6.1.4.1.11.2.3.7.11.37";

public static final String OID_hpwapTFTPTransferStart = HPWAP +".4.1.0";
public static final String OID_hpwapTFTPTransferType = HPWAP +".4.2.0";
public static final String OID_hpwapTFTPDownloadFileType = HPWAP +".4.3.0"; 
public static final String OID_hpwapTFTPSourceFilename = HPWAP +".4.4.0"; 
public static final String OID_hpwapTFTPDestinationFilename = HPWAP +".4.5.0"; 
public static final String OID_hpwapTFTPServerAddress = HPWAP +".4.6.0"; 
public static final String OID_hpwapFTPUserName = HPWAP +".4.7.0"; 
public static final String OID_hpwapFTPUserPassword = HPWAP +".4.8.0"; 
public static final String OID_hpwapRestartSystemImageName = HPWAP +".5.1.0"; 
public static final String OID_hpwapRestartControl = HPWAP +".5.2.0"; 

public static final int SECONDS_TO_REBOOT = 1;

public static final int AP_IDLE = 1;
public static final int AP_UPDATE_IN_PROGRESS = 2;
public static final int AP_UPDATE_SUCCESSFUL = 3;
public static final int AP_UPDATE_FAILED = 4;

public static final int AP_TFTP_FILETYPE_IMAGE = 1;
public static final int AP_TFTP_FILETYPE_CONFIG = 2;

public static final int AP_RUNNING_NORMAL = 1;
public static final int AP_RESTART_WARMBOOT = 2;
public static final int AP_RESTART_COLDBOOT = 3;

public static final int AP_TFTP_TRANSFERSTART_GO = 1;
public static final int AP_TFTP_TRANSFERSTART_NOGO = 2;

public static final int AP_TFTP_TRANSFERTYPE_FTP = 1;
public static final int AP_TFTP_TRANSFERTYPE_TFTP = 2;

public static final String AP_FTP_USERNAME = "admin";

			/**
			* Start the download by setting up the tftp transfer in the device.
			*/
			@Override
			public SWUStatusData startDownload(String tftpAddress, String fileName, String DownloadDestination, String filetype) throws Exception {
			
				// Delegates to createRowInTable; on success m_status is returned as it was, and
				// after a rejected SET it carries code 11.
				createRowInTable(tftpAddress, fileName, DownloadDestination, filetype);	
				return m_status;
			}
			
			@Override
			public void createRowInTable(String tftpAddress, String fileName, String DownloadDestination, String filetype) 
			throws UnknownHostException, RuntimeException
			{
					PropertyDB m_propDb = FirmwareUpdateTornadoComponent.FwupropDb;

					FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::createRowInTable "); 

					// All bindings share one request, so the device receives the transfer settings
					// and the GO trigger in the same SET. The source and destination filenames are
					// both the given fileName.
					m_req = m_snmp.createMsg(m_ftarget);
					/* Set the transfer type */
					m_req.getPdu().addVB(OID_hpwapTFTPTransferType, new AsnObj(AP_TFTP_TRANSFERTYPE_TFTP));
					/* Set the file type */
					m_req.getPdu().addVB(OID_hpwapTFTPDownloadFileType, new AsnObj(AP_TFTP_FILETYPE_IMAGE));
					/* Set the SourceFilename */
					m_req.getPdu().addVB(OID_hpwapTFTPSourceFilename, new AsnObj(fileName));
					/* Set the Destination file name */
					m_req.getPdu().addVB(OID_hpwapTFTPDestinationFilename, new AsnObj(fileName));
					/* Set the server address */
					AsnObj tftpIp = new AsnObj();
					tftpIp.set((byte) 64, tftpAddress);
					m_req.getPdu().addVB(OID_hpwapTFTPServerAddress, tftpIp);
					/* setgo the tftp */
	                m_req.getPdu().addVB(OID_hpwapTFTPTransferStart, new AsnObj(AP_TFTP_TRANSFERSTART_GO));
					Msg resp = m_snmp.set(m_ftarget, m_req);
					// Only a non-OK response marks failure here; exceptions from createMsg or set
					// are not caught and propagate out through startDownload.
					if (!resp.isOk()) {
						processSnmpMsgForError(resp, "hpAP420wl:createRowInTable", "set");
						m_status.setCode(11);
						m_status.setLongText("createRowInTable set failed for tftp transfer in device");
				}
			}

		/**
		* @see FwuDriverIF#reboot
		*/
		@Override
		public void startReboot() throws Exception {
				// send a setRequest to restart the device
				try {
						// Writing the warm-boot value to the restart control is what asks for the
						// reboot. Any failure, including exceptions, is only traced, so the caller
						// never sees an error and m_status is left untouched.
						Msg req = m_snmp.createMsg(m_ftarget);			//create a new msg to send
						req.getPdu().addVB(OID_hpwapRestartControl, new AsnObj(AP_RESTART_WARMBOOT));

						Msg resp = m_snmp.set(m_ftarget, req);			//get accesspoint to reboot
						if (!resp.isOk()) {
								FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl:startReboot:Snmp Set failed");
								processSnmpMsgForError(resp, "hpAP420wl:startReboot", "set");
						}
						else
						{	 	
								FirmwareUpdateTornadoComponent.trace(0, "hpAP420wla:Rebooting successful ...");		
						}
				} catch (Exception ex) {
						FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::startReboot set exception: " + ex); 
				}
				FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl driver:startReboot");
		}

		/**
		* @see FwuDriverIF#scheduleRebootAt(Date)
		*/
		@Override
		public boolean scheduleRebootAt(Date d) throws Exception {
				// No reboot is scheduled; both scheduling methods return false immediately.
				return false;
		}
		/**
		* @see FwuDriverIF#scheduleRebootAfter(int, int, int)
		*/
		@Override
		public boolean scheduleRebootAfter(int day, int hour, int mins) throws Exception {
			return false;
		}

		/**
		* @see FwuDriverIF#getStatusData()
		*/
		@Override
		public SWUStatusData getStatusData() throws Exception {
				// Starts at 0, so a failed read (for example while the access point is restarting)
				// falls into the else branch and reports code 2 rather than 4.
				long status = 0;
				try {
					status = getLong(OID_hpwapRestartControl);
				}
				catch (Exception ex)
				{
					FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::getStatusData m_snmp.getLong ex: " + ex); 
				}
				// Only the normal-running value counts as done; the warm-boot value written by
				// startReboot, or any other reading, yields code 2.
				if(status == AP_RUNNING_NORMAL)
						m_status.setCode(4); 
				else
						m_status.setCode(2); 

				FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::getStatusData  status: " +status+ " m_status: " +m_status);
				return m_status;
		}

    
	/**
	 * Dummy implementation to satiate the interface.
         * @param d A DeviceDataIF source object.
         * @return True, always.
	 */
	@Override
	public boolean myDevice(DeviceDataIF d) {
			return true;
	}

	
			/**
			 * @see FwuDriverIF#getVersion
			 * @return The version number.
			 */
			@Override
			public int getVersion() {
					return 1;
			}

			public String[] getDeviceVersion(String m_DeviceIP, String fwuCmd) {
				return null; 
					
			}

            /**
             * Returns 1 when the device version is newer than the required one, 0 when they are
             * equal and -1 when it is older, comparing the three parts in order. Example: required
             * 3_2_1 and device v3_3_0 become 3,2,1 and 3,3,0; the first parts tie and 3 > 2 on the
             * second part, so the result is 1.
             */
            @Override
            public int versionCompare(String requiredVersion, String DeviceVersion) { 		
				FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::versionCompare str1: "+
					requiredVersion+" : DeviceVersion: "+DeviceVersion); 		
				int result =0;
				String st1_P1 = null;
				String st1_P2 = null;
				String st1_P3 = null;
				String DeviceVersion_P1 = null;
				String DeviceVersion_P2 = null;
				String DeviceVersion_P3 = null;
								
				// strip the v to get version number
				// look for the 'v'
				int index = DeviceVersion.indexOf('v');
				if(index != -1) {
						String newDeviceStr = DeviceVersion.substring(index+1);
						DeviceVersion = newDeviceStr;
						FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::versionCompare:DeviceVersion:"+DeviceVersion);
				}
				
				StringTokenizer st1= new StringTokenizer(requiredVersion, "_");
			    StringTokenizer st2= new StringTokenizer(DeviceVersion, "_");

				// Both strings need at least three underscore-separated integer parts. Fewer parts
				// throw NoSuchElementException, non-numeric parts throw NumberFormatException, and
				// parts beyond the third are ignored.
				st1_P1 = (String)st1.nextElement();
				st1_P2 = (String)st1.nextElement();
				st1_P3 = (String)st1.nextElement();
				int i_st1_P1 = Integer.parseInt(st1_P1);
				int i_st1_P2 = Integer.parseInt(st1_P2);
				int i_st1_P3 = Integer.parseInt(st1_P3);
				
				FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::versionCompare st1_P1: "+st1_P1+" st1_P2: "+st1_P2+" st1_P3: "+st1_P3);
				DeviceVersion_P1 = (String)st2.nextElement(); 
				DeviceVersion_P2 = (String)st2.nextElement(); 
				DeviceVersion_P3 = (String)st2.nextElement(); 
				int i_DeviceVersion_P1 = Integer.parseInt(DeviceVersion_P1);
				int i_DeviceVersion_P2 = Integer.parseInt(DeviceVersion_P2);
				int i_DeviceVersion_P3 = Integer.parseInt(DeviceVersion_P3);
				
				FirmwareUpdateTornadoComponent.trace(0, "hpAP420wl::versionCompare DeviceVersion_P1: "+DeviceVersion_P1+" DeviceVersion_P2: "+DeviceVersion_P2+" DeviceVersion_P3: "+DeviceVersion_P3);

				// The comparison goes strictly part by part, and the final else covers every case
				// where the device is lower on the first differing part; e.g. device 3_1_9 against
				// required 3_2_0 gives -1.
				if (i_DeviceVersion_P1 > i_st1_P1) {
					FirmwareUpdateTornadoComponent.trace(0, "i_DeviceVersion_P1 > i_st1_P1");
					result = 1; 
				}
				else  if ((i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 > i_st1_P2))
				{
					result = 1; 
				}
				else  if ((i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 == i_st1_P2)  &&
					(i_DeviceVersion_P3 > i_st1_P3))
				{
					result = 1; 
				}
				else  if ((i_DeviceVersion_P1 == i_st1_P1) && (i_DeviceVersion_P2 == i_st1_P2)  &&
					(i_DeviceVersion_P3 == i_st1_P3))
				{
					result = 0; 
				}
				else
				{
					result= -1;
				}
				return result ;
			}
}
