package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class PropertyFilterUpdate {
    private ManagedObjectReference filter;
    private final List<ObjectUpdate> objectSet = new ArrayList<>();

    public void setFilter(ManagedObjectReference value) {
        this.filter = value;
    }

    public List<ObjectUpdate> getObjectSet() {
        return objectSet;
    }
}
