/*
 * Replacement for the CLI library's telnet session base, handing on to commons-net's TelnetClient.
 * Reads end when one of the given patterns, or (with the sentinel on) the device prompt, matches
 * the text read so far; text past the match is kept for the next read.
 */
package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;
import org.apache.commons.net.telnet.TelnetClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractCli {
    private static final Pattern ANY_PROMPT = Pattern.compile("[#>] ?$");
    private static final Pattern QUESTION = Pattern.compile("(\\?|\\[y/n\\]) ?$");

    /** Read timeout in milliseconds. */
    protected int m_cliTimeout = 10000;
    protected TracerIF m_t;
    protected DevID m_devID;

    private final TelnetClient m_telnet = new TelnetClient();
    private final StringBuilder m_unread = new StringBuilder();
    private Pattern m_prompt;
    private boolean m_addSentinal = true;

    protected AbstractCli(DevID devid, TracerIF t, PropertyDB privateData) throws CfgMgrException {
        m_devID = devid;
        m_t = t;
    }

    /** Connects to the device on the telnet.port setting (23) and waits for its prompt; 0 when logged in. */
    public int loginAuthenticate() throws DriverException {
        String banner;
        try {
            m_telnet.setReaderThread(false);
            m_telnet.setConnectTimeout(m_cliTimeout);
            m_telnet.connect(m_devID.getAddress(), Integer.getInteger("telnet.port", 23));
            banner = telnetRead(new Pattern[] {ANY_PROMPT});
        } catch (IOException | CfgMgrException e) {
            throw new DriverException("Login to " + m_devID.getIpAddress() + " failed: " + e.getMessage(), 0);
        }
        if (banner == null) {
            throw new DriverException("Login to " + m_devID.getIpAddress() + " failed: no prompt", 0);
        }
        m_prompt = Pattern.compile(Pattern.quote(banner.substring(banner.lastIndexOf('\n') + 1).trim()) + " ?$");
        return 0;
    }

    /** Sends cmd and returns the device's answer up to its next prompt (left out) or question. */
    public String sendCLICommand(String cmd) throws CfgMgrException {
        telnetWrite(cmd.endsWith("\r") ? cmd : cmd + "\r");
        String answer = telnetRead(new Pattern[] {QUESTION});
        return answer == null || m_prompt == null ? answer : m_prompt.matcher(answer).replaceFirst("");
    }

    public void logout() throws CfgMgrException {
        if (!m_telnet.isConnected()) {
            return;
        }
        telnetWrite("logout\r");
        try {
            m_telnet.disconnect();
        } catch (IOException e) {
            throw new CfgMgrException("Logout failed: " + e.getMessage(), 0);
        }
    }

    public void setAddSentinal(boolean addSentinal) {
        m_addSentinal = addSentinal;
    }

    protected String telnetRead(Pattern[] termPattern) throws CfgMgrException {
        return telnetRawRead(termPattern);
    }

    /** Reads until a pattern finds a match, checked as each character arrives. */
    protected String telnetRawRead(Pattern[] termPattern) throws CfgMgrException {
        StringBuilder text = new StringBuilder();
        long deadline = System.currentTimeMillis() + m_cliTimeout;
        try {
            while (true) {
                text.append(nextChar(deadline));
                for (int i = 0; i <= termPattern.length; i++) {
                    Pattern p = i < termPattern.length ? termPattern[i] : m_addSentinal ? m_prompt : null;
                    Matcher m = p == null ? null : p.matcher(text);
                    if (m != null && m.find()) {
                        m_unread.insert(0, text.substring(m.end()));
                        return text.substring(0, m.end());
                    }
                }
            }
        } catch (IOException e) {
            throw new CfgMgrException("Read from " + m_devID.getIpAddress() + " failed: " + e.getMessage(), 0);
        }
    }

    private char nextChar(long deadline) throws IOException, CfgMgrException {
        if (m_unread.length() > 0) {
            char c = m_unread.charAt(0);
            m_unread.deleteCharAt(0);
            return c;
        }
        long left = deadline - System.currentTimeMillis();
        if (!m_telnet.isConnected() || left <= 0) {
            throw new CfgMgrException("Timeout reading from " + m_devID.getIpAddress(), 0);
        }
        m_telnet.setSoTimeout((int) left);
        InputStream in = m_telnet.getInputStream();
        int c = in.read();
        if (c < 0) {
            throw new CfgMgrException("Connection closed by " + m_devID.getIpAddress(), 0);
        }
        return (char) c;
    }

    protected void telnetWrite(String cliCmd) throws CfgMgrException {
        try {
            telnetRawWrite(cliCmd);
        } catch (IOException e) {
            throw new CfgMgrException("Write to " + m_devID.getIpAddress() + " failed: " + e.getMessage(), 0);
        }
    }

    protected void telnetRawWrite(String cmd) throws CfgMgrException, IOException {
        if (!m_telnet.isConnected()) {
            throw new CfgMgrException("Not connected to " + m_devID.getIpAddress(), 0);
        }
        m_telnet.getOutputStream().write(cmd.getBytes(StandardCharsets.ISO_8859_1));
        m_telnet.getOutputStream().flush();
    }
}
