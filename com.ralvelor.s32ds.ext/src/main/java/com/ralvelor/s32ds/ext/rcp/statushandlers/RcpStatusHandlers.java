package com.ralvelor.s32ds.ext.rcp.statushandlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Passes a status to the handler contributed under the given id.
 */
public final class RcpStatusHandlers {

	private static final String EXTENSION_POINT_ID = "com.ralvelor.s32ds.ext.statusHandlers"; //$NON-NLS-1$

	private RcpStatusHandlers() {
	}

	/**
	 * The handler's answer; a CoreException when no handler has the id.
	 */
	public static Object handleStatus(String handlerId, IStatus status, Object source) throws CoreException {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			if (handlerId.equals(element.getAttribute("id"))) { //$NON-NLS-1$
				return ((RcpStatusHandler) element.createExecutableExtension("class")).handleStatus(status, source); //$NON-NLS-1$
			}
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.ralvelor.s32ds.ext", "No status handler " + handlerId)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
