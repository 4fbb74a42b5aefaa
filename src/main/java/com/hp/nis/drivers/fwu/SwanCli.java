/*
 * Drives a WAN router's CLI over telnet to copy a firmware image by TFTP, point the boot setting
 * at it, and reload the device. sendImage walks the copy tftp flash dialog prompt by prompt,
 * writing one answer and then requiring the next expected text. changeImage reads the current
 * image names through showDeviceVersionFileNames and builds a boot system flash command from them,
 * and reload answers the save and reboot prompts. Each of these three turns the add-sentinel flag
 * off for raw prompt exchanges and back on before returning or throwing. The overridden telnet
 * helpers turn CfgMgrException into null reads or silent writes, so timeouts surface as null
 * checks that throw CfgMgrException with code 0.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliWanRouter;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SwanCli extends AbstractCliWanRouter 
{
	protected static final String STR_NOPAGE = "terminal length 480";
	protected static final String STR_ENABLE = "enable";

	/**
	 * Pause before each poll for Transfer complete in sendImage: 10000 ms.
	 */
	private static final int DOWNLOAD_WAIT_MILLIS = 10000;

        public SwanCli(DevID devid, TracerIF tracer, PropertyDB privateData) throws CfgMgrException {
		super(devid, tracer, privateData);
	}

        /**
         * Builds the session with no tracer and no private data, passing null for both.
         */
        public SwanCli(DevID devid) throws CfgMgrException {
		super(devid, null, null);
	}

	/**
	 * Saves the configuration with write memory; the reply from sendCLICommand is returned as is.
	 */
	public String commit() throws CfgMgrException {
        return sendCLICommand("write memory");
	}

	/**
	 * Throws CfgMgrException with code 0 when the local file is missing or unreadable, on any null
	 * read, or when an expected prompt is absent from the reply. If the reply to the last dialog
	 * step holds neither the overwrite prompt nor Received, the method ends normally without
	 * polling.
	 */
	public void sendImage(String fileName, String hostname) throws CfgMgrException {
		setAddSentinal(false);
		FirmwareUpdateTornadoComponent.trace(5,
			"SwanCli::sendImage filename=" + fileName);
		String res = null;

		// read the file and get the size
		String localFileName = "./data/download/"+fileName;
		// The local file is read whole only to trace its size after decoding and re-encoding in
		// the default charset. A missing or unreadable file aborts before any telnet command is
		// sent, with the sentinel back on.
		File f = null;
		try
		{
			char[] cbuf = null;
			f = new File(localFileName);
			cbuf = new char[(int) f.length()];
			FileReader reader = new FileReader( f );
			reader.read( cbuf );
			reader.close();
			String strTemp = new String( cbuf );
			byte[] buf = strTemp.getBytes();
			FirmwareUpdateTornadoComponent.trace(8, "SwanCli: sendImage: Decoded Image size: " + buf.length);
		}
		catch (FileNotFoundException fnfe)
		{
			setAddSentinal(true);
			FirmwareUpdateTornadoComponent.trace(5,
                                "SwanCli:: Error while Tftping, Fiel not found");
                        throw new CfgMgrException("File not found"+fnfe.toString(), 
							0);
		}
		catch (IOException ioe)
		{
			setAddSentinal(true);
			FirmwareUpdateTornadoComponent.trace(5,
                                "SwanCli:: Error while Tftping, reading the file failed");
                        throw new CfgMgrException("File not found"+ioe.toString(), 
							0);
		}

	    // The reply to exit is read only to wait for the device's output; it is overwritten by the
	    // next read without being checked.
	    Pattern [] patterns = new Pattern[1];
		FirmwareUpdateTornadoComponent.trace(8,
                                "SwanCli::Sending CMD:copy tftp flash");
		patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*Appropriate commands must be issued to preserve configuration");
		telnetWrite("exit\r");
		res = telnetRawRead(patterns);
		patterns = new Pattern[1];
		patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*Address of remote host?");
		// Starts the TFTP copy dialog; every step after this writes one answer and then requires
		// the next prompt in the reply.
		telnetWrite("copy tftp flash\r");
		res = telnetRawRead(patterns);

        if (res == null) {
            setAddSentinal(true);
			FirmwareUpdateTornadoComponent.trace(5,
								"SwanCli:: Timeout Error while Tftping");
			throw new CfgMgrException("Time out error", 
							0);
	}

	Matcher matcher = patterns[0].matcher(res);
	if (matcher.find() != true) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
							"SwanCli:: Error Tftping, matcher not found");
		throw new CfgMgrException("Time out error", 0);
	}

	// Get the ip address and send to the device
	FirmwareUpdateTornadoComponent.trace(5,
        "SwanCli::Sending CMD:hostname");
    // The hostname argument is sent as the answer to the remote-host prompt.
    telnetWrite(hostname + "\r");

	patterns = new Pattern[1];
	patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*Source filename?");
	res = telnetRawRead(patterns);
	if (res == null) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
							"SwanCli:: Timeout Error while Tftping");
		throw new CfgMgrException("Time out error", 0);
	}

	matcher = patterns[0].matcher(res);
	if (matcher.find() != true) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
									"SwanCli:: Error Tftping, matcher not found");
		throw new CfgMgrException("Error Tftping the file", 0);
	}


	// get the filename request and send the file
	FirmwareUpdateTornadoComponent.trace(5,
			"SwanCli::Sending CMD:filename"+ res + " :: " + fileName );
	telnetWrite(fileName + "\r");

	patterns = new Pattern[1];
	patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*Destination filename?");
	res = telnetRawRead(patterns);
	if (res == null) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
								"SwanCli:: Timeout Error while Tftping");
		throw new CfgMgrException("Time out", 0);
	}
	FirmwareUpdateTornadoComponent.trace(5, "SwanCli::"+res);

	matcher = patterns[0].matcher(res);
	if (matcher.find() != true) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
									"SwanCli:: Error Tftping, matcher not found");
		throw new CfgMgrException("Error Tftping the file", 0);
	}

	FirmwareUpdateTornadoComponent.trace(5,
			"SwanCli::Sending CMD:filename"+ res + " :: " + fileName );
	// An empty answer is sent to the destination prompt rather than a filename.
	telnetWrite( "\n\r" );

	// Can receive either "Received" or the following pattern

	patterns = new Pattern[2];
	patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*Destination file already exists. Overwrite?");
	patterns[1] = Pattern.compile("[a-zA-z_0-9 ]*Received");

	res = telnetRawRead(patterns);
	if (res == null) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
									"SwanCli:: Error Tftping, Timeout");
		throw new CfgMgrException("Timeout Error", 0);
	}
	FirmwareUpdateTornadoComponent.trace(5,
						"SwanCli::Transfer complete :::::"+res);

	matcher = patterns[0].matcher(res);
	if (matcher.find()) {
		telnetWrite("y\r");
		res = telnetRawRead(patterns);
		if (res == null) {
			setAddSentinal(true);
			FirmwareUpdateTornadoComponent.trace(5,
												"SwanCli:: Error Tftping, Timeout");
			throw new CfgMgrException("Error Tftping the file", 0);
		}
	}

    // Polling starts only when the latest reply contains Received; it repeats every 10 s until a
    // reply contains Transfer complete, and a null read throws.
    matcher = patterns[1].matcher(res);
	if (matcher.find() == true) {

		do
		{
			try
			{
				Thread.sleep(DOWNLOAD_WAIT_MILLIS);
			}
			catch (Exception e){}

			patterns = new Pattern[2];
			patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*Received");
			patterns[1] = Pattern.compile("[a-zA-z_0-9 ]*Transfer complete");

			res = telnetRawRead(patterns);
			if (res == null) {
				setAddSentinal(true);
				FirmwareUpdateTornadoComponent.trace(5,
										"SwanCli:: Error Tftping, Timeout");
				throw new CfgMgrException("Timeout Error", 0);
			}
			matcher = patterns[1].matcher(res);
			if (matcher.find())
				break;
		} while(true);
	}
	FirmwareUpdateTornadoComponent.trace(5,
									"END: SwanCli::sendImage filename=" + fileName);
	setAddSentinal(true);
	}

	/**
	 * Returns two names, the current image at index 0 and the backup at index 1, each left as none
	 * when no line of show version mentions it. For a line ending in "flash:/os/a.bin", the text
	 * after the last slash up to the last quote gives a.bin; without a slash, the text between the
	 * first and last quotes is taken, so "img2" gives img2. A later matching line overwrites an
	 * earlier one.
	 */
	public String[] showDeviceVersionFileNames() throws CfgMgrException
        {
                //output [] array
                String[] result = {"none", "none"};
                Pattern[] pattern = new Pattern[2];
                pattern[0] = Pattern.compile("Current system image");
                pattern[1] = Pattern.compile("Backup");

                String s  = sendCLICommand("show version");
                StringTokenizer st = new StringTokenizer(s, "\n");
                while(st.hasMoreTokens())
                {
                        String res = st.nextToken();
                        Matcher matcher = pattern[0].matcher(res);
                        if (matcher.find())
                        {
                                int index = res.lastIndexOf('/');
                                if (index == -1)
                                        index = res.indexOf('\"');

                                result[0] = res.substring(index+1, res.lastIndexOf('\"'));
                                result[0] = result[0].trim();
                                System.out.println("result[0]: " + result[0]);
                        }
                        matcher = pattern[1].matcher(res);
                        if (matcher.find())
                        {
                                int index = res.lastIndexOf('/');
                              	if (index == -1)
					index = res.indexOf('\"');

                                result[1] = res.substring(index+1, res.lastIndexOf('\"'));
                                result[1] = result[1].trim();
                                System.out.println("result[1]: " + result[1]);
                        }
                }
                return result;
        }

	/**
	 * With isPrimary true, filename goes first and the current backup stays second unless it is
	 * none: new.bin with backup old.bin gives boot system flash new.bin flash old.bin. With
	 * isPrimary false, the current image stays first and filename goes second.
	 */
	public void changeImage(String filename, boolean isPrimary) throws CfgMgrException {
		//To find out the current primary and secondary filename running in the device
		String[] result = showDeviceVersionFileNames();
		String primaryfilename = result[0];
		String secondaryfilename = result[1];

                String cmd = "";
               	if (isPrimary) {
                       	if (secondaryfilename.equals("none")) {
                        	cmd = "boot system flash " + filename;
                        }
                       	else {
                        	cmd = "boot system flash " + filename + " flash " + secondaryfilename;
                        }
         	} else {
                	cmd = "boot system flash " + primaryfilename + " flash " + filename;
                }

        	// Change to config term
		setAddSentinal(false);
		// config is written raw with the sentinel off, then the sentinel is turned back on before
		// the boot command is sent through sendCLICommand.
		telnetWrite("config"+"\r");
		setAddSentinal(true);

		String res = sendCLICommand(cmd);
                if (res == null) {
                	setAddSentinal(true);
                        FirmwareUpdateTornadoComponent.trace(5,
                                "SwanCli:: Error changing the image, Timeout");
                        throw new CfgMgrException("Timeout Error", 0);
                }

        	// A reply saying the file does not exist is the only rejection detected; any other
        	// non-null reply counts as success.
        	Pattern[] patterns = new Pattern[1];
                patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*does not exist");
                Matcher matcher = patterns[0].matcher(res);
                if (matcher.find() == true) {
                	setAddSentinal(true);
                	FirmwareUpdateTornadoComponent.trace(5,
                        	        "SwanCli:: Error changing the image, Image file does not exist");
                       	throw new CfgMgrException("Error changing the Image file", 0);
              	}
              	FirmwareUpdateTornadoComponent.trace(5,
                       	"SwanCli:: Image changed successfully");
        	setAddSentinal(true);
        }

