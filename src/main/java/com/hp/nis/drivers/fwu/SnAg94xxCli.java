/*
 * Drives a firmware image download over a telnet CLI session and turns the device's replies into
 * numeric status codes. sendImage writes one command, then reads in up to three stages, each with
 * its own regular expressions, testing failure texts before progress or completion texts and
 * sleeping DOWNLOAD_WAIT_MILLIS between polls of the last stage. It turns the add-sentinel flag
 * off at entry and back on before every return. The overridden telnet read and write helpers
 * swallow CfgMgrException, so a failed read reaches sendImage as null and a failed write is
 * silent.
 */
package com.hp.nis.drivers.fwu;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliOmega;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.fwu.tornado.FirmwareUpdateTornadoComponent;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnAg94xxCli extends AbstractCliOmega 
{
	/**
	 * Pause before each progress poll in sendImage: 10000 ms, so every loop pass waits 10 s before
	 * reading again.
	 */
	protected static final int DOWNLOAD_WAIT_MILLIS = 10000;

	protected static final String STR_ENABLE = "enable";
	protected static final String STR_CFG_TERM = "configure terminal";
	protected static final String STR_NO_PAGE = "skip-page-display";
	protected static final String STR_EXIT = "exit";

	public SnAg94xxCli(DevID devid, TracerIF tracer, PropertyDB privateData) throws CfgMgrException 
	{
		super(devid, tracer, privateData);
	}

	/**
	 * Raises m_cliTimeout to 40000 before logging in; the field is not restored here, so later
	 * reads in this session keep the longer value.
	 */
	public int loginWithLongTimeout() throws DriverException 
	{
		m_cliTimeout = 40000;
		return loginAuthenticate();
	}

	/**
	 * Saves the configuration with the device's write mem command and returns the reply text from
	 * sendCLICommand.
	 */
	public String commit() throws CfgMgrException {
		return sendCLICommand("write mem");
	}

        /**
         * Returns 11 on a null read or any failure text, 8 when the second stage already reports
         * the interface-module download as done, and 5 when the polling stage sees one of its
         * accepted completion texts. Telnet failures never escape as exceptions, because the
         * overridden helpers turn them into null or silence.
         */
        public int sendImage(String cmd) {

		// Turned off for the raw exchange below; each return path sets it back to true.
		setAddSentinal(false);

		String res;

		FirmwareUpdateTornadoComponent.trace(0,
				"SnAg94xxCli::sendImage: " + cmd);

		// First-stage patterns: three error texts and a bare dot, which is treated as transfer
		// progress.
		Pattern[] patterns = new Pattern[4];
		patterns[0] = Pattern.compile("[\\p{ASCII}]*Invalid input[\\p{ASCII}]*");
		patterns[1] = Pattern.compile("[\\p{ASCII}]*Incomplete command[\\p{ASCII}]*");
		patterns[2] = Pattern.compile("[\\p{ASCII}]*[.][\\p{ASCII}]*");
		patterns[3] = Pattern.compile("[\\p{ASCII}]*image download failed[\\p{ASCII}]*");

		telnetWrite(cmd + "\r");

		res = telnetRawRead(patterns);
		FirmwareUpdateTornadoComponent.trace(5,
				"SnAg94xxCli::res: " + res);

		if (res == null)
		{
			FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Could not read");
			setAddSentinal(true);
			return 11;
		}

		// The order of checks matters: error texts are tested before the dot, because any reply
		// containing a period, an error message included, also matches patterns[2].
		Matcher matcher = patterns[0].matcher(res);
		if (matcher.find() == true) {
			FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Invalid input/cmd incomplete");
			setAddSentinal(true);
			return 11;
		}

		matcher = patterns[1].matcher(res);
		if (matcher.find() == true) {
			FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Incomplete command");
			setAddSentinal(true);
			return 11;
		}

		matcher = patterns[3].matcher(res);
		if (matcher.find() == true) {
			FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Image download failed");
			setAddSentinal(true);
			return 11;
		}

		matcher = patterns[2].matcher(res);
		if (!matcher.find()) {
			FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Transfer failed");
			setAddSentinal(true);
			return 11;
		}
		FirmwareUpdateTornadoComponent.trace(5,
				"SnAg94xxCli:: Transfering the file");
		// Second stage: the failure text is tested first, then the completion text, so a reply
		// carrying both counts as a failure.
		patterns = new Pattern[3];
		patterns[0] = Pattern.compile("[\\p{ASCII}]*image download failed[\\p{ASCII}]*");
		patterns[1] = Pattern.compile("[\\p{ASCII}]*[.][\\p{ASCII}]*");
		patterns[2] = Pattern.compile("[\\p{ASCII}]*download to interface module is done[\\p{ASCII}]*");

		res = telnetRawRead(patterns);
		if (res == null) {
			setAddSentinal(true);
			FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Could not read");
			setAddSentinal(true);
			return 11;
		}

		matcher = patterns[0].matcher(res);
		if (matcher.find() == true) {
			FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Image download failed");
			setAddSentinal(true);
			return 11;
		}

		matcher = patterns[2].matcher(res);
		if (matcher.find()) {
			FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Image download complete");
			setAddSentinal(true);
			return 8;
		}


		// Still transfering the file
		matcher = patterns[1].matcher(res);
		if (matcher.find() == true) {

			// Exits only through a return: a null read or the failure text gives 11, a completion
			// text gives 5, and a reply with only dots or other text loops again after the next
			// sleep.
			while (true)
			{

				try
				{
					Thread.sleep(DOWNLOAD_WAIT_MILLIS);
				}
				catch (Exception e){}

				// The patterns are rebuilt on every pass, and the checks below run in a fixed
				// order that is not the index order: failure first, then telnet, ProCurve, 9408sl,
				// TFTP to Flash Done, Writing, the interface-module text, Done, and finally the
				// dot.
				patterns = new Pattern[13];
				patterns[0] = Pattern.compile("[\\p{ASCII}]*[.][\\p{ASCII}]*");
				patterns[1] = Pattern.compile("[\\p{ASCII}]*image download failed[\\p{ASCII}]*");
				patterns[2] = Pattern.compile("[\\p{ASCII}]*download to interface module is done[\\p{ASCII}]*");
				patterns[3] = Pattern.compile("[\\p{ASCII}]*TFTP to Flash Done[\\p{ASCII}]*");
				patterns[4] = Pattern.compile("[\\p{ASCII}]*Writing[\\p{ASCII}]*");
				patterns[5] = Pattern.compile("[\\p{ASCII}]*telnet[\\p{ASCII}]*");
				patterns[6] = Pattern.compile("[\\p{ASCII}]*done[\\p{ASCII}]*");
				patterns[7] = Pattern.compile("[\\p{ASCII}]*Warn:[\\p{ASCII}]*");
				patterns[8] = Pattern.compile("[\\p{ASCII}]*Erro:[\\p{ASCII}]*");
				patterns[9] = Pattern.compile("[\\p{ASCII}]*Download:[\\p{ASCII}]*");
				patterns[10] = Pattern.compile("[\\p{ASCII}]*Done[\\p{ASCII}]*");
				patterns[11] = Pattern.compile("[\\p{ASCII}]*ProCurve[\\p{ASCII}]*");
				patterns[12] = Pattern.compile("[\\p{ASCII}]*9408sl[\\p{ASCII}]*");
				res = telnetRawRead(patterns);
				FirmwareUpdateTornadoComponent.trace(5,
						"SnAg94xxCli:: res: " + res);
				if (res == null)
				{
					setAddSentinal(true);
					FirmwareUpdateTornadoComponent.trace(5,
							"SnAg94xxCli:: could not read");
					setAddSentinal(true);
					return 11;
				}

				matcher = patterns[1].matcher(res);
				if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Image download failed");
					setAddSentinal(true);
					return 11;
				}

				matcher = patterns[5].matcher(res);
				if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli::Pattern[telnet] Image update is complete");
					setAddSentinal(true);
					return 5;
				}

				matcher = patterns[11].matcher(res);
				if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli::Pattern[ProCurve] Image update is complete");
					setAddSentinal(true);
					return 5;
				}

				matcher = patterns[12].matcher(res);
				if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli::Pattern[9408sl] Image update is complete");
					setAddSentinal(true);
					return 5;
				}

				// TFTP to Flash Done alone is not final: unless the same reply also contains
				// telnet, continue skips the remaining checks and polls again.
				matcher = patterns[3].matcher(res);
				if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Image tftp transfer is done");
					matcher = patterns[5].matcher(res);
					if (matcher.find())
					{
						FirmwareUpdateTornadoComponent.trace(5,
						"SnAg94xxCli::Pattern[telnet*] Image update is complete");
						setAddSentinal(true);
						return 5;
					}
					continue;
				}

				matcher = patterns[4].matcher(res);
				if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Pattern[Writing] Image update is complete");
					setAddSentinal(true);
					return 5;
				}

				matcher = patterns[2].matcher(res);
				if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli:: Pattern[download to interface module] Image update is complete");
					setAddSentinal(true);
					return 5;
				}

				matcher = patterns[10].matcher(res);
				if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
					"SnAg94xxCli::Pattern[Done] Image update is complete");
					setAddSentinal(true);
					return 5;
				}

				matcher = patterns[0].matcher(res);
                                if (matcher.find())
				{
					FirmwareUpdateTornadoComponent.trace(5,
								"SnAg94xxCli:: Transfering the file");
				}

                            }
		}
		// Reached only when the second-stage reply held no failure text, no completion text and no
		// dot.
		FirmwareUpdateTornadoComponent.trace(5,
				"END: SnAg94xxCli::sendImage");
		setAddSentinal(true);
		return 11;
	}

	/**
	 * Turns a CfgMgrException from the superclass read into null, which is how sendImage detects a
	 * failed read.
	 */
	protected String telnetRawRead(Pattern[] termPattern)
	{
		String result = null;

		try {
			result = super.telnetRawRead(termPattern);
		} catch (CfgMgrException e) {
			result = null;
         }
		return result;
	}

	protected String telnetRead(Pattern[] termPattern) {

        String result = null;

        try {
            result = super.telnetRead(termPattern);
        } catch (CfgMgrException e) {
            result = null;
        }

        return result;
    }

    /**
     * Drops any CfgMgrException, so a failed write shows up only as a later null or unmatched
     * read.
     */
    protected void telnetWrite(String cliCmd) {

        try {
            super.telnetWrite(cliCmd);
        } catch (CfgMgrException e) {
            //Do Nothing
        }
    }

    /**
     * Drops both CfgMgrException and IOException from the raw write.
     */
    protected void telnetRawWrite(String cmd) {

        try {
            super.telnetRawWrite(cmd);
        } catch (CfgMgrException e) {
       	} catch (IOException e) {
       	}
    }

}
