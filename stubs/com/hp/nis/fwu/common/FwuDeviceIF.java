/*
 * Stand-in for the host program's plug-in interface that every firmware-update driver implements.
 */
package com.hp.nis.fwu.common;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.fwu.common.data.SWUStatusData;

import java.util.Date;

public interface FwuDeviceIF {
    void initialize(PropertyDB ptPd);

    boolean myDevice(DeviceDataIF dev);

    int getVersion();

    void init(DevID devid) throws Exception;

    void release();

    String[] getDeviceVersion(DevID devid);

    int versionCompare(String str1, String deviceVersion);

    SWUStatusData startDownload(String server, String fileName, String destination, String fileType) throws Exception;

    SWUStatusData getStatusData() throws Exception;

    void startReboot() throws Exception;

    boolean scheduleRebootAt(Date d) throws Exception;

    boolean scheduleRebootAfter(int day, int hour, int mins) throws Exception;

    int getTFTPStatus(DevID devID) throws Exception;

    int enableTFTPStatus(DevID devID) throws Exception;

    int disableTFTPStatus(DevID devID) throws Exception;

    int getSCPStatus(DevID devID) throws Exception;

    int enableSCPStatus(DevID devID) throws Exception;

    int disableSCPStatus(DevID devID) throws Exception;

    int getTFTPServerStatus(DevID devID) throws Exception;

    int enableTFTPServer(DevID devID) throws Exception;

    int disableTFTPServer(DevID devID) throws Exception;
}
