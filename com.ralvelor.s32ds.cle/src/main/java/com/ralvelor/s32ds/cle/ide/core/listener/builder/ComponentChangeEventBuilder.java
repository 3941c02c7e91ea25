/*
 * Collects the named parameters of a component change event in a map, one setter per key, and
 * turns them into an event once both archetype and component are set. Each setter returns the
 * builder so calls chain, and a second call to the same setter replaces the earlier value.
 */
package com.ralvelor.s32ds.cle.ide.core.listener.builder;

import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a component change event; an event needs at least its archetype and component.
 */
public class ComponentChangeEventBuilder {

	private final Map<String, Object> parameters = new HashMap<>();

	public static ComponentChangeEventBuilder builder() {
		return new ComponentChangeEventBuilder();
	}

	public ComponentChangeEventBuilder archetypeId(String archetypeId) {
		parameters.put(ComponentChangeEvent.ARCHETYPE, archetypeId);
		return this;
	}

	public ComponentChangeEventBuilder componentId(String componentId) {
		parameters.put(ComponentChangeEvent.COMPONENT, componentId);
		return this;
	}

	public ComponentChangeEventBuilder actionId(String actionId) {
		parameters.put(ComponentChangeEvent.ACTION, actionId);
		return this;
	}

	public ComponentChangeEventBuilder payload(ComponentChangePayload payload) {
		// The payload's content is stored, not the payload object, so readers of the event get the
		// raw content.
		parameters.put(ComponentChangeEvent.PAYLOAD, payload.getContent());
		return this;
	}

	/**
	 * Null when the archetype or the component is missing.
	 */
	public ComponentChangeEvent build() {
		// A key set to null counts as missing, just like a key never set.
		if (parameters.get(ComponentChangeEvent.ARCHETYPE) == null || parameters.get(ComponentChangeEvent.COMPONENT) == null) {
			return null;
		}
		// The map is copied, so later setter calls on this builder leave an event already built
		// unchanged.
		return new ComponentChangeEvent(new HashMap<>(parameters));
	}
}
