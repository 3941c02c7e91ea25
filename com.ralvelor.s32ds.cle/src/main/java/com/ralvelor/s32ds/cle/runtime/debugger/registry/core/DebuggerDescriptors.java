/*
 * Holds a single DebuggerRegistry, made on the first call to getDebuggerRegistry and reused on
 * every later call.
 */
package com.ralvelor.s32ds.cle.runtime.debugger.registry.core;

import java.util.Collection;

import com.ralvelor.s32ds.cle.runtime.debugger.registry.DebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.DebuggerRegistry;

/**
 * Access to the debugger registry, read once when it is first asked for.
 */
public final class DebuggerDescriptors {

	private static DebuggerRegistry registry;

	private DebuggerDescriptors() {
	}

	/**
	 * Synchronized so concurrent first calls build only one registry.
	 */
	public static synchronized DebuggerRegistry getDebuggerRegistry() {
		if (registry == null) {
			registry = new DebuggerRegistry();
		}
		return registry;
	}

	public static Collection<DebuggerDescriptor> getDebuggerDescriptors() {
		// The list is read-only, because the registry wraps it before returning it.
		return getDebuggerRegistry().getDebuggerDescriptors();
	}
}
