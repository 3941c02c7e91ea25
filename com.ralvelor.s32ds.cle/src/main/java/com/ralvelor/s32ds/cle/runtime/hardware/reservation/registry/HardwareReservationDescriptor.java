package com.ralvelor.s32ds.cle.runtime.hardware.reservation.registry;

import org.eclipse.core.runtime.IConfigurationElement;

import com.elnerix.s32ds.cdt.core.OSFamily;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * Reserves a build object (such as a debugger id) for a purpose named by its type, on one
 * operating system or on all: {@code <reservation type buildObject os/>}, os being a family name
 * of {@link OSFamily} (windows, linux, osx).
 */
public class HardwareReservationDescriptor extends EntityDescriptor {

	public HardwareReservationDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getType() {
		return getAttribute("type"); //$NON-NLS-1$
	}

	public String getBuildObject() {
		return getAttribute("buildObject"); //$NON-NLS-1$
	}

	/**
	 * Null when the reservation holds for every operating system.
	 */
	public OSFamily getOperatingSystem() {
		String os = getAttribute("os"); //$NON-NLS-1$
		for (OSFamily family : OSFamily.values()) {
			if (family.family.equals(os)) {
				return family;
			}
		}
		return null;
	}
}
