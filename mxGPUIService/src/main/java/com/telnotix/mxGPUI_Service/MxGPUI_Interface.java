/*
 * Declares the service calls over the vSphere inventory. The paged listings go from a datacenter
 * to its hosts, and from a host to its VMs and GPUs, and then from a GPU to its VFs. applyGPUConf
 * and assignVF act on GPU and VM records. Every query returns an MxGPUI_Result. The throws clauses
 * let vSphere SDK faults and MxGPUIException reach callers.
 */
package com.telnotix.mxGPUI_Service;

import com.vmware.vim25.ConcurrentAccessFaultMsg;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidCollectorVersionFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.NotFoundFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.VmConfigFaultFaultMsg;

public interface MxGPUI_Interface {	
	/**
	 * Declares the widest fault list of all the calls, the same set that applyGPUConf and assignVF
	 * declare.
	 */
	public String echo(String input)  throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg, NotFoundFaultMsg, MxGPUIException;
	/**
	 * start and num select a page of the full list: num items from index start, where num 0 means
	 * all that are left.
	 */
	public MxGPUI_Result getDatacenterList(int start, int num) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException;
	/**
	 * Takes a Datacenter record's id and pages the result the same way as getDatacenterList.
	 */
	public MxGPUI_Result getHostList(String datacenter_id, int start, int num) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException;
	/**
	 * Returns a single host, looked up by the id that a Host record carries, with no paging.
	 */
	public MxGPUI_Result getHostByID(String host_id) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException;
	/**
	 * Takes a host id and pages with start and num like the other listings.
	 */
	public MxGPUI_Result getVMList(String host_id, int start, int num) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException;
	/**
	 * Takes the same host id and paging as getVMList, but it lists the host's GPUs.
	 */
	public MxGPUI_Result getGPUList(String host_id, int start, int num) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException;
	/**
	 * Takes a whole GPU record, not an id, to say which GPU's virtual functions to list.
	 */
	public MxGPUI_Result getVFList(GPU gpu, int start, int num) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, MxGPUIException;
	/**
	 * Submits a GPU record and may raise the full set of vSphere faults declared by echo.
	 */
	public MxGPUI_Result applyGPUConf(GPU gpu) throws NotFoundFaultMsg, RuntimeFaultFaultMsg, InvalidPropertyFaultMsg, MxGPUIException, ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg;
	/**
	 * The VirtualMachine parameter carries the requested assignment.
	 */
	public MxGPUI_Result assignVF(VirtualMachine allocation) throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, InvalidCollectorVersionFaultMsg, InvalidPropertyFaultMsg, MxGPUIException;
	/**
	 * Declares no result and no checked exceptions, so callers need no fault handling around it.
	 */
	public void expireConnection();
}
