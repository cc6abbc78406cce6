/*
 * Bus message from NetworkMonitor.scanDevices, posted sticky; the map keeps the order of the ARP
 * table.
 */
package com.fentedex.netmaster.eventbus.message;

/**
 * Devices seen on the Wi-Fi: address to hardware address.
 */
public final class EventScanWifiDeviceUpdate {
    public final java.util.Map<String, String> devices;

    public EventScanWifiDeviceUpdate(java.util.Map<String, String> devices) {
        this.devices = devices;
    }
}
