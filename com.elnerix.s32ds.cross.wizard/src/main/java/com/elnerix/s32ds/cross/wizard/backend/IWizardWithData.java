/*
 * Wizard that can also hand back its collected settings as string key-value pairs for a given
 * project context.
 */
package com.elnerix.s32ds.cross.wizard.backend;

import com.elnerix.s32ds.cross.core.model.context.ProjectContext;

import java.util.Map;

import org.eclipse.jface.wizard.IWizard;

public interface IWizardWithData extends IWizard {

	Map<String, String> getProjectData(ProjectContext projectContext);
}
