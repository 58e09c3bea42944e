/*
 * Answers every vim25 call at once and in-process from a tree of managed objects that the
 * constructor builds from the inventory. Unlike vCenter, it asks for no login, so any caller that
 * reaches its address is served.
 */
package standin;

import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.ConfigTarget;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostHardwareInfo;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.HostListSummaryConfigInfo;
import com.vmware.vim25.HostPciDevice;
import com.vmware.vim25.HostServiceInfo;
import com.vmware.vim25.HostServiceTicket;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.ObjectUpdateKind;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachinePciPassthroughInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualPCIPassthrough;
import com.vmware.vim25.VirtualPCIPassthroughDeviceBackingInfo;
import com.vmware.vim25.WaitOptions;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in vCenter (no vCenter can be had here): serves, in-process, the vim25 calls that the project
 * makes, on an Inventory given to it. It is registered at an endpoint address, which the vim25
 * replacement's port reaches it by. Every answer is computed from the inventory and the calls
 * made before.
 */
public class VCenter implements VimPortType {
    private static final Log LOG = LogFactory.getLog(VCenter.class);
    private static final Map<String, VCenter> REGISTRY = new ConcurrentHashMap<>();
    private static final int PAGE_SIZE = 100;

    /** A managed object: its type, its MOR value, the inventory entry behind it, and its place. */
    private static final class Mo {
        final String type;
        final String value;
        final Object model;
        final Mo parent;
        final List<Mo> children = new ArrayList<>();
        /** A datacenter's host folder, a compute resource's environment browser, a host's kernel module system. */
        Mo aux;

        Mo(String type, String value, Object model, Mo parent) {
            this.type = type;
            this.value = value;
            this.model = model;
            this.parent = parent;
        }
    }

    private static final class Task {
        final TaskInfoState state;
        final String error;

        Task(TaskInfoState state, String error) {
            this.state = state;
            this.error = error;
        }
    }

    private final String address;
    private final Inventory inventory;
    private final String guid;
    private final Map<String, Mo> objects = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Mo root;
    private final Map<String, List<ObjectContent>> pages = new HashMap<>();
    private final Map<String, PropertyFilterSpec> filters = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> reported = new HashMap<>();
    private final Map<String, Inventory.Host> tickets = new HashMap<>();
    private int version = 0;

    private VCenter(String address, Inventory inventory) {
        this.address = address;
        this.inventory = inventory;
        this.guid = inventory.guid != null ? inventory.guid : UUID.randomUUID().toString();
        root = add("Folder", "group-d", null, null);
        Map<String, Mo> folders = new HashMap<>();
        for (Inventory.Datacenter dc : inventory.datacenters) {
            Mo parent = dc.folder == null ? root
                    : folders.computeIfAbsent(dc.folder, f -> add("Folder", "group-f", f, root));
            Mo dcMo = add("Datacenter", "datacenter-", dc, parent);
            dcMo.aux = new Mo("Folder", next("group-h"), null, dcMo);
            objects.put(dcMo.aux.value, dcMo.aux);
            Map<String, Mo> clusters = new HashMap<>();
            for (Inventory.Host host : dc.hosts) {
                Mo cr = host.cluster == null ? add("ComputeResource", "domain-s", null, dcMo.aux)
                        : clusters.computeIfAbsent(host.cluster,
                                c -> add("ClusterComputeResource", "domain-c", c, dcMo.aux));
                if (cr.aux == null) {
                    cr.aux = new Mo("EnvironmentBrowser", next("envbrowser-"), null, cr);
                    objects.put(cr.aux.value, cr.aux);
                }
                Mo h = add("HostSystem", "host-", host, cr);
                h.aux = new Mo("HostKernelModuleSystem", next("kernelModuleSystem-"), null, h);
                objects.put(h.aux.value, h.aux);
                for (Inventory.Vm vm : host.vms) {
                    add("VirtualMachine", "vm-", vm, h);
                }
            }
        }
    }

