package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public class RelationalConstraint extends Constraint {
    public String relation;
    public Constraint constraintOnRelatedObject;
    public Boolean hasInverseRelation;
}
