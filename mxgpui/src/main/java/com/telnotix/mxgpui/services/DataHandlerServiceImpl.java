/*
 * Bridges the plugin's UI actions to an MxGPUI_Interface backend, turning each call into an
 * ActionResult that carries either DTOs or error fields. Each data operation follows the same
 * sequence: log the call and its arguments, build an ActionResult with the resource bundle, call
 * the backend (usually timed), translate the returned status and content array into DTOs or error
 * fields, then log the outcome through logActionResult. Reads expect status RESULT with content
 * holding size entries, and writes expect SUCCESS. On any other status, content[0] is read as the
 * error code and content[1] as the message. Exceptions raised by the backend work are caught and
 * reported with code -1. One backend instance, built in the constructor, serves every call and has
 * its connection expired when a client session ends.
 */
package com.telnotix.mxgpui.services;

import com.telnotix.mxGPUI_Service.Datacenter;
import com.telnotix.mxGPUI_Service.GPU;
import com.telnotix.mxGPUI_Service.Host;
import com.telnotix.mxGPUI_Service.MxGPUI_Error;
import com.telnotix.mxGPUI_Service.MxGPUI_Interface;
import com.telnotix.mxGPUI_Service.MxGPUI_InterfaceImpl;
import com.telnotix.mxGPUI_Service.MxGPUI_Result;
import com.telnotix.mxGPUI_Service.MxGPUI_ResultStatus;
import com.telnotix.mxGPUI_Service.VirtualFunction;
import com.telnotix.mxGPUI_Service.VirtualMachine;
import com.telnotix.mxgpui.model.DataCenterDTO;
import com.telnotix.mxgpui.model.HostDTO;
import com.telnotix.mxgpui.model.MxGpuDTO;
import com.telnotix.mxgpui.model.MxGpuDataDTO;
import com.telnotix.mxgpui.model.VfDTO;
import com.telnotix.mxgpui.model.VmDTO;
import com.telnotix.mxgpui.model.VmDataDTO;
import com.telnotix.mxgpui.mvc.ActionResult;
import com.vmware.vise.security.ClientSessionEndListener;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Also implements ClientSessionEndListener, so the same object that serves requests is told when a
 * client session ends and can expire the shared backend connection.
 */
public class DataHandlerServiceImpl implements DataHandlerService, ClientSessionEndListener
{
	/***************************************************************************************************************************************************
	 * CONSTANTS
	 **************************************************************************************************************************************************/
	private static final Log _logger = LogFactory.getLog(DataHandlerServiceImpl.class);
	/**
	 * Bundle name handed to every ActionResult built here, paired with the action UID given as the
	 * first constructor argument.
	 */
	private final String RESOURCE_BUNDLE = "com_telnotix_mxgpui.properties";

	/***************************************************************************************************************************************************
	 * MEMBERS
	 **************************************************************************************************************************************************/
	private final MxGPUI_Interface _mxgpuiService;
	private final UserSessionService _userSessionService;

	/***************************************************************************************************************************************************
	 * Local method names
	 **************************************************************************************************************************************************/
	private static final String LOCAL_METHOD_GET_MXGPUS_FOR_HOST = "getMxGPUsForHost";

	/***************************************************************************************************************************************************
	 * SERVICE method names
	 **************************************************************************************************************************************************/
	private static final String SERVICE_METHOD_GET_GPU_LIST = "MxGPUI_Interface.getGPUList";

	/***************************************************************************************************************************************************
	 * Local method names
	 **************************************************************************************************************************************************/
	private static final String LOCAL_METHOD_GET_VFS_FOR_MXGPU = "getVFsForMxGPU";

	/***************************************************************************************************************************************************
	 * SERVICE method names
	 **************************************************************************************************************************************************/
	private static final String SERVICE_METHOD_GET_VF_LIST = "MxGPUI_Interface.getVFList";

	/***************************************************************************************************************************************************
	 * Local method names
	 **************************************************************************************************************************************************/
	private static final String LOCAL_METHOD_GET_VMS_FOR_HOST = "getVMsForHost";

	/***************************************************************************************************************************************************
	 * SERVICE method names
	 **************************************************************************************************************************************************/
	private static final String SERVICE_METHOD_GET_VM_LIST = "MxGPUI_Interface.getVMList";

	/***************************************************************************************************************************************************
	 * Local method names
	 **************************************************************************************************************************************************/
	private static final String LOCAL_METHOD_GET_DATA_CENTERS = "getDataCenters";

	/***************************************************************************************************************************************************
	 * SERVICE method names
	 **************************************************************************************************************************************************/
	private static final String SERVICE_METHOD_GET_DATACENTER_LIST = "MxGPUI_Interface.getDatacenterList";

	/***************************************************************************************************************************************************
	 * Local method names
	 **************************************************************************************************************************************************/
	private static final String LOCAL_METHOD_GET_HOSTS_FOR_DATA_CENTER = "getHostsForDataCenter";

