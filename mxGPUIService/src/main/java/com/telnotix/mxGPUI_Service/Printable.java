package com.telnotix.mxGPUI_Service;

/**
 * What MxGPUI_Result prints for each content item.
 */
public interface Printable {
	/**
	 * Object already supplies toString, so implementing this forces no override.
	 */
	String toString();
}
