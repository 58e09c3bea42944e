/*
 * Status of an MxGPUI_Result: SUCCESS with no data, FAIL, or RESULT with items.
 */
package com.telnotix.mxGPUI_Service;

public enum MxGPUI_ResultStatus {
	SUCCESS, FAIL, RESULT
}
