/*
 * Reads the firmware versions of one switch over its CLI. getDeviceVersion logs in through
 * FwuOmegaCli and sends "show flash" and " show version". It cuts the primary and secondary image
 * sections out of the flash listing and the boot source out of the version listing, and returns
 * them as a three-element array. A login error, a caught exception or a failed logout puts
 * "timeout" in the first element, while later elements keep whatever was already parsed.
 */
package com.hp.nis.drivers.fwu;

import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;

import java.util.StringTokenizer;

public class SnAg93xx extends SnAg  {
		
	
	/**
	 * Returns {primary version, secondary version, current boot source}; any element the parsing
	 * never reaches stays null.
	 */
	@Override
	public String[] getDeviceVersion (DevID devid) {
		
		String fwuCmd     = "show flash";
		String[] result = new String[3]; 
	    String m_fwuCmd    = fwuCmd;
		// Set only after a successful login, so the logout at the end runs even when parsing later
		// throws, but never after a failed login.
		boolean passedLogin = false;
		String[] m_cmds     = null;
		
		int loop=0;
		
		String cmdShVersion = " show version";
		String runningVersion = "1";
		String priVersion = "none";
		String secVersion = "none";
		int    uniqueToken = 0;
		
		int rc = 0;
		
		String friendlyName =
				devid.getAddress().getHostAddress();
		
		


		FwuOmegaCli driverObj = null;
		String res = "";
		
		try 
		{
			fwuTracer fwutracer = new fwuTracer();
			
			// Create interface for sending commands to the switch
			driverObj = new FwuOmegaCli(devid, fwutracer, null);

			// log in
			res = "<Login: " + friendlyName + "> ";

			if (driverObj == null) {
				FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::getDeviceVersion dObj is null");
			}

			try {
			    // A CfgMgrException here returns at once, and no logout is attempted because no
			    // session was established.
			    rc = driverObj.loginAuthenticate();
			} catch (CfgMgrException loginEx) {
				result[0] = "timeout";
				return result;
				
			}
			// Any nonzero code from the login counts as failure.
			if ( rc != 0 ) {
				res += "Failed\n";
				
				FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::getDeviceVersion res:"+res);

				// logging in failed, time out
				result[0] = "timeout";
				return result;

			}
			
			FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::getDeviceVersion m_fwuCmd:"+m_fwuCmd );
			
			passedLogin = true;
			res += "Successful\n";

			
				String cmd = m_fwuCmd;
				String res2 = res;

				// log commands
				res += "<Command: " + cmd + " ";
				res2 += "<Command: " + cmdShVersion + " ";

				// send and receive command for show flash 
				String s = driverObj.sendCLICommand(cmd);
				
				if (s == null)  
					res += "Failed>\n";
				else
					res += ">\n"+s+"\n";
				
				
				// send and receive command for show version
				String s2 = driverObj.sendCLICommand(cmdShVersion);

				if (s2 == null) 
					res2 += "Failed>\n";
				else
					res2 += ">\n"+s2+"\n";
				
				
				// Each flash section is cut between these markers. Primary text ends where the
				// secondary header starts, and secondary text ends at "Boot Image". A missing
				// marker, or no output, throws and gives "timeout" below.
				int idxPrimary = s.indexOf("Compressed Pri Code size =");
				int idxSecondary = s.indexOf("Compressed Sec Code size =");
				int idxBootImage = s.indexOf("Boot Image");
				int idxCurrentBoot = s2.indexOf("from"); 	
				int idxVersion = 0;
				String strPrimary = "";
				String strSecondary = "";
				String strCurrentBoot = "";
				
			/*************************** Parse the PRIMARY version **********************************************/
				FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::Parseing Primary");
				
				// Searching from idxPrimary finds the first "Version" inside the primary section;
				// the cut then runs up to the secondary header, and throws if that "Version" lies
				// past it.
				idxVersion = s.indexOf("Version",idxPrimary);
				
				strPrimary = s.substring(idxVersion,idxSecondary);
				
				FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::Parseing strPrimary: "+strPrimary);
				
				StringTokenizer st = new StringTokenizer(strPrimary);
				
			// The loop breaks on its second token, so result[0] becomes the word after "Version":
			// for "Version X Y", token one sets "Version" (loop 0 to 1) and token two sets "X" and
			// breaks. With "Version" alone, result[0] stays "Version".
			while (st.hasMoreTokens()) {
					result[0] = st.nextToken();
				    FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::getDeviceVersion result[0]: "+result[0]+" loop: "+loop);
					if (loop == 1) break;
					loop++;
				}
				
				// The reset is required because the loop exits with loop still 1, which would make
				// the next loop break on its first token.
				loop =0;
		/************************************************************************************************/
				
	    /**************************** Parse the Secondary Version*******************************************/
				FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::Parseing Secondary");
				
				// Same two-token rule as the primary; the section ends at "Boot Image", and
				// result[1] gets the word after "Version".
				idxVersion = s.indexOf("Version",idxSecondary);
				strSecondary = s.substring(idxVersion,idxBootImage);
				FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::Parseing strSecondary: "+strSecondary);
				
				st = new StringTokenizer(strSecondary);
				
			while (st.hasMoreTokens()) {
					result[1] = st.nextToken();
				    FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::getDeviceVersion result[0]: "+result[0]+" loop: "+loop);
					if (loop == 1) break;
					loop++;
				}
			/************************************************************************************************/
			loop =0;
		/*************************** Parse the Current Version *******************************************/
			
			int idxendOfString = s2.indexOf("ProCurve");
			// Text from the first "from" in the version output up to "ProCurve"; the next loop
			// keeps its second token, the word after "from", as result[2].
			strCurrentBoot = s2.substring(idxCurrentBoot,idxendOfString);
			
			FirmwareUpdateTornadoComponent.trace(7,"SnAg93xx::Parseing strCurrentBoot: "+strCurrentBoot);
			
			st = new StringTokenizer(strCurrentBoot);
			
		while (st.hasMoreTokens()) {
				result[2] = st.nextToken();
				if (loop == 1) break;
				loop++;
			}
		/************************************************************************************************/		
			
			
		} catch (CfgMgrException | RuntimeException ex) {

			// CfgMgrException: error of some sort, disconnected or
			// invalid password; a RuntimeException: output that could not be parsed
			FirmwareUpdateTornadoComponent.trace(
					7,
			        "SnAg93xx::getDeviceVersion CfgMgrException:"+ex);
			
			// Only the first element is overwritten, so values parsed before the exception are
			// still returned.
			result[0] = "timeout";
	
		}
		
		
		
		// Reached after both successful and failed parsing, since passedLogin was set before any
		// command was sent.
		if (passedLogin) {
			res += "<Logout: " + friendlyName + "> ";
			try {
				driverObj.logout();
			} catch (CfgMgrException logoutEx) {
				FirmwareUpdateTornadoComponent.trace(
						7,
				        "SnAg93xx::getDeviceVersion CfgMgrException: "+logoutEx);
				// A logout failure marks the result as timed out even when all three values were
				// parsed.
				result[0] = "timeout";
				return result;
				
			}
		}
		
		return result;

	}

}
