/*
 * Serializable holder for one virtual function: its name, its id, an optional VmDTO and a status
 * string drawn from the three constants below.
 */
package com.telnotix.mxgpui.model;

import com.telnotix.mxGPUI_Service.VirtualFunction;

import java.io.Serializable;

public class VfDTO implements Serializable
{
	private static final long serialVersionUID = 7348504829126798209L;
	private String vfName;
	private String vfId;
	private String vfStatus;
	private VmDTO vm;
	
	public final static String STATUS_ASSIGNED = "ASSIGNED";
	public final static String STATUS_UNASSIGNED = "UNASSIGNED";
	public final static String STATUS_IN_USE = "IN_USE";
	
	public VfDTO()
	{
	}
	
	public VfDTO(String vfName, String vfId, String vfStatus)
	{
		this.vfName = vfName;
		this.vfId = vfId;
		this.vfStatus = vfStatus;
	}
	
	/**
	 * The status is derived from the service VM. No VM gives UNASSIGNED, a VM whose power_state is
	 * true gives IN_USE, and a VM that is off gives ASSIGNED.
	 */
	public VfDTO(VirtualFunction vf)
	{
		this.vfName = vf.name;
		this.vfId = vf.id;
		if(vf.vm != null)
		{
			this.vm = new VmDTO(vf.vm);
			vfStatus = vf.vm.power_state ? VfDTO.STATUS_IN_USE : VfDTO.STATUS_ASSIGNED;
		}
		else
		{
			vfStatus = VfDTO.STATUS_UNASSIGNED;
		}
	}
	
	// For DTOs shown in the list without any VM
	public VfDTO(String vfName, String vfId)
	{
		// Status and VM both stay null here, so MxGpuDTO counts such an entry as unassigned but
		// matches it against no status.
		this.vfName = vfName;
		this.vfId = vfId;
	}

	public String getVfName()
	{
		return vfName;
	}

	public void setVfName(String vfName)
	{
		this.vfName = vfName;
	}

	public String getVfId()
	{
		return vfId;
	}

	public void setVfId(String vfId)
	{
		this.vfId = vfId;
	}

	public String getVfStatus()
	{
		return vfStatus;
	}

	public void setVfStatus(String vfStatus)
	{
		this.vfStatus = vfStatus;
	}

	public VmDTO getVm()
	{
		return vm;
	}

	public void setVm(VmDTO vm)
	{
		this.vm = vm;
	}
}