    /** Starts a vCenter on this inventory and registers it at this endpoint address. */
    public static VCenter start(String address, Inventory inventory) {
        VCenter vcenter = new VCenter(address, inventory);
        REGISTRY.put(address, vcenter);
        LOG.info("Stand-in vCenter " + vcenter.guid + " at " + address);
        return vcenter;
    }

    /** The vCenter registered at this endpoint address, or null. */
    public static VCenter at(String address) {
        return address == null ? null : REGISTRY.get(address);
    }

    /** The host that a CIM services ticket was issued for, by any registered vCenter; null if none. */
    static Inventory.Host hostForTicket(String ticket) {
        for (VCenter vcenter : REGISTRY.values()) {
            synchronized (vcenter) {
                Inventory.Host host = vcenter.tickets.get(ticket);
                if (host != null) {
                    return host;
                }
            }
        }
        return null;
    }

    public void stop() {
        REGISTRY.remove(address, this);
    }

    public String getAddress() {
        return address;
    }

    public String getGuid() {
        return guid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Whether an object of this type has this MOR value here. */
    public synchronized boolean holds(String type, String value) {
        Mo mo = objects.get(value);
        return mo != null && mo.type.equals(type);
    }

    // ---------------------------------------------------------------- vim25 calls

    @Override
    public synchronized ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance) {
        // The serviceInstance argument is ignored and only three references are filled, where
        // vCenter also fills others such as the search index and view manager.
        ServiceContent content = new ServiceContent();
        content.setRootFolder(ref(root));
        content.setPropertyCollector(ref("PropertyCollector", "propertyCollector"));
        content.setSessionManager(ref("SessionManager", "SessionManager"));
        return content;
    }

    /**
     * Only logs: no session ends, unlike vCenter, where later calls on a logged-out session are
     * refused.
     */
    @Override
    public void logout(ManagedObjectReference sessionManager) {
        LOG.info("Session logged out of " + address);
    }

    /**
     * The options are ignored and each result holds at most 100 objects, with a token for the
     * rest, unlike vCenter, which honors maxObjects in the options.
     */
    @Override
    public synchronized RetrieveResult retrievePropertiesEx(ManagedObjectReference propertyCollector,
            List<PropertyFilterSpec> specSet, RetrieveOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        List<ObjectContent> all = new ArrayList<>();
        for (PropertyFilterSpec spec : specSet) {
            all.addAll(collect(spec));
        }
        return page(all);
    }

    @Override
    public synchronized RetrieveResult continueRetrievePropertiesEx(ManagedObjectReference propertyCollector,
            String token) throws RuntimeFaultFaultMsg {
        List<ObjectContent> rest = pages.remove(token);
        if (rest == null) {
            throw new RuntimeFaultFaultMsg("Unknown token " + token);
        }
        return page(rest);
    }

    /**
     * partialUpdates is ignored; vCenter uses it to choose how changes to nested properties are
     * reported.
     */
    @Override
    public synchronized ManagedObjectReference createFilter(ManagedObjectReference propertyCollector,
            PropertyFilterSpec spec, boolean partialUpdates) {
        ManagedObjectReference filter = ref("PropertyFilter", next("filter-"));
        filters.put(filter.getValue(), spec);
        reported.put(filter.getValue(), new HashMap<>());
        return filter;
    }

