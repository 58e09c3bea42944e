package com.vmware.vise.security;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public interface ClientSessionEndListener {
    void sessionEnded(String clientId);
}
