package com.vmware.vim25;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class HostService {
    private String key;
    private String label;

    /**
     * There are no setters here, so key and label are never set; vim25's class has setKey and
     * setLabel.
     */
    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
