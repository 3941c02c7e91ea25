package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * A cluster of device cores that share operation modes: {@code <cluster id name/>}.
 */
public class ClusterDescriptor extends EntityDescriptor {

	public ClusterDescriptor(IConfigurationElement element) {
		super(element);
	}
}