	/***************************************************************************************************************************************************
	 * SERVICE method names
	 **************************************************************************************************************************************************/
	private static final String SERVICE_METHOD_GET_HOST_LIST = "MxGPUI_Interface.getHostList";
	
	/***************************************************************************************************************************************************
	 * Local method names
	 **************************************************************************************************************************************************/
	private static final String LOCAL_METHOD_UPDATE_MXGPU = "updateMxGPU";

	/***************************************************************************************************************************************************
	 * SERVICE method names
	 **************************************************************************************************************************************************/
	private static final String SERVICE_METHOD_APPLY_GPU_CONF = "MxGPUI_Interface.applyGPUConf";

	/***************************************************************************************************************************************************
	 * Local method names
	 **************************************************************************************************************************************************/
	private static final String LOCAL_METHOD_ASSIGN_VF = "assignVF";
	/**
	 * unassignVF calls the backend's assignVF, so its timing is logged under
	 * SERVICE_METHOD_ASSIGN_VF rather than under a service name of its own.
	 */
	private static final String LOCAL_METHOD_UNASSIGN_VF = "unassignVF";
	/**
	 * unassignAllVMVFs also drives the backend's assignVF, once per VM, but logs no elapsed time.
	 */
	private static final String LOCAL_METHOD_UNASSIGN_ALL_VM_VFS = "unassignAllVMVFs";

	/***************************************************************************************************************************************************
	 * SERVICE method names
	 **************************************************************************************************************************************************/
	private static final String SERVICE_METHOD_ASSIGN_VF = "MxGPUI_Interface.assignVF";

	/***************************************************************************************************************************************************
	 * Local method names
	 **************************************************************************************************************************************************/
	private static final String LOCAL_METHOD_GET_DATA_CENTER = "getDataCenter";
	/**
	 * Used by getHost both as the action UID and as the name in its elapsed-time log line, where
	 * the other methods pass a SERVICE_METHOD_ name instead.
	 */
	private static final String LOCAL_METHOD_GET_HOST = "getHost";
	

	/***************************************************************************************************************************************************
	 * Additional local constants
	 **************************************************************************************************************************************************/
	private static final String COMMA = ",";
	private static final String DOT = ".";
	private static final String LEFT_BRACKET = "(";
	private static final String RIGHT_BRACKET = ")";
	/**
	 * Appended right after the method name in logElapsedTime, so the name passed in must not carry
	 * its own parentheses.
	 */
	private static final String ELAPSED_TIME = "(): elapsed time = ";
	private static final String MILLIS = " ms";
	/**
	 * Error code reported whenever an exception is caught, and by getDataCenter when an ID matches
	 * neither object type.
	 */
	private static final String UNEXPECTED_ERROR_CODE = "-1";
	/**
	 * getDataCenter matches these as substrings anywhere in the object ID, not as an exact type
	 * field, and it checks the host type first.
	 */
	private static final String VMWARE_OBJECT_TYPE_DATA_CENTER = "Datacenter";
	private static final String VMWARE_OBJECT_TYPE_HOST = "HostSystem";

	/***************************************************************************************************************************************************
	 * Additional constants
	 **************************************************************************************************************************************************/
	private static final String ACTION_RESULT_ACTION_UID = "actionUid";
	/**
	 * Keys read back from ActionResult.getJsonMap() by logActionResult; if they stop matching the
	 * names the map uses, errorCode reads as null and every call is logged as successful.
	 */
	private static final String ACTION_RESULT_ERROR_CODE = "errorCode";
	private static final String ACTION_RESULT_ERROR_OBJECT_ID = "errorObjectId";
	private static final String ACTION_RESULT_ERROR_MESSAGE = "errorMessage";
	private static final String ACTION_RESULT_ERROR_THROWABLE = "errorThrowable";
	/**
	 * These fragments assemble the single failure line in the order code, message, then object
	 * IDs, for example "getHost(h1) failed with error code = X, error message = Y, object ID =
	 * h1".
	 */
	private static final String LOG_SUCCESSFUL = " was successful";
	private static final String LOG_FAILED = " failed with error code = ";
	private static final String LOG_OBJECT_ID = ", object ID = ";
	private static final String LOG_ERROR_MESSAGE = ", error message = ";	

	/***************************************************************************************************************************************************
	 * Public constructor(s)
	 **************************************************************************************************************************************************/
	public DataHandlerServiceImpl(UserSessionService userSessionService, VimObjectReferenceService vimObjectReferenceService)
	{
		_userSessionService = userSessionService;
		// Each service instance creates its own backend object; every operation and sessionEnded
		// act on this one instance, so whatever connection it holds is shared across callers.
		_mxgpuiService = new MxGPUI_InterfaceImpl(userSessionService, vimObjectReferenceService);
	}

