/*
 * Describes one kind of context by type, ID, name, style and an optional description, and holds
 * two ContextParts, a default one and a termination one. Parameter and handler lookups search the
 * default part first and fall back to the termination part, so a tag present in both resolves to
 * the default part's entry.
 */
package com.elnerix.s32ds.cross.core.model.registry;

import com.elnerix.s32ds.cross.core.model.ContextStyle;
import com.elnerix.s32ds.cross.core.model.ContextType;
import com.elnerix.s32ds.cross.core.model.DefaultParameterHandler;
import com.elnerix.s32ds.cross.core.model.IParameterHandler;
import com.elnerix.s32ds.cross.core.model.Parameter;

public class ContextDefinition {
	
	private final String id;
	private final String name;
	private final ContextType type;
	private final ContextStyle style;
	private String description;
	/**
	 * Both parts start empty, so lookups return null instead of throwing before any part is set.
	 */
	private ContextPart defaultPart = new ContextPart();
	private ContextPart terminationPart = new ContextPart();
	
	public ContextDefinition(ContextType type) {
		// Uses the enum constant name as both ID and name; type GENERAL gives ID "GENERAL" and
		// name "GENERAL".
		this(type, type.name(), type.name(), new DefaultParameterHandler(), ContextStyle.DEFAULT);
	}
	
	public ContextDefinition(ContextType type, String id, String name, IParameterHandler parameterHandler, ContextStyle style) {
		this.type = type;
		// A null ID or name falls back to the enum name, so type must not be null in that case.
		this.id = (id != null) ? id : type.name();
		this.name = (name != null) ? name : type.name();
		this.style = style;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ContextType getType() {
		return type;
	}

	public ContextPart getDefaultPart() {
		return defaultPart;
	}

	public void setDefaultPart(ContextPart part) {
		// Null is ignored, which keeps the field non-null for the lookups that dereference it.
		if (part != null) this.defaultPart = part;
	}

	public ContextPart getTerminationPart() {
		return terminationPart;
	}

	public void setTerminationPart(ContextPart part) {
		if (part != null) this.terminationPart = part;
	}

	public Parameter getParameter(final String tag) {
		final Parameter parameter = defaultPart.getParameter(tag);
		return (parameter != null) ? parameter : terminationPart.getParameter(tag);
	}

	public IParameterHandler getParameterHandler(final String tag) {
		IParameterHandler handler = defaultPart.getParameterHandler(tag);
		if (handler == null) {
			handler = terminationPart.getParameterHandler(tag);
		}
		return handler;
	}

	public ContextStyle getStyle() {
		return style;
	}
	
}
