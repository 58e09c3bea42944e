/*
 * Keeps the top of the cached vCenter tree and rebuilds it on request. scanDatacenters asks
 * Mxgpui_Helper.getProperty for the name of each Datacenter reached from the root folder, builds
 * one Mxgpui_Datacenter per result and swaps in the sorted list. scanHosts and scanAll repeat
 * that, then have each datacenter scan itself. The find methods search whatever list the last scan
 * left, and return null before any scan.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.RuntimeFaultFaultMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.wbem.WBEMException;

/**
 * Root of the cached tree: the vCenter's datacenters, sorted by name; null before the first scan.
 */
public class Mxgpui_VCenter {
	private static final Mxgpui_Connection conn = new Mxgpui_Connection();
	private ArrayList<Mxgpui_Datacenter> dclist=null;

	public ArrayList<Mxgpui_Datacenter> getDclist() {
		return dclist;
	}

	/**
	 * Property handler that copies the "name" property onto the Mxgpui_Datacenter passed as o; any
	 * other property is ignored.
	 */
	private class PropName extends Mxgpui_PropertyType{
		public PropName(){
			this.name="name";
		}
		@Override
		public void doCall(DynamicProperty dp, Object o) {
			Mxgpui_Datacenter dc=(Mxgpui_Datacenter)o;
			if(dp.getName().equals(this.name)){
				dc.setName(dp.getVal().toString());
			}
		}
	}

	//the datacenters under the root folder, through its folders
	public void scanDatacenters() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg{
		HashMap<String, List<Mxgpui_PropertyType>> plist=new HashMap<String, List<Mxgpui_PropertyType>>();
		List<Mxgpui_PropertyType> dcpropertylist=new ArrayList<Mxgpui_PropertyType>();
		dcpropertylist.add(new PropName());
		plist.put("Datacenter", dcpropertylist);
		HashMap<ManagedObjectReference, HashMap<String[], String[]>> stlist=new HashMap<ManagedObjectReference, HashMap<String[], String[]>>();
		HashMap<String[],String[]> sv=new HashMap<String[],String[]>();
		// The one traversal entry for the root folder is keyed by Folder, childEntity and its own
		// name VisitFolders, which it also lists as the entry to follow next.
		sv.put(new String[]{"Folder","childEntity","VisitFolders"}, new String[]{"VisitFolders"});
		stlist.put(conn.getRootFolderRef(),sv);

		ArrayList<Mxgpui_Datacenter> dcs=new ArrayList<Mxgpui_Datacenter>();
		for(ObjectContent och:Mxgpui_Helper.getProperty(plist, stlist)){
			Mxgpui_Datacenter dc=new Mxgpui_Datacenter(this);
			dc.setMor(och.getObj());
			for(DynamicProperty dp:och.getPropSet()){
				// Every property is offered to each handler registered for the object's type, and
				// PropName acts only on "name".
				for(Mxgpui_PropertyType pt:plist.get(och.getObj().getType())){
					pt.doCall(dp, dc);
				}
			}
			dcs.add(dc);
		}
		Collections.sort(dcs);
		// The field is replaced only once the whole list is built, so a failing getProperty leaves
		// the previous list in place.
		dclist=dcs;
	}

	//the datacenters, then every host of each fully scanned
	public void scanHosts() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, WBEMException{
		scanDatacenters();
		// An exception from one datacenter ends the loop and leaves the later datacenters as they
		// were.
		for(Mxgpui_Datacenter dc:dclist){
			dc.scanAll();
		}
	}

	public void scanAll() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, WBEMException{
		scanHosts();
	}

	public Mxgpui_Datacenter findDatacenterByObjectID(String id){
		if(dclist==null) return null;
		for(Mxgpui_Datacenter dc:dclist){
			if(dc.getObjectID().equals(id))
				return dc;
		}
		return null;
	}

	public Mxgpui_Host findHostByObjectID(String id){
		if(dclist==null) return null;
		for(Mxgpui_Datacenter dc:dclist){
			for(Mxgpui_Host h:dc.getHostlist()){
				if(h.getObjectID().equals(id))
					return h;
			}
		}
		return null;
	}
}
