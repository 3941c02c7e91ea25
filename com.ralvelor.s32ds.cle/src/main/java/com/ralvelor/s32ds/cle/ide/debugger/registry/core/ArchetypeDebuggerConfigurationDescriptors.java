package com.ralvelor.s32ds.cle.ide.debugger.registry.core;

import java.util.List;

import com.ralvelor.s32ds.cle.ide.debugger.registry.descriptor.ArchetypeDebuggerLaunchConfigurationDescriptor;
import com.ralvelor.s32ds.cle.runtime.debugger.registry.DebuggerRegistry;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * Access to the archetype launch configuration descriptors of the debugger registry.
 */
public final class ArchetypeDebuggerConfigurationDescriptors {

	private static List<ArchetypeDebuggerLaunchConfigurationDescriptor> descriptors;

	private ArchetypeDebuggerConfigurationDescriptors() {
	}

	/**
	 * The descriptor for the archetype and launch configuration type. When none is contributed, a
	 * descriptor without a creator, so the caller falls back to its own set-up.
	 */
	public static synchronized ArchetypeDebuggerLaunchConfigurationDescriptor getArchetypeDebugerConfigurationDescriptor(
			String archetypeId, String launchTypeId) {
		if (descriptors == null) {
			descriptors = EntityDescriptor.collect(DebuggerRegistry.EXTENSION_POINT, "archetypeLaunchConfiguration", //$NON-NLS-1$
					ArchetypeDebuggerLaunchConfigurationDescriptor::new);
		}
		return descriptors.stream()
				.filter(d -> d.getArchetypeId().equals(archetypeId) && d.getLaunchConfigurationTypeIdentifier().equals(launchTypeId))
				.findFirst().orElseGet(() -> new ArchetypeDebuggerLaunchConfigurationDescriptor(null));
	}
}
