package com.ralvelor.s32ds.cle.ide.debugger.registry.core;

import com.ralvelor.s32ds.cle.ide.debugger.registry.DebuggerLaunchConfigurationRegistry;

/**
 * Access to the debuggers' launch configuration types, read once when first asked for.
 */
public final class DebuggerLaunchConfigurationDescriptors {

	private static DebuggerLaunchConfigurationRegistry registry;

	private DebuggerLaunchConfigurationDescriptors() {
	}

	public static synchronized DebuggerLaunchConfigurationRegistry getDebuggerLaunchConfigurationRegistry() {
		if (registry == null) {
			registry = new DebuggerLaunchConfigurationRegistry();
		}
		return registry;
	}
}
