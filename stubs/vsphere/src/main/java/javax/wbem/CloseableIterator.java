package javax.wbem;

import java.util.Iterator;

/**
 * Replacement for the SBLIM CIM client type of this name (the client is not served here): only the
 * members that this project and the stand-in CIM provider use.
 */
public interface CloseableIterator<E> extends Iterator<E> {
    void close();
}
