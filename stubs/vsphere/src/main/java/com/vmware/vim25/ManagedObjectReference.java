package com.vmware.vim25;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class ManagedObjectReference {
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
