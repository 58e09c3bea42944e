package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class ObjectContent {
    private ManagedObjectReference obj;
    private final List<DynamicProperty> propSet = new ArrayList<>();

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference value) {
        this.obj = value;
    }

    public List<DynamicProperty> getPropSet() {
        return propSet;
    }
}
