package com.vmware.vise.usersession;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public class ServerInfo {
    public String serviceUrl;
    public String sessionCookie;
    public String serviceGuid;
}
