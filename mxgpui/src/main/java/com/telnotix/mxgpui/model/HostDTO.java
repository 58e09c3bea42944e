/*
 * Serializable data holder describing one host: its id and name, how many VMs and GPUs it has, a
 * dcId and a maximum number of GPU partitions. It has no logic. Every field is read and written
 * through a plain getter and setter, and the counts are 0 when the no-argument constructor is
 * used.
 */
package com.telnotix.mxgpui.model;

import java.io.Serializable;

public class HostDTO implements Serializable
{
	/**
	 * Fixed so that serialized copies stay compatible after the class is recompiled.
	 */
	private static final long serialVersionUID = 6798349302265706341L;
	private String hostId;
	private String name;
	private int vmCount;
	private int gpuCount;
	private String dcId;
	private int maxGpuPartitions;
	
	public HostDTO()
	{
		
	}
	
	public HostDTO(String hostId, String name, int vmCount, int gpuCount, String dcId, int maxGpuPartitions)
	{
		super();
		this.hostId = hostId;
		this.name = name;
		this.vmCount = vmCount;
		this.gpuCount = gpuCount;
		this.dcId = dcId;
		this.maxGpuPartitions = maxGpuPartitions;
	}

	public String getHostId()
	{
		return hostId;
	}
	public void setHostId(String hostId)
	{
		this.hostId = hostId;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}

	public int getVmCount()
	{
		return vmCount;
	}

	public void setVmCount(int vmCount)
	{
		this.vmCount = vmCount;
	}

	public int getGpuCount()
	{
		return gpuCount;
	}

	public void setGpuCount(int gpuCount)
	{
		this.gpuCount = gpuCount;
	}

	public String getDcId()
	{
		return dcId;
	}

	public void setDcId(String dcId)
	{
		this.dcId = dcId;
	}

	public int getMaxGpuPartitions()
	{
		return maxGpuPartitions;
	}

	public void setMaxGpuPartitions(int maxGpuPartitions)
	{
		this.maxGpuPartitions = maxGpuPartitions;
	}
}
