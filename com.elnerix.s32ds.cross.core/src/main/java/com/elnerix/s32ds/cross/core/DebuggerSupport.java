/*
 * Debugger hook: isSupported tests a path against a LaunchSetup, and setup applies a LaunchSetup
 * to a launch configuration working copy.
 */
package com.elnerix.s32ds.cross.core;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public interface DebuggerSupport {
	public boolean isSupported(String path, LaunchSetup setup);
	public void setup(ILaunchConfigurationWorkingCopy configuration, LaunchSetup setup);
}
