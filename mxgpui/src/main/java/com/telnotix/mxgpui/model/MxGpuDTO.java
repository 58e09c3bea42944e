/*
 * Serializable view of one GPU and its virtual functions. The GPU constructor wraps each service
 * VirtualFunction in a VfDTO, and the counting methods derive GPU-level figures from each VfDTO's
 * VM and status.
 */
package com.telnotix.mxgpui.model;

import com.telnotix.mxGPUI_Service.GPU;
import com.telnotix.mxGPUI_Service.VirtualFunction;

import java.io.Serializable;
import java.util.ArrayList;

public class MxGpuDTO implements Serializable
{
	private static final long serialVersionUID = -6461281557893319200L;
	private String gpuName;
	private String gpuId;
	private int maxVfNumber;
	private ArrayList<VfDTO> vfList;
	
	public MxGpuDTO()
	{
	}
	
	public MxGpuDTO(String gpuName, String gpuId)
	{
		this.gpuName = gpuName;
		this.gpuId = gpuId;
	}
	
	/**
	 * Copies name, id and max_vf_num. When vf_list is null, vfList stays null rather than empty,
	 * and every counting method below then returns 0 or false.
	 */
	public MxGpuDTO(GPU gpu)
	{
		this.gpuName = gpu.name;
		this.gpuId = gpu.id;
		this.maxVfNumber = gpu.max_vf_num;
		if(gpu.vf_list != null)
		{
			this.vfList = new ArrayList<VfDTO>(gpu.vf_list.length);
			for(VirtualFunction vf : gpu.vf_list)
			{
				VfDTO vfDTO = new VfDTO(vf);
				vfList.add(vfDTO);
			}
		}
	}

	public String getGpuName()
	{
		return gpuName;
	}
	
	public void setGpuName(String gpuName)
	{
		this.gpuName = gpuName;
	}

	public String getGpuId()
	{
		return gpuId;
	}
	
	public void setGpuId(String gpuId)
	{
		this.gpuId = gpuId;
	}
	
	public ArrayList<VfDTO> getVfList()
	{
		return vfList;
	}

	public void setVfList(ArrayList<VfDTO> vfList)
	{
		this.vfList = vfList;
	}
	
	public int getUnassignedVfCount()
	{
		int vfCount = 0;
		if(vfList != null)
		{
			for(VfDTO vfDTO : vfList)
			{
				if(vfDTO.getVm() == null)
				{
					vfCount++;
				}
			}
		}
		return vfCount;
	}
	
	public int getAssignedVfCount()
	{
		int vfCount = 0;
		if(vfList != null)
		{
			for(VfDTO vfDTO : vfList)
			{
				// A running VM gives status IN_USE, so such a VF counts neither here nor as
				// unassigned. For example, one VF without a VM, one with a stopped VM and one with
				// a running VM give 1 here and 1 unassigned.
				if(vfDTO.getVm() != null && vfDTO.getVfStatus().equals(VfDTO.STATUS_ASSIGNED))
				{
					vfCount++;
				}
			}
		}
		return vfCount;
	}
	
	public boolean getHasVfInUse()
	{
		return getHasVfStatus(VfDTO.STATUS_IN_USE);
	}
	
	private boolean getHasVfStatus(String status)
	{
		boolean hasVfStatus = false;
		if(vfList != null)
		{
			for(VfDTO vfDTO : vfList)
			{
				// Calling equals on the argument lets a null vfStatus simply not match.
				if(status.equals(vfDTO.getVfStatus()))
				{
					hasVfStatus = true;
					break;
				}
			}
		}
		return hasVfStatus;
	}

	public int getMaxVfNumber()
	{
		return maxVfNumber;
	}

	public void setMaxVfNumber(int maxVfNumber)
	{
		this.maxVfNumber = maxVfNumber;
	}
}
