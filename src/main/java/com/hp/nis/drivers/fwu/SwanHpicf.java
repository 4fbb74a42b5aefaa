/*
 * Manages firmware on a device through CLI sessions opened with SwanCli, plus one SNMP read.
 * getDeviceVersion logs in, reads the current boot version over SNMP and runs "show version". It
 * then fills a three-slot array with the running version, the backup version and which image
 * booted. startDownload uses one session to pull the image from a TFTP server and a second to make
 * it the boot image, recording the outcome in the inherited m_status. startReboot opens its own
 * session to reload the device. The debug main calls init before startDownload, and the download
 * and reboot paths read the inherited m_devID and m_status.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.fwu.common.data.SWUStatusData;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Swan specific Hpicf class.
 */
public class SwanHpicf extends Hpicf {
    /** ICF OIDS */
    public static final String HPICFCOMMON         =  ".1.3.6.1.4.1.11.2.14.11.1";

    /* oid to reset the device */
    public static final String OID_hpicfReset =  HPICFCOMMON+".4.1.0";
    public static final int NO_RESET = 1;
    public static final int NORMAL_RESET = 2;

    /**
    * Download wait time in milliseconds.
    */
   private static final int DOWNLOAD_WAIT_MILLIS = 10000;
    /** Tracer for this instance. */
   private TracerIF m_trc = new RunnerTracer();

    /**
     * @see Hpicf#Hpicf()
     */
    public SwanHpicf() {
    }


    /**
     * Left empty, so calling it changes nothing; the download and reboot methods set status codes
     * on m_status directly.
     */
    @Override
    public void updateStatus(){
    }

