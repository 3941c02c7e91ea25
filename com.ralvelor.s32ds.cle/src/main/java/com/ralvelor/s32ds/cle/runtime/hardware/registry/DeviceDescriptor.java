package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * A device: {@code <device id name familyId/>}, where familyId lists the ids of its families,
 * separated by commas.
 */
public class DeviceDescriptor extends EntityDescriptor {

	public DeviceDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getFamilyId() {
		return getAttribute("familyId"); //$NON-NLS-1$
	}
}
