/*
 * Stand-in for the host program's update status: a status code, a long text and a quick exit code.
 */
package com.hp.nis.fwu.common.data;

public class SWUStatusData {
    private int m_code;
    private String m_longText = "";
    private int m_quickExitCode;

    public int getCode() {
        return m_code;
    }

    public void setCode(int code) {
        m_code = code;
    }

    public String getLongText() {
        return m_longText;
    }

    public void setLongText(String longText) {
        m_longText = longText;
    }

    public int getQuickExitCode() {
        return m_quickExitCode;
    }

    public void setQuickExitCode(int quickExitCode) {
        m_quickExitCode = quickExitCode;
    }

    public String toString() {
        return "code=" + m_code + " quickExit=" + m_quickExitCode + " text=" + m_longText;
    }
}
