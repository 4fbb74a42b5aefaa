/*
 * Runs firmware downloads and version queries for one family of switches through SnAg94xxCli
 * sessions. startDownload routes by file type to one of two builders, and each builder turns the
 * TFTP server, file name, destination and type into a "copy tftp" command. executeCmd runs that
 * command in a fresh logged-in session and writes the device's result code, or 11 and a message,
 * into the inherited m_status, which startDownload returns. getDeviceVersion opens its own session
 * and parses the "show flash" and " show version" output into the primary version, the secondary
 * version and the current boot source.
 */
package com.hp.nis.drivers.fwu;

import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;

import java.util.StringTokenizer;

public class SnAg94xx extends SnAg {
	/**
	 * Empty, so a call here leaves m_status unchanged.
	 */
	@Override
	public void updateStatus() {
		
	}
	/**
	 * Routing uses case-sensitive substring tests: "lp_op_code" or "fpga_xtm" go to the LP
	 * builder, while "boot_code" and "op_code" contain neither and go to the management builder. A
	 * null filetype throws before any session opens.
	 */
	@Override
	public SWUStatusData startDownload(String tftpAddress,String fileName,String DownloadDestination,String filetype) throws Exception {
		if(filetype.indexOf("lp") != -1 || filetype.indexOf("fpga") !=-1) {
			FirmwareUpdateTornadoComponent.trace(0,"SnAg94xx::lp image") ;
			selectDownloadCmdForLPImages(tftpAddress,fileName,DownloadDestination,filetype);
		}
		else {
			FirmwareUpdateTornadoComponent.trace(0,"SnAg94xx::management image") ;
			selectDownloadCmdForManagementImages(tftpAddress,fileName,DownloadDestination,filetype);
		}
		// Failures inside the download were already turned into code 11 by executeCmd, so the
		// caller reads the outcome from this shared status object.
		return m_status;
	}
	
	/**
	 * Each call opens its own session with the long-timeout login; a nonzero login code is
	 * rethrown as CfgMgrException so the catch below records it like any other failure.
	 */
	public void executeCmd(String cmd) throws Exception {
		SnAg94xxCli cli = null;
		try {
			FirmwareUpdateTornadoComponent.trace(0,"SnAg94xx::login");
			cli = new SnAg94xxCli(m_devID, null,null);
			int res = cli.loginWithLongTimeout();
			FirmwareUpdateTornadoComponent.trace(0,"SnAg94xx::login:" + res);
			if (res != 0)
				throw new CfgMgrException("SnAg94xx::login failed: " + res, res);
			// The value returned by sendImage becomes the status code unchanged.
			int status = cli.sendImage(cmd);
			m_status.setCode(status);
			
		}
		catch (CfgMgrException ex) {
			FirmwareUpdateTornadoComponent.trace(5,"SnAg94xxCli::startDownload CfgMgrException ex: "+ex);
			// Code 11 marks a failed download, and the exception message becomes the long text.
			m_status.setCode(11);
			m_status.setLongText(ex.getMessage());
		}
		catch(Exception ex) {
			ex.printStackTrace();
			FirmwareUpdateTornadoComponent.trace(5,"SnAg94xxCli::startDownload Exception ex: "+ex);
			m_status.setCode(11);
			m_status.setLongText(ex.getMessage());
		}
		// Logout is attempted whenever the session object was built, including after a failed
		// login; an exception from logout is not caught here and reaches the caller of
		// startDownload.
		if(cli != null) {
			cli.logout();
		}
	}
	
