package com.vmware.vise.usersession;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public class UserSession {
    /** The vCenter servers that the user's client session is logged in to. */
    public ServerInfo[] serversInfo;
}
