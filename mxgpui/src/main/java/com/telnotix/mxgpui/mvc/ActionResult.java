package com.telnotix.mxgpui.mvc;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a data call or an action, kept as the map that is its JSON body: "actionUid" and
 * "bundleName" always; "result", "loaded" or "objectChanged" and "messageKey" as set; on an error
 * "errorCode", "errorMessage", "errorObjectId" (a String[]) and "errorThrowable".
 */
public class ActionResult {

	private final Map<String, Object> _jsonMap = new HashMap<String, Object>();

	public ActionResult(String actionUid, String bundleName) {
		_jsonMap.put("actionUid", actionUid);
		_jsonMap.put("bundleName", bundleName);
	}

	@JsonValue
	public Map<String, Object> getJsonMap() {
		return _jsonMap;
	}

	/**
	 * Each setter overwrites an earlier value of its key. A null messageKey leaves any earlier key
	 * in place.
	 */
	public void setResult(Object result, String messageKey) {
		_jsonMap.put("result", result);
		setMessageKey(messageKey);
	}

	public void setLoadResult(boolean loaded, String messageKey) {
		_jsonMap.put("loaded", loaded);
		setMessageKey(messageKey);
	}

	public void setObjectChangedResult(boolean objectChanged, String messageKey) {
		_jsonMap.put("objectChanged", objectChanged);
		setMessageKey(messageKey);
	}

	/**
	 * Leaves errorObjectId unset.
	 */
	public void setErrorFields(Object errorCode, String errorMessage) {
		setErrorCode(errorCode);
		setErrorLocalizedMessage(errorMessage);
	}

	public void setErrorFields(Object errorCode, String errorMessage, String errorObjectId) {
		// A single id is wrapped in a one-element array, so errorObjectId is always a String[].
		setErrorFields(errorCode, errorMessage, new String[] { errorObjectId });
	}

	public void setErrorFields(Object errorCode, String errorMessage, String[] errorObjectIds) {
		setErrorFields(errorCode, errorMessage);
		_jsonMap.put("errorObjectId", errorObjectIds);
	}

	public void setErrorCode(Object errorCode) {
		_jsonMap.put("errorCode", errorCode);
	}

	public void setErrorLocalizedMessage(String errorMessage) {
		_jsonMap.put("errorMessage", errorMessage);
	}

	public void setThrowable(Throwable throwable) {
		// A null throwable leaves any earlier value, or no field at all.
		if (throwable != null) {
			_jsonMap.put("errorThrowable", throwable);
		}
	}

	private void setMessageKey(String messageKey) {
		if (messageKey != null) {
			_jsonMap.put("messageKey", messageKey);
		}
	}
}