	/**
	 * Only "lp_op_code" uses the chosen bank; each other type names a fixed target, and every type
	 * comparison ignores case.
	 */
	public void selectDownloadCmdForLPImages(String tftp_ipddr, String fileName,String downloadDestination,String file_type ) throws Exception
	{
		String cmd = new String();
		String destination;
		// Only "/os/secondary" in any letter case selects secondary; any other destination,
		// including "/os/primary" or a misspelling, selects primary. A null destination throws.
		if(downloadDestination.compareToIgnoreCase("/os/secondary") ==0)
			destination = new String("secondary");
		else
			destination = new String("primary");
		
		
		if(file_type.equalsIgnoreCase("lp_boot_code")) {
			cmd =  "copy tftp lp"+ " "+tftp_ipddr +" "+fileName+" "+"monitor"+" "+"copy-boot all";
		}
		if(file_type.equalsIgnoreCase("lp_op_code")) {
			cmd = "copy tftp lp"+ " "+tftp_ipddr +" "+fileName+" "+destination+" "+"all";
		}
		
		if(file_type.equalsIgnoreCase("fpga_xpp")) {
			cmd = "copy tftp lp"+ " "+tftp_ipddr +" "+fileName+" "+"fpga-xpp all";
		}
		if(file_type.equalsIgnoreCase("fpga_xtm")) {
			cmd = "copy tftp lp"+ " "+tftp_ipddr +" "+fileName+" "+"fpga-xtm all";
		}
		if(file_type.equalsIgnoreCase("fpga_pbif")) {
			cmd = "copy tftp lp"+ " "+tftp_ipddr +" "+fileName+" "+"fpga-pbif all";
		}
		if(file_type.equalsIgnoreCase("fpga_xbridge")) {
			cmd = "copy tftp lp"+ " "+tftp_ipddr +" "+fileName+" "+"fpga-xbridge all";
		}

		FirmwareUpdateTornadoComponent.trace(0,"SnAg94xx::cmd: lp images: " + cmd);
		executeCmd(cmd);
	}
	
	/**
	 * Uses the same destination rule as the LP builder: "boot_code" writes the monitor image with
	 * copy-boot and ignores the destination, while "op_code" writes the application image to the
	 * chosen bank.
	 */
	public void selectDownloadCmdForManagementImages(String tftp_ipddr, String fileName,String downloadDestination,String file_type ) throws Exception{
		String cmd = new String();
		String destination;
		if(downloadDestination.compareToIgnoreCase("/os/secondary") ==0)
			destination = new String("secondary");
		else
			destination = new String("primary");
		
		
		if(file_type.equalsIgnoreCase("boot_code")) {
			cmd =  "copy tftp flash"+ " "+tftp_ipddr +" "+fileName+" "+"monitor"+" "+"copy-boot";
		}
		if(file_type.equalsIgnoreCase("op_code")) {
			cmd = "copy tftp flash"+ " "+tftp_ipddr +" "+fileName+" "+destination;
		}
		
	    FirmwareUpdateTornadoComponent.trace(0,"SnAg94xx::cmd:management images: " + cmd);
	    executeCmd(cmd);
		
	}
	
	/**
	 * Retrieves the primary image version, the secondary image version and
	 * the current boot image of the device over the CLI.
	 * 
	 * @param devid
	 *            Devid object for the device.
	 * @return an array of the primary version, the secondary version and the
	 *         current boot image; the first element is "timeout" if the
	 *         device could not be queried.
	 */
	
