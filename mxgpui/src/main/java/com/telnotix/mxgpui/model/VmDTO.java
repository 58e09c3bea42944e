/*
 * Serializable holder for one VM: its name, its id, its power state and the id of the virtual
 * function attached to it, if any.
 */
package com.telnotix.mxgpui.model;

import com.telnotix.mxGPUI_Service.VirtualMachine;

import java.io.Serializable;

public class VmDTO implements Serializable
{
	private static final long serialVersionUID = -4621881072398064203L;
	private String vmName;
	private String vmId;
	private String vfId;
	/**
	 * False unless a constructor or setter sets it.
	 */
	private boolean isPoweredOn = false;
	
	public VmDTO()
	{
	}
	
	public VmDTO(String vmName, String vmId, boolean isPoweredOn)
	{
		this.vmName = vmName;
		this.vmId = vmId;
		this.isPoweredOn = isPoweredOn;
	}

	public VmDTO(VirtualMachine vm)
	{
		this.vmName = vm.name;
		this.vmId = vm.id;
		setIsPoweredOn(vm.power_state);
		// vfId stays null for a VM without a virtual function. VmDataDTO relies on that null,
		// together with power being off, when looking for an available VM.
		if(vm.vf != null)
		{
			this.vfId = vm.vf.id;
		}
	}

	public String getVmName()
	{
		return vmName;
	}

	public void setVmName(String vmName)
	{
		this.vmName = vmName;
	}

	public String getVmId()
	{
		return vmId;
	}

	public void setVmId(String vmId)
	{
		this.vmId = vmId;
	}
	
	public String getVfId()
	{
		return vfId;
	}
	
	public void setVfId(String vfId)
	{
		this.vfId = vfId;
	}

	public boolean getIsPoweredOn()
	{
		return isPoweredOn;
	}

	public void setIsPoweredOn(boolean isPoweredOn)
	{
		this.isPoweredOn = isPoweredOn;
	}
	
}
