package com.ralvelor.s32ds.cle.runtime.hardware.debugger.core;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.ralvelor.s32ds.cle.runtime.hardware.debugger.DeviceCoreDebuggerDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceRegistry;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * The debugger ids that the hardware registry gives the cores of a device or a family. Each call
 * returns a new list that the caller may change.
 */
public final class DeviceCoreDebuggerDescriptors {

	private static List<DeviceCoreDebuggerDescriptor> descriptors;

	private DeviceCoreDebuggerDescriptors() {
	}

	private static synchronized List<String> select(Predicate<DeviceCoreDebuggerDescriptor> filter) {
		if (descriptors == null) {
			descriptors = EntityDescriptor.collect(DeviceRegistry.EXTENSION_POINT, "deviceCoreDebugger", //$NON-NLS-1$
					DeviceCoreDebuggerDescriptor::new);
		}
		return descriptors.stream().filter(filter).map(DeviceCoreDebuggerDescriptor::getDebuggerId)
				.collect(Collectors.toList());
	}

	/**
	 * The debuggers given to the whole device on these conditions, not to one of its cores.
	 */
	public static List<String> getDebuggersByDeviceConditions(String deviceId, String toolchainId, String coreId,
			String revision, String platform, String archetypeId) {
		return select(d -> d.getDeviceId().equals(deviceId) && d.getDeviceCoreId().isEmpty()
				&& d.fits(toolchainId, coreId, revision, platform, archetypeId));
	}

	/**
	 * The debuggers given to one device core by its id.
	 */
	public static List<String> getDebuggersByDeviceConditions(String deviceId, String deviceCoreId) {
		return select(d -> d.getDeviceId().equals(deviceId) && d.getDeviceCoreId().equals(deviceCoreId));
	}

	public static List<String> getDebuggersByFamilyConditions(String familyId, String toolchainId, String coreId,
			String revision, String platform, String archetypeId) {
		return select(d -> d.getFamilyId().equals(familyId) && d.fits(toolchainId, coreId, revision, platform, archetypeId));
	}
}
