/*
 * Builds a map of string values for one parameter tag within a project context.
 */
package com.elnerix.s32ds.cross.core.model;

import com.elnerix.s32ds.cross.core.model.context.ProjectContext;

import java.util.Map;

public interface IWizardValueProvider {
	public Map<String, String> createValueMap(ProjectContext context, String parameterTag);
}
