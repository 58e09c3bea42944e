package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.VirtualMachinePciPassthroughInfo;

/**
 * A VF of a GPU; VFs sort by PCI id. valid is set by Mxgpui_CIM.updateParentGPU: only the first
 * vfnum VFs of a GPU are valid.
 */
public class Mxgpui_VF implements Comparable<Mxgpui_VF>{
	private Mxgpui_GPU parent;
	private VirtualMachinePciPassthroughInfo device;
	private Mxgpui_VM assigned_vm=null;
	/**
	 * Starts true, so a VF counts as valid until its GPU's VF count has been applied.
	 */
	private boolean valid=true;

	public Mxgpui_VF(Mxgpui_GPU parent){
		this.parent=parent;
	}

	public VirtualMachinePciPassthroughInfo getDevice() {
		return device;
	}

	public void setDevice(VirtualMachinePciPassthroughInfo device) {
		this.device = device;
	}

	public Mxgpui_VM getAssigned_vm() {
		return assigned_vm;
	}

	public void setAssigned_vm(Mxgpui_VM assigned_vm) {
		this.assigned_vm = assigned_vm;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	//a VF is in use while it is assigned to a VM
	public boolean inUse(){
		return assigned_vm!=null;
	}

	@Override
	public int compareTo(Mxgpui_VF vf) {
		// Both VFs need a device. Order is the string order of the PCI ids, e.g. "0000:05:02.0"
		// before "0000:05:02.1".
		return this.device.getPciDevice().getId().compareTo(vf.getDevice().getPciDevice().getId());
	}
}
