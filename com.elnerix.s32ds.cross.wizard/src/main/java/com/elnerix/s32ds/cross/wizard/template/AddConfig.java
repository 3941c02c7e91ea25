/*
 * Template process step that creates a new build configuration in a CDT project by copying an
 * existing configuration chosen by name. It reads the id, name, superName and projectName
 * arguments. For each configuration whose name equals superName, it creates the copy and saves the
 * project description back through CProjectDescriptionManager.
 */
package com.elnerix.s32ds.cross.wizard.template;

import com.elnerix.s32ds.cross.wizard.S32DSWizardPlugin;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class AddConfig extends ProcessRunner {
	public void process(TemplateCore template, ProcessArgument[] args,
			String processId, IProgressMonitor monitor)
			throws ProcessFailureException {
		// A non-null EARLY_DONE entry in the template's value store makes this step do nothing.
		if (template.getValueStore().get("EARLY_DONE") != null) {
			return;
		}
		if ((args == null) || (args.length<3)) {
			S32DSWizardPlugin.logWarning("Data for AddConfig should contain more input parameters !");
			return;
		}

		String configID = null;
		String configName = null;
		String configSuperName = null;
		String projectName = null;
		for (ProcessArgument pa : args) {
			pa.resolve();
			String argName = pa.getName();
			// Only arguments of parameter type 1 are read. Unknown names and other types are
			// ignored, and an argument that is not supplied leaves its variable null.
			if (pa.getParameterType() == 1) {
				if ("id".equals(argName))
					configID = pa.getSimpleValue();
				else if ("name".equals(argName))
					configName = pa.getSimpleValue();
				else if ("superName".equals(argName))
					configSuperName = pa.getSimpleValue();
				else if ("projectName".equals(argName))
					projectName = pa.getSimpleValue();
			}
		}			
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		ICProjectDescription projectDescription =
			CProjectDescriptionManager.getInstance().getProjectDescription(project);
		// If no configuration is named superName, nothing is added and nothing is logged. Each
		// match creates a configuration with the same id and name and saves the description at
		// once.
		for (ICConfigurationDescription c : projectDescription.getConfigurations()) {
			if (c.getName().equals(configSuperName)) {
				try {
					projectDescription.createConfiguration(configID,configName, c);
					CProjectDescriptionManager.getInstance().setProjectDescription(project, projectDescription);
					S32DSWizardPlugin.logWarning("AddConfig: Added config Name="+configName);
				} catch (CoreException e) {
					S32DSWizardPlugin.log(e);
				}
			}
		}
	}
}