    /**
     * Returns {running version, backup version, boot image}, and each slot starts as "none". A
     * login, SNMP or CLI failure returns early with slot 0 set to "timeout", so callers must check
     * slot 0 before trusting the others. Slot 2 becomes "Primary" only after a successful login,
     * and "Secondary" when the SNMP boot version appears inside the backup version.
     */
    @Override
    public String[] getDeviceVersion(DevID devid) {
        FirmwareUpdateTornadoComponent.trace(7, "SwanHpicf::getDeviceVersion");

        String fwuCmd = "show version";
        String[] result={"none", "none", "none"};
        String m_fwuCmd = fwuCmd;

        boolean passedLogin = false;
        String [] m_cmds = null;
        String runningVersion="1";
        String priVersion = "none";
        String secVersion = "none";

int rc = 0;

        String res = "";

        String friendlyName= devid.getAddress().getHostAddress();

        SwanCli driverObj = null;
        try
        {
                fwuTracer fwutracer = new fwuTracer();
                 driverObj = new SwanCli(devid, fwutracer, null);
                res = "<Login: " + friendlyName + "> ";

                if (driverObj == null) {
                     FirmwareUpdateTornadoComponent.trace(7, "Hpicf::getDeviceVersion dObj is null");
                }

			try
			{
				// A nonzero return code is handled like a thrown CfgMgrException: no session
				// exists, so the method returns without logging out.
				rc = driverObj.loginAuthenticate();
				if (rc != 0)
				{
					res = res + "Failed\n";
					FirmwareUpdateTornadoComponent.trace(7, "Hpicf::getDeviceVersion cliSession == null res:"+res);
					result[0]= "timeout";
					return (result);
				}
			}
			catch (CfgMgrException ex3)
			{
				FirmwareUpdateTornadoComponent.trace(7, "Hpicf::getDeviceVersion CfgMgrException ex3:"+ex3);
				result[0]= "timeout";
				return (result);
			}

			FirmwareUpdateTornadoComponent.trace(7, "Hpicf::getDeviceVersion m_fwuCmd:"+m_fwuCmd);
			// From here on, the logout block at the end of the method applies; passedLogin gates
			// it so that the early failures above never log out a session that was not opened.
			passedLogin = true;
			res = res + "Successful\n";
			// Provisional value: the boot-version check after parsing may replace it with
			// "Secondary".
			result[2] = "Primary";

String strCurrBootVersion;
try{
                // Opens a separate SNMP session for a single read. The returned text is later
                // searched for inside the backup version. An IOException here logs out the CLI
                // session itself, because this early return skips the shared logout block.
                open(devid);
                strCurrBootVersion = getString("1.3.6.1.4.1.11.2.14.11.7.1.10.1.0");
System.out.println("strCurrBootVersion : " + strCurrBootVersion);
                close();
                }
        catch(IOException ioe){
                close();
			res = res + "Failed\n";
					FirmwareUpdateTornadoComponent.trace(7, "Hpicf::getDeviceVersion cliSession == null res:"+res);
					result[0]= "timeout";
					driverObj.logout();
					return (result);
        }
                String cmd = m_fwuCmd;
                res = res+ "<Command: " + cmd + " ";


                // A null reply is treated as a timeout, and the session is closed here because
                // this return also bypasses the shared logout.
                String s = driverObj.sendCLICommand(cmd);
                if (s == null) {
                    res = res + "Failed>\n";
                    FirmwareUpdateTornadoComponent.trace(7, "Hpicf::getDeviceVersion timeout");
                    result[0] = "timeout";
                    driverObj.logout();
                    return (result);
                }
                // res now holds the login and command log plus the raw output, traced at level 5;
                // the loop below reuses res to hold each output line.
                res = res + ">\n" + s + "\n";
                FirmwareUpdateTornadoComponent.trace(5, res);

                 Pattern pattern[] = new Pattern[2];
                 pattern[0] = Pattern.compile("SROS Version:");
                 pattern[1] = Pattern.compile("Backup");

                // Each output line is checked against both patterns. The backup branch reads
                // result[0], so its 3.01 test sees the running version only when the "SROS
                // Version:" line comes earlier in the output; otherwise it tests "none".
                StringTokenizer st = new StringTokenizer(s, "\n");

                while (st.hasMoreTokens()) {
                        res = st.nextToken();
                        Matcher matcher = pattern[0].matcher(res);
                        if (matcher.find()) {
                            System.out.println("res: " + res);
                            // Keeps everything after the first colon, e.g. "SROS Version: R10.1.0"
                            // gives "R10.1.0" once trimmed.
                            result[0] = res.substring(res.indexOf(':') + 1, res.length());
                            result[0] = result[0].trim();
                            System.out.println("result[0]: " + result[0]);
                        }
                        matcher = pattern[1].matcher(res);
                        if (matcher.find()) {
                            System.out.println("Secondary Img: " + res);
                            // The filename runs from just after the last slash (or the first
                            // double quote when there is no slash) up to the last double quote.
                            // For example, a line ending in "flash/R10_1_0.biz" with its quotes
                            // yields R10_1_0.biz. A line with no closing quote makes substring
                            // throw, and the outer catch turns that into "timeout".
                            int index = res.lastIndexOf('/');
                            if(index == -1)
                            {
                                index = res.indexOf('\"');
                            }
                            String secondaryfilename = res.substring(index + 1, res.lastIndexOf('\"'));

                            Pattern tempPattern[] = new Pattern[1];
                            // When the running version contains a match for the pattern 3.01, the
                            // backup version is asked from the device and taken as the text after
                            // the last space of the reply; otherwise it is derived from the
                            // filename alone.
                            tempPattern[0] = Pattern.compile("3.01");
                            matcher = tempPattern[0].matcher(result[0]);
                            if (matcher.find())
                        {
                              String strSecVer;
                             strSecVer = driverObj.sendCLICommand("show version flash " + secondaryfilename);
                             result[1] = strSecVer.substring(strSecVer.lastIndexOf(' '), strSecVer.length());
                             result[1] = result[1].trim();
                        }
                                else
                        {

                            String strSecVer;
                            // Drops the extension and turns underscores into dots, e.g.
                            // R10_1_0.biz becomes R10.1.0. A filename without a dot throws here
                            // and ends as "timeout".
                            strSecVer = secondaryfilename.substring(0, secondaryfilename.lastIndexOf('.'));
                            result[1] = strSecVer.replace('_', '.');
                            result[1] = result[1].trim();
                        }

                }
        }

// The SNMP string is matched as plain text and may match anywhere inside result[1], not only the
// whole value.
pattern = new Pattern[1];
pattern[0] = Pattern.compile(Pattern.quote(strCurrBootVersion));
Matcher matcher = pattern[0].matcher(result[1]);
if (matcher.find())
{
        result[2] = "Secondary";
}
}
catch (CfgMgrException | RuntimeException ex1)
{
                // Runtime failures from parsing unexpected output also land here, so a successful
                // login can still end with slot 0 set to "timeout"; the logout below still runs
                // because passedLogin is already true.
                FirmwareUpdateTornadoComponent.trace(7, "fwuServerImpl::FwuDeviceInfoScanner CfgMgrException:"+ex1);
                result[0]= "timeout";
}
                if(passedLogin) {
                    res = res + "<Logout: " + friendlyName + "> ";
                    try {
                        driverObj.logout();
                    } catch (CfgMgrException ex2) {
                    }
                }


            return (result);
        }

