package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class PropertyFilterSpec {
    private final List<PropertySpec> propSet = new ArrayList<>();
    private final List<ObjectSpec> objectSet = new ArrayList<>();

    public List<PropertySpec> getPropSet() {
        return propSet;
    }

    public List<ObjectSpec> getObjectSet() {
        return objectSet;
    }
}
