package com.ralvelor.s32ds.cle.runtime.hardware.registry.core;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.CoreDescriptor;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceRegistry;

/**
 * Access to the cores of the hardware registry.
 */
public final class CoreDescriptors {

	private CoreDescriptors() {
	}

	/**
	 * Null when no core has the id.
	 */
	public static CoreDescriptor getCoreDescriptor(String coreId) {
		return DeviceRegistry.find(DeviceDescriptors.getDeviceRegistry().getCoreDescriptors(), coreId);
	}
}
