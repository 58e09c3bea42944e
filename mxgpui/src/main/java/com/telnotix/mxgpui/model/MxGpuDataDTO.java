/*
 * Serializable holder for one host's GPU list, with summaries computed over it on each call: the
 * largest VF limit, and whether any GPU has unassigned or assigned VFs.
 */
package com.telnotix.mxgpui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MxGpuDataDTO implements Serializable
{
	private static final long serialVersionUID = -7780295862772762431L;
	private String hostId;
	private ArrayList<MxGpuDTO> gpuList;
	
	public MxGpuDataDTO()
	{
	}

	public MxGpuDataDTO(String hostId)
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

	public int getGlobalMaxVfNumber()
	{
		// Starting at 1 keeps the result at least 1. A null or empty list, or GPUs whose limits
		// are all 0, give 1, while limits of 2 and 4 give 4.
		int globalMaxVfNumber = 1;
		if(gpuList != null)
		{
			for(MxGpuDTO mxGpuDTO : gpuList)
			{
				if(mxGpuDTO.getMaxVfNumber() > globalMaxVfNumber)
				{
					globalMaxVfNumber = mxGpuDTO.getMaxVfNumber();
				}
			}
		}
		return globalMaxVfNumber;
	}

	public ArrayList<MxGpuDTO> getGpuList()
	{
		return gpuList;
	}

	public void setGpuList(ArrayList<MxGpuDTO> gpuList)
	{
		this.gpuList = gpuList;
	}
	
	public boolean getHasUnassignedVf()
	{
		boolean hasUnassignedVf = false;
		// A null list gives false, and the loop stops at the first GPU with a matching VF.
		if(gpuList != null)
		{
			for(MxGpuDTO mxGpuDTO : gpuList)
			{
				if(mxGpuDTO.getUnassignedVfCount() > 0)
				{
					hasUnassignedVf = true;
					break;
				}
			}
		}
		return hasUnassignedVf;
	}
	
	public boolean getHasAssignedVf()
	{
		boolean hasAssignedVf = false;
		if(gpuList != null)
		{
			for(MxGpuDTO mxGpuDTO : gpuList)
			{
				if(mxGpuDTO.getAssignedVfCount() > 0)
				{
					hasAssignedVf = true;
					break;
				}
			}
		}
		return hasAssignedVf;
	}
}
