/*
 * Represents one datacenter and fills its host list. scanHosts asks Mxgpui_Helper.getProperty for
 * the HostSystem objects reachable from the datacenter's reference and builds an Mxgpui_Host for
 * each result. Each property handler copies its matching property into that host, and the list is
 * then sorted. scanAll then descends into each host. Lookup, logging and object-ID methods read
 * the fields and the list left by the last scan, so setMor must come before scanning.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostHardwareInfo;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.RuntimeFaultFaultMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.wbem.WBEMException;

public class Mxgpui_Datacenter implements Comparable<Mxgpui_Datacenter>{
    private static final Mxgpui_Connection conn = new Mxgpui_Connection();
    private Mxgpui_VCenter parent;
    private ArrayList<Mxgpui_Host> hostlist=null;
	private ManagedObjectReference mor=null;
	private String name=null;
	public Mxgpui_VCenter getParent() {
		return parent;
	}
	
	public ManagedObjectReference getMor() {
		return mor;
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
	public ArrayList<Mxgpui_Host> getHostlist() {
		return hostlist;
	}
	public Mxgpui_Datacenter(Mxgpui_VCenter parent){
		this.parent=parent;
		this.hostlist=new ArrayList<Mxgpui_Host>();
	 }
	
	/**
	 * Each handler carries the property name it serves and acts only on a DynamicProperty with
	 * that name, so every handler can run over every property of a host.
	 */
	private class PropName extends Mxgpui_PropertyType{
		public PropName(){
			this.name="name";
		}
		@Override
		public void doCall(DynamicProperty dp, Object o) {
			Mxgpui_Host h=(Mxgpui_Host)o;
			if(dp.getName().equals(this.name)){
				h.setName(dp.getVal().toString());
			}
		}
	}
	
	private class PropConfig extends Mxgpui_PropertyType{
		public PropConfig(){
			this.name="config";
		}
		@Override
		public void doCall(DynamicProperty dp, Object o) {
			Mxgpui_Host h=(Mxgpui_Host)o;
			if(dp.getName().equals(this.name)){
				h.setConfig((HostConfigInfo)dp.getVal());
			} 
		}
	}
	
	private class PropHardware extends Mxgpui_PropertyType{
		public PropHardware(){
			this.name="hardware";
		}
		@Override
		public void doCall(DynamicProperty dp, Object o) {
			Mxgpui_Host h=(Mxgpui_Host)o;
			if(dp.getName().equals(this.name)){
				h.setHardware((HostHardwareInfo)dp.getVal());
			}
		}
	}
	
	private class PropSummary extends Mxgpui_PropertyType{
		public PropSummary(){
			this.name="summary";
		}
		@Override
		public void doCall(DynamicProperty dp, Object o) {
			Mxgpui_Host h=(Mxgpui_Host)o;
			if(dp.getName().equals(this.name)){
				HostListSummary summary=(HostListSummary)dp.getVal();
				summary.getConfig().getProduct();
			}
		}
	}

	private class PropCfgMgr extends Mxgpui_PropertyType{
		public PropCfgMgr(){
			this.name="configManager";
		}
		@Override
		public void doCall(DynamicProperty dp, Object o) {
			Mxgpui_Host h=(Mxgpui_Host)o;
			if(dp.getName().equals(this.name)){
				h.setCfgmgr((HostConfigManager)dp.getVal());
			}
		}
	}
	
	public void scanHosts() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg{
		// Clearing first makes a rescan replace the earlier hosts instead of appending duplicates.
		hostlist.clear();
		//This part is for Host
		HashMap<String, List<Mxgpui_PropertyType>> plist=null;
		HashMap<ManagedObjectReference, HashMap<String[], String[]>> stlist=null;
	
		//begin to get mor list. Recursion (Folder->DC,Cluster,Host)
		List<ObjectContent> ochosts=null;
		
		plist=new HashMap<String, List<Mxgpui_PropertyType>>();
		List<Mxgpui_PropertyType> hostpropertylist=new ArrayList<Mxgpui_PropertyType>();
		hostpropertylist.add(new PropName());
		hostpropertylist.add(new PropConfig());
		hostpropertylist.add(new PropHardware());
		hostpropertylist.add(new PropSummary());
		hostpropertylist.add(new PropCfgMgr());
		
		// Handlers are later looked up by each result's managed type, so results are expected to
		// be HostSystem objects, the only key here.
		plist.put("HostSystem", hostpropertylist);
		stlist=new HashMap<ManagedObjectReference, HashMap<String[], String[]>>();
		HashMap<String[],String[]> sv=new HashMap<String[],String[]>();
		
		// Each key array holds a managed type, the property to follow and a spec name, and each
		// value lists the spec names to continue with. Datacenter.hostFolder leads to
		// VisitFolders, which follows Folder.childEntity into crToH, dcToHf and itself, and crToH
		// follows ComputeResource.host. Array keys hash by identity, so this map can be iterated
		// but not queried with equal arrays.
		sv.put(new String[]{"ComputeResource","host","crToH"}, new String[0]);
		sv.put(new String[]{"Datacenter","hostFolder","dcToHf"}, new String[]{"VisitFolders"});			
		sv.put(new String[]{"Folder","childEntity","VisitFolders"}, new String[]{"crToH","dcToHf","VisitFolders"});
		
		// The walk starts at this datacenter's reference, so mor must already be set.
		stlist.put(this.mor,sv);
		ochosts=Mxgpui_Helper.getProperty(plist, stlist);
		
		for(Iterator<ObjectContent> iochosts=ochosts.iterator();iochosts.hasNext();){
			ObjectContent och=iochosts.next();
			List<DynamicProperty> dplist=och.getPropSet();
			Mxgpui_Host h=new Mxgpui_Host(this);//set parent
			h.setMor(och.getObj());
			for(DynamicProperty dp:dplist){
				for(Mxgpui_PropertyType pt:plist.get(och.getObj().getType())){
					pt.doCall(dp, h);
				}
			}
			this.hostlist.add(h);
		}
		
		// Uses Mxgpui_Host's own ordering, so printing and scanAll visit hosts in a stable order.
		Collections.sort(hostlist);
		
	}
	
	public void scanAll() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg,WBEMException{
		this.scanHosts();
		for(Mxgpui_Host h:this.hostlist){
			h.scanAll();
		}
	 }
	
	public void print(int base){
		String prefix="";
		// One tab per nesting level; hosts print one level deeper, and the closing brace is logged
		// without the prefix.
		for(int i=0;i<base;i++)prefix+="\t";
		conn.getLogger().info(String.format(prefix+"name:%s",this.name));
		conn.getLogger().info(String.format(prefix+"\tHosts#:%d{",this.hostlist.size()));
		for(Mxgpui_Host h:hostlist) h.print(base+1);
		conn.getLogger().info(String.format("}"));
	}
	
	public String getObjectID(){
		// With a mor value of datacenter-21 this yields urn:vmomi:Datacenter:datacenter-21:
		// followed by the GUID stored by Mxgpui_Connection. Any slash becomes %252F, a slash
		// percent-encoded twice, since %25 is the encoded percent sign.
		return String.format("urn:vmomi:Datacenter:%s:%s",this.mor.getValue(),conn.getService_guid()).replace("/", "%252F");
	}
	
	  /**
	   * Linear search over the hosts from the last scan; returns null when no host has that
	   * reference value.
	   */
	  public Mxgpui_Host findHostByMorVal(String morval){
	        for(Mxgpui_Host h:this.hostlist){
	        	if(h.getMor().getValue().equals(morval))
	        		return h;
	        }
	        return null;
	    }

	@Override
	public int compareTo(Mxgpui_Datacenter dc) {
		return this.getName().compareTo(dc.getName());
	}
  
  
}
