package com.ralvelor.s32ds.ext.ide.launch.core;

/**
 * Keys of the parameters that launch configuration creators are given.
 */
public final class LaunchConfigurationSupportConstants {

	/** The project (an IProject) that the launch configuration debugs. */
	public static final String PROJECT_KEY = "com.ralvelor.s32ds.ext.ide.launch.core.project"; //$NON-NLS-1$

	private LaunchConfigurationSupportConstants() {
	}
}
