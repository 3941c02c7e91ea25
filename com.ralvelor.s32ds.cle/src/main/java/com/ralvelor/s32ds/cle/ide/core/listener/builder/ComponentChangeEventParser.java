package com.ralvelor.s32ds.cle.ide.core.listener.builder;

import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;

/**
 * Reads the named parameters of a component change event.
 */
public class ComponentChangeEventParser {

	private final ComponentChangeEvent event;

	public ComponentChangeEventParser(ComponentChangeEvent event) {
		this.event = event;
	}

	public String getArchetype() {
		return (String) event.getParameters().get(ComponentChangeEvent.ARCHETYPE);
	}
}
