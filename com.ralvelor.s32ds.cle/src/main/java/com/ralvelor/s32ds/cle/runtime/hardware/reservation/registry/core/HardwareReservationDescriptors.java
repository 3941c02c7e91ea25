/*
 * Loads the reservation entries of the device registry's extension point on the first lookup and
 * caches them in a static list. Each lookup then returns the cached entries whose type equals the
 * one asked for.
 */
package com.ralvelor.s32ds.cle.runtime.hardware.reservation.registry.core;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import com.ralvelor.s32ds.cle.runtime.hardware.registry.DeviceRegistry;
import com.ralvelor.s32ds.cle.runtime.hardware.reservation.registry.HardwareReservationDescriptor;
import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * Access to the reservations contributed to the hardware registry.
 */
public final class HardwareReservationDescriptors {

	/**
	 * Null until the first lookup fills it. Once filled it is never reloaded, so every later
	 * lookup filters the same entries.
	 */
	private static List<HardwareReservationDescriptor> reservations;

	private HardwareReservationDescriptors() {
	}

	public static synchronized Collection<HardwareReservationDescriptor> getHardwareReservationDescriptorByType(String type) {
		if (reservations == null) {
			reservations = EntityDescriptor.collect(DeviceRegistry.EXTENSION_POINT, "reservation", //$NON-NLS-1$
					HardwareReservationDescriptor::new);
		}
		// Builds a new list on each call. A type that no entry has gives an empty list.
		return reservations.stream().filter(r -> r.getType().equals(type)).collect(Collectors.toList());
	}
}
