package com.vmware.vim25;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class VirtualPCIPassthroughDeviceBackingInfo extends VirtualDeviceBackingInfo {
    private String id;
    private String deviceId;
    private String systemId;
    private short vendorId;
    private String deviceName;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setDeviceId(String value) {
        this.deviceId = value;
    }

    public void setSystemId(String value) {
        this.systemId = value;
    }

    public void setVendorId(short value) {
        this.vendorId = value;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }
}
