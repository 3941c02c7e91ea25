package com.ralvelor.s32ds.cle.runtime.hardware.registry.core;

import java.util.List;
import java.util.stream.Collectors;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.OperationModeDescriptor;

/**
 * Access to the operation modes of the hardware registry.
 */
public final class OperationModeDescriptors {

	private OperationModeDescriptors() {
	}

	/**
	 * The operation modes of the device's cluster with the given name; empty when there are none.
	 */
	public static List<OperationModeDescriptor> getOperationModeDescriptorByCluster(String deviceId, String clusterName) {
		return DeviceDescriptors.getDeviceRegistry().getOperationModeDescriptors().stream()
				.filter(m -> m.getDeviceId().equals(deviceId) && m.getCluster().equals(clusterName))
				.collect(Collectors.toList());
	}
}
