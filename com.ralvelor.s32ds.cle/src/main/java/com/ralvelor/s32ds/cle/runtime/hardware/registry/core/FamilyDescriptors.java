package com.ralvelor.s32ds.cle.runtime.hardware.registry.core;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceRegistry;
import com.ralvelor.s32ds.cle.runtime.hardware.registry.FamilyDescriptor;

/**
 * Access to the families of the hardware registry.
 */
public final class FamilyDescriptors {

	private FamilyDescriptors() {
	}

	/**
	 * Null when no family has the id.
	 */
	public static FamilyDescriptor getFamilyDescriptor(String familyId) {
		return DeviceRegistry.find(DeviceDescriptors.getDeviceRegistry().getFamilyDescriptors(), familyId);
	}
}
