/*
 * Builds a printable datacenter summary from an Mxgpui_Datacenter, keeping its object id, name and
 * host count for toString.
 */
package com.telnotix.mxGPUI_Service;

public class Datacenter implements Printable{
	public int host_num;
	
	public String id;
	public String name;
	
	//function used to parse mxgpui datacenter from vmware side datacenter
	static Datacenter parseFromMxDc(Mxgpui_Datacenter dc){
		Datacenter objDC = new Datacenter();
		objDC.id = dc.getObjectID();
		// A null host list counts as zero hosts.
		objDC.host_num = null != dc.getHostlist() ? dc.getHostlist().size() : 0;
		objDC.name = dc.getName();
		return objDC;
	}
	
	@Override
	public String toString(){
		return String.format("Datacenter:%s|%s|%d", id,name,host_num);
	}
}