        /**
         * Routes CLI driver trace output to the component's shared tracer, captured once at
         * construction. If that tracer was null at that moment, it falls back to standard output
         * and printStackTrace.
         */
        private class fwuTracer implements TracerIF
    {
        private Tracer m_tracer;

        public fwuTracer()
        {
            m_tracer = FirmwareUpdateTornadoComponent.s_tracer;
        }

        @Override
        public void trace(int severity, String content)
        {
            if (m_tracer != null)
            {
                m_tracer.trace(severity, content);
            }
            else
            {
                System.out.println(content);
            }
        }

        public void stackTrace(int severity, String msg, Throwable t)
        {
            if (m_tracer != null)
            {
                m_tracer.stackTrace(severity, msg, t);
            }
            else
            {
                t.printStackTrace();
            }
        }
    }


        /**
         * Runs two CLI sessions: the first transfers the image from the TFTP server and logs out,
         * the second marks the file as the boot image. Success sets code 4, and any exception sets
         * code 11 with the exception's message; the same m_status object is returned either way
         * instead of the error being thrown.
         */
        @Override
        public SWUStatusData startDownload(String tftpAddress, String fileName , String DownloadDestination , String filetype) throws Exception
        {
            SwanCli cli = new SwanCli(m_devID, m_trc, null);
            try{
                if (cli.loginAuthenticate() != 0)
                    throw new CfgMgrException("Login failed", 0);
                cli.sendImage(fileName, tftpAddress);
                cli.logout();


                // A fresh SwanCli is built for the second session. The logout after the catch
                // blocks acts on whichever cli is current, so it also runs after a failed login or
                // a failure mid-transfer.
                cli = new SwanCli(m_devID, m_trc, null);
                boolean primary=false;
                Pattern pattern[] = new Pattern[1];
                // Case-sensitive substring test: a destination containing "primary" passes true to
                // changeImage, and anything else, such as the folder-style destination used in
                // main, passes false.
                pattern[0] = Pattern.compile("primary");
            Matcher matcher = pattern[0].matcher(DownloadDestination);
            if (matcher.find()) {
                primary=true;
            }
            if (cli.loginAuthenticate() != 0)
                throw new CfgMgrException("Login failed", 0);
            cli.changeImage(fileName,primary);
            m_status.setCode(4);

            }
            catch (CfgMgrException ex)
            {
                FirmwareUpdateTornadoComponent.trace(5, "Hpicf::startDownload Exception ex: "+ex);
                m_status.setCode(11);
                m_status.setLongText(ex.getMessage());
            }
            catch(Exception ex){
                ex.printStackTrace();
                FirmwareUpdateTornadoComponent.trace(5, "Hpicf::startDownload Exception ex: "+ex);
                m_status.setCode(11);
                m_status.setLongText(ex.getMessage());
            }

		cli.logout();
            return this.m_status;

        }

        /**
         * Logs in and sends reload on one session. Failures set code 11 and the exception's
         * message on m_status instead of propagating, so callers learn the outcome from the
         * status.
         */
        @Override
        public void startReboot() throws Exception{
            SwanCli cli = new SwanCli(m_devID, m_trc, null);
            try{
                cli.loginAuthenticate();
                cli.reload();
            }
            catch (CfgMgrException ex)
            {
                FirmwareUpdateTornadoComponent.trace(5, "Hpicf::startReboot reload Exception ex: "+ex);
                m_status.setCode(11);
                m_status.setLongText(ex.getMessage());
            }
            catch(Exception ex){
                ex.printStackTrace();
                FirmwareUpdateTornadoComponent.trace(5, "Hpicf::startReboot reload Exception ex: "+ex);
                m_status.setCode(11);
                m_status.setLongText(ex.getMessage());
            }
        }