    /** Reports what changed in each filter's objects since it was last reported; null when nothing did. */
    @Override
    public synchronized UpdateSet waitForUpdatesEx(ManagedObjectReference propertyCollector, String version,
            WaitOptions options) throws RuntimeFaultFaultMsg {
        // Returns at once, where vCenter waits until something changes or the wait set in options
        // runs out. The version argument is ignored, and only the filter's entries in reported
        // decide what counts as new. Objects that drop out of a filter's reach get no LEAVE
        // update, which vCenter would send.
        UpdateSet updates = new UpdateSet();
        for (Map.Entry<String, PropertyFilterSpec> filter : filters.entrySet()) {
            Map<String, Object> last = reported.get(filter.getKey());
            PropertyFilterUpdate filterUpdate = new PropertyFilterUpdate();
            filterUpdate.setFilter(ref("PropertyFilter", filter.getKey()));
            List<ObjectContent> contents;
            try {
                contents = collect(filter.getValue());
            } catch (InvalidPropertyFaultMsg e) {
                throw new RuntimeFaultFaultMsg(e.getMessage());
            }
            for (ObjectContent content : contents) {
                ObjectUpdate update = new ObjectUpdate();
                update.setObj(content.getObj());
                update.setKind(last.containsKey(content.getObj().getValue()) ? ObjectUpdateKind.MODIFY : ObjectUpdateKind.ENTER);
                last.put(content.getObj().getValue(), Boolean.TRUE);
                for (DynamicProperty property : content.getPropSet()) {
                    String key = content.getObj().getValue() + "|" + property.getName();
                    if (!last.containsKey(key) || !Objects.equals(last.get(key), property.getVal())) {
                        PropertyChange change = new PropertyChange();
                        change.setName(property.getName());
                        change.setOp(PropertyChangeOp.ASSIGN);
                        change.setVal(property.getVal());
                        update.getChangeSet().add(change);
                        last.put(key, property.getVal());
                    }
                }
                if (update.getKind() == ObjectUpdateKind.ENTER || !update.getChangeSet().isEmpty()) {
                    filterUpdate.getObjectSet().add(update);
                }
            }
            if (!filterUpdate.getObjectSet().isEmpty()) {
                updates.getFilterSet().add(filterUpdate);
            }
        }
        if (updates.getFilterSet().isEmpty()) {
            return null;
        }
        updates.setVersion(Integer.toString(++this.version));
        return updates;
    }

    @Override
    public synchronized void destroyPropertyFilter(ManagedObjectReference filter) {
        filters.remove(filter.getValue());
        reported.remove(filter.getValue());
    }

    /** The VFs of the host, as the PCI passthrough devices that its compute resource offers. */
    @Override
    public synchronized ConfigTarget queryConfigTarget(ManagedObjectReference environmentBrowser,
            ManagedObjectReference host) throws RuntimeFaultFaultMsg {
        // Only the PCI passthrough list is filled, and it holds the host's VFs but not the GPUs'
        // physical functions; vCenter's config target also lists datastores, networks and more.
        Mo browser = find(environmentBrowser, "EnvironmentBrowser");
        Mo hostMo = find(host, "HostSystem");
        if (hostMo.parent != browser.parent) {
            throw new RuntimeFaultFaultMsg(host.getValue() + " is not in the compute resource of " + environmentBrowser.getValue());
        }
        Inventory.Host h = (Inventory.Host) hostMo.model;
        ConfigTarget target = new ConfigTarget();
        for (Inventory.Gpu gpu : h.gpus) {
            for (Inventory.Device vf : gpu.vfs) {
                VirtualMachinePciPassthroughInfo info = new VirtualMachinePciPassthroughInfo();
                info.setPciDevice(pciDevice(vf));
                info.setSystemId(systemId(h));
                target.getPciPassthrough().add(info);
            }
        }
        return target;
    }

