/*
 * Summarises an Mxgpui_Host as a printable Host: parent datacenter id, name, GPU and VM counts,
 * and the largest VF list size found among its GPUs.
 */
package com.telnotix.mxGPUI_Service;

public class Host implements Printable {
	public int vm_num;
	public int gpu_num;
	public int max_vf_num;
	
	public String id;
	public String dc_id;
	public String name;
	
	static Host parseFromMxHost(Mxgpui_Host host){
		Host objHost = new Host();
		objHost.dc_id = host.getParent().getObjectID();
		objHost.gpu_num = host.getGpulist().size();
		objHost.id = host.getObjectID();
		objHost.name = host.getName();
		objHost.vm_num = host.getVmlist().size();
		// keep the largest VF list size among all GPUs of this host
		for(Mxgpui_GPU gpu : host.getGpulist()){
			// GPUs with VF lists of 4 and 8 give 8, and a host with no GPUs keeps the default 0.
			if(gpu.getVflist().size() > objHost.max_vf_num){
				objHost.max_vf_num = gpu.getVflist().size();
			}
		}
		return objHost;
	}
	
	@Override
	public String toString(){
		return String.format("Host:%s|%s|%d", id,name,vm_num);
	}
}
