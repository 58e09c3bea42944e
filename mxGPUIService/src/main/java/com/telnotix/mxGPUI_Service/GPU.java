/*
 * Converts an Mxgpui_GPU into a printable GPU record, taking id and name from its physical
 * function and host_id from its parent, then converting its first vf_num virtual functions into
 * vf_list.
 */
package com.telnotix.mxGPUI_Service;

public class GPU implements Printable {
	public int max_vf_num;
	public int vf_num;
	public String host_id;

	public String id;
	public String name;

	public VirtualFunction[] vf_list;
	
	//function used to parse mxgpui gpu from vmware side gpu
	static GPU parseFromMxGPU(Mxgpui_GPU gpu){
		GPU objGPU = new GPU();
		objGPU.id = gpu.getPf().getId();
		objGPU.host_id = gpu.getParent().getObjectID();
		objGPU.name = gpu.getPf().getDeviceName();
		objGPU.vf_num = gpu.getVfnum();
		objGPU.vf_list = new VirtualFunction[objGPU.vf_num];
		// With an 8-entry VF list and getVfnum of 4, max_vf_num is 8 and vf_list holds 4, so
		// getVfnum must not exceed the list size.
		objGPU.max_vf_num = gpu.getVflist().size();
		for(int i = 0; i < objGPU.vf_num; i++){
			objGPU.vf_list[i] = VirtualFunction.parseFromMxVF_LinkVM(gpu.getVflist().get(i));
		}
		return objGPU;
	}

	@Override
	public String toString(){
		return String.format("GPU:%s|%s|%d", id,name,vf_num);
	}
}