	@Override
	public String[] getDeviceVersion (DevID devid) {
		String[] result = new String[3]; 
		// Set only after login succeeds, so a parse failure still leads to logout, but a failed
		// login does not.
		boolean passedLogin = false;
		int loop=0;
		String cmdShVersion = " show version";
		String fwuCmd     = "show flash";
	    String m_fwuCmd    = fwuCmd;
		int rc = 0;
		String friendlyName =
			devid.getAddress().getHostAddress();
		SnAg94xxCli driverObj = null;
		String res = "";
		
		try {
			fwuTracer fwutracer = new fwuTracer();
			driverObj = new SnAg94xxCli(devid, fwutracer,null);
			res = "<Login: " + friendlyName + "> ";
			if (driverObj == null) {
				FirmwareUpdateTornadoComponent.trace(
	                      7,
	                      "SnAg94xx::getDeviceVersion dObj is null");						
			}
			try {
			    // Uses the same long-timeout login as executeCmd; a CfgMgrException returns before
			    // passedLogin is set.
			    rc = driverObj.loginWithLongTimeout();
		    } catch (CfgMgrException loginEx) {
		        result[0] = "timeout";
		    	return result;
			}
    
			if ( rc != 0 ) {
		        res += "Failed\n";
		        FirmwareUpdateTornadoComponent.trace(
		                      7,
		                      "SnAg94xx::getDeviceVersion res:"+res);		    	            
		        result[0] = "timeout";
		        return result;
            }
		
			FirmwareUpdateTornadoComponent.trace(
		              7,
		              "SnAg94xx::getDeviceVersion m_fwuCmd:"+m_fwuCmd );
        
			passedLogin = true;
			res += "Successful\n";
			String cmd = m_fwuCmd;
			String res2 = res;
			res += "<Command: " + cmd + " ";
			res2 += "<Command: " + cmdShVersion + " ";
        
			String s = driverObj.sendCLICommand(cmd);
			if (s == null) 
				res += "Failed>\n";
			else
				res += ">\n"+s+"\n";
        
			String s2 = driverObj.sendCLICommand(cmdShVersion);
        
			if (s2 == null) 
				res2 += "Failed>\n";
			else
				res2 += ">\n"+s2+"\n";
			
			// Same scheme as the 93xx driver, but sections are delimited by the Application Image
			// and Boot-Monitor headers. Primary text ends where the secondary header begins. A
			// missing marker, or no output, throws and gives "timeout" below.
			int idxPrimary = s.indexOf("Application Image (Primary)");
			int idxSecondary = s.indexOf("Application Image (Secondary)");
			int idxBootImage = s.indexOf("Boot-Monitor Image");
			int idxCurrentBoot = s2.indexOf("from"); 	
			int idxVersion = 0;
			String strPrimary = "";
			String strSecondary = "";
			String strCurrentBoot = "";
        
		/*************************** Parse the PRIMARY version **********************************************/
			FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::Parsing Primary");
			idxVersion = s.indexOf("Version",idxPrimary);
			// Cuts from the first "Version" after the primary header up to the secondary header;
			// for "Version X Y" the next loop keeps "X".
			strPrimary = s.substring(idxVersion,idxSecondary);
			FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::Parsing strPrimary: "+strPrimary);
			StringTokenizer st = new StringTokenizer(strPrimary);
			// The loop breaks on its second token: token one sets "Version" and moves loop from 0
			// to 1, and token two is kept.
			while (st.hasMoreTokens()) {
				result[0] = st.nextToken();
				FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::getDeviceVersion result[0]: "+result[0]+" loop: "+loop);
				if (loop == 1) break;
			    loop++;
			}
			// The reset is required because loop is still 1 after the break, which would make the
			// next loop stop on its first token.
			loop =0;
        
			/***************************Parse the Secondary Version*******************************************/
			FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::Parsing Secondary");
			
			idxVersion = s.indexOf("Version",idxSecondary);
			// The secondary section ends at the boot-monitor header, and result[1] gets the word
			// after its "Version".
			strSecondary = s.substring(idxVersion,idxBootImage);
			FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::Parsing strSecondary: "+strSecondary);    				
			st = new StringTokenizer(strSecondary);    				
			while (st.hasMoreTokens()) {
			    result[1] = st.nextToken();
			    FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::getDeviceVersion result[1]: "+result[1]+" loop: "+loop);
			    if (loop == 1) break;
			    loop++;
			}

			/*************************** Parse the Current Version *******************************************/
			loop = 0;
			int idxOfApplication = s2.indexOf("Applicat");
			// If "Applicat" is absent, indexOf returns -1, and a search from a negative index
			// starts at 0, so the end is the first "Board ID". If "Board ID" is missing, the
			// substring throws and the method reports "timeout".
			int idxendOfString = s2.indexOf("Board ID", idxOfApplication);
			strCurrentBoot = s2.substring(idxCurrentBoot,idxendOfString);
			FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::Parsing strCurrentBoot: "+strCurrentBoot);				
			st = new StringTokenizer(strCurrentBoot);				
			// result[2] becomes the word after "from", for example "secondary" in "from
			// secondary".
			while (st.hasMoreTokens()) {
				result[2] = st.nextToken();			    
				if (loop == 1) break;
				loop++;
			}
			/************************************************************************************************/
			
		} catch (CfgMgrException | RuntimeException ex) {
			FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::getDeviceVersion CfgMgrException:"+ex);
			// Only the first element is overwritten, so earlier parsed values survive.
			result[0] = "timeout";
		}
		
		
		
		if (passedLogin) {
			res += "<Logout: " + friendlyName + "> ";
			
			try {
				
				driverObj.logout();
			} catch (CfgMgrException logoutEx) {
				FirmwareUpdateTornadoComponent.trace(7,"SnAg94xx::getDeviceVersion CfgMgrException: "+logoutEx);
				// A failed logout reports "timeout" even when all three values were read.
				result[0] = "timeout";
				return result;
			}
		}
		return result;
	}
}
