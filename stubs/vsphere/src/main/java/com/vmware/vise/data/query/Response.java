package com.vmware.vise.data.query;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public class Response {
    public ResultSet[] resultSet;
}
