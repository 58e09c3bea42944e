package com.telnotix.mxGPUI_Service;

public class VirtualMachine implements Printable {
	public boolean power_state;

	public String id;
	public String name;
	public String host_id;

	public VirtualFunction vf;

	//function used to parse mxgpui vm, with the vf it holds, from vmware side vm
	static VirtualMachine parseFromMxVM_LinkVF(Mxgpui_VM vm){
		VirtualMachine objVM = parseFromMxVM(vm);
		// The VF is parsed without its VM link, so nothing cycles.
		if(vm.getVflist().size() > 0){
			objVM.vf = VirtualFunction.parseFromMxVF(vm.getVflist().get(0));
		}
		return objVM;
	}

	static VirtualMachine parseFromMxVM(Mxgpui_VM vm){
		VirtualMachine objVM = new VirtualMachine();
		objVM.id = vm.getObjectID();
		objVM.name = vm.getName();
		objVM.host_id = vm.getParent().getObjectID();
		// true only when the VM is powered on.
		objVM.power_state = vm.isRunning();
		return objVM;
	}

	@Override
	public String toString(){
		return String.format("VM:%s|%s|%b", id,name,power_state);
	}
}
