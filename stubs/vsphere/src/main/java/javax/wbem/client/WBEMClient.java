package javax.wbem.client;

import java.util.Locale;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * Replacement for the SBLIM CIM client type of this name (the client is not served here): only the
 * members that this project and the stand-in CIM provider use.
 */
public interface WBEMClient {
    void initialize(CIMObjectPath path, Subject subject, Locale[] locales) throws WBEMException;

    CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException;

    CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeClassOrigin,
            String[] propertyList) throws WBEMException;

    void close();
}
