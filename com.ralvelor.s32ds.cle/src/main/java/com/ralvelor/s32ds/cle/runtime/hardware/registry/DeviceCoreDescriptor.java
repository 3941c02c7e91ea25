package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * One core of one device: {@code <deviceCore id deviceId coreId clusterId boot/>}. Its id is the
 * core id of the wizard model. boot is "true" for the core that starts the device.
 */
public class DeviceCoreDescriptor extends EntityDescriptor {

	public DeviceCoreDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getDeviceId() {
		return getAttribute("deviceId"); //$NON-NLS-1$
	}

	public String getCoreId() {
		return getAttribute("coreId"); //$NON-NLS-1$
	}

	public String getClusterId() {
		return getAttribute("clusterId"); //$NON-NLS-1$
	}

	public String getBoot() {
		return getAttribute("boot"); //$NON-NLS-1$
	}
}
