package com.telnotix.mxGPUI_Service;

public class VirtualFunction implements Printable {
	public String id;
	public String name;

	public VirtualMachine vm;

	//function used to parse mxgpui vf, with the vm holding it, from vmware side vf
	static VirtualFunction parseFromMxVF_LinkVM(Mxgpui_VF vf){
		VirtualFunction objVF = parseFromMxVF(vf);
		// The VM is parsed without its own VF link, so nothing cycles.
		if(vf.getAssigned_vm() != null){
			objVF.vm = VirtualMachine.parseFromMxVM(vf.getAssigned_vm());
		}
		return objVF;
	}

	static VirtualFunction parseFromMxVF(Mxgpui_VF vf){
		VirtualFunction objVF = new VirtualFunction();
		objVF.id = vf.getDevice().getPciDevice().getId();
		objVF.name = vf.getDevice().getPciDevice().getDeviceName();
		return objVF;
	}

	@Override
	public String toString(){
		// With no VM the last field prints "null", e.g. "VF:0000:05:02.0|VF|null".
		return String.format("VF:%s|%s|%s", id,name,vm != null ? vm.id : null);
	}
}
