package com.vmware.vise.data.query;

import com.vmware.vise.data.ResourceSpec;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public class QuerySpec {
    public String name;
    public ResourceSpec resourceSpec;
}
