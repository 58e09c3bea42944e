package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class PropertySpec {
    private String type;
    private Boolean all;
    private final List<String> pathSet = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setAll(Boolean value) {
        this.all = value;
    }

    public List<String> getPathSet() {
        return pathSet;
    }
}
