package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class ObjectSpec {
    private ManagedObjectReference obj;
    private Boolean skip;
    private final List<SelectionSpec> selectSet = new ArrayList<>();

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference value) {
        this.obj = value;
    }

    public Boolean isSkip() {
        return skip;
    }

    public void setSkip(Boolean value) {
        this.skip = value;
    }

    public List<SelectionSpec> getSelectSet() {
        return selectSet;
    }
}
