package javax.cim;

/**
 * Replacement for the SBLIM CIM client type of this name (the client is not served here): only the
 * members that this project and the stand-in CIM provider use.
 */
public class CIMProperty<E> {
    private final String name;
    private final E value;

    public CIMProperty(String name, E value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public E getValue() {
        return value;
    }
}
