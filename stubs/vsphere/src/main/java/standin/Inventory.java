package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in data: the inventory that the stand-in vCenter and the hosts' stand-in CIM providers serve,
 * read from JSON (a sample ships as standin/sample-inventory.json). The stand-ins change it as
 * calls are made: VF assignments, VF counts and module options.
 */
public class Inventory {
    /** The vCenter's instance uuid, the service guid in object ids; a random one when unset. */
    public String guid;
    public List<Datacenter> datacenters = new ArrayList<>();

    public static class Datacenter {
        public String name;
        /** The folder under the root folder that holds this datacenter; null for the root itself. */
        public String folder;
        public List<Host> hosts = new ArrayList<>();
    }

    public static class Host {
        public String name;
        /** The cluster that holds this host; null for a standalone host. */
        public String cluster;
        /** A host that doesn't respond has no environment browser on its compute resource. */
        public boolean responding = true;
        public List<Gpu> gpus = new ArrayList<>();
        public List<Vm> vms = new ArrayList<>();
        /** Kernel module options by module name, as UpdateModuleOptionString leaves them. */
        public Map<String, String> moduleOptions = new HashMap<>();
    }

    /** A PCI device: vendor and device ids in hex, as 1002 and 6929. */
    public static class Device {
        public String id;
        public String vendor;
        public String device;
        public int bus;
        public String name;
    }

    /** A GPU's physical function, its VFs, and the VF count that the host's CIM provider reports. */
    public static class Gpu extends Device {
        public int vfnum;
        public List<Device> vfs = new ArrayList<>();
    }

    public static class Vm {
        public String name;
        public boolean poweredOn;
        public boolean template;
        /** PCI ids of the VFs that this VM holds as PCI passthrough devices. */
        public List<String> vfs = new ArrayList<>();
    }

    public static Inventory read(InputStream in) throws IOException {
        return new ObjectMapper().readValue(in, Inventory.class);
    }
}
