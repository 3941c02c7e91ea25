/*
 * Loads the deviceDebugger elements of the hardware extension point on the first query and keeps
 * them in a static list. Each public method passes a filter to select, which copies the matches
 * into a new list. Device and family ids must match exactly, while a revision or tool chain
 * condition left empty in a descriptor fits any value asked for.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.debugger.core;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceRegistry;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * Access to the device debuggers of the hardware registry. Each call returns a new list that the
 * caller may sort or change.
 */
public final class DeviceDebuggerDescriptors {

	private static List<DeviceDebuggerDescriptor> descriptors;

	private DeviceDebuggerDescriptors() {
	}

	/**
	 * Synchronized so the list is read from the registry only once, even under concurrent first
	 * calls.
	 */
	private static synchronized List<DeviceDebuggerDescriptor> select(Predicate<DeviceDebuggerDescriptor> filter) {
		if (descriptors == null) {
			descriptors = EntityDescriptor.collect(DeviceRegistry.EXTENSION_POINT, "deviceDebugger", //$NON-NLS-1$
					DeviceDebuggerDescriptor::new);
		}
		return descriptors.stream().filter(filter).collect(Collectors.toList());
	}

	public static List<DeviceDebuggerDescriptor> getDeviceDebuggerDescriptors(String deviceId) {
		// Every descriptor of the device, whatever its revision or tool chain.
		return select(d -> d.getDeviceId().equals(deviceId));
	}

	public static List<DeviceDebuggerDescriptor> getDeviceDebuggerDescriptors(String deviceId, String revision,
			String toolchainId) {
		// Example: a descriptor with an empty revision and toolchainId "gcc" fits the query (d,
		// "2.0", "gcc") but not (d, "2.0", "llvm").
		return select(d -> d.getDeviceId().equals(deviceId) && DeviceDebuggerDescriptor.fits(d.getRevision(), revision)
				&& DeviceDebuggerDescriptor.fits(d.getToolchainId(), toolchainId));
	}

	public static List<DeviceDebuggerDescriptor> getDeviceDebuggerDescriptors(String deviceId, String toolchainId) {
		return select(d -> d.getDeviceId().equals(deviceId) && DeviceDebuggerDescriptor.fits(d.getToolchainId(), toolchainId));
	}

	public static List<DeviceDebuggerDescriptor> getDeviceDebuggerDescriptorByFamily(String familyId, String toolchainId) {
		return select(d -> d.getFamilyId().equals(familyId) && DeviceDebuggerDescriptor.fits(d.getToolchainId(), toolchainId));
	}
}
