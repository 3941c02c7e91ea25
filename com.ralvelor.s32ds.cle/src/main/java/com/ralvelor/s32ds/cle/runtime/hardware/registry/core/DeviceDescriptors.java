package com.ralvelor.s32ds.cle.runtime.hardware.registry.core;

import java.util.ArrayList;
import java.util.List;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceCoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceRegistry;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.FamilyDescriptor;

/**
 * Access to the devices of the hardware registry.
 */
public final class DeviceDescriptors {

	private static DeviceRegistry registry;

	private DeviceDescriptors() {
	}

	public static synchronized DeviceRegistry getDeviceRegistry() {
		if (registry == null) {
			registry = new DeviceRegistry();
		}
		return registry;
	}

	/**
	 * Null when no device has the id.
	 */
	public static DeviceDescriptor getDeviceDescriptor(String deviceId) {
		return DeviceRegistry.find(getDeviceRegistry().getDeviceDescriptors(), deviceId);
	}

	/**
	 * Null when no device core has the id.
	 */
	public static DeviceCoreDescriptor getDeviceCoreDescriptor(String deviceCoreId) {
		return DeviceRegistry.find(getDeviceRegistry().getDeviceCoreDescriptors(), deviceCoreId);
	}

	/**
	 * The registered families that the device names, in the order it names them; empty for an
	 * unknown device.
	 */
	public static List<FamilyDescriptor> getFamilyDescriptors(String deviceId) {
		List<FamilyDescriptor> result = new ArrayList<>();
		DeviceDescriptor device = getDeviceDescriptor(deviceId);
		if (device != null) {
			for (String familyId : device.getFamilyId().split(",")) { //$NON-NLS-1$
				FamilyDescriptor family = FamilyDescriptors.getFamilyDescriptor(familyId.trim());
				if (family != null) {
					result.add(family);
				}
			}
		}
		return result;
	}
}