	/***************************************************************************************************************************************************
	 * DataHandlerService interface methods
	 **************************************************************************************************************************************************/
	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#getMxGPUsForHost(java.lang.String, int, int)
	 */
	@Override
	public ActionResult getMxGPUsForHost(String hostId, int pageIndex, int pageSize)
	{
		// Log the call
		Object[] args = new Object[] { hostId, pageIndex, pageSize };
		// Logged before the try block so the call is recorded even when the backend later throws.
		logLocalMethodCall(LOCAL_METHOD_GET_MXGPUS_FOR_HOST, args);

		// The method name doubles as the action UID that logActionResult prints at the end.
		ActionResult actionResult = new ActionResult(LOCAL_METHOD_GET_MXGPUS_FOR_HOST, RESOURCE_BUNDLE);
		MxGPUI_Result mxGPUlist = null;
		try
		{
			// tic is taken just before the backend call, so the logged time covers only getGPUList
			// and not the DTO building that follows.
			long tic = System.currentTimeMillis();
			mxGPUlist = _mxgpuiService.getGPUList(hostId, pageIndex, pageSize);
			logElapsedTime(SERVICE_METHOD_GET_GPU_LIST, tic);

			MxGpuDataDTO result = new MxGpuDataDTO(hostId);

			// Only RESULT counts as success for list reads. Content then holds size GPU entries,
			// each cast to GPU; any other object type raises ClassCastException, which the catch
			// block reports as code -1.
			if (mxGPUlist.status == MxGPUI_ResultStatus.RESULT) {
				// Create the list of GPU objects
				ArrayList<MxGpuDTO> gpuList = new ArrayList<MxGpuDTO>(mxGPUlist.size);
				// Iterates by the reported size rather than by the length of content, so only the
				// entries the backend counted are converted.
				for (int i = 0; i < mxGPUlist.size; i++) {
					GPU gpu = (GPU) mxGPUlist.content[i];
					gpuList.add(new MxGpuDTO(gpu));	
				}
				result.setGpuList(gpuList);
				actionResult.setLoadResult(true, null);
				actionResult.setResult(result, null);
			} else {
				// The operation returned an error
				actionResult.setLoadResult(false, null);
				// On a non-RESULT status the content array carries the error: element 1 is the
				// message wrapped into this text, and element 0 is the code passed on below.
				String errorMsg = "Failed to get MxGPUs for host (" + mxGPUlist.content[1] + ")";
				// hostId is recorded as the failing object so logActionResult can print it
				// alongside the code and message.
				actionResult.setErrorFields(mxGPUlist.content[0], errorMsg, hostId);
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setLoadResult(false, null);
			// e.getMessage() may be null, which string concatenation renders as "null" inside the
			// parentheses.
			String errorMsg = "Failed to get MxGPUs for host (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, hostId);
			// The cause is attached rather than e itself, and it is null for an exception thrown
			// without one; logActionResult prints a stack trace only for a non-null throwable.
			actionResult.setThrowable(e.getCause());
		}

		// Logged after every branch so success and each failure path end in one outcome line.
		logActionResult(actionResult, args);
		return actionResult;
	}

	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#getVMsForHost(java.lang.String, int, int)
	 */
	@Override
	public ActionResult getVMsForHost(String hostId, int pageIndex, int pageSize)
	{
		Object[] args = new Object[] { hostId, pageIndex, pageSize };
		logLocalMethodCall(LOCAL_METHOD_GET_VMS_FOR_HOST, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_GET_VMS_FOR_HOST, RESOURCE_BUNDLE);
		MxGPUI_Result vmList = null;
		try
		{
			long tic = System.currentTimeMillis();
			// Caller paging is forwarded unchanged, as in getMxGPUsForHost.
			vmList = _mxgpuiService.getVMList(hostId, pageIndex, pageSize);
			logElapsedTime(SERVICE_METHOD_GET_VM_LIST, tic);

			VmDataDTO result = new VmDataDTO(hostId);

			if (vmList.status == MxGPUI_ResultStatus.RESULT) {
				// Create the list of VM objects
				ArrayList<VmDTO> hostVmList = new ArrayList<VmDTO>(vmList.size);
				for (int i = 0; i < vmList.size; i++) {
					VirtualMachine vm = (VirtualMachine) vmList.content[i];
					// The DTO takes name, id and power state; the VF id is added next only when
					// the VM has a VF, so VMs without one leave it unset.
					VmDTO vmDTO = new VmDTO(vm.name, vm.id, vm.power_state);
					
					VirtualFunction vf = vm.vf;
					if (vf != null) {
						vmDTO.setVfId(vf.id);
					}

					hostVmList.add(vmDTO);
				}
				result.setVmList(hostVmList);
				actionResult.setLoadResult(true, null);
				actionResult.setResult(result, null);
			} else {
				// The operation returned an error
				actionResult.setLoadResult(false, null);
				String errorMsg = "Failed to get VMs for host (" + vmList.content[1] + ")";
				// The raw content[0] from the backend is passed through as the error code, not
				// mapped to a local value.
				actionResult.setErrorFields(vmList.content[0], errorMsg, hostId);
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setLoadResult(false, null);
			String errorMsg = "Failed to get VMs for host (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, hostId);
			actionResult.setThrowable(e.getCause());
		}

		logActionResult(actionResult, args);
		return actionResult;
	}

	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#getDataCenters()
	 */
	@Override
	public ActionResult getDataCenters()
	{
		Object[] args = new Object[] {};
		logLocalMethodCall(LOCAL_METHOD_GET_DATA_CENTERS, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_GET_DATA_CENTERS, RESOURCE_BUNDLE);
		MxGPUI_Result ret = null;
		try
		{
			long tic = System.currentTimeMillis();
			// Passes 0 for both paging values, as do the other whole-list calls in this class.
			ret = _mxgpuiService.getDatacenterList(0,0);
			logElapsedTime(SERVICE_METHOD_GET_DATACENTER_LIST, tic);

			if (ret.status == MxGPUI_ResultStatus.RESULT) {
				// Create the list of DataCenter objects
				ArrayList<DataCenterDTO> result = new ArrayList<DataCenterDTO>(ret.size);
				for (int i = 0; i < ret.size; i++) {
					Datacenter dc = (Datacenter) ret.content[i];
					result.add(new DataCenterDTO(dc.name, dc.id, dc.host_num));
				}
				actionResult.setLoadResult(true, null);
				actionResult.setResult(result, null);
			} else {
				// The operation returned an error
				actionResult.setLoadResult(false, null);
				// Message and code are set separately here with no object ID, since this call
				// takes no argument that could be named as the failing object.
				String errorMsg = "Failed to get data centers (" + ret.content[1] + ")";
				actionResult.setErrorLocalizedMessage(errorMsg);
				actionResult.setErrorCode(ret.content[0]);
			}
		}
		catch (Exception e)
		{
			actionResult.setLoadResult(false, null);
			String errorMsg = "Failed to get data centers (" + e.getMessage() + ")";
			// The two-argument setErrorFields overload is used because there is no ID to record.
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg);
			actionResult.setThrowable(e.getCause());
		}

		logActionResult(actionResult, args);
		return actionResult;
	}

	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#getHostsForDataCenter(java.lang.String)
	 */
	@Override
	public ActionResult getHostsForDataCenter(String dataCenterId)
	{
		Object[] args = new Object[] { dataCenterId };
		logLocalMethodCall(LOCAL_METHOD_GET_HOSTS_FOR_DATA_CENTER, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_GET_HOSTS_FOR_DATA_CENTER, RESOURCE_BUNDLE);
		MxGPUI_Result ret = null;
		try
		{
			long tic = System.currentTimeMillis();
			// Paging is fixed at 0, 0 here even though getMxGPUsForHost and getVMsForHost forward
			// caller paging.
			ret = _mxgpuiService.getHostList(dataCenterId, 0 ,0);
			logElapsedTime(SERVICE_METHOD_GET_HOST_LIST, tic);

			if (ret.status == MxGPUI_ResultStatus.RESULT) {
				// Create the list of Host objects
				ArrayList<HostDTO> result = new ArrayList<HostDTO>(ret.size);
				for (int i = 0; i < ret.size; i++) {
					Host host = (Host) ret.content[i];
					// HostDTO takes id before name, the reverse of DataCenterDTO and VmDTO, which
					// take name first; keep the argument order when editing.
					result.add(new HostDTO(host.id, host.name, host.vm_num, host.gpu_num, host.dc_id, host.max_vf_num));
				}
				actionResult.setLoadResult(true, null);
				actionResult.setResult(result, null);
			} else {
				// The operation returned an error
				actionResult.setLoadResult(false, null);
				String errorMsg = "Failed to get hosts for data center (" + ret.content[1] + ")";
				actionResult.setErrorFields(ret.content[0], errorMsg, dataCenterId);
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setLoadResult(false, null);
			String errorMsg = "Failed to get hosts for data center (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, dataCenterId);
			actionResult.setThrowable(e.getCause());
		}

		logActionResult(actionResult, args);
		return actionResult;
	}

	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#getVFsForMxGPU(java.lang.String, java.lang.String)
	 */
	@Override
	public ActionResult getVFsForMxGPU(String host_id, String gpuId) {

		Object[] args = new Object[] { host_id, gpuId };
		logLocalMethodCall(LOCAL_METHOD_GET_VFS_FOR_MXGPU, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_GET_VFS_FOR_MXGPU, RESOURCE_BUNDLE);
		MxGPUI_Result vfList = null;
		try
		{
			// The GPU sent to the backend carries only host_id and id; its other fields stay at
			// their defaults.
			GPU gpu = new GPU();
			gpu.host_id = host_id;
			gpu.id = gpuId;

			long tic = System.currentTimeMillis();
			vfList = _mxgpuiService.getVFList(gpu, 0 ,0);
			logElapsedTime(SERVICE_METHOD_GET_VF_LIST, tic);

			if (vfList.status == MxGPUI_ResultStatus.RESULT) {
				actionResult.setLoadResult(true, null);
				// State and VM details for each VF are derived in constructVfDTOList.
				actionResult.setResult(constructVfDTOList(vfList), null);
			}
			else {
				// The operation returned an error
				actionResult.setLoadResult(false, null);
				String errorMsg = "Failed to get mxGPUs for MxGPU (" + vfList.content[1] + ")";
				// Both IDs go into the object ID array, so a failure log lists the host and the
				// GPU as two entries.
				actionResult.setErrorFields(vfList.content[0], errorMsg, new String[] {host_id, gpuId});
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setLoadResult(false, null);
			String errorMsg = "Failed to get mxGPUs for MxGPU (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, new String[] {host_id, gpuId});
			actionResult.setThrowable(e.getCause());	
		}

		logActionResult(actionResult, args);
		return actionResult;
	}
	
	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#updateMxGPU(java.lang.String, java.lang.String, int)
	 */
	@Override
	public ActionResult updateMxGPU(String host_id, String gpuId, int vf_num) {

		Object[] args = new Object[] { host_id, gpuId };
		logLocalMethodCall(LOCAL_METHOD_UPDATE_MXGPU, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_UPDATE_MXGPU, RESOURCE_BUNDLE);
		MxGPUI_Result mxGPUupdateOperationResult = null;
		try
		{
			GPU gpu = new GPU();
			gpu.host_id = host_id;
			gpu.id = gpuId;
			// vf_num is the only configuration value sent; other GPU fields stay at their
			// defaults.
			gpu.vf_num = vf_num;

			long tic = System.currentTimeMillis();
			mxGPUupdateOperationResult = _mxgpuiService.applyGPUConf(gpu);
			logElapsedTime(SERVICE_METHOD_APPLY_GPU_CONF, tic);

			// Write operations succeed on SUCCESS, not RESULT; any other status, including RESULT,
			// is reported as a failure using content[0] and content[1].
			if (mxGPUupdateOperationResult.status == MxGPUI_ResultStatus.SUCCESS) {
				// setObjectChangedResult is used instead of setLoadResult, marking this as a
				// change, as in the other write methods.
				actionResult.setObjectChangedResult(true, null);
			}
			else {
				// The operation returned an error
				actionResult.setObjectChangedResult(false, null);
				String errorMsg = "Repartition failed (" + mxGPUupdateOperationResult.content[1] + ")";
				actionResult.setErrorFields(mxGPUupdateOperationResult.content[0], errorMsg, new String[] {host_id, gpuId});
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setObjectChangedResult(false, null);
			String errorMsg = "Repartition failed (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, new String[] {host_id, gpuId});
			actionResult.setThrowable(e.getCause());	
		}

		logActionResult(actionResult, args);
		return actionResult;
	}
	
	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#assignVF(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ActionResult assignVF(String host_id, String vmId, String vfId) {

		Object[] args = new Object[] { host_id, vmId, vfId };
		logLocalMethodCall(LOCAL_METHOD_ASSIGN_VF, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_ASSIGN_VF, RESOURCE_BUNDLE);
		MxGPUI_Result assignVFOperationResult = null;
		try
		{
			VirtualMachine vm = new VirtualMachine();
			vm.host_id = host_id;
			vm.id = vmId;
			// A fresh VirtualFunction holding only the id names the VF to attach, while the VM is
			// identified by host_id and id.
			vm.vf = new VirtualFunction();
			vm.vf.id = vfId;

			long tic = System.currentTimeMillis();
			assignVFOperationResult = _mxgpuiService.assignVF(vm);
			logElapsedTime(SERVICE_METHOD_ASSIGN_VF, tic);
	
			if (assignVFOperationResult.status == MxGPUI_ResultStatus.SUCCESS) {
				actionResult.setObjectChangedResult(true, null);
			}
			else {
				// The operation returned an error
				actionResult.setObjectChangedResult(false, null);

				String errorMsg = "Failed to assign mxGPU to VM (" + assignVFOperationResult.content[1] + ")";
				actionResult.setErrorFields(assignVFOperationResult.content[0], errorMsg, new String[] {host_id, vmId, vfId});
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setObjectChangedResult(false, null);
			String errorMsg = "Failed to assign mxGPU to VM (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, new String[] {host_id, vmId, vfId});
			actionResult.setThrowable(e.getCause());	
		}

		logActionResult(actionResult, args);
		return actionResult;
	}
	
	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#unassignVF(java.lang.String, java.lang.String)
	 */
	@Override
	public ActionResult unassignVF(String host_id, String vmId) {

		Object[] args = new Object[] { host_id, vmId };
		logLocalMethodCall(LOCAL_METHOD_UNASSIGN_VF, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_UNASSIGN_VF, RESOURCE_BUNDLE);
		MxGPUI_Result unAssignVFOperationResult = null;
		try
		{
			// A VM without a VF clears the assignment
			VirtualMachine vm = new VirtualMachine();
			vm.host_id = host_id;
			vm.id = vmId;

			long tic = System.currentTimeMillis();
			// This is the same backend call as assignVF, which is why its timing is logged under
			// the assignVF service name.
			unAssignVFOperationResult = _mxgpuiService.assignVF(vm);
			logElapsedTime(SERVICE_METHOD_ASSIGN_VF, tic);
	
			if (unAssignVFOperationResult.status == MxGPUI_ResultStatus.SUCCESS) {
				actionResult.setObjectChangedResult(true, null);
			}
			else {
				// The operation returned an error
				actionResult.setObjectChangedResult(false, null);

				String errorMsg = "Failed to unassign mxGPU from VM (" + unAssignVFOperationResult.content[1] + ")";
				actionResult.setErrorFields(unAssignVFOperationResult.content[0], errorMsg, new String[] {host_id, vmId});
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setObjectChangedResult(false, null);
			String errorMsg = "Failed to unassign mxGPU from VM (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, new String[] {host_id, vmId});
			actionResult.setThrowable(e.getCause());	
		}

		logActionResult(actionResult, args);
		return actionResult;
	}
	
	/**
	 * @see com.telnotix.mxgpui.services.DataHandlerService#unassignAllVMVFs(java.lang.String)
	 */
	@Override
	public ActionResult unassignAllVMVFs(String hostId) {

		Object[] args = new Object[] { hostId };
		logLocalMethodCall(LOCAL_METHOD_UNASSIGN_ALL_VM_VFS, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_UNASSIGN_ALL_VM_VFS, RESOURCE_BUNDLE);
		try
		{

			// Get list of VM-VFs
			MxGPUI_Result vmList = _mxgpuiService.getVMList(hostId, 0, 0);
			// Collects one line per failed VM, so a single error result can report every failure
			// rather than stopping at the first.
			StringBuffer errors = new StringBuffer();

			if (vmList.status == MxGPUI_ResultStatus.RESULT) {
				boolean errorOccurred = false;

				// Unassign the VF of each VM
				for (int i = 0; i < vmList.size; i++) {
					// The VM objects from the list itself are reused as requests, so their host
					// and id come straight from the backend.
					VirtualMachine vm = (VirtualMachine) vmList.content[i];
					// VMs without a VF are skipped and never sent to the backend.
					if (vm.vf != null) {
						// The id is saved before vm.vf is cleared because the error text needs it
						// afterwards; clearing vf turns the VM into an unassign request.
						String vfId = vm.vf.id;
						vm.vf = null;
						
						// Each VM is sent separately and nothing is rolled back, so VFs unassigned
						// before a failure stay unassigned.
						MxGPUI_Result applyOK = _mxgpuiService.assignVF(vm);

						// Only FAIL counts as an error here; any other status lets the loop go on
						// as if the VM succeeded. A failure adds a line such as "ERROR unassigning
						// mxGPU = vf1 from VM = vm7: message (code)".
						if (applyOK.status == MxGPUI_ResultStatus.FAIL) {
							errorOccurred = true;
							errors.append("ERROR unassigning mxGPU = ") .append(vfId).append(" from VM = ")
								.append(vm.id).append(": ").append(applyOK.content[1]).append(" (")
								.append(applyOK.content[0]).append(")").append("\n");
						}				
					}
				}

				// A single failure marks the whole operation as failed, with OPERATION_FAILED as
				// the code and all collected lines appended to the message.
				if (errorOccurred == true) {
					actionResult.setObjectChangedResult(false, null);
					String errorMsg = "Failed to unassign all VM-mxGPUs for host\n" + errors.toString();
					actionResult.setErrorFields(MxGPUI_Error.OPERATION_FAILED, errorMsg, hostId);
				}
				else {
					actionResult.setObjectChangedResult(true, null);
				}				
			}
			else {
				// Reached when the VM list itself could not be read, in which case no unassignment
				// was attempted.
				actionResult.setObjectChangedResult(false, null);
				String errorMsg = "Failed to unassign all VM-mxGPUs for host (" + vmList.content[1] + ")";
				actionResult.setErrorFields(vmList.content[0], errorMsg, hostId);				
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setObjectChangedResult(false, null);
			String errorMsg = "Failed to unassign all VM-mxGPUs for host (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, hostId);
			actionResult.setThrowable(e.getCause());	
		}

		logActionResult(actionResult, args);
		return actionResult;
	}
	
	@Override
	public ActionResult getDataCenter(String objectId)
	{
		Object[] args = new Object[] { objectId };
		logLocalMethodCall(LOCAL_METHOD_GET_DATA_CENTER, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_GET_DATA_CENTER, RESOURCE_BUNDLE);
		String dataCenterId = null;
		try
		{

			// The host check comes first, so an ID containing both substrings is treated as a
			// host. A null objectId throws NullPointerException here and ends in the catch block
			// with code -1.
			if (objectId.indexOf(VMWARE_OBJECT_TYPE_HOST) != -1) {
				// Look up the host to find its data center
				MxGPUI_Result result = _mxgpuiService.getHostByID(objectId);

				// Exactly one host must come back; a RESULT with zero or several hosts also takes
				// the else branch.
				if (result.status == MxGPUI_ResultStatus.RESULT && result.size == 1) {
					Host dtoHost = (Host) result.content[0];
					dataCenterId = dtoHost.dc_id;
				}
				else {				
					// dataCenterId stays null on this path, which skips the lookup below and
					// leaves these error fields as the outcome.
					actionResult.setLoadResult(false, null);
					String errorMsg = "Could not find host (" + result.content[1] + ")";
					actionResult.setErrorFields(result.content[0], errorMsg, objectId);
				}
			}
			else if (objectId.indexOf(VMWARE_OBJECT_TYPE_DATA_CENTER) != -1) {
				// We already have a data center ID
				dataCenterId = objectId;
			}
			else {
				// dataCenterId also stays null here, so this error is the final outcome.
				actionResult.setLoadResult(false, null);
				actionResult.setErrorFields(UNEXPECTED_ERROR_CODE,
						"Object ID does not correspond to a data center or a host", objectId);
			}

			// A resolved ID is checked against the full data center list rather than fetched on
			// its own.
			if (dataCenterId != null) {
				// First get list of data centers
				MxGPUI_Result result = _mxgpuiService.getDatacenterList(0,0);

				// Create return object
				DataCenterDTO dtoDataCenter = null;

				// Loop through the list and find the data center based on the dataCenterId
				if (result.status == MxGPUI_ResultStatus.RESULT) {
					// The loop stops at the first entry whose id equals dataCenterId exactly.
					for (int i = 0; i < result.size; i++) {
						Datacenter datacenter = (Datacenter) result.content[i];
						// Is this the data center?
						if (dataCenterId.equals(datacenter.id)) {
							dtoDataCenter = new DataCenterDTO(datacenter.name, datacenter.id, datacenter.host_num);
							break;
						}
					}
				}
				// Not finding the id in a successful list is reported as data center not found.
				if (dtoDataCenter != null) {
					actionResult.setLoadResult(true, null);
					actionResult.setResult(dtoDataCenter, null);
				}
				else {
					// The operation returned an error
					if (result.status == MxGPUI_ResultStatus.RESULT) {
						// Swapping in a DATACENTER_NOT_FOUND error result lets the lines below
						// read content[0] and content[1] the same way as for a failed list call.
						result = MxGPUI_Error.getError(MxGPUI_Error.DATACENTER_NOT_FOUND);
					}
					actionResult.setLoadResult(false, null);
					String errorMsg = "Failed to get data center (" + result.content[1] + ")";
					// objectId, not the resolved dataCenterId, is recorded, so a host ID is
					// reported when the lookup started from a host.
					actionResult.setErrorFields(result.content[0], errorMsg, objectId);
				}
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setLoadResult(false, null);
			String errorMsg = "Failed to get data center (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, objectId);
		}

		logActionResult(actionResult, args);
		return actionResult;
	}
	
	@Override
	public ActionResult getHost(String hostId)
	{
		Object[] args = new Object[] { hostId };
		logLocalMethodCall(LOCAL_METHOD_GET_HOST, args);

		ActionResult actionResult = new ActionResult(LOCAL_METHOD_GET_HOST, RESOURCE_BUNDLE);
		MxGPUI_Result ret = null;
		try
		{
			long tic = System.currentTimeMillis();
			ret = _mxgpuiService.getHostByID(hostId);
			logElapsedTime(LOCAL_METHOD_GET_HOST, tic);

			// As in getDataCenter, exactly one host must come back in a RESULT for the call to
			// succeed.
			if (ret.status == MxGPUI_ResultStatus.RESULT && ret.size == 1) {
				// Create the Host object
				Host host = (Host) ret.content[0];
				HostDTO result = new HostDTO(host.id, host.name, host.vm_num, host.gpu_num, host.dc_id, host.max_vf_num);
				actionResult.setLoadResult(true, null);
				actionResult.setResult(result, null);
			} else {
				// The operation returned an error
				actionResult.setLoadResult(false, null);
				String errorMsg = "Failed to get host (" + ret.content[1] + ")";
				actionResult.setErrorFields(ret.content[0], errorMsg, hostId);
			}
		}
		catch (Exception e)
		{
			// Ensure that errors are properly returned to the UI
			actionResult.setLoadResult(false, null);
			String errorMsg = "Failed to get host (" + e.getMessage() + ")";
			actionResult.setErrorFields(UNEXPECTED_ERROR_CODE, errorMsg, hostId);
			actionResult.setThrowable(e.getCause());
		}

		logActionResult(actionResult, args);
		return actionResult;
	}

	/***************************************************************************************************************************************************
	 * Local methods
	 **************************************************************************************************************************************************/

	private ArrayList<VfDTO> constructVfDTOList(MxGPUI_Result vfList) {
		// Create the list of VF objects
		ArrayList<VfDTO> gpuList = new ArrayList<VfDTO>(vfList.size);
		// The same size-bounded walk as the other list methods; each entry must be a
		// VirtualFunction.
		for (int i = 0; i < vfList.size; i++) {
			VirtualFunction vf = (VirtualFunction) vfList.content[i];

			String state = null;
			// State comes from the attached VM: a powered-on VM gives IN_USE, an attached but
			// powered-off VM gives ASSIGNED, and no VM gives UNASSIGNED.
			if (vf.vm != null) {
				if (vf.vm.power_state == true) {
					state = "IN_USE";
				} else {
					state = "ASSIGNED";
				}
			} else {
				state = "UNASSIGNED";
			}

			VfDTO vfDTO = new VfDTO(vf.name, vf.id, state);
			
			VirtualMachine vm = vf.vm;
			if (vm != null) {
				// The nested VmDTO gets no VF id, unlike the VmDTOs built in getVMsForHost.
				vfDTO.setVm(new VmDTO(vm.name, vm.id, vm.power_state));	
			}
			gpuList.add(vfDTO);
		}
		return gpuList;
	}

	/**
	 * Writes "method(arg1,arg2,...)" at info level, rendering each argument with toString.
	 */
	private void logLocalMethodCall(String method, Object[] args)
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append(method).append(LEFT_BRACKET);
		for (Object object : args) {
			buffer.append(object.toString()).append(COMMA);
		}
		// Each argument leaves a trailing comma, which is swapped for the closing bracket: for {
		// "h1", 0, 10 } the buffer goes from "getVMsForHost(h1,0,10," to "getVMsForHost(h1,0,10)".
		// With no arguments there is no comma to replace, so the bracket is appended, giving
		// "getDataCenters()".
		if (args.length > 0) {
			buffer.replace(buffer.length() - 1, buffer.length(), RIGHT_BRACKET);
		} else {
			buffer.append(RIGHT_BRACKET);
		}

		_logger.info(buffer.toString());
	}

	private void logElapsedTime(String method, long startTime)
	{
		StringBuilder buffer = new StringBuilder();

		// Prefixes the fully qualified interface name and a dot. For SERVICE_METHOD_GET_GPU_LIST
		// and a 42 ms call the line ends "MxGPUI_Interface.MxGPUI_Interface.getGPUList(): elapsed
		// time = 42 ms".
		buffer.append(MxGPUI_Interface.class.getName()).append(DOT);
		buffer.append(method);
		// Measured with currentTimeMillis, so the figure has millisecond resolution and can be 0
		// for fast calls.
		buffer.append(ELAPSED_TIME).append(System.currentTimeMillis() - startTime);
		buffer.append(MILLIS);

		_logger.info(buffer.toString());
	}

	private void logActionResult(ActionResult result, Object[] args)
	{
		StringBuilder buffer = new StringBuilder();

		// The action UID read from the JSON map heads the line, followed by the same bracketed
		// argument list that logLocalMethodCall builds.
		buffer.append(result.getJsonMap().get(ACTION_RESULT_ACTION_UID)).append(LEFT_BRACKET);
		for (Object object : args) {
			buffer.append(object.toString()).append(COMMA);
		}
		if (args.length > 0) {
			buffer.replace(buffer.length() - 1, buffer.length(), RIGHT_BRACKET);
		} else {
			buffer.append(RIGHT_BRACKET);
		}

		Object errCode = result.getJsonMap().get(ACTION_RESULT_ERROR_CODE);
		// A missing error code is what marks success; any non-null code, including -1 from a
		// caught exception, switches to error level.
		if (errCode == null) {
			buffer.append(LOG_SUCCESSFUL);
			_logger.info(buffer.toString());
		} else {
			// Log the error code
			buffer.append(LOG_FAILED).append(errCode);

			// Log the error message
			buffer.append(LOG_ERROR_MESSAGE).append(result.getJsonMap().get(ACTION_RESULT_ERROR_MESSAGE));

			// Log object IDs
			String[] objectIds = (String[]) result.getJsonMap().get(ACTION_RESULT_ERROR_OBJECT_ID);
			// Each ID gets its own prefix, with a comma and space between entries, so two IDs
			// render as ", object ID = h1, , object ID = g2".
			if (objectIds != null) {
				for (int i = 0; i < objectIds.length; i++) {
					buffer.append(LOG_OBJECT_ID).append(objectIds[i]);
					if (i < (objectIds.length - 1)) {
						buffer.append(COMMA).append(" ");
					}
				}
			}

			// Log stack trace, if available
			Throwable tr = (Throwable) result.getJsonMap().get(ACTION_RESULT_ERROR_THROWABLE);
			// The stack trace is rendered into a string so it lands in the same log entry, on a
			// new line after the IDs.
			if (tr != null) {
				StringWriter writer = new StringWriter();
				tr.printStackTrace(new PrintWriter(writer));
				buffer.append("\n").append(writer.toString());
			}

			_logger.error(buffer.toString());
		}
	}
	
	@Override
	public void sessionEnded(String sessionId) {
		// Every session end expires the shared backend connection, whichever session ID is passed;
		// the ID is used only in the log line.
		_mxgpuiService.expireConnection();
		_logger.info("Logging out client session - " + sessionId);
	}
}
