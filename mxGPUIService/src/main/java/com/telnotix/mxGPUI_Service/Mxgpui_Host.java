/*
 * Represents one host and fills it in from the vSphere API. scanAll first finds the host's
 * environment browser through its parent compute resource. It then reads the host's non-template
 * VMs and groups matching PCI functions on a shared bus into GPUs with their virtual functions.
 * Finally it scans each VM and builds a CIM client when any GPU exists. mor and the hardware info
 * must be set before scanAll, because traversals start from mor and the GPU scan reads hardware's
 * PCI list. ReconfigVFConf later rewrites the kernel module options for all GPUs through cfgmgr
 * and the CIM client.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.ConcurrentAccessFaultMsg;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostHardwareInfo;
import com.vmware.vim25.HostPciDevice;
import com.vmware.vim25.HostService;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidCollectorVersionFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NotFoundFaultMsg;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachinePciPassthroughInfo;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VmConfigFaultFaultMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.wbem.WBEMException;
import javax.xml.ws.soap.SOAPFaultException;

public class Mxgpui_Host implements Comparable<Mxgpui_Host> {
    private static final Mxgpui_Connection conn = new Mxgpui_Connection();
    private Mxgpui_Datacenter parent;
    private ArrayList<Mxgpui_VM> vmlist;
    private String name;
    private String ipv4addr;
    private ArrayList<Mxgpui_GPU> gpulist;
    private ManagedObjectReference mor;
    /**
     * Scratch inputs for Mxgpui_Helper.getProperty; each scan replaces both maps before its query.
     */
    private HashMap<String, List<Mxgpui_PropertyType>> propmap = null;
    private HashMap<ManagedObjectReference, HashMap<String[], String[]>> objmap = null;
    private HostHardwareInfo hardware = null;
    private HostConfigInfo config = null;
    private ManagedObjectReference envmor = null;
    /**
     * Cleared by scanAll when no environment browser is found; print then reports only "invalid".
     */
    private boolean valid = true;
    private HostConfigManager cfgmgr = null;
    /**
     * Holds the compute resource returned by getEnvBrowser, the last one if several come back.
     */
    private ManagedObjectReference cpmor = null;
    private Mxgpui_CIM cim = null;

    public Mxgpui_CIM getCim() {
        return cim;
    }

    public void setCim(Mxgpui_CIM cim) {
        this.cim = cim;
    }

    public HostConfigManager getCfgmgr() {
        return cfgmgr;
    }

    public void setCfgmgr(HostConfigManager cfgmgr) {
        this.cfgmgr = cfgmgr;
    }

    public boolean isValid() {
        return valid;
    }

    public ManagedObjectReference getEnvmor() {
        return envmor;
    }

    public void setEnvmor(ManagedObjectReference envmor) {
        this.envmor = envmor;
    }

    public void setHardware(HostHardwareInfo hardware) {
        this.hardware = hardware;
    }

    public void setConfig(HostConfigInfo config) { this.config = config; }

    public String getIpv4addr() {
        return ipv4addr;
    }

    public void setIpv4addr(String ipv4addr) {
        this.ipv4addr = ipv4addr;
    }

    public ManagedObjectReference getMor() {
        return mor;
    }

    public void setMor(ManagedObjectReference mor) {
        this.mor = mor;
    }

    public Mxgpui_Datacenter getParent() {
        return parent;
    }

    public void setParent(Mxgpui_Datacenter parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Mxgpui_VM> getVmlist() {
        return vmlist;
    }

    public ArrayList<Mxgpui_GPU> getGpulist() {
        return gpulist;
    }

    public Mxgpui_Host(Mxgpui_Datacenter parent) {
        this.parent = parent;
        vmlist = new ArrayList<>();
        gpulist = new ArrayList<>();
    }

    /**
     * The order matters: scanGPUs needs envmor for queryConfigTarget, so a missing browser ends
     * the scan before VMs or GPUs are read.
     */
    public void scanAll() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, WBEMException {
        getEnvBrowser();
        if(getEnvmor()==null){
            valid = false;
            return;
        }
        scanVMs();
        scanGPUs();
        for (Mxgpui_VM v : vmlist) {
            v.scanAll();
        }

        // The else branch also runs for a valid host with no GPU, logging it as INVALID without
        // changing valid.
        if(valid && getGpulist().size()>0){
            cim = new Mxgpui_CIM(this);
            cim.updateParentGPU();
        }
        else{
            conn.getLogger().info("Host:"+getObjectID()+" INVALID");
        }
    }

    private void scanVMs() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        vmlist.clear();
        propmap = new HashMap<>();
        List<Mxgpui_PropertyType> t = new ArrayList<>();
        t.add(new PropName());
        t.add(new PropConfig());
        t.add(new PropRuntime());
        propmap.put("VirtualMachine", t);
        objmap = new HashMap<>();
        HashMap<String[], String[]> sets = new HashMap<>();
        // A traversal key with no further selections: one hop from this host along its vm
        // property.
        String[] p1 = {"HostSystem", "vm", "hToVm"};
        String[] p2 = {};
        sets.put(p1, p2);
        objmap.put(mor, sets);

        ArrayList<ObjectContent> v = Mxgpui_Helper.getProperty(propmap, objmap);
        for (ObjectContent objectContent : v) {
            List<DynamicProperty> props = objectContent.getPropSet();
            Mxgpui_VM vm = new Mxgpui_VM(this);
            vm.setMor(objectContent.getObj());
            for (DynamicProperty dynamicProperty : props) {
                // Every property is offered to all three handlers, and each handler acts only on
                // its own property name.
                List<Mxgpui_PropertyType> list = propmap.get(objectContent.getObj().getType());
                for (Mxgpui_PropertyType p : list) {
                    p.doCall(dynamicProperty, vm);
                }
            }
            // Templates and VMs whose config was not returned are left out.
            if (vm.getConfig() != null && !vm.getConfig().isTemplate()) {
                vmlist.add(vm);
            }
        }
        Collections.sort(vmlist);
    }
    /**
     * Stores the environmentBrowser reference on the object passed to doCall, which must be a
     * Mxgpui_Host.
     */
    private class PropEnvBrowser extends Mxgpui_PropertyType{
        public PropEnvBrowser(){
            name = "environmentBrowser";
        }
        public void doCall(DynamicProperty d,Object v){
            Mxgpui_Host h = (Mxgpui_Host) v;
            if(d.getName().equals(name))
            {
                h.setEnvmor((ManagedObjectReference)d.getVal());
            }
        }
    }
    /**
     * Copies the runtime property into the Mxgpui_VM passed to doCall.
     */
    private class PropRuntime extends Mxgpui_PropertyType{
        public PropRuntime(){
            name = "runtime";
        }
        public void doCall(DynamicProperty d,Object v){
            Mxgpui_VM vm = (Mxgpui_VM) v;
            if(d.getName().equals(name))
            {
                vm.setRuntime((VirtualMachineRuntimeInfo) d.getVal());
            }
        }
    }
    /**
     * Copies the config property into the Mxgpui_VM passed to doCall; scanVMs relies on it to drop
     * templates.
     */
    private class PropConfig extends Mxgpui_PropertyType{
        public PropConfig(){
            name = "config";
        }
        public void doCall(DynamicProperty d,Object v){
            Mxgpui_VM vm = (Mxgpui_VM) v;
            if(d.getName().equals(name))
            {
                vm.setConfig((VirtualMachineConfigInfo) d.getVal());
            }
        }
    }
    /**
     * Sets the VM name from the property value's text.
     */
    private class PropName extends Mxgpui_PropertyType{
        public PropName(){
            name = "name";
        }
        public void doCall(DynamicProperty d,Object v){
            Mxgpui_VM vm = (Mxgpui_VM) v;
            if(d.getName().equals(name))
            {
                vm.setName(d.getVal().toString());
            }
        }
    }
    /**
     * Walks from the host to its parent and reads environmentBrowser there. Cluster and standalone
     * compute resources share one handler list, so either kind of parent sets envmor. If nothing
     * comes back, envmor keeps its previous value.
     */
    private void getEnvBrowser() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        propmap = new HashMap<>();
        List<Mxgpui_PropertyType> t = new ArrayList<>();
        t.add(new PropEnvBrowser());
        propmap.put("ClusterComputeResource",t);
        propmap.put("ComputeResource",t);

        objmap = new HashMap<>();
        HashMap<String[],String[]> sets = new HashMap<>();
        String[] p1 = {"HostSystem","parent","hToCp"};
        String[] p2 = {};
        sets.put(p1,p2);
        objmap.put(mor,sets);

        ArrayList<ObjectContent> v = Mxgpui_Helper.getProperty(propmap,objmap);
        for(ObjectContent objectContent : v){
            List<DynamicProperty> props = objectContent.getPropSet();
            for(DynamicProperty dynamicProperty: props){
                List<Mxgpui_PropertyType> list = propmap.get(objectContent.getObj().getType());
                for(Mxgpui_PropertyType p : list){
                    p.doCall(dynamicProperty,this);
                }
            }
            cpmor = objectContent.getObj();
        }
    }

    private void scanGPUs() throws RuntimeFaultFaultMsg {
        gpulist.clear();

        //PF scan
        Mxgpui_GPU g=null;
        for(HostPciDevice h: hardware.getPciDevice()){
            // Vendor and device ids are compared as lowercase hex strings without leading zeros. A
            // result of 1 marks a physical function, and functions sharing a bus number become one
            // Mxgpui_GPU.
            if(Mxgpui_IDs.Contains(Integer.toHexString(h.getVendorId()),Integer.toHexString(h.getDeviceId()))==1){
                g=null;
                for(Mxgpui_GPU gg: gpulist){
                    if(gg.getBus()==h.getBus()){
                        g=gg;
                        break;
                    }
                }
                if(g==null) {
                    g = new Mxgpui_GPU(this, h.getBus());
                    gpulist.add(g);
                    // attach_num is the 1-based discovery order; PFs found on buses 3 then 7 get 1
                    // and 2, and the later sort does not renumber them.
                    g.setAttach_num(gpulist.size());
                }
                g.setPF(h);
            }
        }

        //VF scan
        List<VirtualMachinePciPassthroughInfo> vmpassv = conn.getVimPort().queryConfigTarget(envmor, mor).getPciPassthrough();
        // Passthrough devices come from the environment browser's config target for this host;
        // those classed 2 are virtual functions.
        for(VirtualMachinePciPassthroughInfo p : vmpassv){
            if(Mxgpui_IDs.Contains(Integer.toHexString(p.getPciDevice().getVendorId()),Integer.toHexString(p.getPciDevice().getDeviceId()))==2){
                g=null;
                for(Mxgpui_GPU gg: gpulist){
                    if(gg.getBus()==p.getPciDevice().getBus()){
                        g=gg;
                        break;
                    }
                }
                // A virtual function whose bus matches no physical function is dropped.
                if(g!=null)
                    g.addVF(p);
            }
        }

        //sort GPUs and VFs
        Collections.sort(getGpulist());
        for(Mxgpui_GPU g1 : gpulist){
            Collections.sort(g1.getVflist());
        }
    }
    /**
     * Logs the host tree with one tab per indent level; for a valid host config must already be
     * set, since its service list is read.
     */
    public void print(int indent){
        String s="";
        for(int i=0;i<indent;i++)
            s+="\t";
        if(!valid) {
            conn.getLogger().info(String.format(s+"invalid"));
            return;
        }
        conn.getLogger().info(String.format(s + "Host %s {",name));

        conn.getLogger().info(String.format(s+"\tVM#:%d{",vmlist.size()));
        for(Mxgpui_VM mxgpui_vm: vmlist){
            mxgpui_vm.print(indent+1);
        }
        conn.getLogger().info(String.format(s+"\t}",vmlist.size()));

        for(HostService hs : config.getService().getService()){
            conn.getLogger().info("Key="+hs.getKey()+" Label="+hs.getLabel());
        }

        conn.getLogger().info(String.format(s+"\tGPU#:%d{",gpulist.size()));
        for(Mxgpui_GPU gpu :gpulist){
            gpu.print(indent+1);
        }
        conn.getLogger().info(String.format(s + "\t}", vmlist.size()));

        conn.getLogger().info(String.format(s+"}"));
    }
    /**
     * Returns the first virtual function across all GPUs whose PCI id equals bdf, or null.
     */
    public Mxgpui_VF findVFByBDF(String bdf){
        for(Mxgpui_GPU g: gpulist) {
            for (Mxgpui_VF v : g.getVflist()) {
                if(v.getDevice().getPciDevice().getId().equals(bdf))
                    return  v;
            }
        }
        return null;
    }
    /**
     * Rebuilds the amdgpuv option string from every GPU, giving the GPU on bus the setting num.
     * When that GPU has a CIM object path, submitNewConfiguration runs first, and a failure
     * returns false before any module option is written. Example: GPUs on buses 3 and 7, with bus
     * 7 chosen, give " conf3 conf7(num)", then prefixed by "MxGPUi=1".
     */
    public boolean ReconfigVFConf(int bus,int num) throws NotFoundFaultMsg, RuntimeFaultFaultMsg, WBEMException, ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg, InvalidPropertyFaultMsg {
        ManagedObjectReference dm = cfgmgr.getKernelModuleSystem();
        String mop = "";
        for(Mxgpui_GPU g: gpulist){
            if(g.getBus()!=bus)
                mop = mop + " " + g.getConfStrB();
            else {
                mop = mop + " " + g.getConfStrB(num);
                if(g.getObjpath()!=null) {
                    boolean b = cim.submitNewConfiguration(g.getObjpath(), num);
                    if (b) {
                        cim.updateParentGPU();
                        g.unassignInvalidVF();
                    } else {
                        return false;
                    }
                }
            }
        }
        // mop starts with a space, which separates the prefix from the first GPU entry.
        String fullmop = "MxGPUi=1"+ mop;
        try{
            conn.getVimPort().updateModuleOptionString(dm, "amdgpuv", fullmop);
        }catch (SOAPFaultException sfe){
            // retry without the MxGPUi prefix
            conn.getVimPort().updateModuleOptionString(dm, "amdgpuv", mop);
        }
        return true;
    }
    /**
     * Builds a vmomi URN from the host reference and the service GUID, replacing each "/" with
     * "%252F", a slash percent-encoded twice.
     */
    public String getObjectID(){
        return String.format("urn:vmomi:HostSystem:%s:%s",mor.getValue(),conn.getService_guid()).replace("/","%252F");
    }
    /**
     * Orders hosts by name; a null name throws NullPointerException.
     */
    @Override
    public int compareTo(Mxgpui_Host o) {
        return getName().compareTo(o.getName());
    }
}
