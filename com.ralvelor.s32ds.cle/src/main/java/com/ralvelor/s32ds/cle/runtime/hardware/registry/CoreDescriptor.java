package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * A hardware core kind such as e200z4: {@code <core id name/>} of the hardware registry.
 */
public class CoreDescriptor extends EntityDescriptor {

	public CoreDescriptor(IConfigurationElement element) {
		super(element);
	}
}
