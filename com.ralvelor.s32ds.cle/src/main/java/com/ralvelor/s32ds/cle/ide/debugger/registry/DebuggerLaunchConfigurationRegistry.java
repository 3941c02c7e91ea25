/*
 * Reads every launchConfiguration element of the debugger extension point once, when an instance
 * is made, and answers which launch configuration types belong to a given debugger.
 */
package com.ralvelor.s32ds.cle.ide.debugger.registry;

import java.util.List;
import java.util.stream.Collectors;

import com.ralvelor.s32ds.cle.ide.debugger.registry.descriptor.DebuggerLaunchConfigurationDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.DebuggerRegistry;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * The launch configuration types of the debuggers, contributed to the extension point
 * com.ralvelor.s32ds.cle.debugger.
 */
public class DebuggerLaunchConfigurationRegistry {

	private final List<DebuggerLaunchConfigurationDescriptor> configurations = EntityDescriptor.collect(
			DebuggerRegistry.EXTENSION_POINT, "launchConfiguration", DebuggerLaunchConfigurationDescriptor::new); //$NON-NLS-1$

	public List<DebuggerLaunchConfigurationDescriptor> getDebuggerLaunchConfigurationDescriptorsByDebuggerId(String debuggerId) {
		// Returns a new list, empty when no descriptor names the debugger. The id comparison is
		// exact and case-sensitive.
		return configurations.stream().filter(c -> c.getDebuggerId().equals(debuggerId)).collect(Collectors.toList());
	}
}
