/*
 * Holds one template variable read from an extension element. getValue asks the provider when one
 * is configured and otherwise reads the tag's string value from the given context. The executable
 * and library flags default to true.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.context.AbstractContext;

import java.util.Objects;

import org.eclipse.core.runtime.IConfigurationElement;

public class TemplateVariable {
	private final String id;
	private final String tag;
	private final ITemplateVariableProvider variableProvider;
	private final boolean executable;
	private final boolean library;
	
	public TemplateVariable(IConfigurationElement ce) {
		
		this.id = ce.getAttribute("id");
		this.tag = ce.getAttribute("tag");
		this.variableProvider = ModelUtil.parseTemplateVariableProvider(ce);
		this.executable = ModelUtil.parseBoolean(ce.getAttribute("executable"), true);
		this.library = ModelUtil.parseBoolean(ce.getAttribute("library"), true);
	}
	
	public String getId() {
		return id;
	}
	public ITemplateVariableProvider getVariableProvider() {
		return variableProvider;
	}
	
	/**
	 * Returns null when there is no provider and the context has no value for the tag.
	 */
	public String getValue(AbstractContext context) {
		if(variableProvider != null) {
			return variableProvider.createValue(id, tag, context);
		} else {
			Object value = context.getStringValue(tag);
			return value != null? value.toString() : null;
		}
	}
	
	public boolean isExecutable() {
		return executable;
	}
	
	public boolean isLibrary() {
		return library;
	}
	
	/**
	 * Compares id and tag with equals, so both must be non-null on this instance. The provider is
	 * compared null-safely.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof TemplateVariable)) {
			return false;
		} else {
			TemplateVariable variable = (TemplateVariable)obj;
			if(id.equals(variable.id) &&
					tag.equals(variable.tag) &&
					Objects.equals(variableProvider, variable.variableProvider) &&
					executable == variable.executable &&
					library == variable.library
					) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Leaves out the provider. Objects that are equal still hash the same, because the provider
	 * only narrows equality further.
	 */
	public int hashCode() {
		return Objects.hash(id, tag, executable, library);
	}
	
}
