package javax.wbem.client;

/**
 * Replacement for the SBLIM CIM client type of this name (the client is not served here): only the
 * members that this project and the stand-in CIM provider use.
 */
public class PasswordCredential {
    private final char[] password;

    public PasswordCredential(String password) {
        this.password = password.toCharArray();
    }

    public char[] getUserPassword() {
        return password;
    }
}
