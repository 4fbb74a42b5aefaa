/*
 * Stand-in for the host program's settings store: integer settings read from a Properties table.
 */
package com.hp.jcore.util;

import java.util.Properties;

public class PropertyDB {
    private final Properties m_props;

    public PropertyDB(Properties props) {
        m_props = props;
    }

    /** The value of key (section.key when a section is given), or def when it is not set. */
    public int getInteger(String section, String key, int def) {
        String value = m_props.getProperty(section == null ? key : section + "." + key);
        return value == null ? def : Integer.parseInt(value.trim());
    }
}
