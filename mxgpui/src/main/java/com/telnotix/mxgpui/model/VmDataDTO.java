/*
 * Serializable holder for one host's VM list, with a check for whether any VM is available.
 */
package com.telnotix.mxgpui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VmDataDTO implements Serializable
{
	private static final long serialVersionUID = -3413192901872925908L;
	private String hostId;
	private ArrayList<VmDTO> vmList;
	
	public VmDataDTO()
	{
	}
	
	public VmDataDTO(String hostId)
	{
		this.hostId = hostId;
	}
	
	public String getHostId()
	{
		return hostId;
	}

	public void setHostId(String hostId)
	{
		this.hostId = hostId;
	}

	public ArrayList<VmDTO> getVmList()
	{
		return vmList;
	}

	public void setVmList(ArrayList<VmDTO> vmList)
	{
		this.vmList = vmList;
	}
	
	public boolean getHasAvailableVm()
	{
		boolean hasAvailableVm = false;
		if(vmList != null)
		{
			for(VmDTO vmDTO : vmList)
			{
				// Available means no vfId and powered off. A null or empty list, or a list where
				// every VM is running or holds a VF, gives false.
				if(vmDTO.getVfId() == null && !vmDTO.getIsPoweredOn())
				{
					hasAvailableVm = true;
					break;
				}
			}
		}
		return hasAvailableVm;
	}
}
