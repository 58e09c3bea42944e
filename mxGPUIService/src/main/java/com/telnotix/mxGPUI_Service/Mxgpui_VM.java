/*
 * Mirrors one virtual machine in the cache and changes its passthrough VFs in vCenter. Its config
 * and runtime are filled in by the setters and later refreshed by reconfig. scanAll links each
 * passthrough device in the config to a VF of the parent host, setting the link on both sides.
 * assignVF and removeVF each build one device change and hand it to reconfig, which waits for the
 * task, re-reads config and runtime, and calls scanAll. The host's GPUs and VFs must already be
 * scanned, because VFs are found through the host.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.ConcurrentAccessFaultMsg;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.HostPciDevice;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidCollectorVersionFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualPCIPassthrough;
import com.vmware.vim25.VirtualPCIPassthroughDeviceBackingInfo;
import com.vmware.vim25.VmConfigFaultFaultMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A VM of a host, with the host's VFs that it holds as PCI passthrough devices. VMs sort by name.
 */
public class Mxgpui_VM implements Comparable<Mxgpui_VM> {
    /**
     * Shared by every VM: it supplies the VIM port for reconfiguring, the logger and the service
     * guid used in object ids.
     */
    private static final Mxgpui_Connection conn = new Mxgpui_Connection();
    private Mxgpui_Host parent;
    private ManagedObjectReference mor;
    private String name;
    /**
     * scanAll and removeVF read the device list from this, so it must be set before either is
     * called.
     */
    private VirtualMachineConfigInfo config;
    private VirtualMachineRuntimeInfo runtime;
    /**
     * The VFs linked by the last scanAll, in the order their devices appear in the config.
     */
    private ArrayList<Mxgpui_VF> vflist;

    public Mxgpui_VM(Mxgpui_Host parent) {
        this.parent = parent;
        vflist = new ArrayList<>();
    }

    public Mxgpui_Host getParent() {
        return parent;
    }

