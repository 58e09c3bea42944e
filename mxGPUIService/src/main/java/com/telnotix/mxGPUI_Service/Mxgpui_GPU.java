/*
 * Models one physical GPU on a host: its physical-function PCI device, its bus number, an attach
 * index and the virtual functions found as VM passthrough devices. addVF registers VFs and skips
 * any PCI ID already known. findVF and ifDevExists look devices up by ID, and isChangeable and
 * unassignInvalidVF check and clean up VM assignments. getConfStrB renders the GPU as a
 * configuration entry.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.ConcurrentAccessFaultMsg;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.HostPciDevice;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidCollectorVersionFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.VirtualMachinePciPassthroughInfo;
import com.vmware.vim25.VmConfigFaultFaultMsg;

import java.util.ArrayList;

import javax.cim.CIMObjectPath;

public class  Mxgpui_GPU implements Comparable<Mxgpui_GPU>{
	private static final Mxgpui_Connection conn = new Mxgpui_Connection();
	private Mxgpui_Host parent;
	private HostPciDevice pf;
	private ArrayList<Mxgpui_VF> vflist;
	private byte bus;
	private int attach_num;
	private CIMObjectPath objpath=null;
	/**
	 * -1 means no count has been set, and getVfnum then falls back to the list size.
	 */
	private int vfnum=-1;
 
	/**
	 * With four VFs and vfnum still -1 this returns 4; after setVfnum(2) it returns 2 whatever the
	 * list holds.
	 */
	public int getVfnum() {
		if(vfnum==-1) return vflist.size();
		return vfnum;
	}

	public void setVfnum(int vfnum) {
		this.vfnum = vfnum;
	}

	public CIMObjectPath getObjpath() {
		return objpath;
	}

	public void setObjpath(CIMObjectPath objpath) {
		this.objpath = objpath;
	}

	public int getAttach_num() {
		return attach_num;
	}

	public void setAttach_num(int attach_num) {
		this.attach_num = attach_num;
	}

	public Mxgpui_Host getParent() {
		return parent;
	}

	public ArrayList<Mxgpui_VF> getVflist() {
		return vflist;
	}

	/**
	 * Widens the signed byte, so a bus above 127 comes back negative: 0x81 gives -127. getConfStrB
	 * masks with 0xff instead.
	 */
	public short getBus() {
		return bus;
	}

	public void setBus(byte bus) {
		this.bus = bus;
	}

	
	public void setParent(Mxgpui_Host parent) {
		this.parent = parent;
	}

	public HostPciDevice getPf() {
		return pf;
	}

	public void setPF(HostPciDevice pf) {
		this.pf = pf;
	}

	public Mxgpui_GPU(Mxgpui_Host parent, byte bus) {
		super();
		this.parent=parent;
		this.bus=bus;
		this.vflist=new ArrayList<Mxgpui_VF>();
	}
	
	/**
	 * Matches by PCI ID against the physical function first, then against each VF's device; the pf
	 * check is skipped while pf is null.
	 */
	public boolean ifDevExists(HostPciDevice dev){
		if(this.pf!=null && this.pf.getId().equals(dev.getId())){
			return true;
		}
		for(Mxgpui_VF vf:this.vflist){
			String id1=vf.getDevice().getPciDevice().getId();
			String id2=dev.getId();
			if(id1.equals(id2))
				return true;
		}
		return false;
	}
	
	public void addVF(VirtualMachinePciPassthroughInfo vf){
		// Skipping known IDs keeps repeated scans from adding the same VF twice or adding the
		// physical function as a VF.
		if(ifDevExists(vf.getPciDevice())) return;
		Mxgpui_VF _vf=new Mxgpui_VF(this);//SET PARENT FOR VF
		_vf.setDevice(vf);
		_vf.setAssigned_vm(null);//this vf is not assigned to any vm by default
		this.vflist.add(_vf);
	}
	
 
	public Mxgpui_VF findVF(String pci_id){
		for(Mxgpui_VF vf:this.vflist){
			String id=vf.getDevice().getPciDevice().getId();
			if(id.equals(pci_id))
				return vf;
		}
		return null;
	}
	
	public void print(int base){
		String prefix="";
		for(int i=0;i<base;i++)prefix+="\t";
		conn.getLogger().info(String.format(prefix+"GPU %s{",this.getPf().getDeviceName()));
		conn.getLogger().info(String.format(prefix+"\tVF#:%d{",this.vflist.size()));
		for(Mxgpui_VF vf_p:this.vflist){
			HostPciDevice d=vf_p.getDevice().getPciDevice();
			conn.getLogger().info(prefix+"\t\t"+d.getId()+" "+d.getDeviceName()+" "+vf_p.getDevice().getSystemId());
		}
		conn.getLogger().info(String.format(prefix+"}"));
	}
	
	/**
	 * An empty VF list counts as changeable; the first VF in use ends the search.
	 */
	public boolean isChangeable(){
		//return false if there's one VF assigned to VM
		boolean changeable=true;
		
		for(Mxgpui_VF vf:this.vflist){
			if(vf.inUse()){
				changeable=false;
				return changeable;
			}
		}
		return changeable;
	}
	
	public void unassignInvalidVF() throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg, InvalidPropertyFaultMsg{
		for(Mxgpui_VF vf:this.vflist){
			// Only VFs still assigned to a VM but no longer valid are removed from that VM, by PCI
			// ID.
			if(vf.getAssigned_vm()!=null && vf.isValid()==false){
				vf.getAssigned_vm().removeVF(vf.getDevice().getPciDevice().getId());
			}	
		}
	}
	
	public String getConfStrB(){
		// An attach_num of 1, four VFs and a bus byte of 0x81 give GPU1=4,B129. The overload below
		// takes the VF count from its argument instead of getVfnum.
		return String.format("GPU%d=%d,B%d",this.attach_num,this.getVfnum(),this.bus&0xff);
 	}
	
	public String getConfStrB(int num){
		return String.format("GPU%d=%d,B%d",this.attach_num,num,this.bus&0xff);
 	}
	
	
	@Override
	public int compareTo(Mxgpui_GPU arg0) {
		// Orders GPUs by the physical function's PCI ID, so pf must be set on both.
		return this.pf.getId().compareTo(arg0.getPf().getId());
	}
}
