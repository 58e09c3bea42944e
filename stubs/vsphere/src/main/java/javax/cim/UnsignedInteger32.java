package javax.cim;

/**
 * Replacement for the SBLIM CIM client type of this name (the client is not served here): only the
 * members that this project and the stand-in CIM provider use.
 */
public class UnsignedInteger32 extends Number {
    private final long value;

    /**
     * Unlike SBLIM, this takes any long and never checks the unsigned 32-bit range.
     */
    public UnsignedInteger32(long value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
