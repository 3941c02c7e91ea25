/*
 * Holds one parameter declaration read from an extension element together with its ParameterType.
 * Name and description fall back to the type's values when the element leaves them out. Tag,
 * editor type, value type and unit are always taken from the type. The constructor parses the
 * flags once: single defaults to false, visible and applyAll default to true, and affectType
 * defaults to ALL.
 */
package com.elnerix.s32ds.cross.core.model;

import org.eclipse.core.runtime.IConfigurationElement;

public class Parameter {
	private final String id;
	private final String name;
	private final String description;
	
	private ParameterType type;
	private final AffectType affectType;
	private final boolean single;
	private final boolean visible;
	private final boolean applyAll;
	private final IParameterHandler handler;
	
	/**
	 * type must not be null, because its name or description is read when the element omits them
	 * and several getters delegate to it.
	 */
	public Parameter(IConfigurationElement ce, ParameterType type) {
		this.id = ce.getAttribute("id");
		String nm = ce.getAttribute("name");
		this.name = nm != null? nm : type.getName();
		String descr = ce.getAttribute("description");
		this.description = descr != null? descr : type.getDescription();
		this.type = type;
		this.affectType = ModelUtil.parseAffectType(ce.getAttribute("affectType"));
		this.single = ModelUtil.parseBoolean(ce.getAttribute("single"));
		this.visible = ModelUtil.parseBoolean(ce.getAttribute("visible"), true);
		this.applyAll= ModelUtil.parseBoolean(ce.getAttribute("applyAll"), true);
		// Null when the element has no handler attribute or the handler class cannot be created.
		this.handler = ModelUtil.parseParameterHandler(ce);
	}
	
	public String getId() {
		return id;
	}
	
	public String getTag() {
		return type.getTag();
	}
	
	public ParameterType getType() {
		return type;
	}
	
	public AffectType getAffectType() {
		return affectType;
	}
	
	public boolean isSingle() {
		return single;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public boolean isApplyAll() {
		return applyAll;
	}
	
	public IParameterHandler getHandler() {
		return handler;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public EditorType getEditorType() {
		return type.getEditorType();			
	}
	
	public ValueType getValueType() {
		return type.getValueType();
	}
	
	public String getUnit() {
		return type.getUnit();
	}
	
	/**
	 * Prints the type's tag.
	 */
	public String toString() {
		return type.toString();
	}
}
