package javax.wbem.client;

import standin.CimClient;

/**
 * Replacement for the SBLIM CIM client type of this name (the client is not served here): only the
 * members that this project and the stand-in CIM provider use.
 */
public class WBEMClientFactory {
    /** A client for the "CIM-XML" protocol, which reaches the stand-in host CIM providers. */
    public static WBEMClient getClient(String protocol) {
        if (!"CIM-XML".equals(protocol)) {
            throw new IllegalArgumentException("Unsupported protocol: " + protocol);
        }
        return new CimClient();
    }
}
