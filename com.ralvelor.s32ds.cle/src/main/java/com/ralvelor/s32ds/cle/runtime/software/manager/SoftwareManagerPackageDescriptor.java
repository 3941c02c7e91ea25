package com.ralvelor.s32ds.cle.runtime.software.manager;

import java.util.Collection;

/**
 * A software package the software manager installed, with its components.
 */
public class SoftwareManagerPackageDescriptor {

	private final Collection<SoftwareManagerComponent> components;

	public SoftwareManagerPackageDescriptor(Collection<SoftwareManagerComponent> components) {
		this.components = components;
	}

	public Collection<SoftwareManagerComponent> getComponents() {
		return components;
	}
}
