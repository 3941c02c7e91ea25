package com.ralvelor.s32ds.cle.runtime.hardware.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ralvelor.s32ds.ext.rcp.registry.EntityDescriptor;

/**
 * An operation mode of a device cluster, such as lock-step:
 * {@code <operationMode id deviceId cluster deviceCoreLocked><corePair primary secondary/></operationMode>}.
 * Each pair locks a secondary device core to a primary one.
 */
public class OperationModeDescriptor extends EntityDescriptor {

	public OperationModeDescriptor(IConfigurationElement element) {
		super(element);
	}

	public String getDeviceId() {
		return getAttribute("deviceId"); //$NON-NLS-1$
	}

	public String getCluster() {
		return getAttribute("cluster"); //$NON-NLS-1$
	}

	/**
	 * The device core that runs the locked pair.
	 */
	public String getDeviceCoreLocked() {
		return getAttribute("deviceCoreLocked"); //$NON-NLS-1$
	}

	/**
	 * Primary device core ids mapped to their secondary device core ids.
	 */
	public Map<String, String> getPrimary2Secondary() {
		Map<String, String> pairs = new LinkedHashMap<>();
		for (IConfigurationElement pair : getElement().getChildren("corePair")) { //$NON-NLS-1$
			pairs.put(pair.getAttribute("primary"), pair.getAttribute("secondary")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return pairs;
	}
}