/**
 * Throws CfgMgrException with code 0 if a read returns null or the save prompt does not arrive.
 * Otherwise it answers y twice, first to the save prompt and then to the reboot confirmation, and
 * returns without waiting for the device to come back.
 */
public void reload() throws CfgMgrException {

	String res = null;

	setAddSentinal(false);

	m_t.trace( 5,
				"SwanCli::reload");

	Pattern[] patterns = new Pattern[1];

	patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*Save System Configuration?[y/n]");

	m_t.trace( 5,
				"SwanCli::Sending CMD:::::reload");
	// exit is written before reload without its reply being read.
	telnetWrite("exit\r");
	telnetWrite("reload"+"\r");
	res = telnetRawRead(patterns);

	if (res == null) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
                                "SwanCli:: Error reloading the device, timeout");
		throw new CfgMgrException("Timeout Error", 0);
	}

	Matcher matcher = patterns[0].matcher(res);
	if (matcher.find() != true) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
									"SwanCli:: Error reloading the device, matcher not found");
		throw new CfgMgrException("Error reloading the device", 0);
	}
	m_t.trace( 5,
				"SwanCli::Sending y to save::reload");
	telnetWrite("y"+"\r");

	patterns = new Pattern[1];
	// This pattern accepts zero characters, so any non-null reply passes and only a null read
	// fails this step.
	patterns[0] = Pattern.compile("[a-zA-z_0-9 ]*");
	res = telnetRawRead(patterns);
	m_t.trace( 5,
						"SwanCli::After initiate the reboot"+res);
	if (res == null) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
                                "SwanCli:: Error reloading the device, timeout");
		throw new CfgMgrException("Timeout Error", 0);
	}
	matcher = patterns[0].matcher(res);
	if (matcher.find() != true) {
		setAddSentinal(true);
		FirmwareUpdateTornadoComponent.trace(5,
									"SwanCli:: Error reloading the device, matcher not found");
		throw new CfgMgrException("Error reloading the device", 0);
	}
	m_t.trace( 5,
					"SwanCli::Sending YES for reboot!!!");
	telnetWrite("y"+"\r");
	m_t.trace( 5,
						"SwanCli::Rebooting!!!"+res);
	setAddSentinal(true);
   }

	/**
	 * Turns a CfgMgrException from the superclass read into null, which the methods above treat as
	 * a timeout.
	 */
	protected String telnetRawRead(Pattern[] termPattern)
	{
		String result = null;
		try {
			result = super.telnetRawRead(termPattern);
         }
		catch (CfgMgrException e) {
			result = null;
         }
		return result;
	}

	protected String telnetRead(Pattern[] termPattern)
	{
		String result = null;
		try {
			result = super.telnetRead(termPattern);
         }
		catch (CfgMgrException e) {
			result = null;
         }
		return result;
	}

	/**
	 * Ignores CfgMgrException, so a failed write shows up only when the next read returns null or
	 * lacks its prompt.
	 */
	protected void telnetWrite(String cliCmd)
	{
		try {
			super.telnetWrite(cliCmd);
         }
		catch (CfgMgrException e) {
         }
	}

	/**
	 * Drops both CfgMgrException and IOException from the raw write.
	 */
	protected void telnetRawWrite(String cmd)
	{
		try {
			super.telnetRawWrite(cmd);
         }
		catch (CfgMgrException e) {
       	}
		catch (IOException e) {
        }
	}
}
