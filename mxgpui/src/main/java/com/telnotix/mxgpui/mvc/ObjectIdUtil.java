/*
 * Escapes slashes in object ids for URLs and reverses the escaping. encodeObjectId turns "a/b"
 * into "a%252Fb", decodeParameter turns that back into "a/b", and decodePathVariable turns "a%2Fb"
 * into "a/b". A null id passes through unchanged.
 */
package com.telnotix.mxgpui.mvc;

public class ObjectIdUtil {

	private static final String FORWARD_SLASH = "/";
	private static final String FORWARD_SLASH_ENCODED1 = "%2F";
	private static final String FORWARD_SLASH_ENCODED2 = "%252F";

	public static String encodeObjectId(String objectId) {
		return (objectId != null) ? objectId.replace(FORWARD_SLASH,
				FORWARD_SLASH_ENCODED2) : objectId;
	}

	public static String decodePathVariable(String objectId) {
		return (objectId != null) ? objectId.replace(FORWARD_SLASH_ENCODED1,
				FORWARD_SLASH) : objectId;
	}

	public static String decodeParameter(String objectId) {
		return (objectId != null) ? objectId.replace(FORWARD_SLASH_ENCODED2,
				FORWARD_SLASH) : objectId;
	}

}
