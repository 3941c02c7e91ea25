package com.ralvelor.s32ds.ext.ide.launch.core;

/**
 * Keys of the parameters that a launch configuration creator is given.
 */
public final class LaunchConfigurationSupportConstants {
	/** The project (an IProject) whose program the launch configuration runs. */
	public static final String PROJECT_KEY = "com.ralvelor.s32ds.ext.ide.launch.core.project"; //$NON-NLS-1$

	private LaunchConfigurationSupportConstants() {
	}
}
