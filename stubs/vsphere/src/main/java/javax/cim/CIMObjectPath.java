package javax.cim;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the SBLIM CIM client type of this name (the client is not served here): only the
 * members that this project and the stand-in CIM provider use.
 */
public class CIMObjectPath {
    private static final Pattern FORM = Pattern.compile("(\\w+)://([^:/]+)(?::(\\d+))?/(.*):([^:/]+)");
    private final String scheme;
    private final String host;
    private final String port;
    private final String namespace;
    private final String objectName;
    private final CIMProperty<?>[] keys;

    /** Parses the form &lt;scheme&gt;://&lt;host&gt;[:&lt;port&gt;]/&lt;namespace&gt;:&lt;class&gt;. */
    public CIMObjectPath(String path) {
        Matcher m = FORM.matcher(path);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not an object path: " + path);
        }
        scheme = m.group(1);
        host = m.group(2);
        port = m.group(3);
        namespace = m.group(4);
        objectName = m.group(5);
        keys = new CIMProperty<?>[0];
    }

    public CIMObjectPath(String scheme, String host, String port, String namespace, String objectName,
            CIMProperty<?>[] keys) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.namespace = namespace;
        this.objectName = objectName;
        this.keys = keys;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getObjectName() {
        return objectName;
    }

    /** The key property of this name, or null. */
    public CIMProperty<?> getKey(String name) {
        for (CIMProperty<?> k : keys) {
            if (k.getName().equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }
}
