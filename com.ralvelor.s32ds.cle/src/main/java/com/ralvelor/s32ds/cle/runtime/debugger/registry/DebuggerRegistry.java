package com.ralvelor.s32ds.cle.runtime.debugger.registry;

import java.util.Collections;
import java.util.List;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceRegistry;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * The debuggers contributed to the extension point com.ralvelor.s32ds.cle.debugger.
 */
public class DebuggerRegistry {

	public static final String EXTENSION_POINT = "com.ralvelor.s32ds.cle.debugger"; //$NON-NLS-1$

	private final List<DebuggerDescriptor> debuggers = EntityDescriptor.collect(EXTENSION_POINT, "debugger", //$NON-NLS-1$
			DebuggerDescriptor::new);

	/**
	 * Null when no debugger has the id.
	 */
	public DebuggerDescriptor getDebuggerDescriptor(String id) {
		return DeviceRegistry.find(debuggers, id);
	}

	public List<DebuggerDescriptor> getDebuggerDescriptors() {
		return Collections.unmodifiableList(debuggers);
	}
}
