package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * The hardware contributed to the extension point com.ralvelor.s32ds.cle.hardware: families, cores,
 * devices with their cores, clusters and operation modes. Read once, when it is first asked for.
 */
public class DeviceRegistry {

	public static final String EXTENSION_POINT = "com.ralvelor.s32ds.cle.hardware"; //$NON-NLS-1$

	private final List<FamilyDescriptor> families = read("family", FamilyDescriptor::new); //$NON-NLS-1$
	private final List<CoreDescriptor> cores = read("core", CoreDescriptor::new); //$NON-NLS-1$
	private final List<DeviceDescriptor> devices = read("device", DeviceDescriptor::new); //$NON-NLS-1$
	private final List<DeviceCoreDescriptor> deviceCores = read("deviceCore", DeviceCoreDescriptor::new); //$NON-NLS-1$
	private final List<ClusterDescriptor> clusters = read("cluster", ClusterDescriptor::new); //$NON-NLS-1$
	private final List<OperationModeDescriptor> operationModes = read("operationMode", OperationModeDescriptor::new); //$NON-NLS-1$

	private static <T> List<T> read(String element, Function<IConfigurationElement, T> factory) {
		return EntityDescriptor.collect(EXTENSION_POINT, element, factory);
	}

	/**
	 * The first descriptor with the id, or null.
	 */
	public static <T extends EntityDescriptor> T find(List<T> descriptors, String id) {
		return descriptors.stream().filter(d -> Objects.equals(d.getId(), id)).findFirst().orElse(null);
	}

	public List<FamilyDescriptor> getFamilyDescriptors() {
		return families;
	}

	public List<CoreDescriptor> getCoreDescriptors() {
		return cores;
	}

	public List<DeviceDescriptor> getDeviceDescriptors() {
		return devices;
	}

	public List<DeviceCoreDescriptor> getDeviceCoreDescriptors() {
		return deviceCores;
	}

	public List<OperationModeDescriptor> getOperationModeDescriptors() {
		return operationModes;
	}

	public ClusterDescriptor getClusterDescriptor(String id) {
		return find(clusters, id);
	}
}
