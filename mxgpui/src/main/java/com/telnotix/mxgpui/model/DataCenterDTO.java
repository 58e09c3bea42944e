/*
 * Holds one datacenter row of the plugin: its name, its id and its host count, fixed at
 * construction because only getters follow.
 */
package com.telnotix.mxgpui.model;

import java.io.Serializable;

public class DataCenterDTO implements Serializable
{
	private static final long serialVersionUID = -2203410958237781534L;
	private String name;
	private String dcId;
	private int hostCount;

	public DataCenterDTO(String name, String dcId, int hostCount)
	{
		this.name = name;
		this.dcId = dcId;
		this.hostCount = hostCount;
	}

	public String getName()
	{
		return name;
	}

	public String getDcId()
	{
		return dcId;
	}

	public int getHostCount()
	{
		return hostCount;
	}
}