        /**
         * Sends trace text to the component's static trace method; for stack traces, the message
         * goes through that method and the throwable is printed to standard error.
         */
        private class RunnerTracer implements TracerIF {
            @Override
            public void trace(int severity, String content) {
                FirmwareUpdateTornadoComponent.trace(severity, content);
            }
            public void stackTrace(int severity, String msg, Throwable t) {
                FirmwareUpdateTornadoComponent.trace(severity, msg);
                t.printStackTrace();

            }
        }

	/**
	 * Testing FW upgrade -- DEBUG ONLY.
	 * @param args command line args.
	 */
	public static void main(String[] args) throws Exception {
                String tftpAddress = "172.16.100.6";
                String versionFileName = "E_09_2X_DEX_021105.swi";
                String DownloadDestination = "/os/";
                // The device address can be overridden with the device_ip system property.
                String device_ip = System.getProperty("device_ip", "172.16.100.5");
		SwanHpicf driver = new SwanHpicf();


		DevID devID = new DevID(InetAddress.getByName(device_ip), "alpha");


                int tries = 100;
                int timeout_time = 5000;
                int timeout_time_reboot = 6000;
		boolean isDone = false;
		boolean forceReboot = true;

                SWUStatusData s = new SWUStatusData();

                // SNMP version and credentials are put on the DevID before init is called with it.
                devID.setActiveSnmpVersion(3);
                devID.setSnmpParameters("snmpuser", "public", "", 1, 0);
                devID.setSnmpV3Supported(true);


		try
                {
                        driver.init(devID);
                          driver.startDownload(tftpAddress, versionFileName, DownloadDestination, "op_code" );
                }
                catch (Exception ex1)
                {
                        System.out.println("fwuUpdate::beginUpdate ex1: " + ex1
                        		+ " deviceIP: " + devID.getAddress());
                }

                // Polls up to 100 times; because of the post-decrement, tries inside the body runs
                // from 99 down to 0. If getStatusData throws, s keeps the previous status.
                while (0 < tries--)
                {

                        try {
                                s = driver.getStatusData();
                        }
                        catch (Exception e)
                        {
                                System.out.println("fwuUpdate::beginUpdate e:  "  + e.toString());
                        }
			System.out.println(
				"fwuUpdate::beginUpdate Device: " + devID.getIpAddress()	+ " Status: " + s + " tries: " + tries);


			// Code 11 is printed but does not stop the loop. Because the sleep sits in the else of
			// the code 5 check, an error status still waits 5000 ms before the next poll.
			if (11 == s.getCode())
			{
				System.out.println("fwuUpdate::error occured during download : " + s);
                                if(tries == 1)
    				isDone = true;
                        }

			// Code 4 triggers a reboot when forceReboot is set, waits 6000 ms and leaves the loop;
			// code 5 below is handled the same way.
			if (4 == s.getCode())
			{
				try {
					if (forceReboot)
					{
						System.out.println("fwuMonitor::timerFired forceReboot");
                                                driver.startReboot();
                Thread.sleep(timeout_time_reboot);
                System.out.println("Wait " + timeout_time_reboot  + " miliseconds......");
                System.out.println("Wait " + timeout_time_reboot  + " miliseconds......Done");
					}
				}
				catch (Exception ex)
				{
					System.out.println("fwuMonitor::timerFired Exception ex2: " + ex);
				}
				isDone = true;
                                break;
			}

			if (5 == s.getCode())
			{
				try {
					if (forceReboot)
						driver.startReboot();
                Thread.sleep(timeout_time_reboot);
                System.out.println("Wait " + timeout_time_reboot  + " miliseconds......");
                System.out.println("Wait " + timeout_time_reboot  + " miliseconds......Done");
				}
				catch (Exception ex)
				{
					System.out.println("fwuMonitor::timerFired Exception ex: " + ex);
				}
				isDone = true;
                                break;
			}
                        else{
                                try {
                                Thread.sleep(timeout_time);
                                } catch(Exception e){
        							System.out.println("fwuMonitor::timerFired Exception e: " + e);
				}
                        }
                }
        }

}
