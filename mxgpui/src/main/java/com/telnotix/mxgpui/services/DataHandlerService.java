/*
 * Declares the operations ServicesController delegates to, one per endpoint: reading data centers,
 * hosts, GPUs, VFs and VMs, changing a GPU's VF count, and assigning or unassigning VFs for VMs on
 * a host, each returning an ActionResult.
 */
package com.telnotix.mxgpui.services;

import com.telnotix.mxgpui.mvc.ActionResult;

public interface DataHandlerService {
    public ActionResult getDataCenters();
    public ActionResult getHostsForDataCenter(String dataCenterId);
    public ActionResult getMxGPUsForHost(String viHostId, int start, int size);
    public ActionResult getVMsForHost(String viHostId, int start, int size);
    public ActionResult getVFsForMxGPU(String viHostId, String gpuId);
    public ActionResult updateMxGPU(String viHostId, String gpuId, int vfCount);
    public ActionResult assignVF(String viHostId, String vmId, String vfId);
    public ActionResult unassignVF(String viHostId, String vmId);
    public ActionResult unassignAllVMVFs(String viHostId);
    public ActionResult getDataCenter(String viDataCenterId);
    public ActionResult getHost(String viHostId);
    
}
