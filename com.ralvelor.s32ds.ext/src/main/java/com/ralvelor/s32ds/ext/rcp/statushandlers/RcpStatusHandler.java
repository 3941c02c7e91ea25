package com.ralvelor.s32ds.ext.rcp.statushandlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Decides what a status means for the operation that reports it, and answers the operation.
 * Contributed to the extension point com.ralvelor.s32ds.ext.statusHandlers under an id.
 */
public interface RcpStatusHandler {

	Object handleStatus(IStatus status, Object source) throws CoreException;
}