    public void setMor(ManagedObjectReference mor) {
        this.mor = mor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VirtualMachineConfigInfo getConfig() {
        return config;
    }

    public void setConfig(VirtualMachineConfigInfo config) {
        this.config = config;
    }

    public void setRuntime(VirtualMachineRuntimeInfo runtime) {
        this.runtime = runtime;
    }

    public ArrayList<Mxgpui_VF> getVflist() {
        return vflist;
    }

    /**
     * A VM whose runtime was never set counts as not running.
     */
    public boolean isRunning() {
        return runtime != null && runtime.getPowerState() == VirtualMachinePowerState.POWERED_ON;
    }

    /**
     * Links each PCI passthrough device in the VM's config to the host's VF of that id, on both
     * sides, after dropping the links it had. The host's GPUs must be scanned first.
     */
    public void scanAll() {
        // Only links that still point at this VM are cleared, so a VF that another VM has since
        // taken keeps its owner.
        for (Mxgpui_VF vf : vflist) {
            if (vf.getAssigned_vm() == this)
                vf.setAssigned_vm(null);
        }
        vflist.clear();
        for (VirtualDevice d : config.getHardware().getDevice()) {
            // A device counts only if it is a PCI passthrough with device backing, and its backing
            // id must match a VF of the host; other passthrough devices are skipped.
            if (d instanceof VirtualPCIPassthrough && d.getBacking() instanceof VirtualPCIPassthroughDeviceBackingInfo) {
                Mxgpui_VF vf = parent.findVFByBDF(((VirtualPCIPassthroughDeviceBackingInfo) d.getBacking()).getId());
                if (vf != null) {
                    vflist.add(vf);
                    vf.setAssigned_vm(this);
                }
            }
        }
    }

    /**
     * Adds the host's VF of this PCI id to the VM in vCenter, then brings the links of this VM and
     * its VFs up to date from what vCenter holds.
     */
    public void assignVF(String pciId) throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg, InvalidPropertyFaultMsg {
        // pciId must name a VF of the parent host, as findVFByBDF finds it.
        Mxgpui_VF vf = parent.findVFByBDF(pciId);
        HostPciDevice pci = vf.getDevice().getPciDevice();
        VirtualPCIPassthroughDeviceBackingInfo backing = new VirtualPCIPassthroughDeviceBackingInfo();
        backing.setId(pci.getId());
        // deviceId is a signed 16-bit value, so ids above 0x7fff are negative; the mask keeps four
        // hex digits, e.g. a raw -1 gives "ffff" rather than "ffffffff".
        backing.setDeviceId(Integer.toHexString(pci.getDeviceId() & 0xffff));
        backing.setVendorId(pci.getVendorId());
        backing.setDeviceName(pci.getDeviceName());
        backing.setSystemId(vf.getDevice().getSystemId());
        VirtualDevice device = new VirtualPCIPassthrough();
        // A negative key marks a device being added, and vCenter assigns the real key.
        device.setKey(-1);
        device.setBacking(backing);
        reconfig(VirtualDeviceConfigSpecOperation.ADD, device);
    }

    /**
     * Removes the PCI passthrough device of this PCI id from the VM in vCenter, then brings the links
     * of this VM and its VFs up to date from what vCenter holds.
     */
    public void removeVF(String pciId) throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg, InvalidPropertyFaultMsg {
        // Only the first device whose backing id matches is removed; with no match, vCenter isn't
        // contacted and the links stay as they are.
        for (VirtualDevice d : config.getHardware().getDevice()) {
            if (d.getBacking() instanceof VirtualPCIPassthroughDeviceBackingInfo
                    && ((VirtualPCIPassthroughDeviceBackingInfo) d.getBacking()).getId().equals(pciId)) {
                reconfig(VirtualDeviceConfigSpecOperation.REMOVE, d);
                return;
            }
        }
    }

    private void reconfig(VirtualDeviceConfigSpecOperation op, VirtualDevice device) throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg, InvalidPropertyFaultMsg {
        VirtualDeviceConfigSpec change = new VirtualDeviceConfigSpec();
        change.setOperation(op);
        change.setDevice(device);
        VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
        spec.getDeviceChange().add(change);
        ManagedObjectReference task = conn.getVimPort().reconfigVMTask(mor, spec);
        // The task's result, as Mxgpui_Helper.waitOpResult reports it, is only logged, and the
        // refresh below runs whatever it was.
        conn.getLogger().info("Reconfigure VM " + name + ": " + Mxgpui_Helper.waitOpResult(task));

        // Re-read config and runtime, and relink, without rebuilding the host's GPU and VF lists.
        HashMap<String, List<Mxgpui_PropertyType>> propmap = new HashMap<>();
        // The handlers carry just the property paths to read; the values are taken straight from
        // the returned properties below.
        List<Mxgpui_PropertyType> t = new ArrayList<>();
        for (String path : new String[]{"config", "runtime"}) {
            Mxgpui_PropertyType p = new Mxgpui_PropertyType();
            p.name = path;
            t.add(p);
        }
        propmap.put("VirtualMachine", t);
        HashMap<ManagedObjectReference, HashMap<String[], String[]>> objmap = new HashMap<>();
        // With no traversal entries, only this VM itself is read.
        objmap.put(mor, new HashMap<>());
        for (ObjectContent objectContent : Mxgpui_Helper.getProperty(propmap, objmap)) {
            for (DynamicProperty d : objectContent.getPropSet()) {
                // Only config and runtime were requested, so any other name is taken to be
                // runtime.
                if (d.getName().equals("config"))
                    config = (VirtualMachineConfigInfo) d.getVal();
                else
                    runtime = (VirtualMachineRuntimeInfo) d.getVal();
            }
        }
        // Relinks against the host's current VF objects, so links held by other VMs stay valid.
        scanAll();
    }

    public String getObjectID() {
        // For a mor value of vm-7 and guid g this gives urn:vmomi:VirtualMachine:vm-7:g; each '/'
        // becomes %252F, which is a slash percent-encoded twice.
        return String.format("urn:vmomi:VirtualMachine:%s:%s", mor.getValue(), conn.getService_guid()).replace("/", "%252F");
    }

    public void print(int indent) {
        String s = "";
        for (int i = 0; i < indent; i++)
            s += "\t";
        // Each nesting level adds one tab before the VM line and its VF lines.
        conn.getLogger().info(String.format(s + "VM %s %s {", name, isRunning() ? "on" : "off"));
        for (Mxgpui_VF vf : vflist) {
            conn.getLogger().info(s + "\t" + vf.getDevice().getPciDevice().getId());
        }
        conn.getLogger().info(s + "}");
    }

    @Override
    public int compareTo(Mxgpui_VM o) {
        return getName().compareTo(o.getName());
    }
}
