/*
 * Handles statuses reported through the descriptor parser during SDK import: failed multi-statuses
 * with children get a blocking dialog, every status is logged, and the details come back
 * unchanged.
 */
package com.ralvelor.s32ds.cle.ide.sdk.core;

import com.elnerix.s32ds.cross.sdk.SDKSupportPlugin;
import com.ralvelor.s32ds.ext.rcp.statushandlers.RcpStatusHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Internal handler for SDK Import status
 * 
 */
public class SDKImportStatusHandler implements RcpStatusHandler {

	@Override
	public Object handleStatus(IStatus status, Object details) throws CoreException {

		// A failed status that is not a multi-status, or has no children, is only logged and never
		// shown to the user.
		if (!status.isOK() && status.isMultiStatus() && ((MultiStatus) status).getChildren().length > 0) {
			StatusManager.getManager().handle(status, StatusManager.BLOCK);
		}
		SDKSupportPlugin.log(status);
		return details;
	}
}
