package com.ralvelor.s32ds.cle.ide.core.listener.builder;

/**
 * What a component change carries, as the event's "payload" parameter.
 */
public class ComponentChangePayload {

	private final Object content;

	public ComponentChangePayload(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}
}
