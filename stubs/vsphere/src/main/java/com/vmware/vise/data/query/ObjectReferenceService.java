package com.vmware.vise.data.query;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public interface ObjectReferenceService {
    /** The reference of the object with this uid, or null for an unknown uid. */
    Object getReference(String uid);

    String getUid(Object reference);

    String getResourceObjectType(Object reference);
}
