package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class UpdateSet {
    private String version;
    private final List<PropertyFilterUpdate> filterSet = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public List<PropertyFilterUpdate> getFilterSet() {
        return filterSet;
    }
}
