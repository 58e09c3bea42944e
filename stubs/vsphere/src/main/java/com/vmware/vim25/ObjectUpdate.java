package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the vim25 type of this name (VMware's vim25 library is not served here): it holds
 * only the members that this project and its stand-in vCenter use.
 */
public class ObjectUpdate {
    private ObjectUpdateKind kind;
    private ManagedObjectReference obj;
    private final List<PropertyChange> changeSet = new ArrayList<>();

    public ObjectUpdateKind getKind() {
        return kind;
    }

    public void setKind(ObjectUpdateKind value) {
        this.kind = value;
    }

    public void setObj(ManagedObjectReference value) {
        this.obj = value;
    }

    public List<PropertyChange> getChangeSet() {
        return changeSet;
    }
}
