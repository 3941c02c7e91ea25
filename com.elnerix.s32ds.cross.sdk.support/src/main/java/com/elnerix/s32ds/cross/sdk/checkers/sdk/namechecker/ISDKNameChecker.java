package com.elnerix.s32ds.cross.sdk.checkers.sdk.namechecker;

import com.elnerix.s32ds.cross.sdk.ISDK;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * SDK target folder name checker.
 */
public interface ISDKNameChecker {
	
	/**
	 * Checks SDK target folder name for conflict with the project resources.
	 * @param sdk SDK which is to be imported
	 * @param project project for which SDK should be imported
	 * @return check status
	 */
	IStatus checkName(ISDK sdk, IProject project);
}