    /**
     * Adds and removes the VM's PCI passthrough devices; the task ends in error, with nothing
     * changed, for a powered-on VM, a VF that the host lacks or that a VM already holds, or a
     * device that the VM doesn't hold.
     */
    @Override
    public synchronized ManagedObjectReference reconfigVMTask(ManagedObjectReference vm, VirtualMachineConfigSpec spec)
            throws RuntimeFaultFaultMsg {
        Mo vmMo = find(vm, "VirtualMachine");
        Inventory.Vm v = (Inventory.Vm) vmMo.model;
        Inventory.Host host = (Inventory.Host) vmMo.parent.model;
        List<String> vfs = new ArrayList<>(v.vfs);
        String error = v.poweredOn ? v.name + " is powered on" : null;
        for (VirtualDeviceConfigSpec change : spec.getDeviceChange()) {
            if (error != null) {
                break;
            }
            String id = change.getDevice() != null
                    && change.getDevice().getBacking() instanceof VirtualPCIPassthroughDeviceBackingInfo
                    ? ((VirtualPCIPassthroughDeviceBackingInfo) change.getDevice().getBacking()).getId() : null;
            if (id == null) {
                error = "Not a PCI passthrough device";
            } else if (change.getOperation() == VirtualDeviceConfigSpecOperation.REMOVE) {
                error = vfs.remove(id) ? null : v.name + " holds no device " + id;
            } else if (findVf(host, id) == null) {
                error = host.name + " has no VF " + id;
            } else if (holder(host, id) != null) {
                error = id + " is held by " + holder(host, id).name;
            } else {
                vfs.add(id);
            }
        }
        if (error == null) {
            v.vfs.clear();
            v.vfs.addAll(vfs);
        }
        // The task is already finished when it is created, in SUCCESS or ERROR, so no queued or
        // running state is ever seen. Its error is a plain string where vCenter gives a
        // LocalizedMethodFault.
        Mo task = add("Task", "task-", new Task(error == null ? TaskInfoState.SUCCESS : TaskInfoState.ERROR, error), null);
        LOG.info("ReconfigVM_Task " + v.name + ": " + (error == null ? "devices " + v.vfs : error));
        return ref(task);
    }

    @Override
    public synchronized HostServiceTicket acquireCimServicesTicket(ManagedObjectReference host) throws RuntimeFaultFaultMsg {
        Mo hostMo = find(host, "HostSystem");
        HostServiceTicket ticket = new HostServiceTicket();
        ticket.setSessionId(UUID.randomUUID().toString());
        tickets.put(ticket.getSessionId(), (Inventory.Host) hostMo.model);
        return ticket;
    }

    /**
     * Any module name is accepted and stored, never raising the NotFound fault that vCenter gives
     * for a module the host lacks.
     */
    @Override
    public synchronized void updateModuleOptionString(ManagedObjectReference kernelModuleSystem, String name,
            String options) throws RuntimeFaultFaultMsg {
        Inventory.Host host = (Inventory.Host) find(kernelModuleSystem, "HostKernelModuleSystem").parent.model;
        host.moduleOptions.put(name, options);
        LOG.info("Module options of " + name + " on " + host.name + ": " + options);
    }

    // ---------------------------------------------------------------- property collector

