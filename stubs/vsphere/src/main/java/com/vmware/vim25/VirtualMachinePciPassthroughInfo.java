package com.vmware.vim25;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class VirtualMachinePciPassthroughInfo {
    private HostPciDevice pciDevice;
    private String systemId;

    public HostPciDevice getPciDevice() {
        return pciDevice;
    }

    public void setPciDevice(HostPciDevice value) {
        this.pciDevice = value;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String value) {
        this.systemId = value;
    }
}
