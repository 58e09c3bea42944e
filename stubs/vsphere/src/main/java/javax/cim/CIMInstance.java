package javax.cim;

/**
 * Replacement for the SBLIM CIM client type of this name (the client is not served here): only the
 * members that this project and the stand-in CIM provider use.
 */
public class CIMInstance {
    private final CIMObjectPath path;
    private final CIMProperty<?>[] properties;

    public CIMInstance(CIMObjectPath path, CIMProperty<?>[] properties) {
        this.path = path;
        this.properties = properties;
    }

    public CIMObjectPath getObjectPath() {
        return path;
    }

    /** The property of this name, or null. */
    public CIMProperty<?> getProperty(String name) {
        for (CIMProperty<?> p : properties) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}
