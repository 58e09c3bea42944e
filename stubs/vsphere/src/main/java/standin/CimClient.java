package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.WBEMClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in host CIM provider (no ESXi host can be had here), reached through the CIM client
 * replacement. It serves the class AMDGPUV_CIM in namespace amdgpuv/cimv2 of the host named in the
 * object path, found among the stand-in vCenters' hosts, to a client whose password is a CIM
 * services ticket issued for that host: one instance per GPU, keyed by device_id (the PCI id of the
 * GPU's physical function), with its VF count as vfnum.
 */
public class CimClient implements WBEMClient {
    private static final Log LOG = LogFactory.getLog(CimClient.class);
    private static final String NAMESPACE = "amdgpuv/cimv2";
    private static final String CLASS = "AMDGPUV_CIM";

    private Inventory.Host host;

    @Override
    public void initialize(CIMObjectPath path, Subject subject, Locale[] locales) throws WBEMException {
        for (PasswordCredential credential : subject.getPrivateCredentials(PasswordCredential.class)) {
            Inventory.Host h = VCenter.hostForTicket(new String(credential.getUserPassword()));
            if (h != null && h.name.equals(path.getHost())) {
                host = h;
                return;
            }
        }
        throw new WBEMException(WBEMException.CIM_ERR_ACCESS_DENIED, "No ticket of " + path.getHost() + " was given");
    }

    @Override
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        // deep, localOnly, includeClassOrigin and propertyList are ignored, so every instance
        // always comes with both of its properties.
        List<CIMInstance> instances = new ArrayList<>();
        for (Inventory.Gpu gpu : host(path).gpus) {
            instances.add(instance(path, gpu));
        }
        Iterator<CIMInstance> it = instances.iterator();
        return new CloseableIterator<CIMInstance>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public CIMInstance next() {
                return it.next();
            }

            @Override
            public void close() {
                instances.clear();
            }
        };
    }

    /**
     * Takes propertyList[0] as the VF count asked for, applies it when it lies between 1 and the
     * GPU's number of VFs, and returns the instance with the count now in force.
     */
    @Override
    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeClassOrigin,
            String[] propertyList) throws WBEMException {
        Inventory.Host h = host(path);
        CIMProperty<?> key = path.getKey("device_id");
        for (Inventory.Gpu gpu : h.gpus) {
            if (key != null && gpu.id.equals(key.getValue())) {
                synchronized (h) {
                    // Real WBEM clients read propertyList as names of properties to return and
                    // never change the instance; here its first entry sets the VF count.
                    int vfnum = propertyList != null && propertyList.length > 0 && propertyList[0].matches("\\d{1,9}")
                            ? Integer.parseInt(propertyList[0]) : 0;
                    if (vfnum >= 1 && vfnum <= gpu.vfs.size()) {
                        gpu.vfnum = vfnum;
                        LOG.info("VF count of " + gpu.id + " on " + h.name + ": " + vfnum);
                    }
                    return instance(path, gpu);
                }
            }
        }
        throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No GPU " + (key == null ? null : key.getValue()) + " on " + h.name);
    }

    /** Ends the session: later calls are refused as on a client never initialized. */
    @Override
    public void close() {
        host = null;
    }

    private Inventory.Host host(CIMObjectPath path) throws WBEMException {
        if (host == null) {
            throw new WBEMException(WBEMException.CIM_ERR_ACCESS_DENIED, "The client is not initialized");
        }
        if (!NAMESPACE.equals(path.getNamespace())) {
            throw new WBEMException(WBEMException.CIM_ERR_INVALID_NAMESPACE, path.getNamespace());
        }
        if (!CLASS.equals(path.getObjectName())) {
            throw new WBEMException(WBEMException.CIM_ERR_INVALID_CLASS, path.getObjectName());
        }
        return host;
    }

    private static CIMInstance instance(CIMObjectPath path, Inventory.Gpu gpu) {
        CIMProperty<String> key = new CIMProperty<>("device_id", gpu.id);
        CIMObjectPath instancePath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(),
                path.getNamespace(), path.getObjectName(), new CIMProperty<?>[] { key });
        return new CIMInstance(instancePath,
                new CIMProperty<?>[] { key, new CIMProperty<>("vfnum", new UnsignedInteger32(gpu.vfnum)) });
    }
}
