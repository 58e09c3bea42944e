package com.vmware.vise.vim.data;

import com.vmware.vise.data.query.ObjectReferenceService;

/**
 * Replacement for the vSphere Client SDK type of this name (the SDK is not served here): only the
 * members that this project uses.
 */
public interface VimObjectReferenceService extends ObjectReferenceService {
}
