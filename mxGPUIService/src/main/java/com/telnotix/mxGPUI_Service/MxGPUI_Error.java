package com.telnotix.mxGPUI_Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MxGPUI_Error {
	/**
	 * Shared mutable static table; anything that puts into it changes what every getError lookup
	 * returns.
	 */
	public static HashMap<Integer,String> errors = new HashMap<Integer,String>();

	public static final int VCENTER_DISCONNECTED = 100;
	public static final int INVALID_PARAMETER = 200;
	public static final int DATACENTER_NOT_FOUND = 300;
	public static final int HOST_NOT_FOUND = 301;
	public static final int GPU_NOT_FOUND = 302;
	public static final int VIRTUAL_MACHINE_NOT_FOUND = 303;
	public static final int VIRTUAL_FUNCTION_NOT_FOUND = 304;
	public static final int UNKNOWN_ERROR = 400;
	public static final int MULTI_ASSIGNMENT_VIRTUAL_FUNCTION = 401;
	public static final int MULTI_ASSIGNMENT_VIRTUAL_MACHINE = 402;
	public static final int VM_IS_STILL_RUNNING = 403;
	public static final int HOST_HAS_NO_RESPONSE = 404;
	public static final int VF_NUM_MODIFICATION_REFUSED = 405;
	public static final int VM_HAS_NO_VF = 406;
	public static final int OPERATION_FAILED = 407;
	/**
	 * ASYNC_KEY_NOT_FOUND has no message in the table, so getError returns null for it.
	 */
	public static final int ASYNC_KEY_NOT_FOUND = 1200;

	//fill the error id to error message table
	static{
		errors.put(VCENTER_DISCONNECTED, "Cannot connect to the vCenter, please check your network connection and server status and try again");
		errors.put(INVALID_PARAMETER, "Invalid parameter");
		errors.put(DATACENTER_NOT_FOUND, "Can't find the specified datacenter");
		errors.put(HOST_NOT_FOUND, "Can't find the specified host");
		errors.put(GPU_NOT_FOUND, "Can't find the specified GPU");
		errors.put(VIRTUAL_MACHINE_NOT_FOUND, "Can't find the specified VM");
		errors.put(VIRTUAL_FUNCTION_NOT_FOUND, "Can't find the specified VF");
		errors.put(UNKNOWN_ERROR, "Unknown error");
		errors.put(MULTI_ASSIGNMENT_VIRTUAL_FUNCTION, "VF has already been assigned to another VM");
		errors.put(MULTI_ASSIGNMENT_VIRTUAL_MACHINE, "VM has already had a VF");
		errors.put(VM_IS_STILL_RUNNING, "This VM still running");
		errors.put(HOST_HAS_NO_RESPONSE, "Host has no response");
		errors.put(VF_NUM_MODIFICATION_REFUSED, "Server can't change vf num");
		errors.put(VM_HAS_NO_VF, "VM doesn't have a VF");
		errors.put(OPERATION_FAILED, "Operation failed");
	}

	public static MxGPUI_Result getError(int errorNum){
		// Integer keys are unboxed by the == comparison against an int, so the match is by value,
		// not identity.
		for(Map.Entry<Integer, String> entry : errors.entrySet()){
			if(entry.getKey() == errorNum){
				MxGPUI_Result result = new MxGPUI_Result();
				// Content is always the pair of error id and message, e.g. {301, "Can't find the
				// specified host"}.
				result.size = 2;
				result.content = new Object[]{entry.getKey(), entry.getValue()};
				result.status = MxGPUI_ResultStatus.FAIL;
				return result;
			}
		}
		// An id absent from the table yields null rather than a FAIL result; callers must check
		// for it.
		return null;
	}
	
	/**
	 * use preset UNKNOWN_ERROR error ID and the specified error message to generate MxGPUI_Result Object
	 * @param unknownErrorMessage the unknown error message
	 * @return MxGPUI_Result object contains preset UNKNOWN_ERROR error ID and the specified error message
	 */
	public static MxGPUI_Result getUnknownError(String unknownErrorMessage){
		MxGPUI_Result result = new MxGPUI_Result();
		result.size = 2;
		// Accepts any message, including null, and does not consult the table.
		result.content = new Object[]{UNKNOWN_ERROR, unknownErrorMessage};
		result.status = MxGPUI_ResultStatus.FAIL;
		return result;
	}
	
	/**
	 * get error result with extra content
	 * @param errorNum the error id
	 * @param errorContent the elements appended after the error id and error message
	 * @return MxGPUI_Result object with the error id, error message and the extra elements, or null if the id is unknown
	 */
	public static MxGPUI_Result getError(int errorNum, List<Object> errorContent){
		for(Map.Entry<Integer, String> entry : errors.entrySet()){
			if(entry.getKey() == errorNum){
				MxGPUI_Result result = new MxGPUI_Result();
				//set the size of the dynamic generic object array
				result.size = 2 + errorContent.size();
				result.content = new Object[result.size];
				//adding default error id and error message
				result.content[0] = entry.getKey();
				result.content[1] = entry.getValue();
				//iteratively adding the elements in errorContent into the dynamic generic object array
				int i = 2;
				for(Object o : errorContent){
					// Extra elements start at index 2, e.g. two extras give content of size 4 with
					// them at 2 and 3.
					result.content[i++] = o;
				}
				result.status = MxGPUI_ResultStatus.FAIL;
				return result;
			}
		}
		return null;
	}
}
