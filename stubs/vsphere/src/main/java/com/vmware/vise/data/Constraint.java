package com.vmware.vise.data;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public class Constraint {
    public String targetType;
}
