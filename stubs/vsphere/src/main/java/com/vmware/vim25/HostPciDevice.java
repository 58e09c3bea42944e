package com.vmware.vim25;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class HostPciDevice {
    private String id;
    private short vendorId;
    private short deviceId;
    private byte bus;
    private String deviceName;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public short getVendorId() {
        return vendorId;
    }

    public void setVendorId(short value) {
        this.vendorId = value;
    }

    public short getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(short value) {
        this.deviceId = value;
    }

    public byte getBus() {
        return bus;
    }

    public void setBus(byte value) {
        this.bus = value;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }
}
