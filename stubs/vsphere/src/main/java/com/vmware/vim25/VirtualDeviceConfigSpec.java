package com.vmware.vim25;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class VirtualDeviceConfigSpec {
    private VirtualDeviceConfigSpecOperation operation;
    private VirtualDevice device;

    public VirtualDeviceConfigSpecOperation getOperation() {
        return operation;
    }

    public void setOperation(VirtualDeviceConfigSpecOperation value) {
        this.operation = value;
    }

    public VirtualDevice getDevice() {
        return device;
    }

    public void setDevice(VirtualDevice value) {
        this.device = value;
    }
}
