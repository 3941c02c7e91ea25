package com.ralvelor.s32ds.cle.ide.debugger.registry;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Fills a new launch configuration of one type from the parameters of the project it debugs.
 */
public interface LaunchConfigurationCreator {

	void setupLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration, Map<String, Object> parameters)
			throws CoreException;
}
