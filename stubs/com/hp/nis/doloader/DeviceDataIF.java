/*
 * Stand-in for the host program's device description handed to FwuDeviceIF.myDevice.
 */
package com.hp.nis.doloader;

public interface DeviceDataIF {
}
