package com.vmware.vim25;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class VirtualMachineConfigInfo {
    private boolean template;
    private VirtualHardware hardware;

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean value) {
        this.template = value;
    }

    public VirtualHardware getHardware() {
        return hardware;
    }

    public void setHardware(VirtualHardware value) {
        this.hardware = value;
    }
}
