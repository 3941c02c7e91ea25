package com.ralvelor.s32ds.cle.ide.core.listener;

import java.util.Collections;
import java.util.Map;

/**
 * A change of an IDE component: the archetype and component it concerns, the action taken and
 * its payload, held as named parameters.
 */
public class ComponentChangeEvent {

	public static final String ARCHETYPE = "archetype"; //$NON-NLS-1$
	public static final String COMPONENT = "component"; //$NON-NLS-1$
	public static final String ACTION = "action"; //$NON-NLS-1$
	public static final String PAYLOAD = "payload"; //$NON-NLS-1$

	private final Map<String, Object> parameters;

	public ComponentChangeEvent(Map<String, Object> parameters) {
		this.parameters = Collections.unmodifiableMap(parameters);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}
}