    /** The objects that a filter reaches, each with the properties that its type's PropertySpecs ask for. */
    private List<ObjectContent> collect(PropertyFilterSpec spec) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        Map<String, TraversalSpec> named = new HashMap<>();
        for (ObjectSpec objectSpec : spec.getObjectSet()) {
            name(objectSpec.getSelectSet(), named);
        }
        Map<String, Mo> reached = new LinkedHashMap<>();
        for (ObjectSpec objectSpec : spec.getObjectSet()) {
            Mo start = find(objectSpec.getObj(), null);
            if (!Boolean.TRUE.equals(objectSpec.isSkip())) {
                reached.putIfAbsent(start.value, start);
            }
            traverse(start, objectSpec.getSelectSet(), named, reached, new HashSet<>());
        }
        List<ObjectContent> contents = new ArrayList<>();
        for (Mo mo : reached.values()) {
            Set<String> paths = null;
            for (PropertySpec propertySpec : spec.getPropSet()) {
                if (isA(mo.type, propertySpec.getType())) {
                    paths = paths == null ? new LinkedHashSet<>() : paths;
                    paths.addAll(propertySpec.getPathSet());
                }
            }
            if (paths == null) {
                continue;
            }
            ObjectContent content = new ObjectContent();
            content.setObj(ref(mo));
            for (String path : paths) {
                Object val = property(mo, path);
                if (val != null) {
                    DynamicProperty property = new DynamicProperty();
                    property.setName(path);
                    property.setVal(val);
                    content.getPropSet().add(property);
                }
            }
            contents.add(content);
        }
        return contents;
    }

    private static void name(List<SelectionSpec> selectSet, Map<String, TraversalSpec> named) {
        for (SelectionSpec select : selectSet) {
            if (select instanceof TraversalSpec && select.getName() != null && named.putIfAbsent(select.getName(), (TraversalSpec) select) == null) {
                name(((TraversalSpec) select).getSelectSet(), named);
            }
        }
    }

    private void traverse(Mo mo, List<SelectionSpec> selectSet, Map<String, TraversalSpec> named, Map<String, Mo> reached,
            Set<List<Object>> visited) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        for (SelectionSpec select : selectSet) {
            TraversalSpec traversal = select instanceof TraversalSpec ? (TraversalSpec) select : named.get(select.getName());
            if (traversal == null || !isA(mo.type, traversal.getType()) || !visited.add(Arrays.asList(traversal, mo))) {
                continue;
            }
            Object val = property(mo, traversal.getPath());
            List<?> refs = val instanceof List ? (List<?>) val : val == null ? List.of() : List.of(val);
            for (Object ref : refs) {
                Mo next = find((ManagedObjectReference) ref, null);
                if (!Boolean.TRUE.equals(traversal.isSkip())) {
                    reached.putIfAbsent(next.value, next);
                }
                traverse(next, traversal.getSelectSet(), named, reached, visited);
            }
        }
    }

    /** A ClusterComputeResource counts as a ComputeResource, as in vSphere. */
    private static boolean isA(String type, String wanted) {
        return type.equals(wanted) || (type.equals("ClusterComputeResource") && "ComputeResource".equals(wanted));
    }

    private RetrieveResult page(List<ObjectContent> contents) {
        RetrieveResult result = new RetrieveResult();
        result.getObjects().addAll(contents.subList(0, Math.min(PAGE_SIZE, contents.size())));
        if (contents.size() > PAGE_SIZE) {
            result.setToken(next("token-"));
            pages.put(result.getToken(), new ArrayList<>(contents.subList(PAGE_SIZE, contents.size())));
        }
        return result;
    }

    private Object property(Mo mo, String path) throws InvalidPropertyFaultMsg {
        // Only these type-and-path pairs are known, so any other path, even a deeper one such as
        // HostSystem.config.service, raises InvalidPropertyFaultMsg, though vCenter serves nested
        // paths and every property of its types.
        switch (mo.type + "." + path) {
        case "Folder.childEntity":
        case "ComputeResource.host":
        case "ClusterComputeResource.host":
        case "HostSystem.vm":
            return refs(mo.children);
        case "Datacenter.name":
            return ((Inventory.Datacenter) mo.model).name;
        case "Datacenter.hostFolder":
            return ref(mo.aux);
        case "ComputeResource.environmentBrowser":
        case "ClusterComputeResource.environmentBrowser":
            return mo.children.stream().allMatch(h -> ((Inventory.Host) h.model).responding) ? ref(mo.aux) : null;
        case "HostSystem.name":
            return ((Inventory.Host) mo.model).name;
        // Host config and summary here carry only an empty service info and an empty product info,
        // and hardware lists only the GPUs and their VFs as PCI devices; vCenter fills all of
        // these with the host's full data.
        case "HostSystem.config":
            HostConfigInfo config = new HostConfigInfo();
            config.setService(new HostServiceInfo());
            return config;
        case "HostSystem.hardware":
            HostHardwareInfo hardware = new HostHardwareInfo();
            for (Inventory.Gpu gpu : ((Inventory.Host) mo.model).gpus) {
                hardware.getPciDevice().add(pciDevice(gpu));
                for (Inventory.Device vf : gpu.vfs) {
                    hardware.getPciDevice().add(pciDevice(vf));
                }
            }
            return hardware;
        case "HostSystem.summary":
            HostListSummary summary = new HostListSummary();
            summary.setConfig(new HostListSummaryConfigInfo());
            summary.getConfig().setProduct(new AboutInfo());
            return summary;
        case "HostSystem.configManager":
            HostConfigManager manager = new HostConfigManager();
            manager.setKernelModuleSystem(ref(mo.aux));
            return manager;
        case "HostSystem.parent":
            return ref(mo.parent);
        case "VirtualMachine.name":
            return ((Inventory.Vm) mo.model).name;
        case "VirtualMachine.config":
            return vmConfig(mo);
        case "VirtualMachine.runtime":
            VirtualMachineRuntimeInfo runtime = new VirtualMachineRuntimeInfo();
            runtime.setPowerState(((Inventory.Vm) mo.model).poweredOn ? VirtualMachinePowerState.POWERED_ON
                    : VirtualMachinePowerState.POWERED_OFF);
            return runtime;
        case "Task.info.state":
            return ((Task) mo.model).state;
        case "Task.info.error":
            return ((Task) mo.model).error;
        default:
            throw new InvalidPropertyFaultMsg(mo.type + " has no property " + path);
        }
    }

    private VirtualMachineConfigInfo vmConfig(Mo vmMo) {
        Inventory.Vm vm = (Inventory.Vm) vmMo.model;
        Inventory.Host host = (Inventory.Host) vmMo.parent.model;
        VirtualMachineConfigInfo config = new VirtualMachineConfigInfo();
        config.setTemplate(vm.template);
        config.setHardware(new VirtualHardware());
        int key = 13000;
        for (String id : vm.vfs) {
            Inventory.Device vf = findVf(host, id);
            VirtualPCIPassthroughDeviceBackingInfo backing = new VirtualPCIPassthroughDeviceBackingInfo();
            backing.setId(id);
            backing.setSystemId(systemId(host));
            if (vf != null) {
                backing.setDeviceId(vf.device);
                backing.setVendorId((short) Integer.parseInt(vf.vendor, 16));
                backing.setDeviceName(vf.name);
            }
            VirtualDevice device = new VirtualPCIPassthrough();
            device.setKey(key++);
            device.setBacking(backing);
            config.getHardware().getDevice().add(device);
        }
        return config;
    }

    // ---------------------------------------------------------------- inventory

    private static Inventory.Device findVf(Inventory.Host host, String id) {
        for (Inventory.Gpu gpu : host.gpus) {
            for (Inventory.Device vf : gpu.vfs) {
                if (vf.id.equals(id)) {
                    return vf;
                }
            }
        }
        return null;
    }

    private static Inventory.Vm holder(Inventory.Host host, String vfId) {
        for (Inventory.Vm vm : host.vms) {
            if (vm.vfs.contains(vfId)) {
                return vm;
            }
        }
        return null;
    }

    private static HostPciDevice pciDevice(Inventory.Device device) {
        HostPciDevice pci = new HostPciDevice();
        pci.setId(device.id);
        pci.setVendorId((short) Integer.parseInt(device.vendor, 16));
        pci.setDeviceId((short) Integer.parseInt(device.device, 16));
        pci.setBus((byte) device.bus);
        pci.setDeviceName(device.name);
        return pci;
    }

    private static String systemId(Inventory.Host host) {
        return UUID.nameUUIDFromBytes(host.name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private Mo add(String type, String prefix, Object model, Mo parent) {
        Mo mo = new Mo(type, next(prefix), model, parent);
        objects.put(mo.value, mo);
        if (parent != null) {
            parent.children.add(mo);
        }
        return mo;
    }

    private String next(String prefix) {
        return prefix + counters.merge(prefix, 1, Integer::sum);
    }

    private Mo find(ManagedObjectReference ref, String type) throws RuntimeFaultFaultMsg {
        Mo mo = ref == null ? null : objects.get(ref.getValue());
        if (mo == null || (type != null && !mo.type.equals(type))) {
            throw new RuntimeFaultFaultMsg("The object " + (ref == null ? null : ref.getValue()) + " has already been deleted or has not been completely created");
        }
        return mo;
    }

    private static ManagedObjectReference ref(Mo mo) {
        return ref(mo.type, mo.value);
    }

    private static ManagedObjectReference ref(String type, String value) {
        ManagedObjectReference ref = new ManagedObjectReference();
        ref.setType(type);
        ref.setValue(value);
        return ref;
    }

    private static List<ManagedObjectReference> refs(List<Mo> mos) {
        List<ManagedObjectReference> refs = new ArrayList<>();
        for (Mo mo : mos) {
            refs.add(ref(mo));
        }
        return refs;
    }
}
