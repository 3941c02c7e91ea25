package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * A device family: {@code <family id name/>} of the hardware registry.
 */
public class FamilyDescriptor extends EntityDescriptor {

	public FamilyDescriptor(IConfigurationElement element) {
		super(element);
	}
}
