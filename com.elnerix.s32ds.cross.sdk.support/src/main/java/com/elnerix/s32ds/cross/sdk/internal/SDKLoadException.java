package com.elnerix.s32ds.cross.sdk.internal;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An SDK descriptor could not be read or turned into an SDK. The status carries the message and
 * the cause.
 */
public class SDKLoadException extends CoreException {

	private static final long serialVersionUID = 1L;

	public SDKLoadException(String message) {
		this(message, null);
	}

	public SDKLoadException(String message, Throwable cause) {
		super(new Status(IStatus.ERROR, SDKSupportPlugin.PLUGIN_ID, message, cause));
	}
}
